package hec.data.tx;

import hec.data.Units;

import java.util.Date;

/**
 * What a time-series data set is, without its values: its description, its time window (milliseconds
 * since 1970-01-01 00:00 UTC, inclusive) and its units.
 */
public class DataSetTxTemplate extends AbstractDataSetT {

  private static final long serialVersionUID = 1L;
  protected DescriptionTx description;
  protected long startTime;
  protected long endTime;
  protected Units units;

  /**
   * No checks: any argument may be null, and endTime is not compared with startTime.
   */
  public DataSetTxTemplate(DescriptionTx description, long startTime, long endTime, Units units) {
    this.description = description;
    this.startTime = startTime;
    this.endTime = endTime;
    this.units = units;
  }

  public DescriptionTx getDescriptionTx() {
    return description;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public Units getUnits() {
    return units;
  }

  /**
   * Formatted by this object's formatter, in UTC unless its zone was changed.
   */
  public String getStartTimeString() {
    return sdfFULL().format(new Date(startTime));
  }

  public String getEndTimeString() {
    return sdfFULL().format(new Date(endTime));
  }
}
