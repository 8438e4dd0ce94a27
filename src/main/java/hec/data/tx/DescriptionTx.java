/*
 * Holds and validates a six-part, period-delimited time series description (location, parameter,
 * parameter type, interval, duration, version), together with an office, a UTC interval offset in
 * seconds, an optional local time zone and two access fields. A description is built either by
 * splitting a string with parse and passing the pieces to the string form of set, or from
 * component objects that the object form of set turns into strings first; either way every part is
 * parsed and all failures are gathered into one DataSetIllegalArgumentException. The offset field
 * uses Integer.MAX_VALUE for an unset offset and Integer.MIN_VALUE for irregular intervals, and
 * equals, describesSameDataAs and checkUtcIntervalOffset let MAX_VALUE match or skip any offset
 * check. toString rebuilds the dotted string, which also drives the case-insensitive comparator
 * served through the lazily built lookup.
 */
package hec.data.tx;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Duration;
import hec.data.ITimeSeriesDescription;
import hec.data.Interval;
import hec.data.IntervalOffset;
import hec.data.LocationID;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.Version;
import hec.data.location.LocationTemplate;
import hec.io.TimeSeriesContainer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.lookup.Lookup;
import rma.util.lookup.Lookups;

/**
 * DescriptionTx information including LocationID, Parameter, ParameterType, Interval, Duration,
 * and Version
 */
public class DescriptionTx extends AbstractDataSetT implements Serializable, ITimeSeriesDescription {

  final static long serialVersionUID = 7486397734803491575L;
  private String officeId = null;
  private LocationID location = null;
  private Parameter parameter = null;
  private ParameterType parameterType = null;
  private Interval interval = null;
  private Duration duration = null;
  private Version version = null;
  private Lookup lookup = null;
  /**
   * Offset in seconds from the top of the interval; Integer.MAX_VALUE means unset and
   * Integer.MIN_VALUE is stored for irregular intervals.
   */
  private int utcIntervalOffset = Integer.MAX_VALUE;
  /**
   * The time zone ID string is the serialized form; the TimeZone object below is transient and is
   * rebuilt from this ID on demand by getLocalRegularTimeZone.
   */
  private String strLocalRegularTimeZone = null;
  private transient TimeZone localRegularTimeZone = null;
  private boolean active = true;
  private int userPrivilege = 0;

  /**
   * Rejects strings that do not split into six items before any part is parsed, then validates
   * each part through set.
   */
  public DescriptionTx(String delimString) throws DataSetIllegalArgumentException {
    super();
    Map<Parts, String> parse = parse(delimString);
    set(parse.get(Parts.LocationID), parse.get(Parts.Parameter), parse.get(Parts.ParameterType),
        parse.get(Parts.Interval), parse.get(Parts.Duration), parse.get(Parts.Version));
  }

  /**
   * The office is assigned only after parsing succeeds, so a bad string throws before any office
   * is recorded.
   */
  public DescriptionTx(String office, String delimString) throws DataSetIllegalArgumentException {
    this(delimString);
    this.officeId = office;
  }

  public DescriptionTx(LocationID location, Parameter param, ParameterType type, Interval interv,
      Duration duration, Version version) throws DataSetIllegalArgumentException {
    this(null, location, param, type, interv, duration, version);
  }

  /**
   * Office may be null here; only the six description parts are checked for null and validity by
   * set.
   */
  public DescriptionTx(String office, LocationID location, Parameter param, ParameterType type, Interval interv,
      Duration duration, Version version) throws DataSetIllegalArgumentException {
    super();
    this.officeId = office;
    set(location, param, type, interv, duration, version);
  }

