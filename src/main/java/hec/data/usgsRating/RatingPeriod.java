package hec.data.usgsRating;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines the periodicity, offsets, and reference time for a shifts-in-time rating.
 * <p>
 * The constant serialVersionUID is required to ensure cross-platform compatibility for
 * the binary (de)serialization of objects of this class.
 */
public class RatingPeriod extends RatingInformation implements Cloneable, RatingSerializableVersion
{
	/**
	 * The serialVersionUID of this class.
	 */
	static final long serialVersionUID = 329672542889121183L;


	/**
	 * The CWMS rating library version of this class.
	 */
	public static final String CURRENT_VERSION = "1.0.0";

	
	/**
	 * The CWMS rating library version of this object.
	 */
	private String VERSION = CURRENT_VERSION;


	/**
	 * The default reference given to new RatingPeriods when no reference is specified.
	 */
	protected final static String defaultPeriodReference = "1995-01-01T00:00:00";

	

	/**
	 * The calendar fields matching the 6 Ymdhms values of periods and offsets.
	 */
	protected static final int[] calendarFields = {
		Calendar.YEAR,
		Calendar.MONTH,
		Calendar.DAY_OF_MONTH,
		Calendar.HOUR,
		Calendar.MINUTE,
		Calendar.SECOND
	};



	/**
	 * The interpolation behavior of this RatingPeriod object.
	 * @serial a constant byte specifying the interpolation behavior of this object.
	 */
	protected byte interpolateBehavior = 1;



	/**
	 * The period of this RatingPeriod object.
	 * @serial an array of 6 ints specifying the Yyyy-Mm-Ddd-Hhh:Mm:Ss period of this object.
	 */
	protected int[] period = null;



	/**
	 * The number of defined offsets in this RatingPeriod object.
	 * @serial the number of defined offsets.
	 */
	protected int offsetCount = 0;


	/**
	 * The offsets of this RatingPeriod object.
	 * @serial the array of specified offsets.
	 */
	protected int[][] offsets = null;


	
	/**
	 * The reference time of this RatingPeriod object.
	 * @serial the period-reference time of this object.
	 */
	protected GregorianCalendar periodReference = null;



	/**
	 * The index time of this RatingPeriod object.
	 * @serial the time used for period-interpolation.
	 */
	protected GregorianCalendar indexTime = null;
	
	
	
	/**
	 * The last period base of this rating.
	 */
	protected transient GregorianCalendar lastBase = null;
	
	
	
	/**
	 * The next period base of this rating.
	 */
	protected transient GregorianCalendar nextBase = null;
	
	
	
	/**
	 * <code>true</code> if the period of this object has no year or month part. <code>false</code> otherwise.
	 */
	protected transient boolean periodIsContant = false;
	
	
	
	/**
	 * The period of this object in milliseconds.
	 */
	protected transient long periodInMillis = 0;	



	/**
	 * Creates a new RatingPeriod object from the given XML specification.
	 *
	 * @param xmlSpec
	 *	The XML specification from which to create the RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the XML specification does not define a valid RatingPeriod object.
	 */
	public static RatingPeriod createFromXML(String xmlSpec)
		throws RatingException
	{
		Document doc;
		Element root;
		
		doc = buildDOMDocument(xmlSpec);
		root = doc.getDocumentElement();
		
		return createFromDOMNode(root);
	}
	
	


	/**
	 * Creates a new RatingPeriod object from the given DOM node.
	 *
	 * @param root
	 *	The XML specification from which to create the RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the XML specification does not define a valid RatingPeriod object.
	 */
	public static RatingPeriod createFromDOMNode(Node root)
		throws RatingException
	{
		RatingPeriod rp;
		
		NodeList nodes;
		
		String rootName = getTagNameLineage(root, "/");
		
		String objectVersion = ((Element)root).getAttribute("version");
		// An empty version attribute is treated as the current version, since getAttribute returns
		// an empty string when the attribute is absent.
		if (objectVersion == null || objectVersion.length() == 0)
		{
			objectVersion = RatingPeriod.CURRENT_VERSION;
		}
		
		String timeSpan = null;
		nodes = getChildElementsByTagName(root, "timeSpan");
		if (nodes != null && nodes.getLength() == 1)
		{
			 timeSpan = getChildNodeText(nodes.item(0));
		}
		else
		{
			throw new RatingException(rootName
				+ " requires exactly 1 timeSpan element, "
				+ (nodes == null ? 0 : nodes.getLength())
				+ " found.");
		}
		
		String referenceTime = null;
		nodes = getChildElementsByTagName(root, "referenceTime");
		if (nodes != null)
		{
			if (nodes.getLength() > 1)
			{
				throw new RatingException(rootName
					+ " requires no more than 1 referenceTime element, "
					+ (nodes == null ? 0 : nodes.getLength())
					+ " found.");
			}
			else if (nodes.getLength() == 1)
			{
				referenceTime = getChildNodeText(nodes.item(0));
			}
		}
		
		String[] offsets = null;
		nodes = getChildElementsByTagName(root, "offsets");
		if (nodes != null && nodes.getLength() == 1)
		{
			nodes = getChildElementsByTagName(nodes.item(0), "timeSpan");
			// An offsets element with fewer than two timeSpan children is rejected, which matches
			// the two-offset minimum in isValid.
			if (nodes != null && nodes.getLength() >= 2)
			{
				offsets = new String[nodes.getLength()];
				for (int i = 0; i < offsets.length; ++i)
				{
					offsets[i] = getChildNodeText(nodes.item(i));
				}
			}
			else
			{
				throw new RatingException(rootName
					+ "/offsets requires at least 2 timeSpan elements, "
					+ (nodes == null ? 0 : nodes.getLength())
					+ " found.");
			}
		}
		else
		{
			throw new RatingException(rootName
				+ " requires exactly 1 offsets element, "
				+ (nodes == null ? 0 : nodes.getLength())
				+ " found.");
		}
		
		nodes = getChildElementsByTagName(root, "interpolationBehavior");
		byte interpolationBehavior;
		if (nodes != null && nodes.getLength() == 1)
		{
			try
			{
				interpolationBehavior = getBehavior(getChildNodeText(nodes.item(0)));
			}
			catch (RatingException re)
			{
				throw new RatingException(rootName
					+ "/interpolationBehavior : "
					+ re.toString().replaceAll("hec.data.usgsRating.RatingException: ", ""));
			}
		}
		else
		{
			throw new RatingException(rootName
				+ " requires exactly 1 interpolationBehavior element, "
				+ (nodes == null ? 0 : nodes.getLength())
				+ " found.");
		}
		
		try
		{
			if (referenceTime == null)
			{
				rp = new RatingPeriod(true, timeSpan, objectVersion);
			}
			else
			{
				rp = new RatingPeriod(true, timeSpan, referenceTime, objectVersion);
			}
			
			// Offsets are added in document order, so the XML must list them in increasing order.
			for (int i = 0; i < offsets.length; ++i)
			{
				rp.addOffsetFromPeriod(offsets[i]);
			}
			rp.setInterpolateBehavior(interpolationBehavior);
		}
		catch (RatingException re)
		{
			throw new RatingException(rootName
				+ " : Error creating RatingPeriod object : "
				+ re.toString().replaceAll("hec.data.usgsRating.RatingException: ", ""));
		}
		
		return rp;
	}
	
	
	
