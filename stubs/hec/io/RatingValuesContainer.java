/*
 * Stand-in replacement for the outside data-container library (hec.io), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package hec.io;

/**
 * A rating's value array and its interpolation, underflow and overflow behaviours.
 */
public class RatingValuesContainer {

  public double[] values;
  public int interpolateBehavior;
  public int underflowBehavior;
  public int overflowBehavior;
  public double underflowValue;
  public double overflowValue;
}
