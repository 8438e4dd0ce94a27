package hec.data.tx;

import hec.data.DataSetException;

/**
 * Raised when a time does not fit the UTC interval offset of its time series.
 */
public class UtcIntervalOffsetMismatchException extends DataSetException {

  private static final long serialVersionUID = 1L;

  public UtcIntervalOffsetMismatchException(String message) {
    super(message);
  }

  /**
   * Wraps an underlying failure as this exception type.
   */
  public UtcIntervalOffsetMismatchException(Throwable cause) {
    super(cause);
  }
}