  /**
   * Copies names and parts into the container; the interval goes in as minutes and the full name
   * is the dotted toString form.
   */
  public void fillTimeSeriesContainer(TimeSeriesContainer tsc) {
    tsc.fullName = toString();
    tsc.location = getLocationID().getBaseLocation();
    tsc.subLocation = getLocationID().getSubLocation();
    tsc.parameter = getParameter().getBaseParameter();
    tsc.subParameter = getParameter().getSubParameter();
    tsc.version = getVersion().toString();
    tsc.interval = getInterval().getMinutes();
  }

  /**
   * Leaves every part null; toString then writes NUL characters in place of each missing part.
   */
  protected DescriptionTx() {
    super();
  }

  /**
   * the copy contructor
   */
  public DescriptionTx(DescriptionTx descriptionTx) {
    // Builds new component objects from the source's parts and copies the offset, zone, privilege
    // and active flag; the lookup is not copied, so the copy builds its own on first use.
    this.officeId = descriptionTx.officeId;
    location = new LocationID(descriptionTx.getLocationID());
    parameter = new Parameter(descriptionTx.getParameter());
    parameterType = new ParameterType(descriptionTx.getParameterType());
    interval = new Interval(descriptionTx.getInterval());
    duration = new Duration(descriptionTx.getDuration());
    version = new Version(descriptionTx.getVersion());
    utcIntervalOffset = descriptionTx.utcIntervalOffset;
    strLocalRegularTimeZone = descriptionTx.strLocalRegularTimeZone;
    localRegularTimeZone = descriptionTx.localRegularTimeZone;
    userPrivilege = descriptionTx.userPrivilege;
    active = descriptionTx.active;
  }

  /**
   * The fixed lookup holds this description and a new comparator, so lookup(Comparator.class)
   * returns a DescriptionTxComparator.
   */
  private Lookup createLookup() {
    return Lookups.fixed(new Object[]{this, new DescriptionTxComparator()});
  }

  /**
   * Synchronized so that concurrent first calls create and keep a single lookup instance.
   */
  @Override
  public synchronized Lookup getLookup() {
    if (lookup == null) {
      lookup = createLookup();
    }
    return lookup;
  }

  /**
   * Records a message for each null argument but keeps going, turning nulls into empty strings, so
   * the string form of set can still report its own parse errors for the non-null parts.
   */
  protected void set(LocationID location, Parameter param, ParameterType type, Interval interv,
      Duration duration, Version version) throws DataSetIllegalArgumentException {

    StringBuffer excep = new StringBuffer();
    String loc = new String();
    String par = new String();
    String typ = new String();
    String itv = new String();
    String dur = new String();
    String ver = new String();

    if (location == null) {
      excep.append("  LocationID Argument is null."); //L10N
    } else {
      loc = location.toString();
    }

    if (param == null) {
      if (excep.length() > 0) {
        excep.append("\n");
      }
      excep.append("  Parameter Argument is null."); //L10N
    } else {
      par = param.toString();
    }

    if (type == null) {
      if (excep.length() > 0) {
        excep.append("\n");
      }
      excep.append("  ParameterType Argument is null."); //L10N
    } else {
      typ = type.toString();
    }

    if (interv == null) {
      if (excep.length() > 0) {
        excep.append("\n");
      }
      excep.append("  Interval Argument is null."); //L10N
    } else {
      itv = interv.toString();
    }

    if (duration == null) {
      if (excep.length() > 0) {
        excep.append("\n");
      }
      excep.append("  Duration Argument is null."); //L10N
    } else {
      dur = duration.toString();
    }

    if (version == null) {
      if (excep.length() > 0) {
        excep.append("\n");
      }
      excep.append("  Version Argument is null."); //L10N
    } else {
      ver = version.toString();
    }

    // Parse errors from the string form and the null-argument messages are both carried into the
    // single DataSetIllegalArgumentException thrown from the catch block.
    try {
      set(loc, par, typ, itv, dur, ver);
      if (excep.length() > 0) {
        throw new DataSetTxIllegalArgumentException(excep.toString());
      }
    } catch (Exception e) {
      String message = e.getMessage();
      if (excep.length() > 0) {
        message += ("\n" + excep.toString());
      }
      throw new DataSetIllegalArgumentException(message);
    }
  }

