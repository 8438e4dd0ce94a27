/*
 * Stand-in replacement for the outside data-container library (hec.io), which cannot be had here:
 * only the members that this project calls, written from its callers.
 */
package hec.io;

/**
 * Paired data: x ordinates and one or more curves of y ordinates, with their names and units.
 */
public class PairedDataContainer {

  public int numberOrdinates;
  public int numberCurves;
  public double[] xOrdinates;
  public double[][] yOrdinates;
  public String fullName;
  public String location;
  public String version;
  public String xparameter;
  public String xunits;
  public String xtype;
  public String yparameter;
  public String yunits;
  public String ytype;
  public double datum;
  public double shift;
  public int transformType;
  public boolean labelsUsed;
  public String[] labels;

  /**
   * Copies this container into another, the ordinates and labels deeply.
   */
  public void clone(PairedDataContainer dest) {
    dest.numberOrdinates = numberOrdinates;
    dest.numberCurves = numberCurves;
    dest.xOrdinates = xOrdinates == null ? null : xOrdinates.clone();
    dest.yOrdinates = null;
    if (yOrdinates != null) {
      dest.yOrdinates = new double[yOrdinates.length][];
      for (int i = 0; i < yOrdinates.length; i++) {
        dest.yOrdinates[i] = yOrdinates[i] == null ? null : yOrdinates[i].clone();
      }
    }
    dest.fullName = fullName;
    dest.location = location;
    dest.version = version;
    dest.xparameter = xparameter;
    dest.xunits = xunits;
    dest.xtype = xtype;
    dest.yparameter = yparameter;
    dest.yunits = yunits;
    dest.ytype = ytype;
    dest.datum = datum;
    dest.shift = shift;
    dest.transformType = transformType;
    dest.labelsUsed = labelsUsed;
    dest.labels = labels == null ? null : labels.clone();
  }
}