	/**
	 * Constructs a new RatingPeriod object with the given period, the default reference time in the default timezone, and an index time of the reference time.
	 *
	 * @param periodValues
	 *	An array of integers specifying the period of this RatingPeriod.
	 *
	 * @throws RatingException
	 *	If the specified period is invalid.
	 */
	public RatingPeriod(int[] periodValues)
		throws RatingException
	{
		setPeriod(periodValues);
		setPeriodReference(getYmdhmsFromString(defaultPeriodReference), null);
	}



	/**
	 * Constructs a new RatingPeriod object with the given period and reference time in the default timezone, and an index time of the reference time.
	 *
	 * @param periodValues
	 *	An array of integers specifying the period of this RatingPeriod.
	 *
	 * @param periodReferenceValues
	 *	An array of integers specifying the reference time of this RatingPeriod.
	 *
	 * @throws RatingException
	 *	If the specified period or reference time is invalid.
	 */
	public RatingPeriod(int[] periodValues, int[] periodReferenceValues)
		throws RatingException
	{
		setPeriod(periodValues);
		setPeriodReference(periodReferenceValues, null);
	}



	/**
	 * Constructs a new RatingPeriod object with the given period, reference time, and timezone. Sets an index time of the reference time.
	 *
	 * @param periodValues
	 *	An array of integers specifying the period of this RatingPeriod.
	 *
	 * @param periodReferenceValues
	 *	An array of integers specifying the reference time of this RatingPeriod.
	 *
	 * @param tzStr
	 *	The timezone of the reference time, or <code>null</code> for the default timezone.
	 *
	 * @throws RatingException
	 *	If the specified period or reference time is invalid.
	 */
	public RatingPeriod(int[] periodValues, int[] periodReferenceValues, String tzStr)
		throws RatingException
	{
		setPeriod(periodValues);
		setPeriodReference(periodReferenceValues, tzStr);
	}
	
	
	
	public RatingPeriod(int[] periodValues, int[] periodReferenceValues, String tzStr, byte interpolateBehavior)
		throws RatingException
	{
		setPeriod(periodValues);
		setPeriodReference(periodReferenceValues, tzStr);
		setInterpolateBehavior(interpolateBehavior);
	}



	/**
	 * Constructs a new RatingPeriod object with the given period and reference. Sets an index time of the reference time. Uses the timezone stored in the reference time String. A <code>null</code> reference uses the default reference time in the default timezone.
	 *
	 * @param period
	 *	A String specifying the period of this RatingPeriod.
	 *
	 * @param periodReference
	 *	A String specifying the reference time of this RatingPeriod.
	 *
	 * @throws RatingException
	 *	If the specified period or reference time is invalid.
	 */
	public RatingPeriod(String period, String periodReference)
		throws RatingException
	{
		setPeriod(getYmdhmsFromString(period));
		
		if (periodReference == null)
		{
			setPeriodReference(getYmdhmsFromString(defaultPeriodReference), null);
		}
		else
		{
			setPeriodReference(getYmdhmsFromString(periodReference), getTimeZoneStringFromDateTimeString(periodReference));
		}
	}



	/**
	 * Constructs a new RatingPeriod object with the given period, reference time, and timezone. Sets an index time of the reference time.
	 *
	 * @param period
	 *	A String specifying the period of this RatingPeriod.
	 *
	 * @param periodReference
	 *	A String specifying the reference time of this RatingPeriod.
	 *
	 * @param tzStr
	 *	The timezone of the reference time, or <code>null</code> for the default timezone.
	 *
	 * @throws RatingException
	 *	If the specified period or reference time is invalid.
	 */
	public RatingPeriod(String period, String periodReference, String tzStr)
		throws RatingException
	{
		setPeriod(getYmdhmsFromString(period));
		setPeriodReference(getYmdhmsFromString(periodReference), tzStr);
	}



	/**
	 * Constructs a new RatingPeriod object with the given period, reference time, timezone, and interpolation behavior. Sets an index time of the reference time.
	 *
	 * @param period
	 *	A String specifying the period of this RatingPeriod.
	 *
	 * @param periodReference
	 *	A String specifying the reference time of this RatingPeriod.
	 *
	 * @param tzStr
	 *	The timezone of the reference time, or <code>null</code> for the default timezone.
	 *
	 * @param interpolatBehavior
	 *	A byte specifying the interpolation behavior of this RatingPeriod.
	 *
	 * @throws RatingException
	 *	If the specified period, reference time, or interpolation behavior is invalid.
	 */
	public RatingPeriod(String period, String periodReference, String tzStr, byte interpolatBehavior)
		throws RatingException
	{
		setPeriod(getYmdhmsFromString(period));
		setPeriodReference(getYmdhmsFromString(periodReference), tzStr);
		setInterpolateBehavior(interpolatBehavior);
	}



	/**
	 * Constructs a new RatingPeriod object that is a copy of the given RatingPeriod object.
	 *
	 * @param other
	 *	The RatingPeriod object from which to create this one.
	 *
	 * @throws RatingException
	 *	If the reference time string of object <i>other</i> is invalid.
	 */
	public RatingPeriod(RatingPeriod other)
		throws RatingException
	{
		setPeriod(other.getPeriod());
		// The reference is passed through its string form so that its timezone is preserved in the
		// copy.
		String periodReferenceString = other.getPeriodReferneceString();
		setPeriodReference(getYmdhmsFromDateTimeString(periodReferenceString),
								 getTimeZoneStringFromDateTimeString(periodReferenceString));
		setInterpolateBehavior(other.getInterpolateBehavior());
		String[] offsetStrings = other.getOffsetStrings();
		for (int i = 0; offsetStrings != null && i < offsetStrings.length; ++i)
		{
			addOffsetFromPeriod(offsetStrings[i]);
		}
		// The index time is copied, so later setIndexTime(long) calls on either object leave the
		// other alone.
		indexTime = (GregorianCalendar)other.getIndexTime().clone();
	}



