package hec.data.location;

/**
 * A reference to a location: its office and location id.
 */
public class LocationTemplate {

  private final String officeId;
  private final String locationId;

  /**
   * Neither value is checked; nulls are kept as given.
   */
  public LocationTemplate(String officeId, String locationId) {
    this.officeId = officeId;
    this.locationId = locationId;
  }

  public String getOfficeId() {
    return officeId;
  }

  public String getLocationId() {
    return locationId;
  }
}
