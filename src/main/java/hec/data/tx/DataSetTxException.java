package hec.data.tx;

import hec.data.DataSetException;

/**
 * Raised when a data set cannot be built or used.
 */
public class DataSetTxException extends DataSetException {

  private static final long serialVersionUID = 1L;

  public DataSetTxException(String message) {
    // Checked: a DataSetException, so callers must handle or declare it.
    super(message);
  }
}
