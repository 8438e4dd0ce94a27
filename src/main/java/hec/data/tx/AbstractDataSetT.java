package hec.data.tx;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The base of the time-series data classes: the UTC zone and a date-time formatter of its own.
 */
public abstract class AbstractDataSetT implements Serializable {

  private static final long serialVersionUID = 1L;
  protected final TimeZone utcTz = TimeZone.getTimeZone("UTC");
  /**
   * Transient: it is not serialized, and is rebuilt on first use after deserialization, as it is
   * then null.
   */
  private transient SimpleDateFormat sdfFULL = null;

  protected AbstractDataSetT() {
  }

  /**
   * The formatter of this object, made on first use in UTC; callers may set its zone.
   */
  protected SimpleDateFormat sdfFULL() {
    if (sdfFULL == null) {
      // One formatter per object, as SimpleDateFormat keeps state while formatting.
      sdfFULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
      sdfFULL.setTimeZone(utcTz);
    }
    return sdfFULL;
  }
}
