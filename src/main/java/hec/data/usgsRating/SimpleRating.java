package hec.data.usgsRating;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class that represents a single-component,
 * single-dimension rating with version,
 * effective time, activated time, serial number,
 * comment, measured parameter and units,
 * measured values, rated parameter, rated units,
 * rated data values.
 * 
 */
public class SimpleRating extends GeneralizedRating 
	implements Cloneable, RatingSerializableVersion{
	static final long serialVersionUID = -5165247164190352808L;
	public static final String CURRENT_SIMPLE_RATING_VERSION = "1.0.0";
	protected String VERSION = CURRENT_SIMPLE_RATING_VERSION;
	/** Element name required by the schema. */
	static final String requiredElementName = "simpleRating";
	
	public static SimpleRating createSimpleRatingFromXML(String xmlSpec)
		throws RatingException
	{
		Document doc = buildDOMDocument(xmlSpec);
		Element root = doc.getDocumentElement();
		return createSimpleRatingFromDOMNode(root);
	}
	public static SimpleRating createSimpleRatingFromDOMNode(Element root)
		throws RatingException
	{
		// New elements are created from the owner document so they can be appended under root; the
		// DOM rejects nodes from another document.
		Document doc = root.getOwnerDocument();
		String rootName = getTagNameLineage(root, "/");
		// Matching uses the end of the slash-joined lineage, so a nested simpleRating element is
		// accepted as well as a root one.
		if (!rootName.endsWith(requiredElementName))
			throw new RatingException("Root element must be \""+
				requiredElementName+"\", found \""+rootName+"\".");
		String objectVersion = root.getAttribute("version");
		// A missing or empty version attribute is treated as the current version.
		if (objectVersion == null  ||  objectVersion.length() == 0)
			objectVersion = CURRENT_SIMPLE_RATING_VERSION;
		// Recode measuredSpec to measured1Spec, only one component allowed.
		final String rootLabel = "Element "+rootName;
		NodeList nodes = getChildElementsByTagName(root, "measuredSpec");
		// More than one element is an error, the same as none; only a single component is
		// supported.
		if (nodes == null  ||  nodes.getLength() != 1)
			throw new RatingException(rootLabel+" requires exactly 1 "+
				"measuredSpec element, "+
				(nodes==null?0:nodes.getLength())+" found.");
		// The measuredSpec element is renamed to measured1Spec in place, so the generalized parser
		// reads it as the single measured dimension. This changes the caller's DOM.
		root.replaceChild(copyElementTree((Element)nodes.item(0), 
			"measured1Spec"), nodes.item(0));
		// Copy measuredValues element.
		nodes = getChildElementsByTagName(root, "measuredValues");
		if (nodes == null  ||  nodes.getLength() != 1)
			throw new RatingException(rootLabel+" requires exactly 1 "+
				"measuredValues element, "+
				(nodes==null?0:nodes.getLength())+" found.");
		// The copy is taken before restructuring, so the values survive as the source for the
		// nested ratingValues element built below.
		Element measuredElement = 
			copyElementTree((Element)nodes.item(0), null);
		// Copy ratedValues element.
		nodes = getChildElementsByTagName(root, "ratedValues");
		if (nodes == null  ||  nodes.getLength() != 1)
			throw new RatingException(rootLabel+" requires exactly 1 "+
				"ratedValues element, "+
				(nodes==null?0:nodes.getLength())+" found.");
		Element ratedElement = 
			copyElementTree((Element)nodes.item(0), null);
		try{
			// This builds the single-component tree the generalized parser expects:
			// ratingComponentArray/ratingComponent holding one measured1 2D array and one rated 2D
			// array, each wrapping exactly one ratingValues element.
			Element ratingComponentArrayElement = doc.createElement(
				"ratingComponentArray");
			root.appendChild(ratingComponentArrayElement);
			Element ratingComponentElement = doc.createElement(
				"ratingComponent");
			ratingComponentArrayElement.appendChild(ratingComponentElement);
			Element measured1Values2DArrayContainerElement = doc.createElement(
				"measured1Values2DArrayContainer");
			ratingComponentElement.appendChild(
				measured1Values2DArrayContainerElement);
			Element measured1Values2DArrayElement = doc.createElement(
				"measured1Values2DArray");
			measured1Values2DArrayContainerElement.appendChild(
				measured1Values2DArrayElement);
			Element ratingValuesArrayContainerElement = doc.createElement(
				"ratingValuesArrayContainer");
			measured1Values2DArrayElement.appendChild(
				ratingValuesArrayContainerElement);
			Element ratingValuesArrayElement = doc.createElement(
				"ratingValuesArray");
			ratingValuesArrayContainerElement.appendChild(
				ratingValuesArrayElement);
			Element ratingValuesContainerElement = doc.createElement(
				"ratingValuesContainer");
			ratingValuesArrayElement.appendChild(
				ratingValuesContainerElement);
			ratingValuesContainerElement.appendChild(copyElementTree(
				measuredElement, "ratingValues"));
			// The rated branch is a sibling of the measured container under ratingComponent and
			// has one fewer container level. toXMLString relies on this depth difference when it
			// strips the tags.
			Element ratedValues2DArrayElement = doc.createElement(
				"ratedValues2DArray");
			ratingComponentElement.appendChild(ratedValues2DArrayElement);
			ratingValuesArrayContainerElement = doc.createElement(
				"ratingValuesArrayContainer");
			ratedValues2DArrayElement.appendChild(
				ratingValuesArrayContainerElement);
			ratingValuesArrayElement = doc.createElement(
				"ratingValuesArray");
			ratingValuesArrayContainerElement.appendChild(
				ratingValuesArrayElement);
			ratingValuesContainerElement = doc.createElement(
				"ratingValuesContainer");
			ratingValuesArrayElement.appendChild(
				ratingValuesContainerElement);
			ratingValuesContainerElement.appendChild(copyElementTree(
				ratedElement, "ratingValues"));
		}
		catch(Exception e){
			// Any DOM failure, such as a hierarchy or wrong-document error, is reported as a
			// RatingException.
			throw new RatingException(e);
		}
		// The generalized result passes through the checking constructor, which rejects composite,
		// periodic or compound ratings and validates the version.
		return new SimpleRating(createGeneralizedRatingFromDOMNode(root));
	}
	/** Constructs SimpleRating with empty fields. */
	public SimpleRating()
	{
	}
	public SimpleRating(String location, long effectiveTime, long activatedTime,
		Integer serialNumber, String comment,
		String measuredParameterName, String measuredUnitsName, 
		RatingValues measured,
		String ratedParameterName, String ratedUnitsName,
		RatingValues rated, String optionName)
		throws RatingException
	{
		// Each value set is wrapped as a 1x1 array because the generalized model indexes values by
		// [period][dimension].
		RatingValues[][] _rated = null;
		RatingValues[][] _measured_1 = null;
		_measured_1 = new RatingValues[1][];
		_measured_1[0] = new RatingValues[1];
		_measured_1[0][0] = measured;
		_rated = new RatingValues[1][];
		_rated[0] = new RatingValues[1];
		_rated[0][0] = rated;
		RatingComponent[] _ratingComponents = new RatingComponent[1];
		// "JustOne" is the component label; setMeasured and setRated use the same label when they
		// create a component.
		_ratingComponents[0] = 
			new RatingComponent("JustOne", null, null, _measured_1, _rated); 
		set(location,
			effectiveTime, activatedTime, serialNumber, comment, 
			measuredParameterName, measuredUnitsName, 
			_measured_1, 
			null, null, null, 
			ratedParameterName, ratedUnitsName,
			optionName, null, _ratingComponents);
	}
	/** 
	 * Constructs SimpleRating with specified fields Using String dates. 
	 * Use {@link #toDateTimeString(long)} to generate acceptable String values
	 *  for effectiveTime and activatedTime.
	 */
	public SimpleRating(String location, 
		String effectiveTime, String activatedTime,
		Integer serialNumber, String comment,
		String measuredParameterName, String measuredUnitsName, 
		RatingValues measured,
		String ratedParameterName, String ratedUnitsName, 
		RatingValues rated, String optionName)
		throws RatingException
	{
		RatingValues[][] _rated = null;
		RatingValues[][] _measured_1 = null;
		_measured_1 = new RatingValues[1][];
		_measured_1[0] = new RatingValues[1];
		_measured_1[0][0] = measured;
		_rated = new RatingValues[1][];
		_rated[0] = new RatingValues[1];
		_rated[0][0] = rated;
		RatingComponent[] _ratingComponents = new RatingComponent[1];
		_ratingComponents[0] = 
			new RatingComponent("JustOne", null, null, _measured_1, _rated);
		set(location,
			getCalendarFromDateTimeString(effectiveTime).getTimeInMillis(),
			getCalendarFromDateTimeString(activatedTime).getTimeInMillis(), 
			serialNumber, comment, 
			measuredParameterName, measuredUnitsName, 
			_measured_1,
			null, null, null, 
			ratedParameterName, ratedUnitsName,
			optionName, null, _ratingComponents);
	}
	/** 
	 * Constructs SimpleRating with fields copied from second. 
	 * Uses the GeneralizedRating copy constructor.
	 */
	public SimpleRating(SimpleRating other)
		throws RatingException
	{
		super(other);
		VERSION = other.getVersion();
	}
	/** 
	 * Constructs SimpleRating from GeneralizedRating object. 
	 * If any of these conditions are not met, the construction fails.
	 * <BR><UL>
	 * <LI>May not be compound
	 * <LI>May not be composite
	 * <LI>May not be periodic
	 * </UL>
	 * @param other The generalized rating object to copy from.
	 * @exception RatingException if failure.
	 */
	public SimpleRating(GeneralizedRating other)throws RatingException{
		super(other);
		if (isComposite())
			throw new RatingException(
				"SimpleRating objects may not be composite.");
		if (isPeriodic())
			throw new RatingException(
				"SimpleRating objects may not be periodic.");
		if (isCompound())
			throw new RatingException(
				"SimpleRating objects may not be compound.");
		// The version is taken from the source object, so converting from a generalized rating
		// keeps its version. validateVersion then rejects newer versions and unsupported older
		// ones.
		VERSION = other.getVersion();
		validateVersion();
	}

	/** 
	 * Constructs SimpleRating from DOM Element with tag name 
	 * "simpleRating".
	 * @param root The DOM Element to use as the basis for the object.
	 * @throws RatingException if failure.
	 */
	public SimpleRating(Element root)throws RatingException{
		// All work is done by the static factory; the result then passes through the
		// GeneralizedRating checks.
		this(createSimpleRatingFromDOMNode(root));
	}
	/** 
	 * Constructs SimpleRating from XML String.
	 * @param XMLSpec The XML description of the object.
	 * @throws RatingException if failure.
	 */
	public SimpleRating(String XMLSpec)throws RatingException{
		this(createSimpleRatingFromXML(XMLSpec));
	}
	/**
	 * Retrieves the object version number.
	 * @return String object version label.
	 */
	public String getVersion(){
		return VERSION;
	}
	/**
	 * Overridden from superclass, returns a deep copy of this object.
	 * @Return A deep copy of this object.
	 */
	public Object clone(){
		try{
			// The copy goes through the checking constructor. On failure the error is printed and
			// null is returned, so callers must handle a null clone.
			return new SimpleRating(this);
		}
		catch(RatingException e){
			System.err.println(e);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Retrieve the name of the measured parameter.
	 * @return String name of measured parameter.
	 */
	public String getMeasuredParameterName(){
		return super.getMeasured1ParameterName();
	}
	/**
	 * Sets the name of the measured parameter. If the name is syntactically
	 * invalid, a RatingException is thrown and the field unchanged.
	 * @param name The parameter name.
	 * @throws RatingException if the label if syntactically invalid.
	 */
	public void setMeasuredParameterName(String name) throws RatingException{
		super.setMeasured1ParameterName(name);
	}
	/**
	 * Retrieve the label of the units used for the Measured
	 * parameter.
	 * @return Label of units.
	 */
	public String getMeasuredUnitsName(){
		return super.getMeasured1UnitsName();
	}
	/**
	 * Sets the name of the units used for the Measured
	 * parameter. If the name is syntactically
	 * invalid, a RatingException is thrown and the field unchanged.
	 * @param name Units label.
	 * @throws RatingException if units are syntactically illegal.
	 */
	public void setMeasuredUnitsName(String name)throws RatingException{
		super.setMeasured1UnitsName(name);
	}
	/**
	 * Converts all data and units from the current units to units specified.
	 * @param newUnits The units to convert the rating to.
	 * @throws RatingException if units label is not 
	 * syntactically correct or units conversion fails.
	 */
	public void convertMeasuredUnits(String newUnits)
		throws RatingException
	{
		super.convertMeasured1Units(newUnits);
	}
	/**
	 * Returns the measured values (instance, not clone!).
	 * @return Array of measured values
	 */
	public RatingValues getMeasured(){
		// This assumes ratingComponent is set and holds at least one [0][0] entry. On an object
		// made with the empty constructor it throws.
		return ratingComponent[0].getMeasured1()[0][0];
	}
	/**
	 * Sets the measured values.
	 * @param measured Values to set measured data to.
	 */
	public void setMeasured(RatingValues measured){
		RatingValues[][] rv = new RatingValues[1][];
		rv[0] = new RatingValues[1];
		// The caller's values are cloned, so later changes to the argument do not affect the
		// rating.
		rv[0][0] = (RatingValues)measured.clone();
		// This lazily creates the single component when the rating was built empty. setRated does
		// the same, so either setter may be called first.
		if (ratingComponent == null){
			ratingComponent = new RatingComponent[1];
			ratingComponent[0] = new RatingComponent();
			ratingComponent[0].setLabel("JustOne");
			ratingComponent[0].setPeriod(null);
			ratingComponent[0].setMeasured2(null);
		}
		ratingComponent[0].setMeasured1(rv);
	}
	/**
	 * Returns the rated values (instance, not clone!).
	 * @return Array of rated values
	 */
	public RatingValues getRated(){
		return ratingComponent[0].getRated()[0][0];
	}
	/**
	 * Sets the rated values.
	 * @param rated Values to set rated data to.
	 */
	public void setRated(RatingValues rated){
		RatingValues[][] rv = new RatingValues[1][];
		rv[0] = new RatingValues[1];
		rv[0][0] = (RatingValues)rated.clone();
		if (ratingComponent == null){
			ratingComponent = new RatingComponent[1];
			ratingComponent[0] = new RatingComponent();
			ratingComponent[0].setLabel("JustOne");
			ratingComponent[0].setPeriod(null);
			ratingComponent[0].setMeasured2(null);
		}
		ratingComponent[0].setRated(rv);
	}
	/**
	 * Returns the rated <i>Y</i> value for the measured <i>X</i> value 
	 * provided.
	 * @param measuredValue The measured <i>X</i> value.
	 * @return The rated <i>Y</i> value.
	 * @throws RatingException if there is a problem with the single 
	 * component's spline evaluation.
	 */
	public double getRatedValue(double measuredValue)
		throws RatingException
	{
		// Component index 0 is the only one; there is no period, so null is passed.
		return super.getRatedValue(measuredValue, 0, null);
	}
	/**
	 * Returns the rated <i>Y</i> values associated with the measured 
	 * <i>X</i> values provided.
	 * @param measuredValues Array of the measured <i>X</i> values.
	 * @return Array of rated <i>Y</i> values.
	 * @throws RatingException if there is a problem with the single 
	 * component's spline evaluation.
	 */
	public Object[] getRatedValues(double[] measuredValues)
		throws RatingException
	{
		return super.getRatedValues(measuredValues, 0, null);
	}
	/**
	 * Returns the measured <i>X</i> value for the rated <i>Y</i> value 
	 * provided.
	 * @param ratedValue The rated <i>Y</i> value.
	 * @return The measured <i>X</i> value.
	 * @throws RatingException if there is a problem with the single 
	 * component's spline evaluation.
	 */
	public double getMeasuredValue(double ratedValue)
		throws RatingException
	{
		return super.getMeasured1Value(ratedValue);
	}
	/**
	 * Returns the measured <i>X</i> values associated with the rated 
	 * <i>Y</i> values provided.
	 * @param ratedValues Array of the rated <i>Y</i> values.
	 * @return Array of measured <i>X</i> values.
	 * @throws RatingException if there is a problem with the single 
	 * component's spline evaluation.
	 */
	public Object[] getMeasuredValues(double[] ratedValues)
		throws RatingException
	{
		return super.getMeasured1Values(ratedValues);
	}
	/**
	 * Calls toString(0).
	 * @return String Human-friendly description of the rating.
	 */
	public String toString(){
		return toString(0);
	}
	/**
	 * Returns human-friendly description of the rating at the given
	 * indentation level.
	 * @param level The indentation level used during text formatting.
	 * @return Human-friendly description of the rating.
	 */
	public String toString(int level){
		// At the top level only the first class tag is renamed. Nested levels rename every
		// GeneralizedRating and fill in the version.
		if (level < 1)
			return super.toString(level).
				replaceFirst("RatingGeneral", "RatingSimple");
		return super.toString(level).
			replaceAll("GeneralizedRating", "SimpleRating").
			replaceAll("NULLVERSION", VERSION);
	}
	public String toXMLString()
	throws RatingException{
		return toXMLString(0, "\t", 4);
	}
	public String toXMLString(int places)
	throws RatingException{
		return toXMLString(0, "\t", places);
	}
	public String toXMLString(int level, String indent, int places)
	throws RatingException{
		String xmlString = super.toXMLString(level, indent, places);
		// Get strings that consists of the appropriate indentation level.
		String[] indents = new String[level+9];
		indents[0] = "";
		for (int i=1; i<indents.length; i++)
			indents[i] = indents[i-1] + indent;
		// Strip out the multi-component tags and internal representation
		// of unused arrays.
		String oldStr = null;
		// These patterns are regular expressions that must match the superclass output exactly,
		// including indentation and newlines. Changing the superclass layout silently disables the
		// stripping.
		oldStr = indents[level+1] + "<ratingComponentArray>\n";
		// The ".*" parts match attribute text that varies, such as the version and ID.
		oldStr += indents[level+2] + "<ratingComponent version = .*>\n";
		oldStr += indents[level+3] + "<name>.*</name>\n";
		oldStr += indents[level+3] + "<measured1Values2DArrayContainer>\n";
		oldStr += indents[level+4] + "<measured1Values2DArray.*>\n";
		oldStr += indents[level+5] + "<ratingValuesArrayContainer>\n";
		oldStr += indents[level+6] + "<ratingValuesArray ID.*>\n";
		oldStr += indents[level+7] + "<ratingValuesContainer>\n";
		oldStr += indents[level+8] + "<ratingValues.*>\n";
		xmlString = xmlString.replaceAll(oldStr, 
			indents[level+1] + "<measuredValues>\n");
		// The measured block ends at level+3, leaving ratingComponent open. The rated block below
		// closes it along with ratingComponentArray.
		oldStr = indents[level+8] + "</ratingValues>\n";
		oldStr += indents[level+7] + "</ratingValuesContainer>\n";
		oldStr += indents[level+6] + "</ratingValuesArray>\n";
		oldStr += indents[level+5] + "</ratingValuesArrayContainer>\n";
		oldStr += indents[level+4] + "</measured1Values2DArray>\n";
		oldStr += indents[level+3] + "</measured1Values2DArrayContainer>\n";
		xmlString = xmlString.replaceAll(oldStr, 
			indents[level+1] + "</measuredValues>\n");
		// The rated array has one fewer container level than the measured one, so its depths are
		// offset by one.
		oldStr = indents[level+3] + "<ratedValues2DArray.*>\n";
		oldStr += indents[level+4] + "<ratingValuesArrayContainer>\n";
		oldStr += indents[level+5] + "<ratingValuesArray.*>\n";
		oldStr += indents[level+6] + "<ratingValuesContainer>\n";
		oldStr += indents[level+7] + "<ratingValues.*>\n";
		xmlString = xmlString.replaceAll(oldStr, 
			indents[level+1] + "<ratedValues>\n");
		oldStr = indents[level+7] + "</ratingValues>\n";
		oldStr += indents[level+6] + "</ratingValuesContainer>\n";
		oldStr += indents[level+5] + "</ratingValuesArray>\n";
		oldStr += indents[level+4] + "</ratingValuesArrayContainer>\n";
		oldStr += indents[level+3] + "</ratedValues2DArray>\n";
		oldStr += indents[level+2] + "</ratingComponent>\n";
		oldStr += indents[level+1] + "</ratingComponentArray>\n";
		xmlString = xmlString.replaceAll(oldStr, 
			indents[level+1] + "</ratedValues>\n");
		// Strip out hacked-in names for arrays and elements.
		xmlString = xmlString.replaceAll("measured1Spec", "measuredSpec");
		xmlString = xmlString.replaceAll("generalizedRating", 
			"simpleRating");
		// Fill in the object version
		xmlString = xmlString.replaceAll("NULLVERSION", VERSION);
		// Reduce the indentation of the formerly nested lines.
		xmlString = xmlString.
			replaceAll(indents[level+8], indents[level+2]);
		xmlString = xmlString.
			replaceAll(indents[level+6], indents[level+2]);
		return xmlString;
	}
	public void validateVersion()
	throws RatingException{
		// This is a plain string comparison, not a numeric one. For example, "1.10.0" sorts before
		// "1.0.0"? No: it sorts after it, but "1.9.0" sorts after "1.10.0".
		int versionComparison = VERSION.compareTo(CURRENT_SIMPLE_RATING_VERSION);
		if (versionComparison > 0)
			throw new RatingException(getClass().getName() + " code version " +
				CURRENT_SIMPLE_RATING_VERSION +
				" cannot use unknown object version "+
				VERSION + ".");
		if (versionComparison < 0){
			boolean compatible = false;
			// Only versions between 0.9.0 and 0.9.9 by string order are accepted as older; they
			// produce a warning on standard output.
			if (VERSION.compareTo("0.9.0") >= 0  
				&&  VERSION.compareTo("0.9.9") <= 0)
				compatible = true;
			if (!compatible)
				throw new RatingException(getClass().getName() + " code version " +
					CURRENT_SIMPLE_RATING_VERSION +
					" cannot use obsolete or unknown object version "+
					VERSION + ".");
			System.out.println("WARNING : " + getClass().getName() + " code version " +
				CURRENT_SIMPLE_RATING_VERSION +
				" is using older object version "+
				VERSION + ".");
		}
	}
}
