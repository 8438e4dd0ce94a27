/*
 * Stand-in replacement for the outside data-container library (hec.io), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package hec.io;

/**
 * A stream rating as plain fields: its ids, times, base rating, datum, offsets and shifts.
 */
public class StreamRatingContainer {

  public String fullName;
  public String watershed;
  public String location;
  public String subLocation;
  public String measuredParameter;
  public String measuredSubParameter;
  public String measuredUnits;
  public String ratedParameter;
  public String ratedSubParameter;
  public String ratedUnits;
  public String version;
  public String subVersion;
  public String comment;
  public long effectiveTime;
  public long activatedTime;
  public int serialNumber;
  public double datumElevation;
  public boolean measuredIsElevation;
  public RatingValuesContainer measuredData;
  public RatingValuesContainer ratedData;
  public double constantOffset;
  public RatingValuesContainer variableOffsetBreakpoints;
  public RatingValuesContainer variableOffsetValues;
  public int shiftCount;
  public long[] shiftEffectiveTimes;
  public long[] shiftActivatedTimes;
  public int shiftTimeInterpolateBehavior;
  public int shiftTimeUnderflowBehavior;
  public int shiftTimeOverflowBehavior;
  public double[] constantShifts;
  public RatingValuesContainer[] variableShiftBreakpoints;
  public RatingValuesContainer[] variableShiftValues;
}
