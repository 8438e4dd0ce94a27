package hec.data.tx;

import hec.data.DataSetException;

/**
 * Raised when a record holds no data in the time window read.
 */
public class DSSTimeSeriesNoDataFoundException extends DataSetException {

  private static final long serialVersionUID = 1L;

  /**
   * A DataSetException, not a DataSetTxException as the write one is.
   */
  public DSSTimeSeriesNoDataFoundException(String message) {
    super(message);
  }
}
