package hec.data.tx;

import hec.data.DataSetException;

/**
 * Raised when a record cannot be read.
 */
public class DSSTimeSeriesReadException extends DataSetException {

  private static final long serialVersionUID = 1L;

  /**
   * A DataSetException, not a DataSetTxException as the write one is.
   */
  public DSSTimeSeriesReadException(String message) {
    super(message);
  }
}
