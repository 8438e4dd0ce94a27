package hec.data.tx;

import hec.data.DataSetException;

/**
 * Raised when a local regular time zone cannot be set on a time-series id.
 */
public class IllegalLocalRegularTimeZoneException extends DataSetException {

  private static final long serialVersionUID = 1L;

  public IllegalLocalRegularTimeZoneException(String message) {
    // Extends DataSetException directly, so a catch of DataSetTxException misses it.
    super(message);
  }
}
