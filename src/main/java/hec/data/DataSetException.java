package hec.data;

/**
 * The base of the exceptions raised by the data-set classes.
 */
public class DataSetException extends Exception {

  private static final long serialVersionUID = 1L;

  public DataSetException() {
    super();
  }

  public DataSetException(String message) {
    super(message);
  }

  /**
   * The message becomes the cause's toString, or null without a cause.
   */
  public DataSetException(Throwable cause) {
    super(cause);
  }
}
