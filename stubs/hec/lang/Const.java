/*
 * Stand-in replacement for the outside language-support library (hec.lang), which cannot be had
 * here: only the members that this project calls, written from its callers.
 */
package hec.lang;

/**
 * Constants of the data classes.
 */
public final class Const {

  /** The value that marks a missing or undefined number. */
  public static final double UNDEFINED_DOUBLE = -3.4028234663852886E38;

  private Const() {
  }

  public static boolean isUndefined(double value) {
    return value == UNDEFINED_DOUBLE;
  }
}
