package hec.data;

import java.io.Serializable;

/**
 * The duration that a time-series value covers, named as an Interval is; "0" for instantaneous values.
 */
public class Duration implements Serializable {

  private static final long serialVersionUID = 1L;
  private String duration;
  private int minutes;

  /**
   * Parsed through Interval, so "15MIN" and "15Minutes" give one name, and "0" or "IR-..." give 0.
   */
  public Duration(String duration) throws DataSetIllegalArgumentException {
    this.minutes = Interval.getMinutes(duration);
    this.duration = Interval.getName(minutes);
  }

  /**
   * A negative count throws, through Interval.getName.
   */
  public Duration(int minutes) throws DataSetIllegalArgumentException {
    this.minutes = minutes;
    this.duration = Interval.getName(minutes);
  }

  /**
   * A duration of one interval.
   */
  public Duration(int minutes, boolean ofInterval) throws DataSetIllegalArgumentException {
    this(minutes);
  }

  /**
   * A duration of one interval, named as the interval is.
   */
  public Duration(String interval, boolean ofInterval) throws DataSetIllegalArgumentException {
    this(interval);
  }

  public Duration(Duration other) {
    this.duration = other.duration;
    this.minutes = other.minutes;
  }

  public int getMinutes() {
    return minutes;
  }

  @Override
  public String toString() {
    return duration;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hash go by minutes alone; the name is derived from them.
    return obj instanceof Duration && minutes == ((Duration) obj).minutes;
  }

  @Override
  public int hashCode() {
    return minutes;
  }
}