	/**
	 * Creates a new RatingPeriod object from the given XML element node.
	 *
	 * @param root
	 *	The XML Element node from which to create the RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the Element node does not define a valid RatingPeriod object.
	 */
	public RatingPeriod(Element root)
		throws RatingException
	{
		// The XML path builds a temporary instance and then copies it through the copy
		// constructor.
		this(createFromDOMNode(root));
	}
	
	
	
	/**
	 * Creates a new RatingPeriod object from the given XML specification.
	 *
	 * @param XMLSpec
	 *	The XML specification from which to create the RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the XML specification does not define a valid RatingPeriod object.
	 */
	public RatingPeriod(String XMLSpec)
		throws RatingException
	{
		this(createFromXML(XMLSpec));
	}
	
	
	
	/**
	 * Constructs a new RatingPeriod object with the default reference time from known components.
	 *
	 * @param dummy
	 *	An ignored parameter.
	 *
	 * @param period
	 *	The period of this RatingPeriod object.
	 *
	 * @param version
	 *	The object version of this rating object.
	 *
	 * @throws RatingException
	 *	If the specification does not define a valid RatingPeriod object.
	 */
	private RatingPeriod(boolean dummy, String period, String version)
		throws RatingException
	{
		this(period, null);
		VERSION = version;
		validateVersion();
	}
	
	
	
	/**
	 * Constructs a new RatingPeriod object from known components.
	 *
	 * @param dummy
	 *	An ignored parameter.
	 *
	 * @param period
	 *	The period of this RatingPeriod object.
	 *
	 * @param periodReference
	 *	The reference of this RatingPeriod object.
	 *
	 * @param version
	 *	The object version of this rating object.
	 *
	 * @throws RatingException
	 *	If the specification does not define a valid RatingPeriod object.
	 */
	private RatingPeriod(boolean dummy, String period, String periodReference, String version)
		throws RatingException
	{
		this(period, periodReference);
		VERSION = version;
		validateVersion();
	}


	

	/**
	 * Returns the object version of this RatingPeriod object.
	 *
	 * @return
	 *	The object version of this RatingPeriod object.
	 */
	public String getVersion()
	{
		return VERSION;
	}



	/**
	 * Tests this RatingPeriod object for equality with the specified object.
	 *<p>
	 * The objects are equal if their String representations, taken relative to the period containing the current time, and their offsets are equal.
	 *
	 * @param other
	 *	An object to be compared to this RatingPeriod object.
	 *
	 * @return
	 *	<code>true</code> if the specified object is equal to this one. <code>false</code> otherwise.
	 */
	public boolean equals(Object other)
	{
		if (other == null) return false;
		if (!(other instanceof RatingPeriod)) return false;
		// Both objects are rendered relative to the same current-time period start, so equal
		// periods with different reference times that fall on the same grid compare equal.
		GregorianCalendar index = new GregorianCalendar();
		// toString(index) moves each object's cached lastBase, so equals changes internal state on
		// both objects.
		return this.toString(index).equals(((RatingPeriod)other).toString(index))
			&& java.util.Arrays.deepEquals(offsets, ((RatingPeriod)other).offsets);
	}
	
	
	
	/**
	 * Creates and returns a copy of this object using the copy constructor.
	 *
	 * @return
	 *	A copy of this object, or <code>null</code> if it cannot be created.
	 */
	public Object clone()
	{
		try
		{
			return new RatingPeriod(this);
		}
		catch (RatingException re)
		{
			System.err.println(re);
			re.printStackTrace();
			
			return null;
		}
	}



	/**
	 * Determines if this RatingPeriod object is valid.
	 *<p>
	 * To be valid, a RatingPeriod object must have a period and at least two offsets.
	 *
	 * @return
	 *	<code>true</code> if RatingPeriod is valid. <code>false</code> if the RatingPeriod is invalid.
	 */
	public boolean isValid()
	{
		return period != null
			&& offsetCount > 1;
	}



	/**
	 * Computes and returns the hash code for this object as a CRC checksum.
	 *
	 * @return
	 *	The hash code value of this object.
	 */
	public int hashCode()
	{
		CRC32 crc32 = new CRC32();
		
		crc32.reset();
		// The hash covers the version, period and interpolation behavior, but not the reference,
		// since equals takes references whole periods apart as equal. getBytes uses the platform
		// charset.
		crc32.update((VERSION + getPeriodString() + getBehaviorString(interpolateBehavior)).getBytes());
		
		return (int)crc32.getValue();
	}
	
	
	
	/**
	 * Computes and returns a hash key value for this object as a CRC checksum in hexadecimal format.
	 *
	 * @return
	 *	A hash key value, in hexadecimal format, for this object.
	 *
	 * @see #toString()
	 */
	public String hexID()
	{
		CRC32 crc32 = new CRC32();
		
		crc32.reset();
		crc32.update(this.toString().getBytes());
		
		return Long.toHexString(crc32.getValue());
	}



	/**
	 * Returns the interpolation behavior of this RatingPeriod object as a byte.
	 *
	 * @return	A byte specifying the interpolation behavior of this RatingPeriod object.
	 */
	public byte getInterpolateBehavior()
	{
		return interpolateBehavior;
	}



	/**
	 * Returns the period of this RatingPeriod object as an array of 6 integers.
	 *
	 * @return	An array of 6 integers specifying the period of this RatingPeriod object.
	 */
	public int[] getPeriod()
	{
		// A copy is returned so that callers cannot change the period. The derived millisecond
		// length would go out of sync if they did.
		return period.clone();
	}



	/**
	 * Returns a String representing the period of this RatingPeriod object.
	 *
	 * @return	A String representing the period of this RatingPeriod object.
	 */
	public String getPeriodString()
	{
		try { return getDurationStringFromYmdhms(period); }
		catch (RatingException re)
		{
			System.err.println(re);
			re.printStackTrace();
			return null;
		}
	}



	/**
	 * Returns the reference time of this RatingPeriod object as a GregorianCalendar. The returned object is the one held by this RatingPeriod.
	 *
	 * @return	A GregorianCalendar object representing the reference time of this RatingPeriod object.
	 */
	public GregorianCalendar getPeriodReference()
	{
		return periodReference;
	}



