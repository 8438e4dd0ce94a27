package hec.data;

import java.util.List;

/**
 * Raised when a value given to a data-set class is not valid.
 */
public class DataSetIllegalArgumentException extends DataSetException {

  private static final long serialVersionUID = 1L;

  public DataSetIllegalArgumentException(String message) {
    super(message);
  }

  /**
   * One exception for several problems: their messages, one a line.
   */
  public DataSetIllegalArgumentException(List<Exception> exceptions) {
    super(joinMessages(exceptions));
  }

  private static String joinMessages(List<Exception> exceptions) {
    StringBuilder sb = new StringBuilder();
    for (Exception e : exceptions) {
      // A newline goes between messages, none at the end; an empty list gives an empty message,
      // and a null message appears as "null".
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(e.getMessage());
    }
    return sb.toString();
  }
}
