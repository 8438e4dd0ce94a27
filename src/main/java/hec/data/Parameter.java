package hec.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A parameter id, "base[-sub]": the base parameter before the first '-', the sub-parameter after it.
 */
public class Parameter implements Serializable {

  private static final long serialVersionUID = 1L;
  private String parameter;

  public Parameter(String parameter) throws DataSetIllegalArgumentException {
    // Null, empty and blank are refused; the text itself is kept untrimmed.
    if (parameter == null || parameter.trim().length() == 0) {
      throw new DataSetIllegalArgumentException("Parameter \"" + parameter + "\" is empty."); //L10N
    }
    this.parameter = parameter;
  }

  public Parameter(Parameter other) {
    this.parameter = other.parameter;
  }

  public String getParameter() {
    return parameter;
  }

  public String getBaseParameter() {
    int index = parameter.indexOf('-');
    return index < 0 ? parameter : parameter.substring(0, index);
  }

  /**
   * @return the text after the first '-', or an empty string when there is none.
   */
  public String getSubParameter() {
    // "Flow-Out-2" gives "Out-2"; only the first '-' splits.
    int index = parameter.indexOf('-');
    return index < 0 ? "" : parameter.substring(index + 1);
  }

  /**
   * The units of a parameter in a unit system: 1 English (ft, cfs), 2 SI (m, cms).
   *
   * @return the units name, or null for a parameter or system without one.
   */
  public static String getUnitsStringForSystem(String parameter, int unitSystem) {
    // Any unit system other than 1 or 2 gives null before the name is looked at.
    if (parameter == null || (unitSystem != 1 && unitSystem != 2)) {
      return null;
    }
    // Matched by prefix with case ignored, so "Stage-Tail" and "ELEV" both give ft or m.
    String base = parameter.toLowerCase();
    if (base.startsWith("stage") || base.startsWith("elev")) {
      return unitSystem == 1 ? "ft" : "m";
    }
    if (base.startsWith("flow") || base.startsWith("discharge")) {
      return unitSystem == 1 ? "cfs" : "cms";
    }
    return null;
  }

  @Override
  public String toString() {
    return parameter;
  }

  @Override
  public boolean equals(Object obj) {
    // Case is kept: "Flow" and "flow" are not equal.
    return obj instanceof Parameter && parameter.equals(((Parameter) obj).parameter);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(parameter);
  }
}
