package hec.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A location id, "base[-sub]": the base location before the first '-', the sub-location after it.
 */
public class LocationID implements Serializable {

  private static final long serialVersionUID = 1L;
  private String location;

  public LocationID(String location) throws DataSetIllegalArgumentException {
    // Null is refused, but an empty id is kept as it is.
    if (location == null) {
      throw new DataSetIllegalArgumentException("Location ID is null."); //L10N
    }
    this.location = location;
  }

  public LocationID(LocationID other) {
    this.location = other.location;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getBaseLocation() {
    // Split at the first '-' only: "Base-Sub-2" has base "Base" and sub-location "Sub-2".
    int index = location.indexOf('-');
    return index < 0 ? location : location.substring(0, index);
  }

  /**
   * @return the text after the first '-', or an empty string when there is none.
   */
  public String getSubLocation() {
    int index = location.indexOf('-');
    return index < 0 ? "" : location.substring(index + 1);
  }

  @Override
  public String toString() {
    return location;
  }

  @Override
  public boolean equals(Object obj) {
    // Case is kept, so ids that differ only in case are not equal.
    return obj instanceof LocationID && location.equals(((LocationID) obj).location);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(location);
  }
}
