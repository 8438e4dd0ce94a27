/*
 * Stand-in replacement for the outside data-container library (hec.io), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package hec.io;

/**
 * A time series' id parts, as DescriptionTx fills them.
 */
public class TimeSeriesContainer {

  public String fullName;
  public String location;
  public String subLocation;
  public String parameter;
  public String subParameter;
  public String version;
  /** minutes; 0 for irregular */
  public int interval;
}
