package hec.data.usgsRating;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the rating objects, with the static helpers they share: XML (DOM) access, date-time
 * and duration text, behavior names, value characteristics and rounding.
 * <p>
 * Date-times are ISO 8601 text, "yyyy-MM-ddTHH:mm:ss" followed by the zone: "Z", "±hh:mm", or,
 * for a zone with daylight saving, the offset and the zone id in brackets
 * ("2005-10-01T00:00:00-05:00[America/Chicago]"). Durations are ISO 8601 durations
 * ("P1Y2M3DT4H5M6S").
 */
public abstract class RatingInformation implements java.io.Serializable
{
	static final long serialVersionUID = -1683946420937530212L;

	/** Behavior codes and their names, in the same order. */
	private static final byte[] behaviorCodes = {1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17};
	private static final String[] behaviorNames = {
		"LINEAR",           // interpolate linearly
		"LOGARITHMIC",      // interpolate log-log
		"PREVIOUS",         // take the previous point
		"NEXT",             // take the next point
		"NEAREST",          // take the nearer point (a tie goes to the next)
		"PREVIOUS_RATING",  // series only: keep the previous rating
		"ERROR",            // out of range is an error
		"EXTRAPOLATE",      // extrapolate from the end points
		"CLOSEST_END",      // use the first or last value or rating
		"USE_VALUE",        // use the stated underflow/overflow value
		"ADD_VALUE",        // the input plus the stated underflow/overflow value
		"UNSHIFTED",        // shift series: leave the value unshifted
		"RAMP_FROM_EFFECTIVE" // shift series: ramp the first shift in from the rating's effective time
	};

	/**
	 * Groups 1-6 are year to second (second is optional), group 7 the fraction digits and group 8
	 * the rest of the string, the zone text, possibly empty.
	 */
	private static final Pattern dateTimePattern = Pattern.compile(
		"(\\d{4})-(\\d{1,2})-(\\d{1,2})[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?\\s*(.*)");
	/**
	 * Matches e.g. "01JAN2005", "1Jan2005 0800" or "01JAN2005, 08:00"; seconds are always 0.
	 */
	private static final Pattern dssDateTimePattern = Pattern.compile(
		"(\\d{1,2})([A-Za-z]{3})(\\d{4})(?:[ ,:]+(\\d{2}):?(\\d{2}))?");
	/**
	 * Every part is optional, so "P" and "PT" both match here; callers must reject what they do
	 * not accept.
	 */
	private static final Pattern durationPattern = Pattern.compile(
		"P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");
	private static final String[] monthNames = {
		"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
	/** Average Gregorian year and month, for fixed-length estimates of durations. */
	private static final long millisPerYear = 31556952000L;
	/**
	 * 31556952000 / 12 = 2629746000 ms, about 30.44 days.
	 */
	private static final long millisPerMonth = millisPerYear / 12;

//------------------------------------------------------------------------------
// DOM / XML
//
	/**
	 * Builds a modifiable DOM document from XML text or from a "file:" URI.
	 */
	public static Document buildDOMDocument(String xmlOrUri)
		throws RatingException
	{
		if (xmlOrUri == null)
			throw new RatingException("No XML specification given.");
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Not namespace-aware, so tag names are compared with any prefix exactly as written.
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			String spec = xmlOrUri.trim();
			// Text starting with "<" after trimming is parsed as XML; anything else is taken as a
			// URI.
			if (spec.startsWith("<"))
				return builder.parse(new InputSource(new StringReader(spec)));
			return builder.parse(spec);
		}
		catch (Exception e)
		{
			// Any failure, from building the parser to reading the URI, comes back as a
			// RatingException with the cause kept.
			throw new RatingException(e, "Cannot parse XML : " + e.getMessage());
		}
	}