	/**
	 * Returns a String representing the reference time of this RatingPeriod object.
	 *
	 * @return	A String representing the reference time of this RatingPeriod object.
	 */
	public String getPeriodReferneceString()
	{
		return getDateTimeStringFromCalendar(periodReference);
	}



	/**
	 * Returns the index time of this RatingPeriod object as a GregorianCalendar object. The returned object is the one held by this RatingPeriod.
	 *
	 * @return	A GregorianCalendar object representing the index time of this RatingPeriod object.
	 *
	 * @see #setIndexTime(GregorianCalendar index)
	 */
	public synchronized GregorianCalendar getIndexTime()
	{
		return indexTime;
	}



	/**
	 * Returns a String representing the index time of this RatingPeriod object.
	 *
	 * @return	A String representing the index time of this RatingPeriod object.
	 */
	public synchronized String getIndexTimeString()
	{
		return getDateTimeStringFromCalendar(indexTime);
	}



	/**
	 * Returns the offsets count of this RatingPeriod object.
	 *
	 * @return	An integer representing the number of defined offsets of this RatingPeriod object.
	 */
	public synchronized int getOffsetCount()
	{
		return offsetCount;
	}



	/**
	 * Returns the offsets of this RatingPeriod object as an array of String objects.
	 *
	 * @return	An array of String objects representing the offsets of this RatingPeriod object, or <code>null</code> if there are none.
	 *
	 * @throws RatingException
	 *	If the offset string cannot be generated.
	 */
	public synchronized String[] getOffsetStrings()
	   throws RatingException
	{
		if (offsetCount == 0) return null;
		String[] offsetStrings = new String[offsetCount];
		for (int i = 0; i < offsetCount; ++i)
		{
			offsetStrings[i] = getDurationStringFromYmdhms(offsets[i]);
		}
		return offsetStrings;
	}



	/**
	 * Returns a GregorianCalendar representing the start time of the period encompassing the index time of this RatingPeriod object. This GregorianCalendar object can be altered without adverse effects.
	 *
	 * @return	A GregorianCalendar object representing the start time of the period encompassing the index time of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the start time cannot be generated.
	 */
	public synchronized GregorianCalendar getIndexPeriodStart()
		throws RatingException
	{
		return getIndexPeriodStart(indexTime);
	}
	
	
	
	/**
	 * Returns a GregorianCalendar representing the start time of the period encompassing a given time. This GregorianCalendar object can be altered without adverse effects.
	 *
	 * @param cal
	 *	The time in the period to find.
	 *
	 * @return	A GregorianCalendar object representing the start time of the period encompassing the given time.
	 */
	public synchronized GregorianCalendar getIndexPeriodStart(GregorianCalendar cal)
	{
		// periodIsContant is true when the year and month parts are zero. Only then is a period a
		// fixed number of milliseconds.
		if (periodIsContant)
		{
			// fixed-length period: jump directly by whole periods
			long millis = cal.getTimeInMillis();
			// Whole periods are counted from the last base, so each call's cost is independent of
			// how far the time lies from the reference. The division rounds down, so for a time
			// before the base the base moves to the period start at or before the time. For
			// example, with a 1-hour period, a base of 10:00 and a time of 08:30, chunks is -2 and
			// the base becomes 08:00.
			long baseMillis = lastBase.getTimeInMillis();
			long chunks = Math.floorDiv(millis - baseMillis, periodInMillis);
			baseMillis += (chunks * periodInMillis);
			lastBase.setTimeInMillis(baseMillis);
		}
		else
		{
			// variable-length period: estimate the jump, then step by calendar periods
			boolean changed = false;
			// The base moves forward only when cal is at or past the cached next base. A cal
			// inside the cached period leaves lastBase unchanged.
			if (nextBase == null || !nextBase.after(cal))
			{
				// This first jump uses the millisecond estimate, which treats a month as a fixed
				// length (see getMillisFromYmdhms). After the jump the base can land on either
				// side of cal, and the two loops below correct it by one calendar period at a
				// time.
				int chunks = (int)((cal.getTimeInMillis() - lastBase.getTimeInMillis()) / periodInMillis);
				if (chunks != 0)
				{
					changed = true;
					for (int i = 0; i < 6; ++i)
					{
						lastBase.add(calendarFields[i], chunks * period[i]);
					}
				}
				// Stepping forward stops once the base is at or after cal. If it overshoots, the
				// backward loop below pulls it back so that lastBase is never after cal.
				while (lastBase.before(cal))
				{
					changed = true;
					for (int i = 0; i < 6; ++i)
					{
						lastBase.add(calendarFields[i], period[i]);
					}
				}
			}
			// This loop restores the rule that lastBase is at or before cal. It also handles a cal
			// earlier than the current base, which the forward branch never covers.
			while (lastBase.after(cal))
			{
				changed = true;
				for (int i = 0; i < 6; ++i)
				{
					lastBase.add(calendarFields[i], -period[i]);
				}
			}
			// nextBase is recomputed as lastBase plus one period, so the cache check above marks
			// the end of the period that lastBase starts.
			if (changed || nextBase == null)
			{
				nextBase = (GregorianCalendar)lastBase.clone();
				for (int i = 0; i < 6; ++i)
				{
					nextBase.add(calendarFields[i], period[i]);
				}
			}
		}
		// lastBase is the object's working state, so a clone is returned so that callers cannot
		// move the cached base.
		return (GregorianCalendar)lastBase.clone();
	}



	/**
	 * Returns GregorianCalendar objects representing the offset times within the period encompassing the index time of this RatingPeriod object. These GregorianCalendar objects can be altered without adverse effects.
	 *
	 * @return	GregorianCalendar objects representing the offset times, or <code>null</code> if there are no offsets.
	 */
	public synchronized GregorianCalendar[] getIndexPeriodOffsets()
	{
		return getIndexPeriodOffsets(indexTime);
	}
	
	
	
	/**
	 * Returns GregorianCalendar objects representing the offset times within the period encompassing a given time. These GregorianCalendar objects can be altered without adverse effects.
	 *
	 * @param cal
	 *	The time in the period to find.
	 *
	 * @return	GregorianCalendar objects representing the offset times, or <code>null</code> if there are no offsets.
	 */
	public synchronized GregorianCalendar[] getIndexPeriodOffsets(GregorianCalendar cal)
	{
		if (offsetCount == 0) return null;
		GregorianCalendar periodStart = getIndexPeriodStart(cal);
		GregorianCalendar[] off = new GregorianCalendar[offsetCount];
		for (int i = 0; i < offsetCount; ++i)
		{
			off[i] = (GregorianCalendar)periodStart.clone();
			for (int j = 0; j < 6; ++j)
			{
				off[i].add(calendarFields[j], offsets[i][j]);
			}
		}
		return off;
	}



