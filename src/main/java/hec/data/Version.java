/*
 * Wraps the version text of a time-series id. It rejects null but keeps any other string exactly
 * as given, empty included, so equality is case-sensitive and spaces count.
 */
package hec.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * The version part of a time-series id; may be empty.
 */
public class Version implements Serializable {

  private static final long serialVersionUID = 1L;
  private String version;

  public Version(String version) throws DataSetIllegalArgumentException {
    setVersion(version);
  }

  public Version(Version other) {
    this.version = other.version;
  }

  /**
   * The check runs before the assignment, so a failed call leaves the previous version in place;
   * the string constructor also goes through here and never stores null.
   */
  public void setVersion(String version) throws DataSetIllegalArgumentException {
    if (version == null) {
      throw new DataSetIllegalArgumentException("Version is null."); //L10N
    }
    this.version = version;
  }

  @Override
  public String toString() {
    return version;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Version && version.equals(((Version) obj).version);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(version);
  }
}
