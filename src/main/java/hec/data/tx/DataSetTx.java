package hec.data.tx;

import hec.data.Interval;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.lang.Const;

import java.util.Arrays;

/**
 * A time series' values, with their description, times, units and optional quality. Regular data
 * keep only their start time; irregular data keep each value's time (milliseconds since 1970-01-01
 * 00:00 UTC).
 */
public class DataSetTx extends DataSetTxTemplate {

  private static final long serialVersionUID = 1L;
  private static final double MISSING = Const.UNDEFINED_DOUBLE;
  private long[] times;
  private double[] values;
  private QualityTx quality;

  /**
   * Regular data: the values from the start time on, one interval apart.
   */
  public DataSetTx(DescriptionTx description, long startTime, double[] values, Units units,
      QualityTx quality) throws DataSetTxException {
    // The end time is set by set() once the number of values is known.
    super(description, startTime, startTime, units);
    set(null, values, quality);
  }

  /**
   * Irregular data: a time for each value.
   */
  public DataSetTx(DescriptionTx description, long[] times, double[] values, Units units,
      QualityTx quality) throws DataSetTxException {
    // Computed before the check below, so null or empty times do not fail here; they are refused
    // just after.
    super(description, times == null || times.length == 0 ? Long.MIN_VALUE : times[0],
        times == null || times.length == 0 ? Long.MIN_VALUE : times[times.length - 1], units);
    // Times and values must pair one to one; a null array is refused here.
    if (times == null || values == null || times.length != values.length) {
      throw new DataSetTxException("Each value of a data set needs a time."); //L10N
    }
    set(times.clone(), values, quality);
  }

  private void set(long[] times, double[] values, QualityTx quality) throws DataSetTxException {
    if (values == null || values.length == 0) {
      throw new DataSetTxEmptyException("Data set " + description + " has no values."); //L10N
    }
    this.times = times;
    // The values are copied, so later changes by the caller do not reach this data set; quality is
    // kept as given.
    this.values = values.clone();
    this.quality = quality;
    if (times == null) {
      // Four values at 1Hour give end = start + 3 * 3600 * 1000 ms.
      endTime = startTime + (values.length - 1) * description.getInterval().getSeconds() * 1000L;
    }
  }

  public int getNumberValues() {
    return values.length;
  }

  /**
   * @return a copy of the values.
   */
  public double[] getValues() {
    return values.clone();
  }

  /**
   * @return the times of the values, made for regular data.
   */
  public long[] getTimes() {
    if (times != null) {
      return times.clone();
    }
    long[] regularTimes = new long[values.length];
    // Regular times are made on each call, from the start time and the interval.
    long step = description.getInterval().getSeconds() * 1000L;
    for (int i = 0; i < regularTimes.length; i++) {
      regularTimes[i] = startTime + i * step;
    }
    return regularTimes;
  }

  public boolean hasQuality() {
    return quality != null;
  }

  public QualityTx getQualityTx() {
    return quality;
  }

  public boolean needToChangeUnits(DataSetTxTemplate template) {
    return units != null && template.getUnits() != null
        && !units.toString().equalsIgnoreCase(template.getUnits().toString());
  }

  /**
   * Converts the values to the template's units.
   */
  public void changeUnits(DataSetTxTemplate template) throws UnitsConversionException {
    // Factors are checked before any value changes, so a failed conversion leaves values and units
    // as they were.
    Units.convertUnits(values, units.toString(), template.getUnits().toString());
    units = template.getUnits();
  }

  /**
   * Resamples the data in place to the template's regular interval and time window: a value at
   * each interval from the template's start time to its end time, taken at an equal time or
   * interpolated linearly between the values on either side, and missing where one of those is
   * missing or the time lies outside the data. The data take the template's description and lose
   * their quality.
   */
  public void derive(DataSetTxTemplate template) throws DataSetTxException {
    Interval interval = template.getDescriptionTx().getInterval();
    if (interval.isNotRegular() || template.getEndTime() < template.getStartTime()) {
      throw new DataSetTxException("Cannot derive " + description + " as " //L10N
          + template.getDescriptionTx() + " from " + template.getStartTimeString() + " to " //L10N
          + template.getEndTimeString());
    }
    long[] oldTimes = getTimes();
    long step = interval.getSeconds() * 1000L;
    // The window is inclusive: start 0, end 3 hours and a 1-hour step give 4 values.
    double[] newValues = new double[(int) ((template.getEndTime() - template.getStartTime()) / step) + 1];
    int j = 0;
    for (int i = 0; i < newValues.length; i++) {
      long time = template.getStartTime() + i * step;
      // j is the last old time on or before this one; it only moves forward, as both time lists
      // ascend.
      while (j < oldTimes.length - 1 && oldTimes[j + 1] <= time) {
        j++;
      }
      newValues[i] = MISSING;
      // A time before the first old time, or after the last, stays missing.
      if (oldTimes[j] == time) {
        newValues[i] = values[j];
      } else if (oldTimes[j] < time && j < oldTimes.length - 1 && values[j] != MISSING
          && values[j + 1] != MISSING) {
        // 10 at 0h and 20 at 2h give 15 at 1h.
        newValues[i] = values[j] + (values[j + 1] - values[j]) * (time - oldTimes[j])
            / (oldTimes[j + 1] - oldTimes[j]);
      }
    }
    // Description and start are set before set(), so the end time uses the new interval.
    description = template.getDescriptionTx();
    startTime = template.getStartTime();
    set(null, newValues, null);
  }

  @Override
  public String toString() {
    return description + " " + getStartTimeString() + " - " + getEndTimeString() + " " + units
        + " " + Arrays.toString(values);
  }
}
