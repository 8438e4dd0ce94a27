package hec.data.tx;

/**
 * Raised when a record cannot be written, or when values were left out of the write.
 */
public class DSSTimeSeriesWriteException extends DataSetTxException {

  private static final long serialVersionUID = 1L;

  /**
   * A DataSetTxException, unlike the read and no-data exceptions.
   */
  public DSSTimeSeriesWriteException(String message) {
    super(message);
  }
}
