package hec.data.usgsRating;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A rating of one or more components (each a RatingComponent) with location, effective and
 * activated times, serial number, comment, measured and rated parameter and units names, and an
 * option name. SimpleRating and StreamRating rewrite the text and XML it writes, so the layout of
 * toString and toXMLString is fixed (see those methods).
 */
public class GeneralizedRating extends RatingInformation
	implements Cloneable, RatingSerializableVersion
{
	static final long serialVersionUID = 2736406934853470131L;
	public static final String CURRENT_VERSION = "1.0.0";
	/** The option name of a rating that has none. */
	public static final String DEFAULT_OPTION_NAME = "Standard";
	/** Version placeholder written in text and XML; subclasses put their own version there. */
	protected static final String NULLVERSION = "NULLVERSION";
	private String VERSION = CURRENT_VERSION;

	protected String location = null;
	protected String measured1ParameterName = null;
	protected String measured1UnitsName = null;
	protected String measured2ParameterName = null;
	protected String measured2UnitsName = null;
	protected String ratedParameterName = null;
	protected String ratedUnitsName = null;
	protected String optionName = DEFAULT_OPTION_NAME;
	protected String comment = null;
	/** Long.MIN_VALUE when not set. */
	protected long effectiveTime = Long.MIN_VALUE;
	/** Long.MIN_VALUE when not set. */
	protected long activatedTime = Long.MIN_VALUE;
	/** Integer.MIN_VALUE when not set. */
	protected int serialNumber = Integer.MIN_VALUE;
	protected RatingComponent[] ratingComponent = null;
	protected boolean dirty = true;

	/**
	 * Creates a rating from an element holding locationSpec, effectiveTime, [activatedTime],
	 * [serialNumber], [comment], [optionName], measured1Spec, [measured2Spec], ratedSpec and
	 * ratingComponentArray/ratingComponent+ (other children are ignored).
	 */
	public static GeneralizedRating createGeneralizedRatingFromDOMNode(Element root)
		throws RatingException
	{
		String rootName = "Element " + getTagNameLineage(root, "/");
		String location = getElementText(root, "locationSpec", rootName, true);
		long effectiveTime = getCalendarFromDateTimeString(
			getElementText(root, "effectiveTime", rootName, true)).getTimeInMillis();
		String text = getElementText(root, "activatedTime", rootName, false);
		long activatedTime = text == null ? Long.MIN_VALUE : getCalendarFromDateTimeString(text).getTimeInMillis();
		text = getElementText(root, "serialNumber", rootName, false);
		Integer serialNumber = null;
		try
		{
			serialNumber = text == null ? null : Integer.valueOf(text);
		}
		catch (NumberFormatException e)
		{
			throw new RatingException(rootName + "/serialNumber : invalid number \"" + text + "\".");
		}
		String comment = getElementText(root, "comment", rootName, false);
		String optionName = getElementText(root, "optionName", rootName, false);
		String[] measured1Spec = getSpec(root, "measured1Spec", rootName, true);
		String[] measured2Spec = getSpec(root, "measured2Spec", rootName, false);
		String[] ratedSpec = getSpec(root, "ratedSpec", rootName, true);
		NodeList nodes = getChildElementsByTagName(root, "ratingComponentArray");
		if (nodes.getLength() != 1)
			throw new RatingException(rootName + " requires exactly 1 ratingComponentArray element, "
				+ nodes.getLength() + " found.");
		nodes = getChildElementsByTagName(nodes.item(0), "ratingComponent");
		if (nodes.getLength() < 1)
			throw new RatingException(rootName + "/ratingComponentArray requires at least 1 ratingComponent element, 0 found.");
		// One set of maps for all components, so references may point into earlier components.
		HashMap ratingPeriodMap = new HashMap();
		HashMap ratingValuesMap = new HashMap();
		HashMap ratingValuesArrayMap = new HashMap();
		HashMap ratingValues2DArrayMap = new HashMap();
		RatingComponent[] components = new RatingComponent[nodes.getLength()];
		for (int i = 0; i < components.length; i++)
		{
			components[i] = RatingComponent.createFromDOMNode(nodes.item(i), ratingPeriodMap,
				ratingValuesMap, ratingValuesArrayMap, ratingValues2DArrayMap);
		}
		GeneralizedRating gr = new GeneralizedRating();
		String version = root.getAttribute("version");
		if (version != null && version.length() > 0 && !version.equals(NULLVERSION))
			gr.VERSION = version;
		gr.validateVersion();
		gr.set(location, effectiveTime, activatedTime, serialNumber, comment,
			measured1Spec[0], measured1Spec[1], null,
			measured2Spec == null ? null : measured2Spec[0], measured2Spec == null ? null : measured2Spec[1], null,
			ratedSpec[0], ratedSpec[1], optionName, null, components);
		return gr;
	}

	/** Returns the text of the single child element name (null if optional and absent). */
	private static String getElementText(Element root, String name, String rootName, boolean required)
		throws RatingException
	{
		NodeList nodes = getChildElementsByTagName(root, name);
		if (nodes.getLength() > 1 || (required && nodes.getLength() != 1))
			throw new RatingException(rootName + " requires " + (required ? "exactly" : "no more than")
				+ " 1 " + name + " element, " + nodes.getLength() + " found.");
		if (nodes.getLength() == 0)
			return null;
		String text = getChildNodeText(nodes.item(0));
		if (text == null && required)
			throw new RatingException(rootName + "/" + name + " does not contain valid text.");
		return text;
	}

	/** Returns {parameterName, unitsName} of the single child element name (null if optional and absent). */
	private static String[] getSpec(Element root, String name, String rootName, boolean required)
		throws RatingException
	{
		NodeList nodes = getChildElementsByTagName(root, name);
		if (nodes.getLength() > 1 || (required && nodes.getLength() != 1))
			throw new RatingException(rootName + " requires " + (required ? "exactly" : "no more than")
				+ " 1 " + name + " element, " + nodes.getLength() + " found.");
		return nodes.getLength() == 0 ? null
			: getParameterSpecFromElement((Element)nodes.item(0), rootName + "/" + name);
	}

	/** Constructs an empty rating. */
	public GeneralizedRating()
	{
	}

	/**
	 * Constructs a rating with the fields of other; the components and their values are copied,
	 * not shared.
	 */
	public GeneralizedRating(GeneralizedRating other)
		throws RatingException
	{
		VERSION = other.getVersion();
		location = other.location;
		measured1ParameterName = other.measured1ParameterName;
		measured1UnitsName = other.measured1UnitsName;
		measured2ParameterName = other.measured2ParameterName;
		measured2UnitsName = other.measured2UnitsName;
		ratedParameterName = other.ratedParameterName;
		ratedUnitsName = other.ratedUnitsName;
		optionName = other.optionName;
		comment = other.comment;
		effectiveTime = other.effectiveTime;
		activatedTime = other.activatedTime;
		serialNumber = other.serialNumber;
		if (other.ratingComponent != null)
		{
			ratingComponent = new RatingComponent[other.ratingComponent.length];
			for (int i = 0; i < ratingComponent.length; i++)
			{
				RatingComponent rc = other.ratingComponent[i];
				RatingValues[] measured_2 = rc.getMeasured2() == null ? null
					: copyValues(new RatingValues[][] {rc.getMeasured2()})[0];
				ratingComponent[i] = new RatingComponent(rc.getLabel(),
					rc.getPeriod() == null ? null : new RatingPeriod(rc.getPeriod()),
					measured_2, copyValues(rc.getMeasured1()), copyValues(rc.getRated()));
			}
		}
	}

	/** Returns a copy of a 2D array of values (null entries stay null). */
	private static RatingValues[][] copyValues(RatingValues[][] values)
		throws RatingException
	{
		if (values == null)
			return null;
		RatingValues[][] copy = new RatingValues[values.length][];
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == null)
				continue;
			copy[i] = new RatingValues[values[i].length];
			for (int j = 0; j < values[i].length; j++)
				copy[i][j] = values[i][j] == null ? null : new RatingValues(values[i][j]);
		}
		return copy;
	}

	/**
	 * Sets all fields and validates. When ratingComponents is null, one component labelled
	 * "JustOne" is made from measured_1, measured_2 and rated.
	 */
	public void set(String location, long effectiveTime, long activatedTime,
		Integer serialNumber, String comment,
		String measured1ParameterName, String measured1UnitsName, RatingValues[][] measured_1,
		String measured2ParameterName, String measured2UnitsName, RatingValues[] measured_2,
		String ratedParameterName, String ratedUnitsName, String optionName,
		RatingValues[][] rated, RatingComponent[] ratingComponents)
		throws RatingException
	{
		if (ratingComponents == null && measured_1 != null)
			ratingComponents = new RatingComponent[] {
				new RatingComponent("JustOne", null, measured_2, measured_1, rated)};
		this.location = location;
		this.effectiveTime = effectiveTime;
		this.activatedTime = activatedTime;
		this.serialNumber = serialNumber == null ? Integer.MIN_VALUE : serialNumber.intValue();
		this.comment = comment;
		this.measured1ParameterName = measured1ParameterName;
		this.measured1UnitsName = measured1UnitsName;
		this.measured2ParameterName = measured2ParameterName;
		this.measured2UnitsName = measured2UnitsName;
		this.ratedParameterName = ratedParameterName;
		this.ratedUnitsName = ratedUnitsName;
		setOptionName(optionName);
		this.ratingComponent = ratingComponents;
		dirty = true;
		validate();
	}

	public String getVersion()
	{
		return VERSION;
	}

	public boolean isComposite()
	{
		return getComponentCount() > 1;
	}

	public boolean isPeriodic()
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (ratingComponent[i].isPeriodic())
				return true;
		}
		return false;
	}

	public boolean isCompound()
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (ratingComponent[i].isCompound())
				return true;
		}
		return false;
	}

	public int getComponentCount()
	{
		return ratingComponent == null ? 0 : ratingComponent.length;
	}

	public String getComponentLabel(int index)
	{
		return ratingComponent[index].getLabel();
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location) throws RatingException
	{
		this.location = location;
		dirty = true;
	}

	public String getMeasured1ParameterName()
	{
		return measured1ParameterName;
	}

	public void setMeasured1ParameterName(String name) throws RatingException
	{
		measured1ParameterName = name;
		dirty = true;
	}

	public String getMeasured1UnitsName()
	{
		return measured1UnitsName;
	}

	public void setMeasured1UnitsName(String name) throws RatingException
	{
		measured1UnitsName = name;
		dirty = true;
	}

	public String getMeasured2ParameterName()
	{
		return measured2ParameterName;
	}

	public void setMeasured2ParameterName(String name) throws RatingException
	{
		measured2ParameterName = name;
		dirty = true;
	}

	public String getMeasured2UnitsName()
	{
		return measured2UnitsName;
	}

	public void setMeasured2UnitsName(String name) throws RatingException
	{
		measured2UnitsName = name;
		dirty = true;
	}

	public String getRatedParameterName()
	{
		return ratedParameterName;
	}

	public void setRatedParameterName(String name) throws RatingException
	{
		ratedParameterName = name;
		dirty = true;
	}

	public String getRatedUnitsName()
	{
		return ratedUnitsName;
	}

	public void setRatedUnitsName(String name) throws RatingException
	{
		ratedUnitsName = name;
		dirty = true;
	}

	public String getOptionName()
	{
		return optionName;
	}

	/** Sets the option name; null gives DEFAULT_OPTION_NAME. */
	public void setOptionName(String name) throws RatingException
	{
		optionName = name == null ? DEFAULT_OPTION_NAME : name;
		dirty = true;
	}

	/**
	 * Returns the units as "measured1Units[;measured2Units];ratedUnits".
	 */
	public String getUnits()
	{
		return measured1UnitsName + (isCompound() ? ";" + measured2UnitsName : "") + ";" + ratedUnitsName;
	}

	public void convertMeasured1Units(String newUnits) throws RatingException
	{
		convertValues(1, measured1UnitsName, newUnits);
		measured1UnitsName = newUnits;
	}

	public void convertMeasured2Units(String newUnits) throws RatingException
	{
		convertValues(2, measured2UnitsName, newUnits);
		measured2UnitsName = newUnits;
	}

	public void convertRatedUnits(String newUnits) throws RatingException
	{
		convertValues(0, ratedUnitsName, newUnits);
		ratedUnitsName = newUnits;
	}

	/**
	 * Converts the rated (0), measured_1 (1) or measured_2 (2) values of every component once
	 * each, even where components or arrays share a values object.
	 */
	private void convertValues(int which, String fromUnits, String toUnits) throws RatingException
	{
		IdentityHashMap<RatingValues, RatingValues> done = new IdentityHashMap<RatingValues, RatingValues>();
		for (int i = 0; i < getComponentCount(); i++)
		{
			RatingComponent rc = ratingComponent[i];
			RatingValues[][] values = which == 0 ? rc.getRated() : which == 1 ? rc.getMeasured1()
				: rc.getMeasured2() == null ? null : new RatingValues[][] {rc.getMeasured2()};
			for (int p = 0; values != null && p < values.length; p++)
			{
				for (int s = 0; values[p] != null && s < values[p].length; s++)
				{
					if (values[p][s] != null && !done.containsKey(values[p][s]))
					{
						values[p][s].convertUnits(fromUnits, toUnits);
						done.put(values[p][s], values[p][s]);
					}
				}
			}
		}
	}

	public long getEffectiveTimeLong()
	{
		return effectiveTime;
	}

	public void setEffectiveTime(long time)
	{
		effectiveTime = time;
		dirty = true;
	}

	/** Returns the activated time, or Long.MIN_VALUE when it is not set. */
	public long getActivatedTimeLong()
	{
		return activatedTime;
	}

	/** Returns the activated time as a UTC date-time string, or null when it is not set. */
	public String getActivatedTimeString()
	{
		return hasActivatedTime() ? getDateTimeStringFromLong(activatedTime) : null;
	}

	public void setActivatedTime(long time)
	{
		activatedTime = time;
		dirty = true;
	}

	public boolean hasActivatedTime()
	{
		return activatedTime != Long.MIN_VALUE;
	}

	public void unsetActivatedTime()
	{
		activatedTime = Long.MIN_VALUE;
		dirty = true;
	}

	public int getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public boolean isSerialNumberSet()
	{
		return serialNumber != Integer.MIN_VALUE;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Returns the rating identifier "location.measured1[,measured2];rated.option".
	 */
	public String getIdentifierString()
	{
		return location + "." + measured1ParameterName
			+ (isCompound() ? "," + measured2ParameterName : "")
			+ ";" + ratedParameterName + "." + optionName;
	}

	/** Returns the single component; composite ratings cannot be looked up as one table. */
	private RatingComponent lookupComponent() throws RatingException
	{
		if (dirty)
			validate();
		if (isComposite())
			throw new RatingException("Lookups are not supported on composite ratings ("
				+ getComponentCount() + " components).");
		return ratingComponent[0];
	}

	/**
	 * Returns the rated value for a measured_1 value (and measured_2 value on a compound rating,
	 * time on a periodic one; a null time uses the period's index time).
	 */
	public double getRatedValue(double measured1Value, double measured2Value, GregorianCalendar time)
		throws RatingException
	{
		return lookupComponent().getRatedValue(measured1Value, measured2Value, time);
	}

	/**
	 * Returns {double[] rated values, RatingException[] errors or null}; failed values are
	 * -Float.MAX_VALUE.
	 */
	public Object[] getRatedValues(double[] measured1Values, double measured2Value, long[] times)
		throws RatingException
	{
		return lookupComponent().getRatedValues(measured1Values, measured2Value, times);
	}

	public double getMeasured1Value(double ratedValue)
		throws RatingException
	{
		return lookupComponent().getMeasured1Value(ratedValue);
	}

	/**
	 * Returns {double[] measured values, RatingException[] errors or null}; failed values are
	 * -Float.MAX_VALUE.
	 */
	public Object[] getMeasured1Values(double[] ratedValues)
		throws RatingException
	{
		return lookupComponent().getMeasured1Values(ratedValues);
	}

	/**
	 * Checks that the names, effective time and components are set, and that each component is
	 * valid.
	 */
	public void validate()
		throws RatingException
	{
		if (location == null || location.length() == 0)
			throw new RatingException("Location must not be null or empty.");
		if (effectiveTime == Long.MIN_VALUE)
			throw new RatingException("Effective time is not set.");
		if (measured1ParameterName == null || measured1UnitsName == null)
			throw new RatingException("Measured_1 parameter and units names must be set.");
		if (ratedParameterName == null || ratedUnitsName == null)
			throw new RatingException("Rated parameter and units names must be set.");
		if (getComponentCount() == 0)
			throw new RatingException("Rating has no components.");
		for (int i = 0; i < ratingComponent.length; i++)
		{
			if (ratingComponent[i] == null)
				throw new RatingException("Rating component[" + i + "] must not be null.");
			ratingComponent[i].validate();
		}
		if (isCompound() && (measured2ParameterName == null || measured2UnitsName == null))
			throw new RatingException("Measured_2 parameter and units names must be set on a compound rating.");
		dirty = false;
	}

	public void validateVersion()
		throws RatingException
	{
		if (VERSION.compareTo(CURRENT_VERSION) > 0)
			throw new RatingException(getClass().getName() + " code version " + CURRENT_VERSION
				+ " cannot use unknown object version " + VERSION + ".");
	}

	public String toString()
	{
		return toString(0);
	}

	/**
	 * Level 0: "RatingGeneral[identifier]". Level 1: one line "GeneralizedRating[...]" ending in
	 * "]\n". Level 2 and up: "GeneralizedRating" and one line per field, then the components.
	 * Levels 1 and up carry NULLVERSION where subclasses put their version.
	 */
	public String toString(int level)
	{
		if (level < 1)
			return "RatingGeneral[" + getIdentifierString() + "]";
		String units = measured1UnitsName + (isCompound() ? ";" + measured2UnitsName : "") + ";" + ratedUnitsName;
		if (level == 1)
		{
			return "GeneralizedRating[Version = \"" + NULLVERSION + "\", ID = \"" + getIdentifierString()
				+ "\", Units = \"" + units + "\", Effective = \""
				+ (effectiveTime == Long.MIN_VALUE ? "UNDEFINED" : getDateTimeStringFromLong(effectiveTime))
				+ "\", Components = " + getComponentCount() + "]\n";
		}
		String str = "GeneralizedRating\n";
		str += "\tVersion = " + NULLVERSION + "\n";
		str += "\tLocation = " + location + "\n";
		str += "\tEffective Time = "
			+ (effectiveTime == Long.MIN_VALUE ? "UNDEFINED" : getDateTimeStringFromLong(effectiveTime)) + "\n";
		str += "\tActivated Time = " + (hasActivatedTime() ? getActivatedTimeString() : "UNDEFINED") + "\n";
		str += "\tSerial Number = " + (isSerialNumberSet() ? String.valueOf(serialNumber) : "UNDEFINED") + "\n";
		str += "\tComment = " + comment + "\n";
		str += "\tMeasured_1 = " + measured1ParameterName + " (" + measured1UnitsName + ")\n";
		if (isCompound())
			str += "\tMeasured_2 = " + measured2ParameterName + " (" + measured2UnitsName + ")\n";
		str += "\tRated = " + ratedParameterName + " (" + ratedUnitsName + ")\n";
		str += "\tOption = " + optionName + "\n";
		for (int i = 0; i < getComponentCount(); i++)
			str += ratingComponent[i].toString(level, "\t", 1, null, null, null);
		return str.endsWith("\n") ? str : str + "\n";
	}

	public String toXMLString()
		throws RatingException
	{
		return toXMLString(0, "\t", 4);
	}

	public String toXMLString(int places)
		throws RatingException
	{
		return toXMLString(0, "\t", places);
	}

	/**
	 * Writes the rating as a generalizedRating element whose opening and closing lines sit at
	 * exactly level indents, with version NULLVERSION, the measured_1 spec as measured1Spec, and
	 * ratingComponentArray (at level+1) holding each component written at level+2.
	 */
	public String toXMLString(int level, String indent, int places)
		throws RatingException
	{
		if (dirty)
			validate();
		String base = "";
		for (int i = 0; i < level; i++)
			base += indent;
		String in = base + indent;
		String xml = "";
		if (level == 0)
		{
			xml += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
			xml += "<generalizedRating xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:noNamespaceSchemaLocation = \"http://www.hec.usace.army.mil/xmlSchema/cwms/Rating_Objects/Rating_Objects.xsd\"";
		}
		else
		{
			xml += base + "<generalizedRating";
		}
		xml += " version = \"" + NULLVERSION + "\">\n";
		xml += in + "<locationSpec>" + escape(location) + "</locationSpec>\n";
		xml += in + "<effectiveTime>" + getDateTimeStringFromLong(effectiveTime) + "</effectiveTime>\n";
		if (hasActivatedTime())
			xml += in + "<activatedTime>" + getActivatedTimeString() + "</activatedTime>\n";
		if (isSerialNumberSet())
			xml += in + "<serialNumber>" + serialNumber + "</serialNumber>\n";
		if (comment != null)
			xml += in + "<comment>" + escape(comment) + "</comment>\n";
		xml += in + "<optionName>" + escape(optionName) + "</optionName>\n";
		xml += specXml("measured1Spec", measured1ParameterName, measured1UnitsName, in, indent);
		if (isCompound())
			xml += specXml("measured2Spec", measured2ParameterName, measured2UnitsName, in, indent);
		xml += specXml("ratedSpec", ratedParameterName, ratedUnitsName, in, indent);
		xml += in + "<ratingComponentArray>\n";
		for (int i = 0; i < ratingComponent.length; i++)
			xml += ratingComponent[i].toXMLString(level + 2, indent, places);
		xml += in + "</ratingComponentArray>\n";
		xml += base + "</generalizedRating>\n";
		return xml;
	}

	private static String specXml(String name, String parameterName, String unitsName, String in, String indent)
	{
		return in + "<" + name + ">\n"
			+ in + indent + "<parameterName>" + escape(parameterName) + "</parameterName>\n"
			+ in + indent + "<unitsName>" + escape(unitsName) + "</unitsName>\n"
			+ in + "</" + name + ">\n";
	}

	/** Escapes the XML markup characters of element text. */
	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