	/**
	 * Returns String objects representing the offset times within the period encompassing the index time of this RatingPeriod object.
	 *
	 * @return	String objects representing the offset times, or <code>null</code> if there are no offsets.
	 */
	public synchronized String[] getIndexPeriodOffsetStrings()
	{
		return getIndexPeriodOffsetStrings(indexTime);
	}
	
	
	
	/**
	 * Returns String objects representing the offset times within the period encompassing a given time.
	 *
	 * @param cal
	 *	The time in the period to find.
	 *
	 * @return	String objects representing the offset times, or <code>null</code> if there are no offsets.
	 */
	public synchronized String[] getIndexPeriodOffsetStrings(GregorianCalendar cal)
	{
		GregorianCalendar[] offsets = getIndexPeriodOffsets(cal);
		if (offsets == null) return null;
		String[] strings = new String[offsets.length];
		for (int i = 0; i < offsets.length; ++i)
		{
			strings[i] = getDateTimeStringFromCalendar(offsets[i]);
		}
		return strings;
	}
	


	/**
	 * Returns a RatingPeriodInterpolationInfo object referencing this RatingPeriod object and containing its interpolation information for this RatingPeriod object's index time for use in a RatingTable interpolation algorithm.
	 *
	 * @return	A RatingPeriodInterpolationInfo object referencing this RatingPeriod object and containing its interpolation information for its index time.
	 */
	public synchronized RatingPeriodInterpolationInfo getInterpolationInfo()
	{
		return getInterpolationInfo(indexTime);
	}
	
	
	
	/**
	 * Returns a RatingPeriodInterpolationInfo object referencing this RatingPeriod object and containing its interpolation information for a given time for use in a RatingTable interpolation algorithm.
	 *
	 * @param cal
	 *	The time in the period to find.
	 *
	 * @return	A RatingPeriodInterpolationInfo object referencing this RatingPeriod object and containing its interpolation information for the given time.
	 */
	public synchronized RatingPeriodInterpolationInfo getInterpolationInfo(GregorianCalendar cal)
	{
		GregorianCalendar indxPeriodStart = getIndexPeriodStart(cal);
		GregorianCalendar prevPeriodStart = (GregorianCalendar)indxPeriodStart.clone();
		for (int i = 0; i < 6; ++i)
		{
			prevPeriodStart.add(calendarFields[i], -period[i]);
		}
		GregorianCalendar nextPeriodStart = (GregorianCalendar)indxPeriodStart.clone();
		for (int i = 0; i < 6; ++i)
		{
			nextPeriodStart.add(calendarFields[i], period[i]);
		}
		GregorianCalendar[] offsets = getIndexPeriodOffsets(cal);
		int prevIndex = -1, nextIndex = -1;
		GregorianCalendar prevTime = null, nextTime = null;
		// When cal falls before the first offset, the pair wraps around: the previous point is the
		// last offset of the prior period and the next point is the first offset of this one. This
		// needs at least one offset, which isValid requires.
		if (cal.before(offsets[0]))
		{
			prevIndex = offsetCount - 1;
			nextIndex = 0;
			prevTime = getIndexPeriodOffsets(prevPeriodStart)[prevIndex];
			nextTime = offsets[nextIndex];
		}
		else if (cal.before(offsets[offsetCount - 1]))
		{
			// The search runs backward from the second-to-last offset to find the latest offset
			// not after cal. Since cal is before the last offset, that offset's successor is the
			// next point.
			for (int i = offsetCount - 2; i >= 0; --i)
			{
				if (!offsets[i].after(cal))
				{
					prevIndex = i;
					nextIndex = i + 1;
					prevTime = offsets[prevIndex];
					nextTime = offsets[nextIndex];
					break;
				}
			}
		}
		else
		{
			// When cal is at or after the last offset, the pair wraps forward to the first offset
			// of the next period.
			prevIndex = offsetCount - 1;
			nextIndex = 0;
			prevTime = offsets[prevIndex];
			nextTime = getIndexPeriodOffsets(nextPeriodStart)[nextIndex];
		}
		return
			new RatingPeriodInterpolationInfo(
				cal,
				indxPeriodStart,
				prevPeriodStart,
				nextPeriodStart,
				prevTime,
				nextTime,
				prevIndex,
				nextIndex,
				this);
	}



	/**
	 * Returns a minimal String representation of this RatingPeriod object.
	 *
	 * @return	A minimal String representation of this RatingPeriod object.
	 *
	 * @see #toString(GregorianCalendar referenceIndex)
	 */
	public synchronized String toString()
	{
		return (toString(0, null));
	}



	/**
	 * Returns a String representation of this RatingPeriod object.
	 *
	 * @param level
	 *	The level of information for the String representation.
	 *
	 * @return	A String representation of this RatingPeriod object.
	 *
	 * @see #toString(int level, GregorianCalendar referenceIndex)
	 */
	public synchronized String toString(int level)
	{
		return (toString(level, null));
	}


	
	/**
	 * Returns a minimal String representation of this RatingPeriod object.
	 *
	 * @param referenceIndex
	 *	The time whose period start is output as the reference.
	 *
	 * @return	A minimal String representation of this RatingPeriod object
	 *
	 * @see #toString()
	 */
	public synchronized String toString(GregorianCalendar referenceIndex)
	{
		return toString(0, referenceIndex);
	}



