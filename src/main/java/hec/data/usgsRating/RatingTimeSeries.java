package hec.data.usgsRating;

import hec.data.Parameter;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * A series holds three parallel arrays, effectiveTimes, activatedTimes and objects, where index i
 * of each describes one rating. validate() checks that every rating carries the series' location,
 * parameter, units and option names. It then sorts all three arrays together by effective time.
 * Most mutators only set dirty, so the checking and sorting are put off until the next call that
 * validates. Every entry in objects is read through rating(i), so each must be a GeneralizedRating
 * even though the array is typed Object.
 */
public class RatingTimeSeries
        extends RatingInformation
        implements Cloneable, RatingSerializableVersion
{

    static final long serialVersionUID = -3806705907654736671L;
    /**
     * The latest version of the format in which RatingTimeSeries objects are serialized as
     * XML.
     */
    public static final String CURRENT_RATING_TIME_SERIES_VERSION = "1.0.0";
    /**
     * The version of the format in which this current RatingTimeSeries object was originally
     * serialized as XML; default is the current version.
     */
    private String VERSION = CURRENT_RATING_TIME_SERIES_VERSION;
    public static final byte DEFAULT_INTERPOLATE_BEHAVIOR = 1;
    public static final byte DEFAULT_UNDERFLOW_BEHAVIOR = 11;
    public static final byte DEFAULT_OVERFLOW_BEHAVIOR = 13;
    /**
     * The location name of the series.
     */
    protected String location = null;
    /**
     * The name of the measured_1 parameter of the series.
     */
    protected String measured1ParameterName = null;
    /**
     * The name of the measured_2 units of the series (compound ratings only).
     */
    protected String measured2UnitsName = null;
    /**
     * The name of the measured_2 parameter of the series (compound ratings only).
     */
    protected String measured2ParameterName = null;
    /**
     * The name of the measured_1 units of the series.
     */
    protected String measured1UnitsName = null;
    /**
     * The name of the rated parameter of the series.
     */
    protected String ratedParameterName = null;
    /**
     * The name of the rated units of the series.
     */
    protected String ratedUnitsName = null;
    /**
     * The option name of the series; defaults to "Standard".
     */
    protected String optionName = "Standard";
    /**
     * The effective times for the respective objects in the series.
     */
    protected long[] effectiveTimes = null;
    /**
     * The activated times for the respective objects in the series.
     */
    protected long[] activatedTimes = null;
    /**
     * Available times (effective or activated) for objects in the series.
     */
    protected long[] availableTimes = null;
    /**
     * The time zone for the series and all of its components, as well as how the effective
     * times are to be interpreted.
     */
    protected TimeZone timeZone = TimeZone.getTimeZone("UTC");
    /**
     * The objects in the series - ordered by increasing effective time after validation.
     */
    protected Object[] objects = null;
    /**
     * The how the rated values from solution of the objects will be interpolated between effective times.
     */
    protected byte interpolateBehavior = DEFAULT_INTERPOLATE_BEHAVIOR;
    /**
     * The underflow behavior of the series.
     */
    protected byte underflowBehavior = DEFAULT_UNDERFLOW_BEHAVIOR;
    /**
     * The overflow behavior of the series.
     */
    protected byte overflowBehavior = DEFAULT_OVERFLOW_BEHAVIOR;
    /**
     * Array of indices for objects that have activated times <= computation time.
     */
    protected int[] useableIndices = null;
    /**
     * The computation time (milliseconds since epoch) for rating the objects.
     */
    protected long computationTime = 0;
    /**
     * Flag that states whether computation time member is set.
     */
    protected boolean computationTimeSet = false;
    /**
     * The index of the object to use for rating.
     */
    protected int selectedIndex = 0;
    /**
     * Flag that states whether selectedIndex contains a valid value.
     */
    protected boolean selectedIndexSet = false;
    /**
     * Flag that states that an attribute has been set since we last made sure everything is in order.
     */
    protected boolean dirty = true;

    /**
     * Default constructor. Used for persistence.
     */
    public RatingTimeSeries() {
    }

    /**
     * Constructs a rating series from specified time arrays and rating objects.
     *
     * @param effectiveTimes Array of effective time milliseconds for the series.
     * @param activatedTimes Array of activated time milliseconds for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            long[] effectiveTimes,
            long[] activatedTimes,
            Object[] objects)
            throws RatingException {
        setValues(effectiveTimes, activatedTimes, objects);
    }

    /**
     * Constructs a rating series from specified time arrays and rating objects.
     *
     * @param effectiveTimes Array of effective times for the series.
     * @param activatedTimes Array of activated times for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            GregorianCalendar[] effectiveTimes,
            GregorianCalendar[] activatedTimes,
            Object[] objects)
            throws RatingException {
        setValues(effectiveTimes, activatedTimes, objects);
    }

    /**
     * Constructs a rating series from specified time arrays and rating objects.
     *
     * @param effectiveTimeStrings Array of effective time strings for the series.
     * @param activatedTimeStrings Array of activated time strings for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            String[] effectiveTimeStrings,
            String[] activatedTimeStrings,
            Object[] objects)
            throws RatingException {
        setValues(effectiveTimeStrings, activatedTimeStrings, objects);
    }

    /**
     * Constructs a rating series from specified time arrays and rating object.
     *
     * @param effectiveTimes Array of effective time milliseconds for the series.
     * @param activatedTimes Array of activated time milliseconds for the series.
     * @param objects Array of rating objects for the series.
     * @param interpolate Interpolation behavior.
     * @param underflow Underflow behavior.
     * @param overflow Overflow behavior.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            long[] effectiveTimes,
            long[] activatedTimes,
            Object[] objects,
            byte interpolate,
            byte underflow,
            byte overflow)
            throws RatingException {
        // setValues validates first, so a bad series is reported before a bad behavior value.
        setValues(effectiveTimes, activatedTimes, objects);
        setInterpolateBehavior(interpolate);
        setUnderflowBehavior(underflow);
        setOverflowBehavior(overflow);
    }

    /**
     * Constructs a rating series from specified time arrays and rating object.
     *
     * @param effectiveTimes Array of effective times for the series.
     * @param activatedTimes Array of activated times for the series.
     * @param objects Array of rating objects for the series.
     * @param interpolate Interpolation behavior.
     * @param underflow Underflow behavior.
     * @param overflow Overflow behavior.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            GregorianCalendar[] effectiveTimes,
            GregorianCalendar[] activatedTimes,
            Object[] objects,
            byte interpolate,
            byte underflow,
            byte overflow)
            throws RatingException {
        setValues(effectiveTimes, activatedTimes, objects);
        setInterpolateBehavior(interpolate);
        setUnderflowBehavior(underflow);
        setOverflowBehavior(overflow);
    }

    /**
     * Constructs a rating series from specified time arrays and rating object.
     *
     * @param effectiveTimeStrings Array of effective time strings for the series.
     * @param activatedTimeStrings Array of activated time strings for the series.
     * @param objects Array of rating objects for the series.
     * @param interpolate Interpolation behavior.
     * @param underflow Underflow behavior.
     * @param overflow Overflow behavior.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(
            String[] effectiveTimeStrings,
            String[] activatedTimeStrings,
            Object[] objects,
            byte interpolate,
            byte underflow,
            byte overflow)
            throws RatingException {
        setValues(effectiveTimeStrings, activatedTimeStrings, objects);
        setInterpolateBehavior(interpolate);
        setUnderflowBehavior(underflow);
        setOverflowBehavior(overflow);
    }

    /**
     * Constructs rating series as a copy of the rating series specified
     *
     * @param other The rating series to copy
     * @throws RatingException Thrown when validation of the series fails.
     */
    public RatingTimeSeries(RatingTimeSeries other) throws RatingException {
        copy(other);
    }

    /**
     * Returns the version of this class that this object was serialized as XML in addition to being
     * interpreted by the code.
     *
     * @return String version of the code that last interpreted this object.
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Returns the location name of the object series.
     *
     * @return The location name of the object series.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the location name for the object series.
     *
     * @param str The name of the location for the object series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setLocation(String str) throws RatingException {
        // The name is pushed to every rating before the series field changes, keeping them equal
        // for validate(). If a rating throws partway, the ratings before it already carry the new
        // name and the series field keeps the old one. This does not mark the series dirty.
        for (int i = 0; i < objects.length; i++) {
            rating(i).setLocation(str);
        }
        location = str;
    }

    /**
     * Returns the units of the first rating in the series.
     *
     * @return The units of the first rating in the series.
     */
    public String getUnits() {
        return rating(0).getUnits();
    }

    /**
     * Returns the name of the measured_1 parameter for the series.
     *
     * @return The name of the measured_1 parameter for the series.
     */
    public String getMeasured1ParameterName() {
        return measured1ParameterName;
    }

    /**
     * Sets the name of the measured_1 parameter for the series.
     *
     * @param str The name of the measured_1 parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setMeasured1ParameterName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setMeasured1ParameterName(str);
        }
        measured1ParameterName = str;
    }

    /**
     * Returns the name of the measured_1 units for the series.
     *
     * @return The name of the measured_1 units for the series.
     */
    public String getMeasured1UnitsName() {
        return measured1UnitsName;
    }

    /**
     * Sets the name of the measured_1 units for the series.
     *
     * @param str The name of the measured_1 parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setMeasured1UnitsName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setMeasured1UnitsName(str);
        }
        measured1UnitsName = str;
    }

    /**
     * Converts all objects in the series of the series to the specified units. When this method returns, the
     * series measured_1 units will be the specified units.
     *
     * @param newUnits The name to set as the units name throughout the series.
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertMeasured1Units(String newUnits) throws RatingException {
        // The series is validated first so every rating is known to share the current units before
        // any is converted.
        if (dirty) {
            validate();
        }
        // If one conversion throws, the earlier ratings stay converted and the series' units name
        // is not updated.
        for (int i = 0; i < objects.length; i++) {
            rating(i).convertMeasured1Units(newUnits);
        }
        setMeasured1UnitsName(newUnits);
    }

    /**
     * Returns the name of the measured_2 parameter for the series.
     *
     * @return The name of the measured_2 parameter for the series.
     */
    public String getMeasured2ParameterName() {
        return measured2ParameterName;
    }

    /**
     * Sets the name of the measured_2 parameter for the series.
     *
     * @param str The name of the measured_2 parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setMeasured2ParameterName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setMeasured2ParameterName(str);
        }
        measured2ParameterName = str;
    }

    /**
     * Returns the name of the measured_2 units for the series.
     *
     * @return The name of the measured_2 units for the series.
     */
    public String getMeasured2UnitsName() {
        return measured2UnitsName;
    }

    /**
     * Sets the name of the measured_2 units for the series.
     *
     * @param str The name of the measured_2 parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setMeasured2UnitsName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setMeasured2UnitsName(str);
        }
        measured2UnitsName = str;
    }

    /**
     * Converts all objects in the series to the specified units. When this method returns, the series
     * measured_2 units will be the specified units.
     *
     * @param newUnits The name to set as the units name throughout the series.
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertMeasured2Units(String newUnits) throws RatingException {
        if (dirty) {
            validate();
        }
        for (int i = 0; i < objects.length; i++) {
            rating(i).convertMeasured2Units(newUnits);
        }
        setMeasured2UnitsName(newUnits);
    }

    /**
     * Returns the name of the rated parameter for the series.
     *
     * @return The name of the rated parameter for the series.
     */
    public String getRatedParameterName() {
        return ratedParameterName;
    }

    /**
     * Sets the name of the rated parameter for the series.
     *
     * @param str The name of the rated parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setRatedParameterName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setRatedParameterName(str);
        }
        ratedParameterName = str;
    }

    /**
     * Returns the name of the rated units for the series.
     *
     * @return The name of the rated units for the series.
     */
    public String getRatedUnitsName() {
        return ratedUnitsName;
    }

    /**
     * Sets the name of the rated units for the series.
     *
     * @param str The name of the rated parameter for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setRatedUnitsName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setRatedUnitsName(str);
        }
        ratedUnitsName = str;
    }

    /**
     * Converts all objects in the series to the specified units. When this method returns, the series rated
     * units will be the specified units.
     *
     * @param newUnits The name to set as the units name throughout the series.
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertRatedUnits(String newUnits) throws RatingException {
        if (dirty) {
            validate();
        }
        for (int i = 0; i < objects.length; i++) {
            rating(i).convertRatedUnits(newUnits);
        }
        setRatedUnitsName(newUnits);
    }

    /**
     * Converts all objects in the series to the specified units. Units string should be in the form of "[
     * measured_1[; measured_2];]rated ", where the portions in brackets may be omitted depending on the
     * contents and compoundness of the series.
     *
     * @param unitsString The string containing the units to convert all parameters in the series TO.
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertUnits(String unitsString) throws RatingException {
        if (dirty) {
            validate();
        }
        // String.split drops trailing empty fields and does not trim. For example "ft;cfs"
        // converts measured_1 to "ft" and rated to "cfs", while "ft;" yields one field and
        // converts only the rated units, to "ft".
        String[] fields = unitsString.split(";");
        if (fields.length > 3) {
            throw new RatingException("Units string must be in the form of \"[measured1Units[;measured2Units];]ratedUnits\"");
        }
        // A non-compound series accepts at most two fields; a third is refused before any
        // conversion starts.
        if (fields.length == 3 && (!isCompound())) {
            throw new RatingException("Measured2 units supplied for a non-compound rating");
        }
        // The last field is always the rated units, whatever the count. Three fields are
        // measured_1, measured_2 and rated, in that order.
        convertRatedUnits(fields[fields.length - 1]);
        if (fields.length > 1) {
            convertMeasured1Units(fields[0]);
            if (fields.length > 2) {
                convertMeasured2Units(fields[1]);
            }
        }
    }

    /**
     * Converts all objects in the series to the the respective SI units. This operation is lossy. Consider
     * it irreversible.
     *
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertToSIUnits() throws RatingException {
        String newMeasured1Units = null;
        String newMeasured2Units = null;
        String newRatedUnits = null;
        newMeasured1Units = Parameter.getUnitsStringForSystem(measured1ParameterName, 2);
        // Measured_2 units are looked up only if some rating is compound. Otherwise
        // newMeasured2Units stays null and no measured_2 conversion runs.
        for (int i = 0; i < objects.length; i++) {
            if (rating(i).isCompound()) {
                newMeasured2Units = Parameter.getUnitsStringForSystem(measured2ParameterName, 2);
                break;
            }
        }
        newRatedUnits = Parameter.getUnitsStringForSystem(ratedParameterName, 2);
        convertMeasured1Units(newMeasured1Units);
        if (newMeasured2Units != null) {
            convertMeasured2Units(newMeasured2Units);
        }
        convertRatedUnits(newRatedUnits);
    }

    /**
     * Converts all objects in the series to the the respective English units. This operation is lossy.
     * Consider it irreversible.
     *
     * @throws RatingException When thrown by the units conversion class.
     */
    public void convertToEnglishUnits() throws RatingException {
        String newMeasured1Units = null;
        String newMeasured2Units = null;
        String newRatedUnits = null;
        newMeasured1Units = Parameter.getUnitsStringForSystem(measured1ParameterName, 1);
        // The same measured_2 rule as the SI conversion applies: it is converted only when some
        // rating is compound.
        for (int i = 0; i < objects.length; i++) {
            if (rating(i).isCompound()) {
                newMeasured2Units = Parameter.getUnitsStringForSystem(measured2ParameterName, 1);
                break;
            }
        }
        newRatedUnits = Parameter.getUnitsStringForSystem(ratedParameterName, 1);
        convertMeasured1Units(newMeasured1Units);
        if (newMeasured2Units != null) {
            convertMeasured2Units(newMeasured2Units);
        }
        convertRatedUnits(newRatedUnits);
    }

    /**
     * Returns the option name that has been set for the time series objects.
     *
     * @return The option name that has been set for the time series objects.
     */
    public String getOptionName() {
        return optionName;
    }

    /**
     * Sets the option name of all objects in the series. Default is "Standard".
     *
     * @param str The option name string.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setOptionName(String str) throws RatingException {
        for (int i = 0; i < objects.length; i++) {
            rating(i).setOptionName(str);
        }
        optionName = str;
    }

    /**
     * Returns the number of objects in the series.
     *
     * @return The number of objects in the series.
     */
    public int length() {
        // This is null-safe, unlike ratingCount(), which reads objects.length directly.
        return (objects == null ? 0 : objects.length);
    }

    /**
     * Answers the question, "Do the objects in the series represent a composite value?".
     *
     * @return True = objects represent a composite value; False = objects do not represent a composite value.
     */
    public boolean isComposite() {
        // Rating 0 stands for the whole series. validate() enforces matching compositeness and
        // compoundness across ratings.
        return rating(0).isComposite();
    }

    /**
     * Answers the question, "Are the objects in the series periodic ratings?".
     *
     * @return True = objects are periodic ratings; False = objects are not periodic ratings.
     */
    public boolean isPeriodic() {
        return rating(0).isPeriodic();
    }

    /**
     * Answers the question, "Are the objects in the series compound ratings?".
     *
     * @return True = objects are compound ratings; False = objects are not compound ratings.
     */
    public boolean isCompound() {
        return rating(0).isCompound();
    }

    /**
     * Returns the interpolation behavior for the time series. One of 1, 3, 4 or 5.
     *
     * @return The interpolation behavior for the time series.
     */
    public byte getInterpolateBehavior() {
        return this.interpolateBehavior;
    }

    /**
     * Sets the interpolation behavior for the time series. Must be one of 1, 3, 4 or 5.
     *
     * @param behavior The interpolation behavior to set.
     * @throws RatingException thrown iff an illegal behavior value is specified.
     */
    public void setInterpolateBehavior(byte behavior) throws RatingException {
        // Only these four values are accepted. DEFAULT_INTERPOLATE_BEHAVIOR must stay one of them.
        switch (behavior) {
            case 1:
            case 3:
            case 4:
            case 5:
                break;
            default:
                throw new RatingException("Illegal behavior specified : (" + behavior + ")");
        }
        this.interpolateBehavior = behavior;
    }

    /**
     * Returns the underflow behavior for the time series. One of 11, 13, 16 or 17.
     *
     * @return The underflow behavior for the time series.
     */
    public byte getUnderflowBehavior() {
        return this.underflowBehavior;
    }

    /**
     * Sets the underflow behavior for the time series. Must be one of 11, 13, 16 or 17.
     *
     * @param behavior The interpolation behavior to set.
     * @throws RatingException thrown iff an illegal behavior value is specified.
     */
    public void setUnderflowBehavior(byte behavior) throws RatingException {
        // DEFAULT_UNDERFLOW_BEHAVIOR must stay one of these values.
        switch (behavior) {
            case 11:
            case 13:
            case 16:
            case 17:
                break;
            default:
                throw new RatingException("Illegal behavior specified : (" + behavior + ")");
        }
        this.underflowBehavior = behavior;
    }

    /**
     * Returns the overflow behavior for the time series. One of 11, 13, 16 or 17.
     *
     * @return The overflow behavior for the time series.
     */
    public byte getOverflowBehavior() {
        return this.overflowBehavior;
    }

    /**
     * Sets the overflow behavior for the time series. Must be one of 11, 13, 16 or 17.
     *
     * @param behavior The interpolation behavior to set.
     * @throws RatingException thrown iff an illegal behavior value is specified.
     */
    public void setOverflowBehavior(byte behavior) throws RatingException {
        // DEFAULT_OVERFLOW_BEHAVIOR must stay one of these values.
        switch (behavior) {
            case 11:
            case 13:
            case 16:
            case 17:
                break;
            default:
                throw new RatingException("Illegal behavior specified : (" + behavior + ")");
        }
        this.overflowBehavior = behavior;
    }

    /**
     * Return the time zone for this time series and its elements.
     *
     * @return the time zone
     */
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * Set the time zone for this time series and its elements. Changes only the timeZone member; fields in
     * any time objects are completely unaffected.
     *
     * @param timeZone the time zone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        // Stored times are milliseconds and do not change. Only calendars and strings produced
        // afterwards use the new zone.
        this.timeZone = timeZone;
    }

    /**
     * Returns the effective times as an array of GregorianCalendar objects.
     *
     * @return The effective times as an array of GregorianCalendar objects.
     */
    public GregorianCalendar[] getEffectiveTimeCals() {
        if (effectiveTimes == null) {
            return null;
        }
        GregorianCalendar[] times = new GregorianCalendar[effectiveTimes.length];
        for (int i = 0; i < effectiveTimes.length; i++) {
            times[i] = new GregorianCalendar(timeZone);
            times[i].setTimeInMillis(effectiveTimes[i]);
        }
        return times;
    }

    /**
     * Returns the effective times as an array of date-time strings of the format "ddMMMyyyy HHmm".
     *
     * @return The effective times as an array of date-time strings of the format "ddMMMyyyy HHmm".
     */
    public String[] getEffectiveTimeStrings() {
        return getEffectiveTimeStrings(null);
    }

    /**
     * Returns the effective times as an array of formatted date-time strings.
     *
     * @param format Format in which to return the date-times. If null or a zero-length string, then the
     * default is "ddMMMyyyy HHmm".
     * @return The effective times as an array of formatted date-time strings.
     */
    public String[] getEffectiveTimeStrings(String format) {
        String[] timeStrings = new String[effectiveTimes.length];
        for (int i = 0; i < effectiveTimes.length; i++) {
            timeStrings[i] = getEffectiveTimeString(i, format);
        }
        return timeStrings;
    }

    /**
     * Returns a clone of the underlying effective times array of longs.
     *
     * @return A clone of the underlying effective times array of longs.
     */
    public long[] getEffectiveTimeLongs() {
        if (effectiveTimes == null) {
            return null;
        }
        return effectiveTimes.clone();
    }

    /**
     * Sets the effective times as an array of longs.
     *
     * @param effectiveTimes The effective times to set as an array of longs.
     */
    public void setEffectiveTimes(long[] effectiveTimes) {
        if (effectiveTimes == null) {
            this.effectiveTimes = null;
        } else {
            // The array is cloned so later changes by the caller cannot bypass the dirty flag.
            this.effectiveTimes = effectiveTimes.clone();
        }
        dirty = true;
    }

    /**
     * Sets the effective times as an array of GregorianCalendar objects.
     *
     * @param effectiveTimes The effective times to set as an array of GregorianCalendar objects.
     */
    public void setEffectiveTimes(GregorianCalendar[] effectiveTimes) {
        long[] _effectiveTimes = null;
        if (effectiveTimes != null) {
            _effectiveTimes = new long[effectiveTimes.length];
            for (int i = 0; i < effectiveTimes.length; i++) {
                if (effectiveTimes[i] == null) {
                    // A null calendar is stored as the Long.MIN_VALUE marker that validate()
                    // checks for.
                    _effectiveTimes[i] = Long.MIN_VALUE;
                } else {
                    _effectiveTimes[i] = effectiveTimes[i].getTimeInMillis();
                }
            }
        }
        setEffectiveTimes(_effectiveTimes);
    }

    /**
     * Sets the effective times as an array of date-time strings. The strings are assumed to be in
     * "ddMMMyyyy HHmm"
     *
     * @param effectiveTimes The effective times to set as date time strings.
     * @throws RatingException When the string cannot be converted to a GregorianCalendar object.
     */
    public void setEffectiveTimes(String[] effectiveTimes) throws RatingException {
        long[] _effectiveTimes = null;
        if (effectiveTimes != null) {
            _effectiveTimes = new long[effectiveTimes.length];
            for (int i = 0; i < effectiveTimes.length; i++) {
                if (effectiveTimes[i] == null) {
                    _effectiveTimes[i] = Long.MIN_VALUE;
                } else {
                    _effectiveTimes[i] = getCalendarFromDateTimeString(effectiveTimes[i]).getTimeInMillis();
                }
            }
        }
        setEffectiveTimes(_effectiveTimes);
    }

    /**
     * Returns the activated times as an array of GregorianCalendar objects.
     *
     * @return The activated times as an array of GregorianCalendar objects.
     */
    public GregorianCalendar[] getActivatedTimeCals() {
        if (activatedTimes == null) {
            return null;
        }
        GregorianCalendar[] times = new GregorianCalendar[activatedTimes.length];
        for (int i = 0; i < activatedTimes.length; i++) {
            times[i] = new GregorianCalendar(timeZone);
            times[i].setTimeInMillis(activatedTimes[i]);
        }
        return times;
    }

    /**
     * Returns a array of formatted activated time strings in " ddMMMyyyy HHmm" format.
     *
     * @return An array of formatted activated time strings in " ddMMMyyyy HHmm" format.
     */
    public String[] getActivatedTimeStrings() {
        return getActivatedTimeStrings(null);
    }

    /**
     * Returns a array of formatted activated time strings.
     *
     * @param format The {@code SimpleDataFormat} format string to use to format the activated time. If it is
     * null or has zero-length length, then " ddMMMyyyy HHmm" format is used.
     * @return An array of formatted activated time strings.
     */
    public String[] getActivatedTimeStrings(String format) {
        String[] timeStrings = new String[activatedTimes.length];
        for (int i = 0; i < activatedTimes.length; i++) {
            timeStrings[i] = getActivatedTimeString(i, format);
        }
        return timeStrings;
    }

    /**
     * Returns a clone of the underlying activated times array of longs.
     *
     * @return A clone of the underlying activated times array of longs.
     */
    public long[] getActivatedTimeLongs() {
        if (activatedTimes == null) {
            return null;
        }
        return activatedTimes.clone();
    }

    /**
     * Sets the activated times as an array of longs.
     *
     * @param activatedTimes The activated times to set as an array of longs.
     */
    public void setActivatedTimes(long[] activatedTimes) {
        if (activatedTimes == null) {
            this.activatedTimes = null;
        } else {
            this.activatedTimes = activatedTimes.clone();
        }
        dirty = true;
    }

    /**
     * Sets the activated times as an array of GregorianCalendar objects.
     *
     * @param activatedTimes The activated times to set as an array of GregorianCalendar objects.
     */
    public void setActivatedTimes(GregorianCalendar[] activatedTimes) {
        long[] _activatedTimes = null;
        if (activatedTimes != null) {
            _activatedTimes = new long[activatedTimes.length];
            for (int i = 0; i < activatedTimes.length; i++) {
                if (activatedTimes[i] == null) {
                    _activatedTimes[i] = Long.MIN_VALUE;
                } else {
                    _activatedTimes[i] = activatedTimes[i].getTimeInMillis();
                }
            }
        }
        setActivatedTimes(_activatedTimes);
    }

    /**
     * Sets the activated times as an array of date-time strings. The strings are assumed to be in
     * "ddMMMyyyy HHmm"
     *
     * @param activatedTimes The activated times to set as date time strings.
     * @throws RatingException When the string cannot be converted to a GregorianCalendar object.
     */
    public void setActivatedTimes(String[] activatedTimes) throws RatingException {
        long[] _activatedTimes = null;
        if (activatedTimes != null) {
            _activatedTimes = new long[activatedTimes.length];
            for (int i = 0; i < activatedTimes.length; i++) {
                if (activatedTimes[i] == null) {
                    _activatedTimes[i] = Long.MIN_VALUE;
                } else {
                    _activatedTimes[i] = getCalendarFromDateTimeString(activatedTimes[i]).getTimeInMillis();
                }
            }
        }
        setActivatedTimes(_activatedTimes);
    }

    /**
     * Returns the available times as an array of GregorianCalendar objects.
     *
     * @return The available times as an array of GregorianCalendar objects.
     */
    public GregorianCalendar[] getAvailableTimeCals() {
        if (availableTimes == null) {
            return null;
        }
        GregorianCalendar[] times = new GregorianCalendar[availableTimes.length];
        for (int i = 0; i < availableTimes.length; i++) {
            times[i] = new GregorianCalendar(timeZone);
            times[i].setTimeInMillis(availableTimes[i]);
        }
        return times;
    }

    /**
     * Returns the available times as an array of date-time strings.
     *
     * @return An array of available time strings of the format "ddMMMyyyy HHmm".
     */
    public String[] getAvailableTimeStrings() {
        if (availableTimes == null) {
            return null;
        }
        GregorianCalendar[] times = getAvailableTimeCals();
        String[] timeStrings = new String[times.length];
        for (int i = 0; i < times.length; i++) {
            timeStrings[i] = getDateTimeStringFromCalendar(times[i]);
        }
        return timeStrings;
    }

    /**
     * Returns a clone of the underlying available times array of longs.
     *
     * @return A clone of the underlying available times array of longs.
     */
    public long[] getAvailableTimeLongs() {
        if (availableTimes == null) {
            return null;
        }
        return availableTimes.clone();
    }

    /**
     * Sets the available times as an array of longs.
     *
     * @param availableTimes The available times to set as an array of longs.
     */
    public void setAvailableTimes(long[] availableTimes) {
        if (availableTimes == null) {
            this.availableTimes = null;
        } else {
            this.availableTimes = availableTimes.clone();
        }
        // validate() neither checks nor sorts availableTimes, so it is not kept aligned with the
        // sorted objects.
        dirty = true;
    }

    /**
     * Sets the available times as an array of GregorianCalendar objects.
     *
     * @param availableTimes The available times to set as an array of GregorianCalendar objects.
     */
    public void setAvailableTimes(GregorianCalendar[] availableTimes) {
        long[] _availableTimes = null;
        if (availableTimes != null) {
            _availableTimes = new long[availableTimes.length];
            for (int i = 0; i < availableTimes.length; i++) {
                if (availableTimes[i] == null) {
                    _availableTimes[i] = Long.MIN_VALUE;
                } else {
                    _availableTimes[i] = availableTimes[i].getTimeInMillis();
                }
            }
        }
        setAvailableTimes(_availableTimes);
    }

    /**
     * Sets the available times as an array of date-time strings. The strings are assumed to be in
     * "ddMMMyyyy HHmm"
     *
     * @param availableTimes The available times to set as date time strings.
     * @throws RatingException When the string cannot be converted to a GregorianCalendar object.
     */
    public void setAvailableTimes(String[] availableTimes) throws RatingException {
        long[] _availableTimes = null;
        if (availableTimes != null) {
            _availableTimes = new long[availableTimes.length];
            for (int i = 0; i < availableTimes.length; i++) {
                if (availableTimes[i] == null) {
                    _availableTimes[i] = Long.MIN_VALUE;
                } else {
                    _availableTimes[i] = getCalendarFromDateTimeString(availableTimes[i]).getTimeInMillis();
                }
            }
        }
        setAvailableTimes(_availableTimes);
    }

    /**
     * Returns a clone of the underlying objects array.
     *
     * @return A clone of the underlying objects array.
     * @throws RatingException
     */
    public Object[] getObjects() throws RatingException {
        if (objects == null) {
            return null;
        }
        return objects.clone();
    }

    /**
     * Sets the objects array.
     *
     * @param objects The objects to set.
     */
    public void setObjects(Object[] objects) {
        if (objects == null) {
            this.objects = null;
        } else {
            this.objects = objects.clone();
        }
        dirty = true;
    }

    /**
     * Returns the effective time at a specified index as an GregorianCalendar object.
     *
     * @param index The 0-based index of effective time to return.
     * @return The effective time at the specified index as an GregorianCalendar object.
     */
    public GregorianCalendar getEffectiveTimeCal(int index) {
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(effectiveTimes[index]);
        return cal;
    }

    /**
     * Returns the effective time at a specified index as a string of the format "ddMMMyyyy HHmm".
     *
     * @param index The 0-based index of effective time to return.
     * @return The effective time at a specified index as a string of the format " ddMMMyyyy HHmm".
     */
    public String getEffectiveTimeString(int index) {
        return getEffectiveTimeString(index, null);
    }

    /**
     * Returns the effective time at a specified index as a string of the specified format.
     *
     * @param index The 0-based index of effective time to return.
     * @param format The {@code SimpleDataFormat} format string to use to format the effective time. If it is
     * null or has zero-length length, then " ddMMMyyyy HHmm" format is used.
     * @return The effective time at a specified index as a string of the specified format.
     */
    public String getEffectiveTimeString(int index, String format) {
        GregorianCalendar cal = getEffectiveTimeCal(index);
        // An empty or null format falls back to the default date-time string.
        if (format == null || format.length() < 1) {
            return getDateTimeStringFromCalendar(cal);
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Formatting uses the series zone, matching the calendars built by
            // getEffectiveTimeCal.
            sdf.setTimeZone(timeZone);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return getDateTimeStringFromCalendar(cal);
        }
    }

    /**
     * Returns the effective time at a specified index as a long.
     *
     * @param index The 0-based index of effective time to return.
     * @return The effective time at a specified index as a long.
     */
    public long getEffectiveTimeLong(int index) {
        return effectiveTimes[index];
    }

    /**
     * Sets the effective time at a specified index from a long.
     *
     * @param index The 0-based index of effective time to set.
     * @param time The effective time to set as a long.
     */
    public void setEffectiveTime(int index, long time) {
        // The new time is not re-sorted or checked for duplicates until the next validate().
        effectiveTimes[index] = time;
        dirty = true;
    }

    /**
     * Sets the effective time at a specified index from an GregorianCalendar object.
     *
     * @param index The 0-based index of effective time to set.
     * @param time The effective time to set as a GregorianCalendar object.
     */
    public void setEffectiveTime(int index, GregorianCalendar time) {
        if (time == null) {
            setEffectiveTime(index, Long.MIN_VALUE);
        } else {
            setEffectiveTime(index, time.getTimeInMillis());
        }
    }

    /**
     * Sets the effective time at a specified index from a date-time string of the format " ddMMMyyyy HHmm".
     *
     * @param index The 0-based index of effective time to set.
     * @param time The effective time to set as a date-time string of the format "ddMMMyyyy HHmm".
     * @throws RatingException if conversion of the input string fails
     */
    public void setEffectiveTime(int index, String time) throws RatingException {
        if (time == null) {
            setEffectiveTime(index, Long.MIN_VALUE);
        } else {
            setEffectiveTime(index, getCalendarFromDateTimeString(time).getTimeInMillis());
        }
    }

    /**
     * Returns the activated time at a specified index as an GregorianCalendar object.
     *
     * @param index The 0-based index of activated time to return.
     * @return The activated time at the specified index as a GregorianCalendar object.
     */
    public GregorianCalendar getActivatedTimeCal(int index) {
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(activatedTimes[index]);
        return cal;
    }

    /**
     * Returns the activated time at a specified index as a string of the format "ddMMMyyyy HHmm".
     *
     * @param index The 0-based index of activated time to return.
     * @return The activated time at a specified index as a string of the format " ddMMMyyyy HHmm".
     */
    public String getActivatedTimeString(int index) {
        return getActivatedTimeString(index, null);
    }

    /**
     * Returns the activated time at a specified index as a string of the specified format.
     *
     * @param index The 0-based index of activated time to return.
     * @param format The {@code SimpleDataFormat} format string to use to format the activated time. If it is
     * null or has zero-length length, then " ddMMMyyyy HHmm" format is used.
     * @return The activated time at a specified index as a string of the specified format.
     */
    public String getActivatedTimeString(int index, String format) {
        GregorianCalendar cal = getActivatedTimeCal(index);
        if (format == null || format.length() < 1) {
            return getDateTimeStringFromCalendar(cal);
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(timeZone);
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return getDateTimeStringFromCalendar(cal);
        }
    }

    /**
     * Returns the activated time at a specified index as a long.
     *
     * @param index The 0-based index of activated time to return.
     * @return The activated time at a specified index as a long.
     */
    public long getActivatedTimeLong(int index) {
        return activatedTimes[index];
    }

    /**
     * Sets the activated time at a specified index from a long.
     *
     * @param index The 0-based index of activated time to set.
     * @param time The activated time to set as a long.
     */
    public void setActivatedTime(int index, long time) {
        activatedTimes[index] = time;
        dirty = true;
    }

    /**
     * Sets the activated time at a specified index from an GregorianCalendar object.
     *
     * @param index The 0-based index of activated time to set.
     * @param time The activated time to set as a GregorianCalendar object.
     */
    public void setActivatedTime(int index, GregorianCalendar time) {
        if (time == null) {
            setActivatedTime(index, Long.MIN_VALUE);
        } else {
            setActivatedTime(index, time.getTimeInMillis());
        }
    }

    /**
     * Sets the activated time at a specified index from a date-time string of the format " ddMMMyyyy HHmm".
     *
     * @param index The 0-based index of activated time to set.
     * @param time The activated time to set as a date-time string of the format "ddMMMyyyy HHmm".
     * @throws RatingException if conversion of the input string fails
     */
    public void setActivatedTime(int index, String time) throws RatingException {
        if (time == null) {
            setActivatedTime(index, Long.MIN_VALUE);
        } else {
            setActivatedTime(index, getCalendarFromDateTimeString(time).getTimeInMillis());
        }
    }

    /**
     * Returns the object at a specified index.
     *
     * @param index The 0-based index of the object level to return.
     * @return The object at the specified index.
     */
    public Object getObject(int index) {
        return objects[index];
    }

    /**
     * Sets the object at a specified index.
     *
     * @param index The 0-based index of the object to set.
     * @param object The object to set.
     */
    public void setObject(int index, Object object) {
        objects[index] = object;
        dirty = true;
    }

    /**
     * Returns a flag that answers the question, "Has the computation time been set for this rating?".
     *
     * @return True = rating computation time is set; False = rating computation time is NOT set.
     */
    public boolean computationTimeIsSet() {
        return computationTimeSet;
    }

    /**
     * Returns the currently set rating computation time. The time is returned as a GregorianCalendar object.
     *
     * @return The rating computation time.
     * @throws RatingException When the computation time has not been set.
     */
    public GregorianCalendar getComputationTimeCal() throws RatingException {
        if (!computationTimeSet) {
            throw new RatingException("The computation time has not been set.");
        }
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(computationTime);
        return cal;
    }

    /**
     * Returns the currently set rating computation time. The time is returned as a date-time string of the
     * format "ddMMMyyyy HHmm".
     *
     * @return The rating computation time as a String.
     * @throws RatingException When the computation time has not been set.
     */
    public String getComputationTimeString() throws RatingException {
        return getDateTimeStringFromCalendar(getComputationTimeCal());
    }

    /**
     * Returns the currently set rating computation time. The time is returned as a long integer.
     *
     * @return The rating computation time as a long.
     * @throws RatingException Declared for callers; not thrown here.
     */
    public long getComputationTimeLong() throws RatingException {
        // This returns the stored value whether or not a computation time is set; before the first
        // set it is 0. Use computationTimeIsSet() to tell the two apart.
        return computationTime;
    }

    /**
     * Sets the computation time used select the appropriate objects to rate with. This method looks at the
     * activated times only since objects representing data taken after this time are irrelevant for
     * rate-operations.
     *
     * @param computationTime The rating time as a long.
     * @throws RatingException Passed along by validate() only if someone has done something bad to
     * the internal object array.
     */
    public void setComputationTime(long computationTime) throws RatingException {
        // Throws RatingException only if bad things have been done to the internal objects array
        if (dirty) {
            validate();
        }
        // useableIndices is computed here; validate() calls this again after inserts or removals
        // while a computation time is set.
        this.computationTime = computationTime;
        // This is sized by objects.length but filled from activatedTimes. The two lengths are
        // equal once validate() above has passed.
        int[] tempArray = new int[objects.length];
        int count = 0;
        for (int i = 0; i < activatedTimes.length; i++) {
            // The test is inclusive: an object activated exactly at the computation time is
            // usable. After validate() the arrays are sorted by effective time, so useableIndices
            // lists object indices in increasing effective time. Example: activated {100, 500,
            // 200} with computation time 250 gives {0, 2}.
            if (activatedTimes[i] <= computationTime) {
                tempArray[count++] = i;
            }
        }
        // Null, not an empty array, means "none usable". getPrevIndex tests for null to raise its
        // error.
        if (count == 0) {
            useableIndices = null;
        } else {
            useableIndices = new int[count];
            System.arraycopy(tempArray, 0, useableIndices, 0, count);
        }
        this.computationTimeSet = true;

        // This should never happen since who ever messed with the internal object array should have
        // had the decency to unset the computation time before hand.
        if (!computationTimeSet) {
            throw new RatingException("This exception should never be thrown.");
        }
    }

    /**
     * Sets the computation time used select the appropriate objects to rate with. This method looks at the
     * activated times only since objects representing data taken after this time are irrelevant for
     * rate-operations.
     *
     * @param computationTime The time as an GregorianCalendar object.
     * @throws RatingException Passed along by setComputationTime(long) only if someone has done
     * something bad to the internal object array.
     */
    public void setComputationTime(GregorianCalendar computationTime) throws RatingException {
        setComputationTime(computationTime.getTimeInMillis());
    }

    /**
     * Sets the computation time used select the appropriate objects to rate with. This method looks at the
     * activated times only since objects representing data taken after this time are irrelevant for
     * rate-operations.
     *
     * @param dateTime The time as a String.
     * @throws RatingException Passed along by setComputationTime(GregorianCalendar) or from errors in
     * input string format.
     */
    public void setComputationTime(String dateTime) throws RatingException {
        if (dateTime == null) {
            // A null string clears the computation time instead of failing.
            unsetComputationTime();
        } else {
            this.setComputationTime(getCalendarFromDateTimeString(dateTime));
        }
    }

    /**
     * Resets the rating computation time so that it is no longer set.
     *
     * @throws RatingException This exception should never be thrown.
     */
    public void unsetComputationTime() throws RatingException {
        computationTimeSet = false;
        useableIndices = null;
        if (computationTimeSet) {
            throw new RatingException("This exception should never be thrown.");
        }
    }

    /**
     * Returns a flag that answers the question, "Is the selected index set?".
     *
     * @return True = selected index is set; false = selected index is NOT set.
     */
    public boolean selectedIndexIsSet() {
        return selectedIndexSet;
    }

    /**
     * Returns the index of the object selected for rating.
     *
     * @return The index of the object selected for rating.
     * @throws RatingException Thrown when the selected index has not been set.
     */
    public int getSelectedIndex() throws RatingException {
        if (!selectedIndexSet) {
            throw new RatingException("The selected index has not been set.");
        }
        return selectedIndex;
    }

    /**
     * Sets the index of the object to use for rating.
     *
     * @param index The index of the object to use for rating.
     * @throws RatingException thrown if the index is out of range.
     */
    public void setSelectedIndex(int index) throws RatingException {
        // The bound is checked against the current object count. Later removals do not revisit
        // this value.
        if (!(index >= 0 && index < objects.length)) {
            throw new RatingException("Selected index is out of range : " + index);
        }
        selectedIndex = index;
        selectedIndexSet = true;
    }

    /**
     * Unsets the index of the object to use for rating.
     */
    public void unsetSelectedIndex() {
        // The old index value stays in selectedIndex but is ignored while the flag is false.
        selectedIndexSet = false;
    }

    /**
     * Rates a DataSetTx for a non-compound rating series.
     *
     * @param data The DataSetTx to rate.
     * @return The rating results as a DataSetTx with computed values set.
     * @throws RatingException When a problem is encountered during rating
     */
    public DataSetTx rate(DataSetTx data) throws RatingException {
        // Throws RatingException for compound objects
        if (isCompound()) {
            throw new RatingException("The rate() method requires 2 data sets on compound ratings.");
        }
        throw new RatingException("The rate() method is supported only in subclasses of RatingTimeSeries.");
    }

    /**
     * Rates a DataSetTx for a non-compound rating series.
     *
     * @param data The DataSetTx to rate.
     * @param template The DataSetTxTemplate to use for storing rating results in.
     * @return The rating results as a DataSetTx with computed values set.
     * @throws RatingException When a problem is encountered during rating
     */
    public DataSetTx rate(DataSetTx data, DataSetTxTemplate template) throws RatingException {
        // Throws RatingException for compound objects
        if (isCompound()) {
            throw new RatingException("The rate() method requires 2 data sets on compound ratings.");
        }
        throw new RatingException("The rate() method is supported only in subclasses of RatingTimeSeries.");
    }

    /**
     * Rates DataSetTx objects for a compound rating series.
     *
     * @param data1 The 1st DataSetTx to rate.
     * @param data2 The 2nd DataSetTx to rate.
     * @return The rating results as a DataSetTx with computed values set.
     * @throws RatingException When a problem is encountered during rating
     */
    public DataSetTx rate(DataSetTx data1, DataSetTx data2) throws RatingException {
        // Throws RatingException for non-compound objects
        if (!isCompound()) {
            throw new RatingException("The rate() method requires only 1 data set on non-compound ratings.");
        }
        throw new RatingException("The rate() method is supported only in subclasses of RatingTimeSeries.");
    }

    /**
     * Rates DataSetTx objects for a compound rating series.
     *
     * @param data1 The 1st DataSetTx to rate.
     * @param data2 The 2nd DataSetTx to rate.
     * @param template The DataSetTxTemplate to use for storing rating results in.
     * @return The rating results as a DataSetTx with computed values set.
     * @throws RatingException When a problem is encountered during rating
     */
    public DataSetTx rate(DataSetTx data1, DataSetTx data2, DataSetTxTemplate template) throws RatingException {
        // Throws RatingException for non-compound objects
        if (!isCompound()) {
            throw new RatingException("The rate() method requires only 1 data set on non-compound ratings.");
        }
        throw new RatingException("The rate() method is supported only in subclasses of RatingTimeSeries.");
    }

    /**
     * Returns a reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     *
     * @param time The time for which to return interpolation information.
     * @return A reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    public RatingValuesInterpolationInfo getInterpolationInfo(long time) throws RatingException {
        if (dirty) {
            validate();
        }
        RatingValuesInterpolationInfo rvii = null;
        // getPrevIndex runs before the branches below. It can therefore throw (no activated entry)
        // even when a selected index would override its result.
        int prevIndex = getPrevIndex(time);
        int nextIndex = prevIndex + 1;
        double fraction;
        // A selected index fixes the rating regardless of time: both ends are that entry and the
        // fraction is 0.
        if (selectedIndexSet) {
            rvii = new RatingValuesInterpolationInfo(
                    selectedIndex,
                    selectedIndex,
                    effectiveTimes[selectedIndex],
                    effectiveTimes[selectedIndex],
                    0.,
                    this);
        } else if (computationTimeSet) {
            // With a single usable entry, both ends point at it. The fraction encodes position: -1
            // before its effective time, 0 at it, 2 after it.
            if (useableIndices.length == 1) {
                nextIndex = 0;
                if (time < effectiveTimes[useableIndices[0]]) {
                    fraction = -1.;
                } else if (time == effectiveTimes[useableIndices[0]]) {
                    fraction = 0.;
                } else {
                    fraction = 2.;
                }
            } else {
                if (time == effectiveTimes[useableIndices[prevIndex]]) {
                    fraction = 0.;
                } else if (time == effectiveTimes[useableIndices[nextIndex]]) {
                    fraction = 1.;
                } else {
                    // The fraction is the linear position of time between the two usable effective
                    // times. It falls outside 0..1 when time lies outside them. Example: prev 100,
                    // next 300; time 150 gives 0.25, and time 400 gives 1.5.
                    fraction = (double) (time - effectiveTimes[useableIndices[prevIndex]]) / (double) (effectiveTimes[useableIndices[nextIndex]] - effectiveTimes[useableIndices[prevIndex]]);
                }
            }
            rvii = new RatingValuesInterpolationInfo(
                    useableIndices[prevIndex],
                    useableIndices[nextIndex],
                    effectiveTimes[useableIndices[prevIndex]],
                    effectiveTimes[useableIndices[nextIndex]],
                    fraction,
                    this);
        } else if (this.effectiveTimes.length == 1) {
            // With one object, the same -1 / 0 / 2 encoding as above is used. prevIndex is 0 here.
            if (time < effectiveTimes[0]) {
                fraction = -1.;
            } else if (time == effectiveTimes[0]) {
                fraction = 0.;
            } else {
                fraction = 2.;
            }
            rvii = new RatingValuesInterpolationInfo(
                    prevIndex,
                    prevIndex,
                    effectiveTimes[prevIndex],
                    effectiveTimes[prevIndex],
                    fraction,
                    this);
        } else {
            if (time == effectiveTimes[prevIndex]) {
                fraction = 0.;
            } else if (time == effectiveTimes[nextIndex]) {
                fraction = 1.;
            } else {
                // Example with effective times {100, 200, 300}: time 150 gives 0.5. Time 50 uses
                // the pair 100/200 and gives -0.5. Time 400 uses the pair 200/300 and gives 2.0.
                fraction = (double) (time - effectiveTimes[prevIndex]) / (double) (effectiveTimes[nextIndex] - effectiveTimes[prevIndex]);
            }
            rvii = new RatingValuesInterpolationInfo(prevIndex, nextIndex,
                    effectiveTimes[prevIndex], effectiveTimes[nextIndex], fraction, this);
        }
        return rvii;
    }

    /**
     * Returns a reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     *
     * @param time The time for which to return interpolation information.
     * @return A reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    public RatingValuesInterpolationInfo getInterpolationInfo(GregorianCalendar time) throws RatingException {
        if (dirty) {
            validate();
        }
        return getInterpolationInfo(time.getTimeInMillis());
    }

    /**
     * Returns a reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     *
     * @param dateTimeString The time for which to return interpolation information.
     * @return A reference to an RatingValuesInterpolationInfo object loaded with information abotu how to
     * interpolate between objects at a requested time.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    public RatingValuesInterpolationInfo getInterpolationInfo(String dateTimeString) throws RatingException {
        if (dirty) {
            validate();
        }
        return getInterpolationInfo(getCalendarFromDateTimeString(dateTimeString));
    }

    /**
     * Returns index of the table that is in effect at the time specified.
     *
     * @param time The effective time of the requested table.
     * @return index of the table that is in effect at the time specified.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    protected int getPrevIndex(GregorianCalendar time) throws RatingException {
        if (dirty) {
            validate();
        }
        return getPrevIndex(time.getTimeInMillis());
    }

    /**
     * Returns index of the table that is in effect at the time specified.
     *
     * @param time The effective time of the requested table as a date-time string.
     * @return index of the table that is in effect at the time specified.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    protected int getPrevIndex(String time) throws RatingException {
        if (dirty) {
            validate();
        }
        return getPrevIndex(getCalendarFromDateTimeString(time).getTimeInMillis());
    }

    /**
     * Returns index of the table that is in effect at the time specified. Subclasses may inherit this method.
     *
     * @param time The effective time of the requested table.
     * @return index of the table that is in effect at the time specified.
     * @throws RatingException If the object internal data structures become corrupt somehow.
     */
    protected int getPrevIndex(long time) throws RatingException {
        if (dirty) {
            validate();
        }
        // In this branch the result is a position within useableIndices, not an index into
        // objects. Callers map it back through useableIndices[...].
        if (computationTimeSet) {
            if (useableIndices == null) {
                // No object is activated at or before the computation time, so there is nothing to
                // rate with.
                throw new RatingException("All elements have activated times later than computation time.");
            }
            // The result is clamped so that result + 1 is still a valid position when at least two
            // entries exist. Example: useable positions map to effective times {100, 300, 600}.
            // Time 50 gives 0, and time 700 gives 1, so the pair 300/600 is used to extrapolate.
            if (time <= effectiveTimes[useableIndices[0]]) {
                return 0;
            }
            if (time > effectiveTimes[useableIndices[useableIndices.length - 1]]) {
                if (useableIndices.length == 1) {
                    return 0;
                }
                return useableIndices.length - 2;
            }
            // This binary search keeps effectiveTimes[useableIndices[low]] <= time <
            // effectiveTimes[useableIndices[high]]. Example with {100, 300, 600} and time 400: mid
            // = 1 and 300 < 400, so low = 1 and the loop stops with 1.
            int low = 0;
            int high = useableIndices.length - 1;
            while (high - low > 1) {
                int mid = (low + high) / 2;
                if (effectiveTimes[useableIndices[mid]] > time) {
                    high = mid;
                } else if (effectiveTimes[useableIndices[mid]] >= time) {
                    low = mid;
                    break;
                } else {
                    low = mid;
                }
            }
            return low;
        } else {
            // This branch works on the full sorted effectiveTimes. Example with {100, 200, 300}:
            // time 50 or 100 gives 0, time 250 gives 1, time 200 gives 1 (an exact match), and
            // time 400 gives 1 (the last pair, length - 2).
            if (time <= effectiveTimes[0]) {
                return 0;
            }
            if (time > effectiveTimes[effectiveTimes.length - 1]) {
                if (effectiveTimes.length == 1) {
                    return 0;
                }
                // This keeps nextIndex = prevIndex + 1 inside the array for callers that
                // interpolate.
                return effectiveTimes.length - 2;
            }
            int low = 0;
            int high = effectiveTimes.length - 1;
            while (high - low > 1) {
                int mid = (low + high) / 2;
                if (effectiveTimes[mid] > time) {
                    high = mid;
                } else if (effectiveTimes[mid] >= time) {
                    low = mid;
                    break;
                } else {
                    low = mid;
                }
            }
            return low;
        }
    }

    /**
     * Validates all of the objects that have been loaded thus far. Throws an RatingException if anything does
     * not validate. If everything validates, the objects and their times are sorted by effective time.
     *
     * @throws RatingException When something does not validate.
     */
    public void validate() throws RatingException {
        if (objects == null || objects.length < 1) {
            throw new RatingException("Objects array must not be null or empty.");
        }
        if (effectiveTimes == null || effectiveTimes.length != objects.length) {
            throw new RatingException("Effective times array must be same length as objects array.");
        }
        if (activatedTimes == null) {
            // With no activated times at all, each entry is activated at its own effective time.
            // The array is cloned, not shared, so later edits to one array do not change the
            // other.
            activatedTimes = effectiveTimes.clone();
        } else {
            if (activatedTimes.length != objects.length) {
                throw new RatingException("Activated times array must be same length as objects array.");
            }
        }

        // Validate all the ratings (and component ratings for composite ratings).
        Sorter[] sorted = new Sorter[objects.length];
        // The null check must come before any rating(i) call, which would otherwise fail inside
        // the name checks.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                throw new RatingException("Object[" + i + "] must not be null.");
            }
            // The series' own names come from rating 0 in setValues, so this loop checks every
            // other rating against rating 0. Name comparisons ignore case. A null series value
            // never matches, because equalsIgnoreCase(null) returns false.
            if (!rating(i).getLocation().equalsIgnoreCase(this.location)) {
                throw new RatingException("Location of rating[" + i + "] (\""
                        + rating(i).getLocation()
                        + "\") does not equal location of ratingSeries (\""
                        + this.location + "\")");
            }
            if (!rating(i).getMeasured1ParameterName().equalsIgnoreCase(this.measured1ParameterName)) {
                throw new RatingException("Measured parameter_1 name of rating[" + i + "] (\""
                        + rating(i).getMeasured1ParameterName() + "\") does not equal"
                        + " measured_1 parameter name of ratingSeries (\""
                        + this.measured1ParameterName
                        + "\")");
            }
            if (!rating(i).getMeasured1UnitsName().equalsIgnoreCase(this.measured1UnitsName)) {
                throw new RatingException("Measured_1 units name of rating[" + i + "] (\""
                        + rating(i).getMeasured1UnitsName()
                        + "\") does not equal measured_1 units name of ratingSeries (\""
                        + this.measured1UnitsName
                        + "\")");
            }
            if (rating(i).isCompound()) {
                // Rating 0 decides whether the series is compound. A compound rating is accepted
                // only when rating 0 is also compound. The else-if below rejects the reverse case.
                if (i == 0 || rating(0).isCompound()) {
                    if (!rating(i).getMeasured2ParameterName().equalsIgnoreCase(this.measured2ParameterName)) {
                        throw new RatingException("Measured_2 parameter name of rating[" + i + "] (\""
                                + rating(i).getMeasured2ParameterName()
                                + "\") does not equal measured_2 parameter name of ratingSeries (\""
                                + this.measured2ParameterName
                                + "\")");
                    }
                    if (!rating(i).getMeasured2UnitsName().equalsIgnoreCase(this.measured2UnitsName)) {
                        throw new RatingException("Measured_2 units name of rating[" + i + "] (\""
                                + rating(i).getMeasured2UnitsName()
                                + "\") does not equal measured_2 units name of ratingSeries (\""
                                + this.measured2UnitsName
                                + "\")");
                    }
                } else {
                    throw new RatingException("Rating[" + i + "] is compound, but rating[0] is not.");
                }
            } else if (i > 0 && rating(0).isCompound()) {
                throw new RatingException("Rating[" + i + "] is not compound, but rating[0] is.");
            }
            if (!rating(i).getRatedParameterName().equalsIgnoreCase(this.ratedParameterName)) {
                throw new RatingException("Rated parameter name of rating[" + i + "] (\""
                        + rating(i).getRatedParameterName()
                        + "\") does not equal rated parameter name of ratingSeries (\""
                        + this.ratedParameterName
                        + "\")");
            }
            if (!rating(i).getRatedUnitsName().equalsIgnoreCase(this.ratedUnitsName)) {
                throw new RatingException("Rated units name of rating[" + i + "] (\""
                        + rating(i).getRatedUnitsName()
                        + "\") does not equal rated units name of ratingSeries (\""
                        + this.ratedUnitsName
                        + "\")");
            }
            if (!rating(i).getOptionName().equalsIgnoreCase(this.optionName)) {
                throw new RatingException("Option name of rating[" + i + "] (\""
                        + rating(i).getOptionName()
                        + "\") does not equal option name of ratingSeries (\""
                        + this.optionName
                        + "\")");
            }
            // Composite ratings must match rating 0 in component count and in each component
            // label. Labels are compared case-sensitively, unlike the names above. Periodicity is
            // not checked at all, even though isPeriodic() reports rating 0 for the whole series.
            if (rating(i).isComposite()) {
                if (i > 0) {
                    if (!rating(0).isComposite()) {
                        throw new RatingException("Rating[" + i + "] is composite, but rating[0] is not.");
                    }
                    if (rating(i).getComponentCount() != rating(0).getComponentCount()) {
                        throw new RatingException("Rating[" + i + "] has "
                                + rating(i).getComponentCount() + " components, but rating[0] has"
                                + rating(0).getComponentCount());
                    }
                    for (int j = 0; j < rating(i).getComponentCount(); j++) {
                        if (!rating(i).getComponentLabel(j).equals(rating(0).getComponentLabel(j))) {
                            throw new RatingException("Rating [" + i + "] has label \""
                                    + rating(i).getComponentLabel(j) + "\" for component "
                                    + j + ", but rating[0] has \"" + rating(0).getComponentLabel(j)
                                    + "\"");
                        }
                    }
                }
            } else if (i > 0 && rating(0).isComposite()) {
                throw new RatingException("Rating[" + i + "] is not composite, but rating[0] is.");
            }

            // Build the sorter arrays
            if (effectiveTimes[i] == Long.MIN_VALUE) {
                throw new RatingException("Effective time must not be null.");
            }
            // Long.MIN_VALUE is the "no time" marker written by every setter that receives a null
            // calendar or string. For activated times, the marker is replaced by the entry's
            // effective time.
            if (activatedTimes[i] == Long.MIN_VALUE) {
                sorted[i] = new Sorter(effectiveTimes[i], effectiveTimes[i], objects[i]);
            } else {
                sorted[i] = new Sorter(effectiveTimes[i], activatedTimes[i], objects[i]);
            }
        }

        // Sort the arrays
        Arrays.sort(sorted, sorted[0]);
        // Rebuild the arrays from the sorted form
        boolean duplicate = false;
        for (int i = 0; i < objects.length; i++) {
            objects[i] = sorted[i].getObject();
            effectiveTimes[i] = sorted[i].getEffectiveTime();
            // Equal effective times are adjacent only after the sort, which is why the duplicate
            // check sits here and not in the first loop. Example: effective times {300, 100, 300}
            // sort to {100, 300, 300} and throw once the arrays are wholly rewritten; dirty stays
            // true, so the next call validates again.
            if (i > 0 && effectiveTimes[i] == effectiveTimes[i - 1]) {
                duplicate = true;
            }
            activatedTimes[i] = sorted[i].getActivatedTime();
        }
        if (duplicate) {
            throw new RatingException("Cannot have duplicate effective times.");
        }

        // At this point, the time series and all its ratings have validated; mark the series clean.
        dirty = false;
        if (computationTimeSet) {
            setComputationTime(computationTime);
        }
    }

    /**
     * Sets all member objects in the series from the contents of the arrays.
     *
     * @param effectiveTimes Array of effective time milliseconds for the series.
     * @param activatedTimes Array of activated time milliseconds for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setValues(
            long[] effectiveTimes,
            long[] activatedTimes,
            Object[] objects)
            throws RatingException {
        // The arrays are stored by reference, not copied, unlike setEffectiveTimes and the other
        // single-array setters, which clone their input.
        this.effectiveTimes = effectiveTimes;
        this.activatedTimes = activatedTimes;
        this.objects = objects;
        // This needs at least one object: rating 0 is read before validate() runs. The series
        // takes all its names from rating 0, and validate() then holds the other ratings to them.
        this.location = rating(0).location;
        this.measured1ParameterName = rating(0).measured1ParameterName;
        this.measured1UnitsName = rating(0).measured1UnitsName;
        // For a non-compound rating 0, the measured_2 names keep whatever values they had before.
        if (rating(0).isCompound()) {
            this.measured2ParameterName = rating(0).measured2ParameterName;
            this.measured2UnitsName = rating(0).measured2UnitsName;
        }
        this.ratedParameterName = rating(0).ratedParameterName;
        this.ratedUnitsName = rating(0).ratedUnitsName;
        this.optionName = rating(0).optionName;
        validate();
    }

    /**
     * Sets all member objects in the series from the contents of the arrays.
     *
     * @param effectiveTimes Array of effective times for the series.
     * @param activatedTimes Array of activated times for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setValues(
            GregorianCalendar[] effectiveTimes,
            GregorianCalendar[] activatedTimes,
            Object[] objects)
            throws RatingException {
        // Null calendars become the Long.MIN_VALUE marker. validate() then rejects them as
        // effective times and replaces them with the effective time when they are activated times.
        long[] _effectiveTimes = new long[effectiveTimes.length];
        for (int i = 0; i < effectiveTimes.length; i++) {
            if (effectiveTimes[i] == null) {
                _effectiveTimes[i] = Long.MIN_VALUE;
            } else {
                _effectiveTimes[i] = effectiveTimes[i].getTimeInMillis();
            }
        }
        long[] _activatedTimes = activatedTimes == null ? null : new long[activatedTimes.length];
        for (int i = 0; _activatedTimes != null && i < activatedTimes.length; i++) {
            if (activatedTimes[i] == null) {
                _activatedTimes[i] = Long.MIN_VALUE;
            } else {
                _activatedTimes[i] = activatedTimes[i].getTimeInMillis();
            }
        }
        setValues(_effectiveTimes, _activatedTimes, objects);
    }

    /**
     * Sets all member objects in the series from the contents of the arrays.
     *
     * @param effectiveTimes Array of effective times for the series.
     * @param activatedTimes Array of activated times for the series.
     * @param objects Array of rating objects for the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void setValues(
            String[] effectiveTimes,
            String[] activatedTimes,
            Object[] objects)
            throws RatingException {
        GregorianCalendar[] _effectiveTimes = null;
        GregorianCalendar[] _activatedTimes = null;
        if (effectiveTimes != null) {
            _effectiveTimes = new GregorianCalendar[effectiveTimes.length];
            for (int i = 0; i < effectiveTimes.length; i++) {
                _effectiveTimes[i] = getCalendarFromDateTimeString(effectiveTimes[i]);
            }
        }
        if (activatedTimes != null) {
            _activatedTimes = new GregorianCalendar[activatedTimes.length];
            for (int i = 0; i < activatedTimes.length; i++) {
                // A null activated string passes through as a null calendar, so that entry ends up
                // activated at its effective time.
                if (activatedTimes[i] == null) {
                    _activatedTimes[i] = null;
                } else {
                    _activatedTimes[i] = getCalendarFromDateTimeString(activatedTimes[i]);
                }
            }
        }
        setValues(_effectiveTimes, _activatedTimes, objects);
    }

    /**
     * Appends an object to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTime The effective time to associate with the object.
     * @param activatedTime The activated time to associate with the object.
     * @param object The object to add to the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void insertValue(long effectiveTime, long activatedTime, Object object) throws RatingException {
        // The new entry goes at the end, out of order. Sorting, the duplicate check and the null
        // check wait for the next validate().
        int len = objects.length;
        long[] newEffectiveTimes = new long[len + 1];
        long[] newActivatedTimes = new long[len + 1];
        Object[] newObjects = new Object[len + 1];
        System.arraycopy(effectiveTimes, 0, newEffectiveTimes, 0, len);
        newEffectiveTimes[len] = effectiveTime;
        System.arraycopy(activatedTimes, 0, newActivatedTimes, 0, len);
        newActivatedTimes[len] = activatedTime;
        System.arraycopy(objects, 0, newObjects, 0, len);
        newObjects[len] = object;
        effectiveTimes = newEffectiveTimes;
        activatedTimes = newActivatedTimes;
        objects = newObjects;
        dirty = true;
    }

    /**
     * Appends an object to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTime The effective time to associate with the object.
     * @param activatedTime The activated time to associate with the object.
     * @param object The object to add to the series.
     * @throws RatingException Thrown when validation of the series fails.
     */
    public void insertValue(GregorianCalendar effectiveTime, GregorianCalendar activatedTime, Object object) throws RatingException {
        long _effectiveTime;
        if (effectiveTime == null) {
            _effectiveTime = Long.MIN_VALUE;
        } else {
            _effectiveTime = effectiveTime.getTimeInMillis();
        }
        long _activatedTime;
        if (activatedTime == null) {
            _activatedTime = Long.MIN_VALUE;
        } else {
            _activatedTime = activatedTime.getTimeInMillis();
        }
        insertValue(_effectiveTime, _activatedTime, object);
    }

    /**
     * Appends an object to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTimeString The effective time to associate with the object.
     * @param activatedTimeString The activated time to associate with the object.
     * @param object The object to add to the series.
     * @throws RatingException Thrown when a time string cannot be converted.
     */
    public void insertValue(String effectiveTimeString, String activatedTimeString, Object object) throws RatingException {
        long effectiveTime =
                getCalendarFromDateTimeString(effectiveTimeString).getTimeInMillis();
        // A missing activated string becomes the marker, so validate() later uses the effective
        // time for this entry.
        long activatedTime = Long.MIN_VALUE;
        if (activatedTimeString != null) {
            activatedTime =
                    getCalendarFromDateTimeString(activatedTimeString).getTimeInMillis();
        }
        insertValue(effectiveTime, activatedTime, object);
    }

    /**
     * Appends objects to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTimes The effective times to associate with the objects.
     * @param activatedTimes The activated times to associate with the objects.
     * @param objects The objects to add to the series.
     * @throws RatingException Thrown when the array lengths differ.
     */
    public void insertValues(long[] effectiveTimes, long[] activatedTimes, Object[] objects) throws RatingException {
        // All three arrays describe the same new entries, so their lengths must agree before
        // anything is copied.
        if (effectiveTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " effective times arrays not equal.");
        }
        if (activatedTimes != null && activatedTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " activated times arrays not equal.");
        }
        int len1 = this.objects.length;
        int len2 = objects.length;
        long[] newEffectiveTimes = new long[len1 + len2];
        long[] newActivatedTimes = new long[len1 + len2];
        Object[] newObjects = new Object[len1 + len2];
        System.arraycopy(this.effectiveTimes, 0, newEffectiveTimes, 0, len1);
        System.arraycopy(effectiveTimes, 0, newEffectiveTimes, len1, len2);
        System.arraycopy(this.activatedTimes, 0, newActivatedTimes, 0, len1);
        // New entries without activated times are activated at their effective times, the same
        // rule validate() applies to a missing array.
        if (activatedTimes == null) {
            System.arraycopy(effectiveTimes, 0, newActivatedTimes, len1, len2);
        } else {
            System.arraycopy(activatedTimes, 0, newActivatedTimes, len1, len2);
        }
        System.arraycopy(this.objects, 0, newObjects, 0, len1);
        System.arraycopy(objects, 0, newObjects, len1, len2);
        this.effectiveTimes = newEffectiveTimes;
        this.activatedTimes = newActivatedTimes;
        this.objects = newObjects;
        dirty = true;
    }

    /**
     * Appends objects to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTimes The effective times to associate with the objects.
     * @param activatedTimes The activated times to associate with the objects.
     * @param objects The objects to add to the series.
     * @throws RatingException Thrown when the array lengths differ.
     */
    public void insertValues(GregorianCalendar[] effectiveTimes, GregorianCalendar[] activatedTimes, Object[] objects) throws RatingException {
        if (effectiveTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " effective times arrays not equal.");
        }
        if (activatedTimes != null && activatedTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " activated times arrays not equal.");
        }
        int len = effectiveTimes.length;
        long[] _effectiveTimes = new long[len];
        long[] _activatedTimes = null;
        for (int i = 0; i < len; i++) {
            _effectiveTimes[i] = effectiveTimes[i].getTimeInMillis();
        }
        if (activatedTimes == null) {
            // Sharing one array for both is harmless, because insertValues(long[]...) only copies
            // from it.
            _activatedTimes = _effectiveTimes;
        } else {
            _activatedTimes = new long[len];
            for (int i = 0; i < len; i++) {
                _activatedTimes[i] = activatedTimes[i].getTimeInMillis();
            }
        }
        insertValues(_effectiveTimes, _activatedTimes, objects);
    }

    /**
     * Appends objects to the series; the series is re-sorted on the next validation.
     *
     * @param effectiveTimes The effective times to associate with the objects.
     * @param activatedTimes The activated times to associate with the objects.
     * @param objects The objects to add to the series.
     * @throws RatingException Thrown when the array lengths differ or a time string cannot be converted.
     */
    public void insertValues(String[] effectiveTimes, String[] activatedTimes, Object[] objects) throws RatingException {
        if (effectiveTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " effective times arrays not equal.");
        }
        if (activatedTimes != null && activatedTimes.length != objects.length) {
            throw new RatingException("Lengths of objects and"
                    + " activated times arrays not equal.");
        }
        int len = effectiveTimes.length;
        long[] _effectiveTimes = new long[len];
        long[] _activatedTimes = null;
        for (int i = 0; i < len; i++) {
            _effectiveTimes[i] = getCalendarFromDateTimeString(effectiveTimes[i]).getTimeInMillis();
        }
        if (activatedTimes == null) {
            _activatedTimes = _effectiveTimes;
        } else {
            _activatedTimes = new long[len];
            for (int i = 0; i < len; i++) {
                _activatedTimes[i] = getCalendarFromDateTimeString(activatedTimes[i]).getTimeInMillis();
            }
        }
        insertValues(_effectiveTimes, _activatedTimes, objects);
    }

    /**
     * Removes an object from the series.
     *
     * @param index 0-based index of the object to remove
     */
    public void removeValue(int index) {
        int len = objects.length;
        long[] _effectiveTimes = new long[len - 1];
        long[] _activatedTimes = new long[len - 1];
        Object[] _objects = new Object[len - 1];
        int srcPos;
        int dstPos;
        int copyLen;
        srcPos = 0;
        dstPos = 0;
        // Two copies skip the removed slot. Example: 5 objects and index 2 copy positions 0..1,
        // then 3..4 into 2..3, leaving 4 objects.
        copyLen = index;
        if (copyLen > 0) {
            System.arraycopy(effectiveTimes, srcPos, _effectiveTimes, dstPos, copyLen);
            System.arraycopy(activatedTimes, srcPos, _activatedTimes, dstPos, copyLen);
            System.arraycopy(objects, srcPos, _objects, dstPos, copyLen);
        }
        srcPos = index + 1;
        dstPos = index;
        copyLen = len - srcPos;
        if (srcPos < len) {
            System.arraycopy(effectiveTimes, srcPos, _effectiveTimes, dstPos, copyLen);
            System.arraycopy(activatedTimes, srcPos, _activatedTimes, dstPos, copyLen);
            System.arraycopy(objects, srcPos, _objects, dstPos, copyLen);
        }
        // Removing the only object leaves empty arrays, which validate() rejects. selectedIndex
        // is left as it was; useableIndices are worked out again by validate().
        effectiveTimes = _effectiveTimes;
        activatedTimes = _activatedTimes;
        objects = _objects;
        dirty = true;
    }

    /**
     * Removes objects from the series.
     *
     * @param first Iff positive, the 0-based index of the first object to remove. All objects from this index
     * through either the last object or the one immediately preceding 'last' will be removed.
     * @param last Iff positive, the 0-based index of the object immediately after the last object that is to
     * be removed. Set to -1 to remove all objects from 'first' through the last object.
     * @throws RatingException If 'first' is negative, if 'first' is greater than or equal to 'last', or if
     * 'last' is greater than the number of objects in the series.
     */
    public void removeValues(int first, int last) throws RatingException {
        // -1 means "through the end". The checks below run after this substitution, so last = -1
        // with first = length still fails the last <= first test.
        if (last == -1) {
            last = objects.length;
        }
        if (last <= first) {
            throw new RatingException("The last index must be greater than the first.");
        }
        if (first < 0) {
            throw new RatingException("The first index must be >= 0.");
        }
        if (last > objects.length) {
            throw new RatingException("The last index must be less than array length or be -1.");
        }
        int len = objects.length;
        // Example: 6 objects with first 2 and last 4 remove positions 2..3. Positions 0..1 and
        // 4..5 remain, for 4 objects. When last equals the length, the tail copy has length 0.
        long[] _effectiveTimes = new long[len - (last - first)];
        long[] _activatedTimes = new long[len - (last - first)];
        Object[] _objects = new Object[len - (last - first)];
        if (first > 0) {
            System.arraycopy(effectiveTimes, 0, _effectiveTimes, 0, first);
        }
        System.arraycopy(effectiveTimes, last, _effectiveTimes, first, len - last);
        if (first > 0) {
            System.arraycopy(activatedTimes, 0, _activatedTimes, 0, first);
        }
        System.arraycopy(activatedTimes, last, _activatedTimes, first, len - last);
        if (first > 0) {
            System.arraycopy(objects, 0, _objects, 0, first);
        }
        System.arraycopy(objects, last, _objects, first, len - last);
        effectiveTimes = _effectiveTimes;
        activatedTimes = _activatedTimes;
        objects = _objects;
        dirty = true;
    }

    /**
     * Copies all underlying members from 'other' into this object effectively replacing the contents of this
     * object.
     *
     * @param other The object to copy.
     * @throws RatingException If the contents of the underlying objects array becomes corrupt or a rating in
     * the objects becomes corrupt.
     */
    public void copy(RatingTimeSeries other) throws RatingException {
        if (other.dirty) {
            other.validate();
        }
        // The time getters return clones, and getObjects() returns a shallow clone, so the rating
        // objects themselves are shared with 'other'. Series names are re-read from rating 0 by
        // setValues, not copied field by field. Time zone, version, selected index and computation
        // time are not copied.
        setValues(other.getEffectiveTimeLongs(),
                other.getActivatedTimeLongs(),
                other.getObjects());
        // Behaviors are set after setValues because setValues does not touch them.
        setInterpolateBehavior(other.getInterpolateBehavior());
        setUnderflowBehavior(other.getUnderflowBehavior());
        setOverflowBehavior(other.getOverflowBehavior());
    }

    /**
     * Implementation of the equals method.
     *
     * @param other The object to compare this object to.
     * @return Indicates whether this object is equal to the other object.
     */
    @Override
    public boolean equals(Object other) {
        try {
            if (dirty) {
                validate();
            }
            if (other == null) {
                return false;
            }
            if (!(other instanceof RatingTimeSeries)) {
                return false;
            }
            // Equality is textual. Version, behaviors, formatted effective and activated times,
            // and each object's toString() must all match. Selected index and computation time are
            // not part of it. toString(2) validates the other series if it is dirty.
            return toString(2).equals(((RatingTimeSeries) other).toString(2));
        } catch (RatingException e) {
            // The message and stack trace of the RatingException are carried over so callers of
            // equals() still see where validation failed.
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
    }

    /**
     * Implementation of the clone method.
     *
     * @return A copy of this object.
     */
    @Override
    public Object clone() {
        try {
            if (dirty) {
                validate();
            }
            // The copy is built through the copy constructor, so it shares the rating objects with
            // this series.
            return new RatingTimeSeries(this);
        } catch (RatingException e) {
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
    }

    /**
     * @return true or false depending on whether the series validates.
     *
     */
    public boolean isValid() {
        try {
            // This always validates, even when clean. A successful call sorts the arrays and may
            // fill in missing activated times.
            validate();
            return true;
        } catch (RatingException re) {
            return false;
        }
    }

    /**
     * Returns a checksum of the toString() output of the object. toString() is safe, but sometimes
     * expensive. Use this method instead for simple object comparison and to avoid collection ordering
     * problems.
     *
     * @return a checksum of the toString() output of the object.
     * @throws RuntimeException If validation fails, which most likely indicates a problem with rating
     * contents or the internal data structure getting corrupted.
     */
    @Override
    public int hashCode() {
        try {
            if (dirty) {
                validate();
            }
            CRC32 chksum = new CRC32();
            chksum.reset();
            // The checksum covers toString(), which is toString(0) and therefore only rating 0's
            // text. This stays consistent with equals(): equal toString(2) output includes every
            // object's text in sorted order, so rating 0's text matches as well. getBytes() uses
            // the platform default charset.
            chksum.update(toString().getBytes());
            // CRC32 yields a value in 0..2^32-1; the cast keeps the low 32 bits, so large
            // checksums become negative ints.
            return (int) chksum.getValue();
        } catch (RatingException e) {
            RuntimeException rte = new RuntimeException(e.getMessage());
            rte.setStackTrace(e.getStackTrace());
            throw rte;
        }
    }

    /**
     * Override of Object.toString() method. Uses level 0, which returns the first rating's string.
     *
     * @return String representation of the object's contents.
     */
    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Returns a String describing the object's contents.
     *
     * @param level Indicates the amount of detail to use. Larger values mean more detail. 0 = The string of
     * the first rating in the series. 1 = Condensed output. 2+ = Full, verbose output.
     * @return String representation of the object's contents.
     */
    @Override
    public String toString(int level) {
        return toString(level, false);
    }

    /**
     * Returns a String describing the object's contents.
     *
     * @param level Indicates the amount of detail to use. Larger values mean more detail. 0 = The string of
     * the first rating in the series. 1 = Condensed output. 2+ = Full, verbose output.
     * @param includeState Indicates whether to include the selected index and active/inactive state of
     * objects in the series.
     * @return String representation of the object's contents.
     */
    public String toString(int level, boolean includeState) {
        try {
            if (dirty) {
                validate();
            }
            // Level 0 is rating 0's text alone. Level 1 is the one-line summary, and so is any
            // negative level. Level 2 and above is the full listing.
            if (level == 0) {
                return rating(0).toString();
            }
            String str = "RatingTimeSeries";
            if (level > 1) {
                str += "\n";
                str += "\tVersion = " + VERSION + "\n";
                str += "\tInterpolation Behavior = "
                        + getBehaviorString(interpolateBehavior) + "\n";
                str += "\tUnderflow Behavior = "
                        + getBehaviorString(underflowBehavior) + "\n";
                str += "\tOverflow Behavior = "
                        + getBehaviorString(overflowBehavior) + "\n";
                if (includeState) {
                    if (!selectedIndexSet) {
                        str += "\tSelected Index is not set\n";
                    } else {
                        str += "\tSelected Index : " + selectedIndex + "\n";
                    }
                    if (!computationTimeSet) {
                        str += "\tComputation Time is not set\n";
                    } else {
                        try {
                            str += "\tComputation Time : " + getComputationTimeString() + "\n";
                        } catch (Exception e) {
                            str += "\tComputation Time : " + e.getMessage() + "\n";
                        }
                    }
                }
                String stateStr = null;
                if (effectiveTimes == null) {
                    str += "\tEffective Times : None\n";
                } else {
                    str += "\tEffective Times :\n";
                    String[] timeStr = getEffectiveTimeStrings();
                    for (int i = 0; i < timeStr.length; i++) {
                        stateStr = "";
                        if (includeState) {
                            stateStr += (selectedIndexSet && selectedIndex == i ? " [S" : " [ ");
                            if (!computationTimeSet) {
                                stateStr += "A ";
                            } else {
                                // Active means activated at or before the computation time, the
                                // same inclusive rule used to build useableIndices.
                                stateStr += (computationTime >= activatedTimes[i] ? "A] " : "I] ");
                            }
                        }
                        str += "\t\t" + stateStr + timeStr[i] + "\n";
                    }
                }
                if (activatedTimes == null) {
                    str += "\tTimes : None\n";
                } else {
                    str += "\tActivated Times :\n";
                    String[] timeStr = getActivatedTimeStrings();
                    for (int i = 0; i < timeStr.length; i++) {
                        stateStr = "";
                        if (includeState) {
                            stateStr += (selectedIndexSet && selectedIndex == i ? " [S" : " [ ");
                            if (!computationTimeSet) {
                                stateStr += "A ";
                            } else {
                                stateStr += (computationTime >= activatedTimes[i] ? "A] " : "I] ");
                            }
                        }
                        str += "\t\t" + stateStr + timeStr[i] + "\n";
                    }
                }
                if (objects == null) {
                    str += "\tObjects : None\n";
                } else {
                    str += "\tObjects :\n";
                    for (int i = 0; i < objects.length; i++) {
                        String[] lines = objects[i].toString().split("\n");
                        for (int j = 0; j < lines.length; j++) {
                            stateStr = "";
                            if (includeState) {
                                stateStr += (selectedIndexSet && selectedIndex == i ? " [S" : " [ ");
                                if (!computationTimeSet) {
                                    stateStr += "A ";
                                } else {
                                    stateStr += (computationTime >= activatedTimes[i] ? "A] " : "I] ");
                                }
                            }
                            str += "\t\t" + stateStr + lines[j] + "\n";
                        }
                    }
                }
            } else {
                str += "[Version = \"" + VERSION + "\"";
                str += ", Interpolation = \""
                        + getBehaviorString(interpolateBehavior) + "\"";
                str += ", Underflow = \""
                        + getBehaviorString(underflowBehavior) + "\"";
                str += ", Overflow = \""
                        + getBehaviorString(overflowBehavior) + "\"";
                str += ", Object Count = " + (objects == null ? 0 : objects.length) + "]";
            }
            return str;
        } catch (RatingException e) {
            return e.toString();
        }
    }

    /**
     * Returns an XML representation of the rating series.
     *
     * @return An XML representation of the rating series.
     * @throws RatingException
     */
    @Override
    public String toXMLString() throws RatingException {
        if (dirty) {
            validate();
        }
        return toXMLString(0, "\t", 4);
    }

    /**
     * Returns an XML representation of the rating series.
     *
     * @return An XML representation of the rating series.
     * @throws RatingException
     */
    @Override
    public String toXMLString(int places) throws RatingException {
        if (dirty) {
            validate();
        }
        return toXMLString(0, "\t", places);
    }

    /**
     * Returns an XML representation of the rating series.
     *
     * @return An XML representation of the rating series.
     * @throws RatingException
     */
    @Override
    public String toXMLString(int level, String indent, int places) throws RatingException {
        if (dirty) {
            validate();
        }

        String xml = "";
        String base = "";
        String subXml = null;
        Class objClass = null;
        String className = null;
        Class[] argTypes = null;
        Object[] argValues = null;
        for (int i = 0; i < level; i++) {
            base += indent;
        }

        // Only the outermost call writes the XML prolog; nested calls at higher levels omit it.
        if (level == 0) {
            xml += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
        }
        xml += base + "<ratingTimeSeries version = \"" + VERSION + "\">\n";
        xml += base + indent + "<!--\n";
        xml += base + indent + indent
                + "This is a place-holder only. Since base RatingTimeSeries\n";
        xml += base + indent + indent
                + "don't know what type of objects they contain, they cannot\n";
        xml += base + indent + indent
                + "properly generate or be re-created from an XML instance.\n";
        xml += base + indent + "-->\n";
        xml += base + indent + "<interpolationBehavior>"
                + getBehaviorString(interpolateBehavior) + "</interpolationBehavior>\n";
        xml += base + indent + "<underflowBehavior>"
                + getBehaviorString(underflowBehavior) + "</underflowBehavior>\n";
        xml += base + indent + "<overflowBehavior>"
                + getBehaviorString(overflowBehavior) + "</overflowBehavior>\n";
        for (int i = 0; i < objects.length; i++) {
            xml += base + indent + "<object>\n";
            xml += base + indent + indent + "<effectiveTime>" + getEffectiveTimeString(i) + "</effectiveTime>\n";
            xml += base + indent + indent + "<activatedTime>" + getActivatedTimeString(i) + "</activatedTime>\n";
            xml += base + indent + indent + "<data>\n";
            objClass = objects[i].getClass();
            className = objClass.getName();
            try {
                // The argument arrays are built once on the first object and reused for every
                // later one.
                if (argTypes == null) {
                    argTypes = new Class[3];
                    argTypes[0] = Integer.TYPE;
                    argTypes[1] = String.class;
                    argTypes[2] = Integer.TYPE;
                    argValues = new Object[3];
                    // Object content sits three levels below base: ratingTimeSeries, object, data.
                    argValues[0] = new Integer(level + 3);
                    argValues[1] = new String(indent);
                    argValues[2] = new Integer(places);
                }
                // getDeclaredMethod finds only methods declared by the object's own class, not
                // ones it inherits.
                subXml =
                        (String) objClass.getDeclaredMethod("toXMLString", argTypes).
                        invoke(objects[i], argValues);
                xml += subXml;
            } catch (Exception e) {
                if (objects[i] == null) {
                    xml += base + indent + indent + indent
                            + "<!-- object is null -->\n";
                } else {
                    xml += base + indent + indent + indent + "<!--\n";
                    xml += indent + indent + indent + indent
                            + "Class \"" + className + "\" cannot represent\n";
                    xml += indent + indent + indent + indent
                            + "itself with toXMLString(int level, String indent, int places).\n";
                    xml += indent + indent + indent + indent + e.getMessage() + "\n";
                    xml += indent + indent + indent + "-->\n";
                }
                try {
                    subXml = base + indent + indent + indent + objects[i].toString() + "\n";
                    xml += subXml;
                } catch (Exception e2) {
                }
            }
            xml += base + indent + indent + "</data>\n";
            xml += base + indent + "</object>\n";
        }
        xml += base + "</ratingTimeSeries>\n";
        return xml;
    }

    // This embedded class is used for sorting
    class Sorter implements Comparator {

        private long effectiveTime;
        private long activatedTime;
        private Object object;

        public Sorter(GregorianCalendar effectiveTime, GregorianCalendar activatedTime, Object object) {
            this.effectiveTime = effectiveTime.getTimeInMillis();
            this.activatedTime = activatedTime.getTimeInMillis();
            this.object = object;
        }

        public Sorter(long effectiveTime, long activatedTime, Object object) {
            this.effectiveTime = effectiveTime;
            this.activatedTime = activatedTime;
            this.object = object;
        }

        public long getEffectiveTime() {
            return effectiveTime;
        }

        public long getActivatedTime() {
            return activatedTime;
        }

        public Object getObject() {
            return object;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Ordering uses effective time alone. Equal effective times compare as 0, and
            // validate() then rejects them as duplicates.
            Sorter s1 = (Sorter) o1;
            Sorter s2 = (Sorter) o2;
            if (s1.getEffectiveTime() < s2.getEffectiveTime()) {
                return -1;
            } else if (s1.getEffectiveTime() > s2.getEffectiveTime()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object other) {
            // Unlike compare(), equality also requires the same activated time and an equal
            // object.
            Sorter otherSorter = (Sorter) other;
            return effectiveTime == otherSorter.getEffectiveTime()
                    && activatedTime == otherSorter.getActivatedTime()
                    && object.equals(otherSorter.getObject());
        }
    }

    public int ratingCount() {
        return objects.length;
    }

    public GeneralizedRating rating(int i) {
        // Every name setter and validate() go through this cast, so any non-GeneralizedRating
        // entry throws ClassCastException there.
        return (GeneralizedRating) objects[i];
    }

    /**
     * Checks that the version of this object can be used by this code.
     *
     * @throws RatingException If the object version is newer, obsolete or unknown.
     *
     */
    @Override
    public void validateVersion() throws RatingException {
        // Versions are compared as plain strings, character by character. For example "0.10.0"
        // sorts below "0.9.0" because '1' < '9'.
        int versionComparison = this.VERSION.compareTo(CURRENT_RATING_TIME_SERIES_VERSION);
        if (versionComparison > 0) {
            throw new RatingException(getClass().getName() + " code version "
                    + CURRENT_RATING_TIME_SERIES_VERSION
                    + " cannot use unknown object version "
                    + VERSION + ".");
        } else if (versionComparison < 0) {
            boolean compatible = false;
            // Only versions in the string range "0.9.0".."0.9.9" are accepted when older, with a
            // warning. Anything else older, such as "0.8.5", is rejected, and anything above the
            // current version is rejected as unknown.
            if (this.VERSION.compareTo("0.9.0") >= 0 && this.VERSION.compareTo("0.9.9") <= 0) {
                compatible = true;
            }
            if (!compatible) {
                throw new RatingException(getClass().getName()
                        + " code version "
                        + CURRENT_RATING_TIME_SERIES_VERSION
                        + " cannot use obsolete or unknown object version "
                        + this.VERSION + ".");
            } else {
                System.out.println("WARNING : " + getClass().getName()
                        + " code version "
                        + CURRENT_RATING_TIME_SERIES_VERSION
                        + " is using older object version "
                        + this.VERSION + ".");
            }
        }
    }
}
