package hec.data;

import hec.lang.Const;

import java.io.Serializable;

/**
 * Units of measure, by name (case is ignored), and the conversions between units of one kind.
 */
public class Units implements Serializable {

  private static final long serialVersionUID = 1L;

  /** name, kind, factor to the kind's SI unit, then aliases. */
  private static final Object[][] TABLE = {
      {"ft", "Length", 0.3048, "feet", "foot"},
      {"m", "Length", 1.0, "meters", "meter", "metres", "metre"},
      {"cfs", "Flow", 0.028316846592, "ft3/s"},
      {"cms", "Flow", 1.0, "m3/s"},
  };

  private final String name;

  /**
   * No units.
   */
  public Units() {
    // The empty name is not in the table, so the string-based conversions refuse these units.
    name = "";
  }

  public Units(String name) throws DataSetIllegalArgumentException {
    // The canonical name is kept: "feet" becomes "ft".
    String units = getUnitsForAlias(name);
    if (units == null) {
      throw new DataSetIllegalArgumentException("Units \"" + name + "\" are not recognized."); //L10N
    }
    this.name = units;
  }

  private static Object[] getRow(String name) {
    if (name != null) {
      for (Object[] row : TABLE) {
        // The trimmed name is matched, case ignored, against the canonical name first, then the
        // aliases from index 3.
        if (((String) row[0]).equalsIgnoreCase(name.trim())) {
          return row;
        }
        for (int i = 3; i < row.length; i++) {
          if (((String) row[i]).equalsIgnoreCase(name.trim())) {
            return row;
          }
        }
      }
    }
    return null;
  }

  /**
   * @return the name of the units that a name or alias stands for, or null.
   */
  public static String getUnitsForAlias(String alias) {
    Object[] row = getRow(alias);
    return row == null ? null : (String) row[0];
  }

  /**
   * @return the known units that best match a text, or null when none does.
   */
  public static String getBestMatch(String units) {
    return getUnitsForAlias(units);
  }

  private static double[] getFactors(String fromUnits, String toUnits) throws UnitsConversionException {
    Object[] from = getRow(fromUnits);
    Object[] to = getRow(toUnits);
    // Only units of one kind convert: "ft" to "cfs" throws, as does any unknown name.
    if (from == null || to == null || !from[1].equals(to[1])) {
      throw new UnitsConversionException(fromUnits, toUnits);
    }
    return new double[]{(Double) from[2], (Double) to[2]};
  }

  public static double convertUnits(double value, String fromUnits, String toUnits)
      throws UnitsConversionException {
    double[] factors = getFactors(fromUnits, toUnits);
    // Through the kind's SI unit: 100 cfs * 0.028316846592 / 1.0 = 2.8316846592 cms.
    return value * factors[0] / factors[1];
  }

  /**
   * Converts the values in place; missing values (Const.UNDEFINED_DOUBLE) stay missing.
   */
  public static void convertUnits(double[] values, String fromUnits, String toUnits)
      throws UnitsConversionException {
    double[] factors = getFactors(fromUnits, toUnits);
    // A null array does nothing, but the units are still checked first.
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != Const.UNDEFINED_DOUBLE) {
        values[i] = values[i] * factors[0] / factors[1];
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