  /**
   * Each part is parsed in its own try block so one bad part does not hide the errors of later
   * parts; a part whose parse throws keeps its previous value unless it is cleared below.
   */
  protected void set(String loc, String param, String type, String interv, String duration,
      String version) throws DataSetIllegalArgumentException {

    String excep = new String();

    try {
      this.location = new LocationID(loc);
      // A location that parses but has an empty base location is still treated as invalid.
      if (this.location.getBaseLocation().length() == 0) {
        excep = "  Base Location ID string is empty."; //L10N
      }
    } catch (Exception e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
    }

    try {
      this.parameter = new Parameter(param);
    } catch (DataSetIllegalArgumentException e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
    }

    try {
      this.parameterType = new ParameterType(type);
    } catch (Exception e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
      // A type that fails to parse is cleared to null, and a duration that fails is cleared
      // below.
      this.parameterType = null;
    }

    try {
      // The interval must be assigned before the offset is set, because setUtcIntervalOffset reads
      // the interval's length in seconds.
      this.interval = new Interval(interv);
      if (this.interval.isNotRegular()) {
        setUtcIntervalOffset(Integer.MIN_VALUE);
      }
    } catch (Exception e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
    }

    try {
      this.duration = new Duration(duration);
    } catch (Exception e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
      this.duration = null;
    }

    try {
      this.version = new Version(version);
    } catch (Exception e) {
      if (excep.length() > 0) {
        excep += "\n";
      }
      excep += ("  " + e.getMessage());
    }

    if (this.duration != null && this.parameterType != null) {
    }

    // The message quotes the parts rejoined with periods, e.g. "Time Series data description is
    // not valid:" followed by the quoted dotted string and one indented line per failing part.
    if (excep.length() > 0) { //if there were exceptions set above...
      excep = "Time Series data description is not valid:\n\"" + //L10n
          loc + "." + param + "." + type + "." + interv + "." + duration + "." + version + "\"\n" + //L10N
          excep;
      throw new DataSetIllegalArgumentException(excep);
    } else {
      return;
    }
  }

  /**
   * Keys for the map returned by parse, in the order the items appear in the dotted string.
   */
  public enum Parts {

    LocationID, Parameter, ParameterType, Interval, Duration, Version
  }

  /**
   * Splits a period-delimited description string into its six parts.
   *
   * @param descriptionStr
   * @throws DataSetIllegalArgumentException if the string does not have six parts
   */
  public static Map<Parts, String> parse(String descriptionStr) throws DataSetIllegalArgumentException {
    Map<Parts, String> retval = new HashMap<>();

    // StringTokenizer treats consecutive periods as one delimiter and returns no empty tokens, so
    // "A..C.D.E.F" counts only five items and is rejected.
    String delim = ".";
    StringTokenizer st = new StringTokenizer(descriptionStr, delim);
    int countDescItems = st.countTokens();
    // A trailing period counts as an empty last item: "A.B.C.D.E." has five tokens plus one,
    // giving six, and the version is left as an empty string.
    if (descriptionStr.endsWith(delim)) {
      countDescItems++;
    }
    if (countDescItems != 6) {
      throw new DataSetIllegalArgumentException(
          "Time Series Description is not valid:\n" + //L10n
          descriptionStr + "\n  " + countDescItems + " description items are present.\n" + //L10n
          "  Six description items delimited by periods are required.");
    }

    // Each part defaults to an empty string; given the count check above, only a trailing-period
    // string actually leaves one empty.
    String loc = new String();
    if (st.hasMoreTokens()) {
      loc = st.nextToken();
    }

    String param = new String();
    if (st.hasMoreTokens()) {
      param = st.nextToken();
    }

    String type = new String();
    if (st.hasMoreTokens()) {
      type = st.nextToken();
    }

    String interv = new String();
    if (st.hasMoreTokens()) {
      interv = st.nextToken();
    }

    String duration = new String();
    if (st.hasMoreTokens()) {
      duration = st.nextToken();
    }

    String version = new String();
    if (st.hasMoreTokens()) {
      version = st.nextToken();
    }

    retval.put(Parts.LocationID, loc);
    retval.put(Parts.Parameter, param);
    retval.put(Parts.ParameterType, type);
    retval.put(Parts.Interval, interv);
    retval.put(Parts.Duration, duration);
    retval.put(Parts.Version, version);

    return retval;
  }

