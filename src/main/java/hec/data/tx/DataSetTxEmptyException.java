package hec.data.tx;

/**
 * Raised when a data set holds no data.
 */
public class DataSetTxEmptyException extends DataSetTxException {

  private static final long serialVersionUID = 1L;

  public DataSetTxEmptyException(String message) {
    // Catching DataSetTxException also catches this one.
    super(message);
  }
}