	/**
	 * Returns a String representation of this RatingPeriod object.
	 *
	 * @param level
	 *	The level of information for the String representation:<br>
	 *			If (level &lt;= 1) : A single-line representation.<br>
	 *			If (level &gt; 1) : A multi-line representation including the index time and offsets.
	 *
	 * @param referenceIndex
	 *	The time whose period start is output as the reference, or <code>null</code> for the reference time.
	 *
	 * @return	A String representation of this RatingPeriod object, or <code>null</code> if it cannot be generated.
	 */
	public synchronized String toString(int level, GregorianCalendar referenceIndex)
	{
		String result;
		
		GregorianCalendar outputReference;
		if (referenceIndex == null)
		{
			outputReference = periodReference;
		}
		else
		{
			// A non-null index outputs the start of its own period instead of the stored
			// reference, and this moves the cached base.
			outputReference = getIndexPeriodStart(referenceIndex);
		}
		
		try
		{
			result = "RatingPeriod";
			
			if (level > 1)
			{
				result += "\n";
				result += "\tVersion       = " + VERSION + "\n";
				result += "\tPeriod        = " + getDurationStringFromYmdhms(period) + "\n";
				result += "\tReference     = " + getDateTimeStringFromCalendar(outputReference) + "\n";
				result += "\tIndex         = " + getDateTimeStringFromCalendar(indexTime) + "\n";
				result += "\tInterpolation = " + getBehaviorString(interpolateBehavior) + "\n";
				for (int i = 0; i < offsetCount; ++i)
				{
					result += "\tOffset        = " + getDurationStringFromYmdhms(offsets[i]) + "\n";
				}
			}
			else
			{
				result += "[Version = \"" + VERSION + "\"";
				result += ", period  = \"" + getDurationStringFromYmdhms(period) + "\"";
				result += ", reference = \"" + getDateTimeStringFromCalendar(outputReference) + "\"";
				result += ", interpolation = \"" + getBehaviorString(interpolateBehavior) + "\"]";
			}
		}
		catch (RatingException re)
		{
			System.err.println(re);
			re.printStackTrace();
			
			result = null;
		}
		
		return result;
	}



	/**
	 * Returns an XML String representation of this RatingPeriod object.
	 *
	 * @return	An XML String representation of of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the String representation cannot be generated correctly.
	 */
	public String toXMLString()
		throws RatingException
	{
		return toXMLString(0, "\t");
	}



	/**
	 * Returns an XML String representation of this RatingPeriod object. The number of places is ignored.
	 *
	 * @param places
	 *	Ignored.
	 *
	 * @return	An XML String representation of of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the String representation cannot be generated correctly.
	 */
	public String toXMLString(int places)
		throws RatingException
	{
		return toXMLString();
	}



	/**
	 * Returns an XML String representation of this RatingPeriod object. The number of places is ignored.
	 *
	 * @param level
	 *	The level of indention for the String representation.
	 *
	 * @param indent
	 *	The type of indention for the String representation.
	 *
	 * @param places
	 *	Ignored.
	 *
	 * @return	An XML String representation of of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the String representation cannot be generated correctly.
	 */
	public String toXMLString(int level, String indent, int places)
		throws RatingException
	{
		return toXMLString(level, indent);
	}



	/**
	 * Returns an XML String representation of this RatingPeriod object.
	 *
	 * @param level
	 *	The level of indention for the String representation.
	 *
	 * @param indent
	 *	The type of indention for the String representation.
	 *
	 * @return	An XML String representation of of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If the String representation cannot be generated correctly.
	 */
	public String toXMLString(int level, String indent)
		throws RatingException
	{
		String xml = "";
		String base = "";
		
		for (int i = 0; i < level; ++i)
		{
			base += indent;
		}
		
		if (level == 0)
		{
			xml += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
			xml += "<ratingPeriod xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation = \"http://schemas.example/xmlSchema/cwms/Rating_Objects/Rating_Objects.xsd\"";
		}
		else
		{
			xml += base + "<ratingPeriod";
		}
		
		// The ID attribute is the CRC of toString(), the same value hexID returns.
		xml += " ID = \"" + hexID() + "\" version = \"" + VERSION + "\">\n";
		
		xml += base + indent + "<timeSpan>" + getDurationStringFromYmdhms(period) + "</timeSpan>\n";
		
		// A GregorianCalendar compared to a String is never equal, so referenceTime is always
		// written.
		if (!periodReference.equals(defaultPeriodReference))
		{
			xml += base + indent + "<referenceTime>" + getDateTimeStringFromCalendar(periodReference) + "</referenceTime>\n";
		}
		
		xml += base + indent + "<offsets>\n";
		for (int i = 0; i < offsetCount; ++i)
		{
			xml += base + indent + indent + "<timeSpan>" + getDurationStringFromYmdhms(offsets[i]) + "</timeSpan>\n";
		}
		xml += base + indent + "</offsets>\n";
		
		xml += base + indent + "<interpolationBehavior>" + getBehaviorString(interpolateBehavior) + "</interpolationBehavior>\n";
		
		xml += base + "</ratingPeriod>\n";
		
		return xml;
	}
	


	/**
	 * Sets the interpolation behavior of this RatingPeriod object. Accepted behavior codes are 1, 3, 4 and 5.
	 *
	 * @param behavior
	 *	The interpolation behavior to set.
	 *
	 * @throws RatingException
	 *	If the interpolation behavior is not accepted.
	 */
	public void setInterpolateBehavior(byte behavior)
		throws RatingException
	{
		switch (behavior)
		{
			// Only the behavior codes 1, 3, 4 and 5 are accepted. Code 2 is rejected.
			case 1:
			case 3:
			case 4:
			case 5:
			{
				interpolateBehavior = behavior;
				break;
			}
			default:
			{
				throw new RatingException("Illegal interpolation behavior (" + behavior + ").");
			}
		}
	}
	


	/**
	 * Sets the reference time of this RatingPeriod object and resets the last base and index time to it. May only be called once.
	 *
	 * @param values
	 *	The array of 6 integer values for the reference time.
	 *
	 * @param tzStr
	 *	The timezone of the reference time, or <code>null</code> for the default timezone. "Z" and "UTC" mean GMT; offsets starting with '+' or '-' are taken relative to GMT.
	 *
	 * @throws RatingException
	 *	If the reference time is already set or the values are invalid.
	 */
	protected synchronized void setPeriodReference(int[] values, String tzStr)
		throws RatingException
	{
		// This is a one-time setter. Constructors rely on it to initialize lastBase, so calling it
		// again would reset the cached base.
		if (periodReference != null)
		{
			throw new RatingException("Period-reference is already set.");
		}
		if (values.length != 6)
		{
			throw new RatingException("Required 6 values, found " + values.length + " instead.");
		}
		for (int i = 0; i < values.length; ++i)
		{
			if (values[i] < 0)
			{
				throw new RatingException("Period-reference values must not be negative.");
			}
		}
		if (tzStr == null)
		{
			periodReference = new GregorianCalendar(TimeZone.getDefault());
		}
		else
		{
			// "Z" and "UTC" are mapped to "GMT", and bare numeric offsets get a "GMT" prefix.
			// TimeZone.getTimeZone falls back to GMT for IDs it does not recognize, so "+05:00"
			// must become "GMT+05:00".
			if (tzStr.equals("Z") || tzStr.equals("UTC"))
			{
				tzStr = "GMT";
			}
			else if (tzStr.startsWith("-") || tzStr.startsWith("+"))
			{
				tzStr = "GMT" + tzStr;
			}
			
			periodReference = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
		}
		// Calendar months are zero-based, so the one-based month value is reduced by one. For
		// example, the values 1995,1,1,0,0,0 become January 1, 1995. Milliseconds are cleared
		// apart, since set leaves those of the current time.
		periodReference.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
		periodReference.set(Calendar.MILLISECOND, 0);
		
		// lastBase and indexTime start as independent copies of the reference. Mutating either one
		// must never move periodReference.
		lastBase = (GregorianCalendar)periodReference.clone();
		indexTime = (GregorianCalendar)periodReference.clone();
	}



