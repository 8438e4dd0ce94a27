/*
 * Holds one of six fixed parameter-type names. The constructor matches the given text against them
 * ignoring case and keeps the canonical spelling, so "ave" becomes "Ave". Any other text, null
 * included, throws, because equalsIgnoreCase never matches null.
 */
package hec.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * The type of a time-series parameter: "Inst", "Ave", "Total", "Max", "Min" or "Const".
 */
public class ParameterType implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final String[] TYPES = {"Inst", "Ave", "Total", "Max", "Min", "Const"};
  private String parameterType;

  public ParameterType(String parameterType) throws DataSetIllegalArgumentException {
    for (String type : TYPES) {
      if (type.equalsIgnoreCase(parameterType)) {
        this.parameterType = type;
        return;
      }
    }
    throw new DataSetIllegalArgumentException("Parameter type \"" + parameterType + "\" is not valid."); //L10N
  }

  public ParameterType(ParameterType other) {
    this.parameterType = other.parameterType;
  }

  public String getParameterType() {
    return parameterType;
  }

  @Override
  public String toString() {
    return parameterType;
  }

  @Override
  public boolean equals(Object obj) {
    // An exact comparison is enough here because each constructor stores the canonical spelling,
    // so types built from "INST" and "inst" are equal.
    return obj instanceof ParameterType && parameterType.equals(((ParameterType) obj).parameterType);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(parameterType);
  }
}