	/**
	 * Returns the direct child elements of node with the given tag name (possibly none).
	 */
	public static NodeList getChildElementsByTagName(Node node, String tagName)
	{
		final ArrayList<Node> found = new ArrayList<Node>();
		if (node != null)
		{
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			{
				// Direct children only; Element.getElementsByTagName would also match deeper
				// descendants.
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName))
					found.add(child);
			}
		}
		// A snapshot: later changes to the DOM do not change it, and an index out of range gives
		// null instead of throwing.
		return new NodeList()
		{
			public Node item(int index)
			{
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}
			public int getLength()
			{
				return found.size();
			}
		};
	}

	/**
	 * Returns the trimmed text of the node, or null when it holds no text.
	 */
	public static String getChildNodeText(Node node)
	{
		if (node == null)
			return null;
		StringBuilder text = new StringBuilder();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Text and CDATA children are joined; comments and nested elements are skipped.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		String str = text.toString().trim();
		return str.length() == 0 ? null : str;
	}

	/**
	 * Returns the tag names from the outermost element down to node, joined by separator.
	 */
	public static String getTagNameLineage(Node node, String separator)
	{
		String lineage = null;
		// Climbing stops at the document node, which is not an element; e.g.
		// "ratings/rating/locationSpec" with "/".
		for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode())
		{
			lineage = lineage == null ? n.getNodeName() : n.getNodeName() + separator + lineage;
		}
		return lineage == null ? "" : lineage;
	}

	/**
	 * Returns a detached deep copy of src in the same document, renamed to newName (null keeps
	 * the tag name).
	 */
	public static Element copyElementTree(Element src, String newName)
	{
		Document doc = src.getOwnerDocument();
		// The copy is created in the same document but not inserted; the caller must append it
		// where wanted.
		Element copy = doc.createElement(newName == null ? src.getTagName() : newName);
		NamedNodeMap attrs = src.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			copy.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (Node child = src.getFirstChild(); child != null; child = child.getNextSibling())
			copy.appendChild(child.cloneNode(true));
		return copy;
	}

	/**
	 * Removes the contents of element so that new content can be appended; with removeAttributes
	 * its attributes go too, and with removeSelf the element is also detached from its parent.
	 */
	public static void pruneElementTree(Element element, boolean removeSelf, boolean removeAttributes)
	{
		// Always removes the current first child, since the child list shrinks as nodes are
		// removed.
		while (element.getFirstChild() != null)
			element.removeChild(element.getFirstChild());
		if (removeAttributes)
		{
			NamedNodeMap attrs = element.getAttributes();
			// The attribute map is live, so item(0) is removed until the map is empty.
			while (attrs.getLength() > 0)
				element.removeAttribute(attrs.item(0).getNodeName());
		}
		if (removeSelf && element.getParentNode() != null)
			element.getParentNode().removeChild(element);
	}

	/**
	 * Returns {parameterName, unitsName} from the parameterName and unitsName children of spec.
	 */
	public static String[] getParameterSpecFromElement(Element spec, String errPrefix)
		throws RatingException
	{
		String[] names = {"parameterName", "unitsName"};
		String[] values = new String[2];
		for (int i = 0; i < 2; i++)
		{
			NodeList nodes = getChildElementsByTagName(spec, names[i]);
			if (nodes.getLength() != 1)
				throw new RatingException(errPrefix + " requires exactly 1 " + names[i]
					+ " element, " + nodes.getLength() + " found.");
			values[i] = getChildNodeText(nodes.item(0));
			if (values[i] == null)
				throw new RatingException(errPrefix + "/" + names[i] + " does not contain valid text.");
		}
		return values;
	}

