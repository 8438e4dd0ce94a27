package hec.data.tx;

import java.io.Serializable;

/**
 * The quality flags of a data set's values, one integer a value. The code fixes no bit layout, so
 * this keeps it minimal: bit 0x04 marks a missing value, and a value is okay when it is not so marked;
 * other bits are kept as given.
 */
public class QualityTx implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final int MISSING = 0x04;
  private final int[] flags;

  /**
   * All flags start at 0, so every value is okay until it is marked missing.
   */
  public QualityTx(int size) {
    flags = new int[size];
  }

  public boolean isOkay(int index) {
    return (flags[index] & MISSING) == 0;
  }

  public int getIntegerAt(int index) {
    return flags[index];
  }

  public void setIntegerAt(int value, int index) {
    flags[index] = value;
  }

  public void setMissing(int index) {
    // Only the missing bit is added; any other bits already in the flag stay as they were.
    flags[index] |= MISSING;
  }
}
