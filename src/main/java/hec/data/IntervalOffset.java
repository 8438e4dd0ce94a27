package hec.data;

import java.io.Serializable;

/**
 * The offset, in seconds, of a regular time series' times from the top of their interval in UTC.
 * Integer.MIN_VALUE (irregular) and Integer.MAX_VALUE (undefined) are kept as they are. Its text is
 * an ISO 8601 duration, e.g. "PT15M".
 */
public class IntervalOffset implements Serializable {

  private static final long serialVersionUID = 1L;
  private int offset = Integer.MAX_VALUE;

  public IntervalOffset() {
  }

  /**
   * @param offset seconds, taken modulo the interval.
   * @param intervalSeconds the interval's length; 0 for irregular, which takes only the two sentinels.
   */
  public IntervalOffset(int offset, int intervalSeconds) throws DataSetIllegalArgumentException {
    // Sentinels pass before the interval check, so an irregular series can still take them.
    if (offset == Integer.MIN_VALUE || offset == Integer.MAX_VALUE) {
      this.offset = offset;
    } else if (intervalSeconds <= 0) {
      throw new DataSetIllegalArgumentException("An irregular interval takes no interval offset."); //L10N
    } else {
      // floorMod keeps the result in [0, interval): -900 over 3600 gives 2700.
      this.offset = Math.floorMod(offset, intervalSeconds);
    }
  }

  public void setIntervalOffset(String offsetString) throws DataSetIllegalArgumentException {
    try {
      // "PT15M" gives 900 seconds.
      offset = (int) java.time.Duration.parse(offsetString).getSeconds();
    } catch (RuntimeException e) {
      throw new DataSetIllegalArgumentException("Interval offset \"" + offsetString + "\" is not valid."); //L10N
    }
  }

  public int getOffset() {
    return offset;
  }

  public static String getIntervalOffsetString(int offset) {
    return java.time.Duration.ofSeconds(offset).toString();
  }
}