	/**
	 * Sets the timezone of the reference period start, last base period start, next base period start, and index time of this RatingPeriod object.
	 *
	 * @param tzStr
	 *	The timezone ID for the time fields, as accepted by java.util.TimeZone.
	 */
	public synchronized void setTimeZone(String tzStr)
	{
		// Each calendar is rebuilt at the same instant in the new zone, so absolute times are kept
		// and only the field values change.
		GregorianCalendar newCal = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
		newCal.setTimeInMillis(periodReference.getTimeInMillis());
		periodReference = newCal;
		
		newCal = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
		newCal.setTimeInMillis(indexTime.getTimeInMillis());
		indexTime = newCal;

		newCal = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
		newCal.setTimeInMillis(lastBase.getTimeInMillis());
		lastBase = newCal;

		if (nextBase != null)
		{
			newCal = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
			newCal.setTimeInMillis(nextBase.getTimeInMillis());
			nextBase = newCal;
		}
	}



	/**
	 * Sets the period of this RatingPeriod object. May only be called once.
	 *
	 * @param values
	 *	The array of integer values to use for the period of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid period cannot be set or the period is already set.
	 */
	protected synchronized void setPeriod(int[] values)
		throws RatingException
	{
		if (period != null)
		{
			throw new RatingException("Period is already set.");
		}
		if (values.length != 6)
		{
			throw new RatingException("Required 6 values, found " + values.length + " instead.");
		}
		for (int i = 0; i < values.length; ++i)
		{
			if (values[i] < 0)
			{
				throw new RatingException("Period values must not be negative.");
			}
		}
		period = values.clone();
		
		// A period with years or months varies in length by calendar, so it cannot use the pure
		// millisecond arithmetic in getIndexPeriodStart.
		periodIsContant = (values[0] == 0 && values[1] == 0);
		// The millisecond length is also used as the upper bound for offsets and as the divisor in
		// getIndexPeriodStart. For a period of all zeros that divisor is zero.
		periodInMillis = getMillisFromYmdhms(values);
	}



	/**
	 * Sets the index time of this RatingPeriod object from a GregorianCalendar object.
	 *
	 * @param cal
	 *	The GregorianCalendar object to use for the index time of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid index time cannot be set.
	 */
	public synchronized void setIndexTime(GregorianCalendar cal)
		throws RatingException
	{
		// This mutates the held indexTime in place. Callers that used getIndexTime see the change.
		indexTime.setTimeInMillis(cal.getTimeInMillis());
		indexTime.setTimeZone(cal.getTimeZone());
	}

	
	
	/**
	 * Sets the index time of this RatingPeriod object from an index time represented in milliseconds from the epoch.
	 *
	 * @param millis
	 *	An index time, the number of milliseconds from the epoch (00:00:00 GMT Jan 1, 1970).
	 */
	public synchronized void setIndexTime(long millis)
	{
		indexTime.setTimeInMillis(millis);
	}
	
	
	
	/**
	 * Sets the index time of this RatingPeriod object from a String representation of the index time.
	 *
	 * @param timeStr
	 *	A String representation of the index time to set.
	 *
	 * @throws RatingException
	 *	If a valid index time cannot be set.
	 */
	public synchronized void setIndexTime(String timeStr)
		throws RatingException
	{
		setIndexTime(getYmdhmsFromString(timeStr), getTimeZoneStringFromDateTimeString(timeStr));
	}
	
	
	
	/**
	 * Sets the index time of this RatingPeriod object from a String and timezone representation of an index time.
	 *
	 * @param timeStr
	 *	A String representation of the index time to set.
	 *
	 * @param tzStr
	 *	The timezone ID for the time fields, as accepted by java.util.TimeZone.
	 *
	 * @throws RatingException
	 *	If a valid index time cannot be set.
	 */
	public synchronized void setIndexTime(String timeStr, String tzStr)
		throws RatingException
	{
		setIndexTime(getYmdhmsFromString(timeStr), tzStr);
	}
	
	
	
	/**
	 * Sets the index time of this RatingPeriod object from an array of integer values in the default timezone.
	 *
	 * @param values
	 *	The array of integer values to use for the index time of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid index time cannot be set.
	 */
	public synchronized void setIndexTime(int[] values)
		throws RatingException
	{
		setIndexTime(values, null);
	}
	
	
	
	/**
	 * Sets the index time of this RatingPeriod object from an array of integer values and a timezone.
	 *
	 * @param values
	 *	The array of integer values to use for the index time of this RatingPeriod object.
	 *
	 * @param tzStr
	 *	The timezone ID for the time fields, as accepted by java.util.TimeZone, or <code>null</code> for the default timezone.
	 *
	 * @throws RatingException
	 *	If a valid index time cannot be set.
	 */
	public synchronized void setIndexTime(int[] values, String tzStr)
		throws RatingException
	{
		if (values.length != 6)
		{
			throw new RatingException("Required 6 values, found " + values.length + " instead.");
		}
		for (int i = 0; i < values.length; ++i)
		{
			if (values[i] < 0)
			{
				throw new RatingException("Index time values must not be negative.");
			}
		}
		if (tzStr == null)
		{
			// Unlike the other setters, this one replaces the indexTime object.
			indexTime = new GregorianCalendar(TimeZone.getDefault());
		}
		else
		{
			indexTime = new GregorianCalendar(TimeZone.getTimeZone(tzStr));
		}
		indexTime.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
		indexTime.set(Calendar.MILLISECOND, 0);
	}
	
	
	
