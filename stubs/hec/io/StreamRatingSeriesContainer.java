/*
 * Stand-in replacement for the outside data-container library (hec.io), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package hec.io;

/**
 * A series of stream ratings as plain fields.
 */
public class StreamRatingSeriesContainer {

  public String fileName;
  public String fullName;
  public long startTime;
  public long endTime;
  public long[] availableTimes;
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
  public int interpolateBehavior;
  public int underflowBehavior;
  public int overflowBehavior;
  public int ratingCount;
  public StreamRatingContainer[] ratings;
  public boolean modified;
  public Object supplementalInfo;

  /**
   * @return whether the container holds as many ratings as it counts, at least one.
   */
  public boolean isValid() {
    if (ratingCount < 1 || ratings == null || ratings.length < ratingCount) {
      return false;
    }
    for (int i = 0; i < ratingCount; i++) {
      if (ratings[i] == null) {
        return false;
      }
    }
    return true;
  }
}
