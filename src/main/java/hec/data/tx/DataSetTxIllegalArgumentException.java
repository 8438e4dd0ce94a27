package hec.data.tx;

import hec.data.DataSetIllegalArgumentException;

/**
 * Raised when a value given to a time-series class is not valid.
 */
public class DataSetTxIllegalArgumentException extends DataSetIllegalArgumentException {

  private static final long serialVersionUID = 1L;

  public DataSetTxIllegalArgumentException(String message) {
    // Also a DataSetIllegalArgumentException, and so a DataSetException.
    super(message);
  }
}