  /**
   * Sets the interval string for this DescriptionTx.
   *
   * @param intervalName the full string interval name.
   * @throws DataSetIllegalArgumentException
   */
  public void setIntervalName(String intervalName) throws DataSetIllegalArgumentException {

    // The interval is changed in place, so it must already exist from a constructor or set.
    if (interval == null) {
      throw new DataSetIllegalArgumentException("Interval not initialized!");
    }

    interval.setInterval(intervalName);
   
    // Any previously set offset is discarded: irregular intervals get MIN_VALUE and regular ones
    // go back to the unset MAX_VALUE.
    if (interval.isNotRegular()) {
      setUtcIntervalOffset(Integer.MIN_VALUE);
    } else {
      setUtcIntervalOffset(Integer.MAX_VALUE);
    }
  }
  
  
    /**
     * Override equals to determine if two DescriptionTx are identical.
     */
    @Override
    public boolean equals(Object obj) {
        // Office, local time zone, active flag and user privilege are not compared.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DescriptionTx other = (DescriptionTx) obj;
        if (!this.location.equals(other.location)) {
            return false;
        }
        if (!this.parameter.equals(other.parameter)) {
            return false;
        }
        if (!this.parameterType.equals(other.parameterType)) {
            return false;
        }
        if (!this.interval.equals(other.interval)) {
            return false;
        }
        if (!this.duration.equals(other.duration)) {
            return false;
        }
        if (!this.version.equals(other.version)) {
            return false;
        }
        // Offsets must match only when both are set; an unset offset (MAX_VALUE) on either side
        // matches any offset.
        if (this.utcIntervalOffset != other.utcIntervalOffset 
                && this.utcIntervalOffset != Integer.MAX_VALUE 
                && other.utcIntervalOffset != Integer.MAX_VALUE) {
            return false;
        }
        return true;
    }
    
    /**
     * The offset is left out of the hash because equals can treat descriptions with different
     * offsets as equal, and equal objects must hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.location);
        hash = 47 * hash + Objects.hashCode(this.parameter);
        hash = 47 * hash + Objects.hashCode(this.parameterType);
        hash = 47 * hash + Objects.hashCode(this.interval);
        hash = 47 * hash + Objects.hashCode(this.duration);
        hash = 47 * hash + Objects.hashCode(this.version);
        return hash;
    }
  
    /**
     * Determines if this DescriptionTx describes the same data as the provided
     * DescriptionTx.
     * This method ignores LocationID, Version, and subparametric information
     * to determine if these values are the same.
     * @param descriptionTx DescriptionTx to compare to.
     * @return True if the described data is equal, false if it is not.
     */
    public boolean describesSameDataAs(DescriptionTx descriptionTx) {
        
        // Only the base parameter is compared, so descriptions that differ in sub-parameter,
        // location or version still match; an unset offset on either side matches any offset.
        if (this.getParameter().getBaseParameter().equals(
                descriptionTx.getParameter().getBaseParameter())
            && this.parameterType.equals(descriptionTx.parameterType)
            && this.interval.equals(descriptionTx.interval)
            && this.duration.equals(descriptionTx.duration)
            && (this.utcIntervalOffset == descriptionTx.utcIntervalOffset ||
                this.utcIntervalOffset == Integer.MAX_VALUE || 
                descriptionTx.utcIntervalOffset == Integer.MAX_VALUE)) {
            return true;
        }
        else { 
            return false;
        }
            
    }