//------------------------------------------------------------------------------
// Date-times and durations
//
	/**
	 * Returns the time zone named by a zone string ("Z", "UTC", "±hh:mm", a zone id), or the
	 * default zone for null.
	 */
	private static TimeZone getTimeZoneFromString(String tzStr)
		throws RatingException
	{
		if (tzStr == null || tzStr.length() == 0)
			return TimeZone.getDefault();
		if (tzStr.equals("Z") || tzStr.equalsIgnoreCase("UTC") || tzStr.equalsIgnoreCase("GMT"))
			return TimeZone.getTimeZone("UTC");
		if (tzStr.startsWith("+") || tzStr.startsWith("-"))
			tzStr = "GMT" + tzStr;
		TimeZone tz = TimeZone.getTimeZone(tzStr);
		// TimeZone.getTimeZone returns GMT for an ID it does not know, so GMT from any other
		// string means an unknown zone.
		if (tz.getID().equals("GMT") && !tzStr.equals("GMT"))
			throw new RatingException("Unknown time zone : " + tzStr);
		return tz;
	}

	/**
	 * Parses a date-time string ("yyyy-MM-ddTHH:mm[:ss][zone]" or "ddMMMyyyy[ HHmm]"); a string
	 * without a zone is in the default zone.
	 */
	public static GregorianCalendar getCalendarFromDateTimeString(String dateTime)
		throws RatingException
	{
		int[] ymdhms = getYmdhmsFromDateTimeString(dateTime);
		GregorianCalendar cal = new GregorianCalendar(
			getTimeZoneFromString(getTimeZoneStringFromDateTimeString(dateTime)));
		// Clears all fields so that unset ones, milliseconds included, are zero rather than the
		// current time.
		cal.clear();
		// Calendar months are 0-based; the parsed month is 1-based.
		cal.set(ymdhms[0], ymdhms[1] - 1, ymdhms[2], ymdhms[3], ymdhms[4], ymdhms[5]);
		Matcher m = dateTimePattern.matcher(dateTime.trim());
		if (m.matches() && m.group(7) != null)
			cal.set(GregorianCalendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
		// Forces the fields to be computed now; the calendar is lenient, so e.g. month 13 rolls
		// into January of the next year.
		cal.getTimeInMillis();
		return cal;
	}

	/**
	 * Returns the calendar's local date-time with its zone.
	 */
	public static String getDateTimeStringFromCalendar(GregorianCalendar cal)
	{
		if (cal == null)
			return null;
		String str = String.format("%04d-%02d-%02dT%02d:%02d:%02d",
			cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) + 1,
			cal.get(GregorianCalendar.DAY_OF_MONTH), cal.get(GregorianCalendar.HOUR_OF_DAY),
			cal.get(GregorianCalendar.MINUTE), cal.get(GregorianCalendar.SECOND));
		TimeZone tz = cal.getTimeZone();
		// The offset at this instant, so daylight saving is included, e.g. -300 for UTC-05:00.
		int offsetMinutes = tz.getOffset(cal.getTimeInMillis()) / 60000;
		boolean fixed = tz.toZoneId().getRules().isFixedOffset();
		// "Z" only for a fixed zero-offset zone; a zone that is at offset 0 only at this instant
		// keeps its offset and ID.
		if (offsetMinutes == 0 && fixed)
			return str + "Z";
		str += String.format("%c%02d:%02d", offsetMinutes < 0 ? '-' : '+',
			Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
		// A zone with changing offsets adds its ID, e.g. "-05:00[America/Chicago]", so the text
		// parses back to the same zone.
		return fixed ? str : str + "[" + tz.getID() + "]";
	}

	/**
	 * Returns the date-time string in UTC of a time in milliseconds.
	 */
	public static String getDateTimeStringFromLong(long millis)
	{
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(millis);
		return getDateTimeStringFromCalendar(cal);
	}

	/**
	 * Returns times in milliseconds from a long[], GregorianCalendar[] or String[].
	 */
	public static long[] getLongTimes(Object times)
		throws RatingException
	{
		if (times instanceof long[])
			return (long[])times;
		if (times instanceof GregorianCalendar[])
		{
			GregorianCalendar[] cals = (GregorianCalendar[])times;
			long[] longTimes = new long[cals.length];
			for (int i = 0; i < cals.length; i++)
				longTimes[i] = cals[i].getTimeInMillis();
			return longTimes;
		}
		if (times instanceof String[])
		{
			String[] strs = (String[])times;
			long[] longTimes = new long[strs.length];
			for (int i = 0; i < strs.length; i++)
				longTimes[i] = getCalendarFromDateTimeString(strs[i]).getTimeInMillis();
			return longTimes;
		}
		throw new RatingException("Times must be long[], GregorianCalendar[] or String[], found "
			+ (times == null ? "null" : times.getClass().getSimpleName()) + ".");
	}

	/**
	 * Returns {year, month (1-based), day, hour, minute, second} from a duration or a date-time
	 * string (a trailing zone is ignored).
	 */
	public static int[] getYmdhmsFromString(String str)
		throws RatingException
	{
		if (str != null && str.trim().startsWith("P"))
		{
			Matcher m = durationPattern.matcher(str.trim());
			// "PT" and e.g. "P1DT" match the pattern but have an empty time part, so a trailing
			// "T" is rejected here; "P" alone gives all zeros.
			if (!m.matches() || str.trim().endsWith("T"))
				throw new RatingException("Invalid duration : " + str);
			int[] ymdhms = new int[6];
			for (int i = 0; i < 6; i++)
				ymdhms[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
			return ymdhms;
		}
		// Anything not starting with "P", null included, is parsed as a date-time and throws if it
		// is not one.
		return getYmdhmsFromDateTimeString(str);
	}

	/**
	 * Returns {year, month (1-based), day, hour, minute, second} from a date-time string.
	 */
	public static int[] getYmdhmsFromDateTimeString(String dateTime)
		throws RatingException
	{
		if (dateTime == null)
			throw new RatingException("Date-time string must not be null.");
		Matcher m = dateTimePattern.matcher(dateTime.trim());
		if (m.matches())
		{
			int[] ymdhms = new int[6];
			for (int i = 0; i < 6; i++)
				ymdhms[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
			return ymdhms;
		}
		m = dssDateTimePattern.matcher(dateTime.trim());
		if (m.matches())
		{
			// The month name is compared in upper case; an unknown name gives indexOf -1, so month
			// 0, and falls through to the exception.
			int month = java.util.Arrays.asList(monthNames).indexOf(m.group(2).toUpperCase(Locale.ROOT)) + 1;
			if (month > 0)
			{
				// The text order is day, month, year; the result is year, month, day.
				return new int[] {Integer.parseInt(m.group(3)), month, Integer.parseInt(m.group(1)),
					m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
					m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), 0};
			}
		}
		throw new RatingException("Invalid date-time : " + dateTime);
	}

	/**
	 * Returns the ISO 8601 duration text of {year, month, day, hour, minute, second}.
	 */
	public static String getDurationStringFromYmdhms(int[] ymdhms)
		throws RatingException
	{
		if (ymdhms == null || ymdhms.length != 6)
			throw new RatingException("Required 6 values for a duration.");
		String[] units = {"Y", "M", "D", "H", "M", "S"};
		StringBuilder date = new StringBuilder("P");
		StringBuilder time = new StringBuilder("T");
		for (int i = 0; i < 6; i++)
		{
			if (ymdhms[i] < 0)
				throw new RatingException("Duration values must not be negative.");
			// Zero fields are left out, e.g. {0, 1, 0, 2, 0, 0} gives "P1MT2H"; the "T" separates
			// months from minutes.
			if (ymdhms[i] > 0)
				(i < 3 ? date : time).append(ymdhms[i]).append(units[i]);
		}
		if (time.length() > 1)
			date.append(time);
		// All zeros give "PT0S" rather than an empty "P".
		return date.length() > 1 ? date.toString() : "PT0S";
	}

	/**
	 * Returns a fixed-length estimate in milliseconds of {year, month, day, hour, minute,
	 * second}, with average Gregorian years and months.
	 */
	public static long getMillisFromYmdhms(int[] ymdhms)
	{
		// Calendar-length months and years are ignored, e.g. {0, 0, 1, 2, 0, 0} gives 86400000 +
		// 7200000 = 93600000 ms.
		return ymdhms[0] * millisPerYear + ymdhms[1] * millisPerMonth + ymdhms[2] * 86400000L
			+ ymdhms[3] * 3600000L + ymdhms[4] * 60000L + ymdhms[5] * 1000L;
	}

	/**
	 * Returns the zone part of a date-time string as a time zone ID ("-05:00" as "GMT-05:00"), or
	 * null when it has none.
	 */
	public static String getTimeZoneStringFromDateTimeString(String dateTime)
	{
		if (dateTime == null)
			return null;
		Matcher m = dateTimePattern.matcher(dateTime.trim());
		// Group 8 is never null on a match; an empty zone text means no zone.
		if (!m.matches() || m.group(8).length() == 0)
			return null;
		String zone = m.group(8);
		int bracket = zone.indexOf('[');
		// A bracketed zone ID wins over the numeric offset before it.
		if (bracket >= 0 && zone.endsWith("]"))
			return zone.substring(bracket + 1, zone.length() - 1);
		return zone.startsWith("+") || zone.startsWith("-") ? "GMT" + zone : zone;
	}

//------------------------------------------------------------------------------
// Behaviors
//
	/**
	 * Returns the name of a behavior code (for any byte).
	 */
	public static String getBehaviorString(byte behavior)
	{
		for (int i = 0; i < behaviorCodes.length; i++)
		{
			if (behaviorCodes[i] == behavior)
				return behaviorNames[i];
		}
		// Unknown codes give "UNKNOWN(n)" rather than an exception, so text output never fails on
		// a code.
		return "UNKNOWN(" + behavior + ")";
	}

	/**
	 * Returns the behavior code of a name (case is ignored).
	 */
	public static byte getBehavior(String behavior)
		throws RatingException
	{
		for (int i = 0; behavior != null && i < behaviorNames.length; i++)
		{
			if (behaviorNames[i].equalsIgnoreCase(behavior.trim()))
				return behaviorCodes[i];
		}
		throw new RatingException("Unknown behavior : \"" + behavior + "\".");
	}

//------------------------------------------------------------------------------
// Values
//
	/**
	 * Returns the characteristic bits of values: 1 increasing, 2 decreasing, 4 repeating,
	 * 8 negative, 0x10 zero, 0x20 positive.
	 */
	public static byte computeCharacteristic(double[] values)
	{
		byte characteristic = 0;
		if (values == null)
			return characteristic;
		for (int i = 0; i < values.length; i++)
		{
			// NaN sets none of the sign bits.
			if (values[i] < 0)
				characteristic |= 8;
			else if (values[i] == 0)
				characteristic |= 0x10;
			else if (values[i] > 0)
				characteristic |= 0x20;
			if (i > 0)
			{
				// A NaN on either side fails both comparisons and so sets the repeating bit.
				if (values[i] > values[i - 1])
					characteristic |= 1;
				else if (values[i] < values[i - 1])
					characteristic |= 2;
				else
					characteristic |= 4;
			}
		}
		return characteristic;
	}

	/**
	 * Returns whether a characteristic is strictly increasing or strictly decreasing.
	 */
	public static boolean isMonotonic(byte characteristic)
	{
		// E.g. {1, 2, 3} gives 0x21 and is monotonic; {1, 2, 2} also sets 4 and is not; a single
		// value sets neither 1 nor 2 and is not.
		return ((characteristic & 1) != 0) != ((characteristic & 2) != 0) && (characteristic & 4) == 0;
	}

	/**
	 * Rounds a value to 10 significant digits, which hides floating-point noise in text.
	 */
	public static double round(double value)
	{
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// E.g. 0.1 + 0.2 (0.30000000000000004) becomes 0.3.
		return new java.math.BigDecimal(value).round(new java.math.MathContext(10)).doubleValue();
	}

	/**
	 * Rounds a value to the given number of decimal places.
	 */
	public static double round(double value, int places)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		// Rounds the exact binary value, so 2.675, stored just below 2.675, rounds to 2.67 at 2
		// places.
		return new java.math.BigDecimal(value).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
	}
}