	/**
	 * Advances the index time of this RatingPeriod object by the given number of milliseconds.
	 *
	 * @param millis
	 *	The number of milliseconds to add to the index time.
	 */
	public synchronized void incrementIndexTime(long millis)
	{
		// The total is split into whole seconds and leftover milliseconds so that each add
		// receives an int. For example, 90061500 ms becomes 90061 s plus 500 ms. Very large values
		// still overflow the int cast.
		indexTime.add(Calendar.SECOND, (int)(millis / 1000L));
		indexTime.add(Calendar.MILLISECOND, (int)(millis % 1000L));
	}
	
	

	/**
	 * Advances the index time of this RatingPeriod object by the period given as a string.
	 *
	 * @param timeStr
	 *	A string of the period by which to increment the index time of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid increment period cannot be set.
	 */
	public synchronized void incrementIndexTime(String timeStr)
		throws RatingException
	{
		incrementIndexTime(getYmdhmsFromString(timeStr));
	}
	
	
	
	/**
	 * Advances the index time of this RatingPeriod object by the period given as an array of integers.
	 *
	 * @param values
	 *	The array of integer values to use for the increment period of this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid increment period cannot be set.
	 */
	public synchronized void incrementIndexTime(int[] values)
		throws RatingException
	{
		if (values.length != 6)
		{
			throw new RatingException("Required 6 values, found " + values.length + " instead.");
		}
		
		for (int i = 0; i < 6; ++i)
		{
			// Fields are added from largest to smallest, so month lengths are applied after the
			// year changes.
			indexTime.add(calendarFields[i], values[i]);
		}
	}
	
	
	
	/**
	 * Adds the given offset to the current last offset, then adds this sum as an offset for this RatingPeriod object. If there are no offsets yet, the given offset is added as is.
	 *
	 * @param offsetStr
	 *	A String representing the offset to add to this RatingPeriod object.
	 *
	 * @throws RatingException
	 *	If a valid offset cannot be set.
	 */
	public synchronized void addOffsetFromLast(String offsetStr)
		throws RatingException
	{
		addOffsetFromLast(getYmdhmsFromString(offsetStr));
	}



	/**
	 * Adds the given offset to the current last offset, then adds this sum as an offset for this RatingPeriod object. If there are no offsets yet, the given offset is added as is.
	 *
	 * @param values
	 *	The array of integer values to use for the period offset.
	 *
	 * @throws RatingException
	 *	If a valid offset cannot be set.
	 */
	public synchronized void addOffsetFromLast(int[] values)
		throws RatingException
	{
		if (offsetCount == 0)
		{
			addOffsetFromPeriod(values);
		}
		else
		{
			int[] baseOffsetValues = new int[6];
			for (int i = 0; i < 6; ++i)
			{
				// The sum is taken field by field without normalizing. For example, a last offset
				// of 0,0,0,23,0,0 plus 0,0,0,2,0,0 gives 25 hours. The range checks in
				// addOffsetFromPeriod still apply.
				baseOffsetValues[i] = offsets[offsetCount - 1][i] + values[i];
			}
			addOffsetFromPeriod(baseOffsetValues);
		}
	}
	
	
	
	/**
	 * Adds a period offset to this RatingPeriod object. Offsets must be added in increasing order and be less than the period.
	 *
	 * @param periodStr
	 *	A String representation of the period to use for the offset.
	 *
	 * @throws RatingException
	 *	If a valid offset cannot be set.
	 */
	public synchronized void addOffsetFromPeriod(String periodStr)
		throws RatingException
	{
		addOffsetFromPeriod(getYmdhmsFromString(periodStr));
	}



	/**
	 * Adds a period offset to this RatingPeriod object. Offsets must be added in increasing order and be less than the period.
	 *
	 * @param values
	 *	The array of integer values to use for the period offset.
	 *
	 * @throws RatingException
	 *	If a valid offset cannot be set.
	 */
	public synchronized void addOffsetFromPeriod(int[] values)
		throws RatingException
	{
		if (values.length != 6)
		{
			throw new RatingException("Required 6 values, found " + values.length + " instead.");
		}
		for (int i = 0; i < values.length; ++i)
		{
			if (values[i] < 0)
			{
				throw new RatingException("Offset values must not be negative.");
			}
		}
		
		long millis = getMillisFromYmdhms(values);
		// An offset must be strictly shorter than the period, measured with the same millisecond
		// estimate as the period.
		if (millis >= periodInMillis)
		{
			throw new RatingException("Offset (" + getDurationStringFromYmdhms(values) + ") is greater than period ("  + getDurationStringFromYmdhms(period) + ").");
		}
		else if (offsetCount > 0 && millis <= getMillisFromYmdhms(offsets[offsetCount - 1]))
		{
			throw new RatingException(getDurationStringFromYmdhms(values) + " is not greater than " + getDurationStringFromYmdhms(offsets[offsetCount - 1]) + ".");
		}

		// The array grows by exactly one for each addition, so offsets.length always equals
		// offsetCount.
		int[][] newOffsets = new int[offsetCount + 1][];
		for (int i = 0; i < offsetCount; ++i)
		{
			newOffsets[i] = offsets[i];
		}
		offsets = newOffsets;
		
		offsets[offsetCount++] = values.clone();
	}



	/**
	 * Validates the object version of this RatingPeriod object and throws a RatingException if the version is invalid for this version of the code.
	 * <p>
	 * Object versions newer than CURRENT_VERSION are rejected, as are older versions outside "0.9.0" to "0.9.9"; accepted older versions print a warning.
	 *
	 * @throws RatingException
	 *	If the object version of this RatingPeriod object is invalid for this version of the code.
	 */
	public void validateVersion()
		throws RatingException
	{
		// Versions are compared as strings, not numerically, so for example "0.10.0" sorts before
		// "0.9.0".
		int versionComparison = VERSION.compareTo(CURRENT_VERSION);

		if (versionComparison > 0)
		{
			throw new RatingException(this.getClass().getName() + " code version " + CURRENT_VERSION + " cannot use unknown object version " + VERSION + ".");
		}
		else if (versionComparison < 0)
		{
			// Only older versions from "0.9.0" through "0.9.9" are accepted, and they produce a
			// warning.
			if (VERSION.compareTo("0.9.0") < 0
				|| VERSION.compareTo("0.9.9") > 0)
			{
				throw new RatingException(this.getClass().getName() + " code version " + CURRENT_VERSION + " cannot use obsolete or unknown object version " + VERSION + ".");
			}
			
			System.out.println("WARNING : " + this.getClass().getName() + " code version " + CURRENT_VERSION + " is using older object version " + VERSION + ".");
		}
	}
}