  @Override
  public String getOfficeId() {
    return officeId;
  }
  
  public void setOfficeId(String office) {
    this.officeId = office;
  }

  public void setUserPrivilege(int userPrivilege) {
    this.userPrivilege = userPrivilege;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
  
  /**
   * Sets the UTC interval offset from its string form.
   *
   * @param offsetString string representing utcIntervalOffset for setting
   */
  public void setUtcIntervalOffset(String offsetString) throws DataSetIllegalArgumentException {
    // The string is turned into seconds by IntervalOffset and then goes through the same path as a
    // numeric offset.
    IntervalOffset offset = new IntervalOffset();
    offset.setIntervalOffset(offsetString);
    setUtcIntervalOffset(offset.getOffset());
  }

  /**
   *
   * @param offset offset in seconds.
   */
  public void setUtcIntervalOffset(int offset) throws DataSetIllegalArgumentException {
    // The stored value is whatever IntervalOffset returns after being built from the offset and
    // the interval's length in seconds, so the interval must be set first.
    IntervalOffset intervalOffset = new IntervalOffset(offset, interval.getSeconds());
    this.utcIntervalOffset = intervalOffset.getOffset();
  }

  public int getUtcIntervalOffset() {
    return utcIntervalOffset;
  }

  /**
   * Real offsets are divided by 60 (e.g. 900 seconds gives 15 minutes), while the MIN_VALUE and
   * MAX_VALUE markers are returned unchanged so callers can still spot them.
   */
  public int getUtcIntervalOffsetInMinutes() {
    int minUtcOffset = 0;
    if (utcIntervalOffset != Integer.MIN_VALUE && utcIntervalOffset != Integer.MAX_VALUE) {
      minUtcOffset = utcIntervalOffset / 60;
    } else {
      minUtcOffset = this.utcIntervalOffset;
    }
    return minUtcOffset;
  }

  public String getUtcIntervalOffsetString() {
    return IntervalOffset.getIntervalOffsetString(utcIntervalOffset);
  }

  /**
   *
   * @param time in milliseconds from January 1, 1970 00:00:00 GMT.
   */
  public void checkUtcIntervalOffset(long time) throws UtcIntervalOffsetMismatchException {

    int utcIntervalOffsetSeconds = getUtcIntervalOffset();
    // The check runs only for regular intervals, a time other than Long.MIN_VALUE, and an offset
    // that has been set.
    if (interval.isRegular() && time != Long.MIN_VALUE && utcIntervalOffsetSeconds != Integer.MAX_VALUE) {

      // convert date time to GMT from localRegularTimeZone if time and interval checks out in GMT
      TimeZone timeZone = getLocalRegularTimeZone();
      // With a local time zone, a time inside daylight saving is shifted by the zone's DST savings
      // before it is tested against the interval grid.
      if (timeZone != null) {

        // determine if current time is in Daylight Savings Time
        Date date = new Date(time);
        boolean inDaylight = timeZone.inDaylightTime(date);
        if (inDaylight) {
          time += timeZone.getDSTSavings();
        }
      }

      // Multiplying by 1000L makes the product a long, so large offsets in seconds cannot overflow
      // int arithmetic.
      long utcIntervalOffsetMillis = utcIntervalOffsetSeconds * 1000L;
      long offsetStartTime = time - utcIntervalOffsetMillis;
      String strInterval = interval.toString();
      long topOfInterval;
      try {
        // The time minus the offset must itself be a top of interval; for example, with a
        // 900-second offset, 10:15 becomes 10:00 and passes if 10:00 is a top of interval, while
        // 10:20 becomes 10:05 and fails.
        topOfInterval = Interval.getTimeAtTopOfIntervalOnOrBefore(offsetStartTime,
            strInterval, utcTz);
      } catch (DataSetIllegalArgumentException e) {
        throw new UtcIntervalOffsetMismatchException(e);
      }

      // On a mismatch, the offset the incoming time actually has is worked out from the top of
      // interval on or before the unshifted time, so the message can show both offsets.
      if (topOfInterval != offsetStartTime) {
        String strTime = sdfFULL().format(new Date(time));
        try {
          topOfInterval = Interval.getTimeAtTopOfIntervalOnOrBefore(time, strInterval,
              utcTz);
        } catch (DataSetIllegalArgumentException e) {
          throw new UtcIntervalOffsetMismatchException(e);
        }
        // Seconds past the top of interval; in the 10:20 case this gives 1200 if 10:00 is the top.
        int startTimeOffset = (int) ((time - topOfInterval) / 1000L);
        String strIncomingIntervalUtcOffset = IntervalOffset.getIntervalOffsetString(startTimeOffset);
        String strIntervalUtcOffset = getUtcIntervalOffsetString();
        StringBuffer sb = new StringBuffer();
        sb.append("Time ");
        sb.append(strTime);
        sb.append(" has interval UTC offset of ");
        sb.append(strIncomingIntervalUtcOffset);
        sb.append(" for interval ");
        sb.append(strInterval);
        sb.append(" that does not match expected interval UTC offset of ");
        sb.append(strIntervalUtcOffset);
        throw new UtcIntervalOffsetMismatchException(sb.toString());
      }
    }
  }

  /**
   * Compares two empty descriptions through the lookup's comparator.
   *
   * @param argArray unused.
   */
  public static void main(String[] argArray) {
    // Both descriptions are built with the no-argument constructor, so the comparator compares two
    // dotted strings made of NUL placeholders.
    ITimeSeriesDescription itds2 = new DescriptionTx();
    ITimeSeriesDescription itds = new DescriptionTx();
    Comparator comparator = itds.getLookup().lookup(Comparator.class);
    comparator.compare(itds, itds2);
  }

  /**
   * Builds a new template on each call from the office and the location's string.
   */
  @Override
  public LocationTemplate getLocationRef() {
    return new LocationTemplate(officeId, location.getLocation());
  }
  
  @Override
  public void setLocationRef(LocationTemplate template) {
      // The office is always replaced by the template's office, even if that is null, but the
      // location changes only when the template supplies a location ID.
      if (template != null) {
        officeId = template.getOfficeId();
        if (template.getLocationId() != null) {
            location.setLocation(template.getLocationId());
        }
      }
  }

  public LocationID getLocationID() {
    return location;
  }

  public Parameter getParameter() {
    return parameter;
  }

  @Override
  public Duration getDuration() {
    return duration;
  }

  @Override
  public Interval getInterval() {
    return interval;
  }

  public String getIntervalName() {
    return interval.getInterval();
  }

  @Override
  public Version getVersion() {
    return version;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  @Override
  public ParameterType getParameterType() {
    return parameterType;
  }

  public int getMinutes() {
    return interval.getMinutes();
  }

  @Override
  public boolean isRegular() {
    return interval.isRegular();
  }

  @Override
  public String toString() {

    String delim = ".";
    // Missing parts are written as a single NUL character, so the result always has six
    // period-separated items.
    char[] emptyChar = new char[1];
    emptyChar[0] = (char) 0;
    String empty = new String(emptyChar);
    StringBuffer buf = new StringBuffer();

    if (location != null) {
      buf.append(location.toString());
    } else {
      buf.append(empty);
    }
    buf.append(delim);

    if (parameter != null) {
      buf.append(parameter.toString());
    } else {
      buf.append(empty);
    }
    buf.append(delim);

    if (parameterType != null) {
      buf.append(parameterType.toString());
    } else {
      buf.append(empty);
    }
    buf.append(delim);

    if (interval != null) {
      buf.append(interval.toString());
    } else {
      buf.append(empty);
    }
    buf.append(delim);

    if (duration != null) {
      buf.append(duration.toString());
    } else {
      buf.append(empty);
    }
    buf.append(delim);

    if (version != null) {
      buf.append(version.toString());
    } else {
      buf.append(empty);
    }
    return buf.toString();
  }

  public void setLocalRegularTimeZone(String strLocalRegularTimeZone) throws IllegalLocalRegularTimeZoneException {

  SimpleDateFormat sdfFULL =  sdfFULL();
    // Passing null clears both the zone ID and the cached TimeZone and resets the formatter from
    // sdfFULL() to utcTz.
    if (strLocalRegularTimeZone == null) {
      sdfFULL.setTimeZone(utcTz);
      this.strLocalRegularTimeZone = null;
      localRegularTimeZone = null;
    } else {
      // A local zone is allowed only for intervals longer than 60 minutes.
      if (interval.getMinutes() <= 60) {
        throw new IllegalLocalRegularTimeZoneException(
            "Local regular time zone cannot be set for an interval less than or equal to 1 hour.");
      }
      // The IDs are sorted first because binarySearch needs a sorted array; a negative index means
      // the ID is not one of the platform's available time zones.
      String[] tzIds = TimeZone.getAvailableIDs();
      Arrays.sort(tzIds);
      int idx = Arrays.binarySearch(tzIds, strLocalRegularTimeZone);
      if (idx < 0) {
        throw new IllegalLocalRegularTimeZoneException("Time zone, " + strLocalRegularTimeZone
            + ", is not a valid time zone.");
      }
      this.strLocalRegularTimeZone = strLocalRegularTimeZone;
      sdfFULL.setTimeZone(getLocalRegularTimeZone());
    }
  }

  public TimeZone getLocalRegularTimeZone() {
    if (strLocalRegularTimeZone == null) {
      return null;
    }
    // The cached zone is reused only when its ID matches the stored string; after deserialization
    // the transient field is null and gets rebuilt here.
    if (localRegularTimeZone != null && localRegularTimeZone.getID().equals(strLocalRegularTimeZone)) {
      return localRegularTimeZone;
    }
    localRegularTimeZone = TimeZone.getTimeZone(strLocalRegularTimeZone);
    return localRegularTimeZone;
  }

  public String getLocalRegularTimeZoneString() {
    return strLocalRegularTimeZone;
  }

  @Override
  public boolean getActive() {
    return active;
  }

  @Override
  public int getUserPrivilege() {
    return userPrivilege;
  }

  @Override
  public String getParameterId() {
    return parameter.getParameter();
  }

  @Override
  public IntervalOffset getUtcIntervalOffsetObject() {
    IntervalOffset offset;
    // Returns null instead of throwing when the offset cannot be built, logging the cause at FINE
    // level.
    try {
      offset = new IntervalOffset(utcIntervalOffset, interval.getSeconds());
    } catch (Exception e) {
      offset = null;
      Logger logger = Logger.getLogger(DescriptionTx.class.getName());
      logger.log(Level.FINE, "Error building interval offset.", e); //L10N
    }
    return offset;
  }

  @Override
  public String getTimeSeriesId() {
    return toString();
  }

  @Override
  public ITimeSeriesDescription copy() {
    return new DescriptionTx(this);
  }

  /**
   * Orders descriptions by their dotted toString form, ignoring case; a null sorts after any
   * non-null description.
   */
  public static class DescriptionTxComparator implements Comparator<DescriptionTx> {

    @Override
    public int compare(DescriptionTx o1, DescriptionTx o2) {
      // The same reference, including two nulls, compares as equal before either null check runs.
      if (o1 == o2) {
        return 0;
      }
      if (o1 == null) {
        return 1;
      }
      if (o2 == null) {
        return -1;
      }
      return o1.toString().compareToIgnoreCase(o2.toString());
    }

  }

}
