package hec.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A time-series interval, named "1Minute", "15Minutes", "1Hour", "6Hours", "1Day", "1Week", "1Month",
 * "1Year", with an optional "~" prefix for local regular data; irregular is "0". Record E parts such
 * as "1HOUR", "15MIN" or "IR-DAY" are read too, ignoring case. A month counts 30 days and a year 365.
 */
public class Interval implements Serializable {

  private static final long serialVersionUID = 1L;
  static final String[] UNIT_NAMES = {"Minute", "Hour", "Day", "Week", "Month", "Year"};
  /**
   * Kept in step with UNIT_NAMES and in ascending order; getName searches from the largest unit
   * down, and 1 ends the search for any positive count.
   */
  static final int[] UNIT_MINUTES = {1, 60, 1440, 10080, 43200, 525600};
  private static final Pattern PATTERN = Pattern.compile(
      "(~?)(\\d+)(min|minutes?|hours?|days?|weeks?|mon|months?|years?)", Pattern.CASE_INSENSITIVE);

  private String interval;
  private int minutes;
  private boolean localRegular;

  public Interval(String interval) throws DataSetIllegalArgumentException {
    setInterval(interval);
  }

  public Interval(int minutes) throws DataSetIllegalArgumentException {
    // A count of minutes carries no "~", so localRegular stays false.
    this.minutes = minutes;
    this.interval = getName(minutes);
  }

  public Interval(Interval other) {
    this.interval = other.interval;
    this.minutes = other.minutes;
    this.localRegular = other.localRegular;
  }

  /**
   * The name of a count of minutes in the largest unit that divides it: 90 gives "90Minutes".
   */
  static String getName(int minutes) throws DataSetIllegalArgumentException {
    if (minutes < 0) {
      throw new DataSetIllegalArgumentException("Interval of " + minutes + " minutes is not valid."); //L10N
    }
    if (minutes == 0) {
      return "0";
    }
    int unit = UNIT_MINUTES.length - 1;
    // 2880 gives "2Days", 1440 "1Day", 90 "90Minutes".
    while (minutes % UNIT_MINUTES[unit] != 0) {
      unit--;
    }
    int count = minutes / UNIT_MINUTES[unit];
    return count + UNIT_NAMES[unit] + (count == 1 ? "" : "s");
  }

  /**
   * The minutes of a name or E part: 0 for irregular.
   */
  static int getMinutes(String name) throws DataSetIllegalArgumentException {
    if (name == null) {
      throw new DataSetIllegalArgumentException("Interval is null."); //L10N
    }
    // Checked before the pattern, which needs a unit after the digits, so "IR-DAY" would not match
    // it.
    if (name.equals("0") || name.toUpperCase().startsWith("IR-")) {
      return 0;
    }
    Matcher matcher = PATTERN.matcher(name.trim());
    if (!matcher.matches()) {
      throw new DataSetIllegalArgumentException("Interval \"" + name + "\" is not valid."); //L10N
    }
    String unit = matcher.group(3).toLowerCase();
    for (int i = 0; i < UNIT_NAMES.length; i++) {
      // Units match on their first three letters, so "min" is Minute and "mon" Month; "15MIN"
      // gives 15.
      if (unit.startsWith(UNIT_NAMES[i].toLowerCase().substring(0, 3))) {
        return Integer.parseInt(matcher.group(2)) * UNIT_MINUTES[i];
      }
    }
    throw new DataSetIllegalArgumentException("Interval \"" + name + "\" is not valid."); //L10N
  }

  public void setInterval(String interval) throws DataSetIllegalArgumentException {
    // Parsed first, so a null or invalid name throws before any field changes.
    int newMinutes = getMinutes(interval);
    localRegular = interval.startsWith("~");
    minutes = newMinutes;
    // The name is rebuilt, so "15MIN" is kept as "15Minutes".
    this.interval = (localRegular ? "~" : "") + getName(newMinutes);
  }

  public String getInterval() {
    return interval;
  }

  public int getMinutes() {
    return minutes;
  }

  public int getSeconds() {
    return minutes * 60;
  }

  /**
   * Regular: a fixed step in UTC; irregular and local regular ("~") data are not.
   */
  public boolean isRegular() {
    return minutes > 0 && !localRegular;
  }

  public boolean isNotRegular() {
    return !isRegular();
  }

  /**
   * The start of the interval that holds a time: steps of minutes, hours, days and weeks are counted
   * from 1970-01-01 00:00 on the zone's wall clock; months and years from the start of a year.
   *
   * @param time milliseconds since 1970-01-01 00:00 UTC.
   */
  public static long getTimeAtTopOfIntervalOnOrBefore(long time, String interval, TimeZone timeZone)
      throws DataSetIllegalArgumentException {
    int minutes = getMinutes(interval);
    if (minutes == 0) {
      throw new DataSetIllegalArgumentException("Interval \"" + interval + "\" is not regular."); //L10N
    }
    // Below a month a step has a fixed length: shift to the wall clock, floor, shift back. Week
    // steps count from a Thursday, as 1970-01-01 was one. With 1Day at UTC-5 the top is local
    // midnight.
    if (minutes < UNIT_MINUTES[4]) {
      long step = minutes * 60000L;
      long offset = timeZone.getOffset(time);
      return Math.floorDiv(time + offset, step) * step - offset;
    }
    Calendar cal = new GregorianCalendar(timeZone);
    cal.setTimeInMillis(time);
    // "1Year" is 525600 / 43200 = 12 months in integer division; "3Months" is 3.
    int months = minutes / UNIT_MINUTES[4];
    int month = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
    month = Math.floorDiv(month, months) * months;
    // Clearing keeps the zone but drops the time of day, so the result is midnight on the first of
    // the month.
    cal.clear();
    cal.set(month / 12, month % 12, 1);
    return cal.getTimeInMillis();
  }

  @Override
  public String toString() {
    return interval;
  }

  /**
   * Equal names are equal; so are irregular ("0") and local regular ("~") intervals, as local
   * regular data are stored as irregular.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Interval)) {
      return false;
    }
    Interval other = (Interval) obj;
    return interval.equals(other.interval)
        || isNotRegular() && other.isNotRegular() && (minutes == 0 || other.minutes == 0);
  }

  @Override
  public int hashCode() {
    // Every non-regular interval hashes to 0, so intervals equal by the second rule of equals
    // share a hash.
    return isRegular() ? Objects.hashCode(interval) : 0;
  }
}
