package hec.data.tx;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Duration;
import hec.data.Interval;
import hec.data.LocationID;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.Version;

/**
 * A time-series id held to the stricter rules of a database store: no part holds "." or ";", the
 * location does not start with "#", and the parts keep to these lengths, plain multiples of 16
 * chosen here as the code fixes none: base location 16, sub-location 32, whole location 48,
 * sub-parameter 32 and version 32 characters.
 */
public class DescriptionTxCWMS extends DescriptionTx {

  private static final long serialVersionUID = 1L;
  public static int baseLocationStrLen = 16;
  public static int subLocationStrLen = 32;
  public static int locationIDStrLen = 48;
  public static int subParameterStrLen = 32;
  public static int versionStrLen = 32;

  public DescriptionTxCWMS(LocationID location, Parameter param, ParameterType type,
      Interval interv, Duration duration, Version version) throws DataSetIllegalArgumentException {
    // The base description is built and checked first; the problems found here are then gathered
    // into one message.
    super(location, param, type, interv, duration, version);
    StringBuffer excep = new StringBuffer();
    checkLength(excep, "Base location", location.getBaseLocation(), baseLocationStrLen);
    checkLength(excep, "Sub-location", location.getSubLocation(), subLocationStrLen);
    // The whole id is capped on its own: a 16-character base, "-" and a 32-character sub make 49
    // characters and are refused.
    checkLength(excep, "Location ID", location.getLocation(), locationIDStrLen);
    checkLength(excep, "Sub-parameter", param.getSubParameter(), subParameterStrLen);
    checkLength(excep, "Version", version.toString(), versionStrLen);
    // Type, interval and duration are not checked for "." or ";".
    for (String text : new String[]{location.getLocation(), param.getParameter(), version.toString()}) {
      if (text.indexOf('.') >= 0 || text.indexOf(';') >= 0) {
        excep.append("\n  \"" + text + "\" holds \".\" or \";\"."); //L10N
      }
    }
    if (location.getLocation().startsWith("#")) {
      excep.append("\n  Location ID \"" + location + "\" starts with \"#\"."); //L10N
    }
    // All problems are reported together, one line each, instead of stopping at the first.
    if (excep.length() > 0) {
      throw new DataSetIllegalArgumentException("Time Series data description is not valid: \"" //L10N
          + this + "\"" + excep);
    }
  }

  /**
   * Adds a line to excep when text is longer than maxLength.
   */
  private static void checkLength(StringBuffer excep, String name, String text, int maxLength) {
    if (text.length() > maxLength) {
      excep.append("\n  " + name + " \"" + text + "\" is longer than " + maxLength //L10N
          + " characters."); //L10N
    }
  }
}
