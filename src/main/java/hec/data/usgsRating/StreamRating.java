package hec.data.usgsRating;

import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.io.PairedDataContainer;
import hec.io.RatingValuesContainer;
import hec.io.StreamRatingContainer;
import hec.lang.Const;

import java.awt.geom.Point2D;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stream rating: a base (simple) rating of flow against stage or elevation,
 * with an optional gauge datum elevation, offsets and time-varying shifts.
 */
public class StreamRating extends SimpleRating implements Cloneable, RatingSerializableVersion
{
    static final long serialVersionUID = -5165247164190352808l;
	public static final String CURRENT_STREAM_RATING_VERSION = "1.0.0";
	protected String VERSION = CURRENT_STREAM_RATING_VERSION;
	protected boolean measuredIsElevation = false;
	/**
	 * This value marks "not set" for the datum and the constant offset, and "missing" for data
	 * values, throughout the class. All comparisons against it are exact.
	 */
	protected double datumElevation = Const.UNDEFINED_DOUBLE;
	protected boolean hasConstantOffset = false;
	protected boolean hasVariableOffsets = false;
	protected double constantOffset = Const.UNDEFINED_DOUBLE;
	protected SimpleRating variableOffsets = null;
	protected RatingTimeSeries shifts = null;
	/**
	 * Derived from shifts and rebuilt whenever they change. It also holds the selected index and
	 * the computation time.
	 */
	protected transient RatingTimeSeries appliedShifts = null;
	/**
	 * dataTime has meaning only while dataTimeIsSet is true.
	 */
	protected long dataTime = 0;
    protected boolean dataTimeIsSet = false;
	/**
	 * These transient settings are not kept by Java serialization.
	 */
	protected transient boolean iterateOnReverse = false;
	protected transient int maxIterations = 100;
    protected transient boolean selectedShiftIsSet = false;

    static final String requiredElementName = "streamRating";
    
    /**
     * setData() ends with validate(), so an inconsistent container throws here.
     */
    public static StreamRating createStreamRatingFromContainer(StreamRatingContainer src) throws RatingException
    {
        StreamRating sr = new StreamRating();
        sr.setData(src);
        return sr;
    }

    /**
	 * Creates a StreamRating from an XML string representation
	 * @param xmlSpec XML specification of the rating
	 * @throws RatingException If the xmlSpec is invalid
	 * @return Stream Rating
	 */
	public static StreamRating createStreamRatingFromXML( String xmlSpec )
		throws RatingException
	{
		Document doc = buildDOMDocument( xmlSpec );
		Element root = doc.getDocumentElement( );
		return createStreamRatingFromDOMNode( root );
	}

	/**
	 * Creates a StreamRating from its root DOM node
	 * @param root The root DOM node
	 * @throws RatingException If the root DOM node is invalid
	 * @return Stream rating
	 */
	public static StreamRating createStreamRatingFromDOMNode( Element root )
		throws RatingException
	{
		int i, ii;
		Document doc = root.getOwnerDocument( );
		String rootName = getTagNameLineage( root, "/" );
		// The tag lineage only has to end with streamRating, so the element may be nested inside
		// others.
		if( !rootName.endsWith( requiredElementName ) ) {
				throw new RatingException( "Root element must be \""
				+ requiredElementName + "\", found \"" + rootName + "\"." );
		}

		// get the object's version
		String objectVersion = root.getAttribute( "version" );
		// A missing version attribute is taken as the current version.
		if( objectVersion == null || objectVersion.length( ) == 0 )
			objectVersion = CURRENT_STREAM_RATING_VERSION;

		// get the base rating
		NodeList nodes = getChildElementsByTagName( root, "baseRating" );
		// Exactly one baseRating is required. Gauge datum, offsets and the shift array are each
		// optional but may appear at most once.
		if( nodes == null || nodes.getLength( ) != 1 ) {
				throw new RatingException( "Element " + rootName
				+ " requires exactly 1 baseRating element, "
				+ ( nodes == null ? 0 : nodes.getLength( ) ) + " found." );
		}

		// The base rating element is copied under the name simpleRating so the SimpleRating parser
		// accepts it.
		Element baseRoot
			= copyElementTree( (Element)nodes.item( 0 ),"simpleRating" );
		SimpleRating baseRating = SimpleRating.createSimpleRatingFromDOMNode(
			baseRoot );

		// get the gauge datum elevation, if any
		double datumElevation = Const.UNDEFINED_DOUBLE;
		nodes = getChildElementsByTagName( root, "gaugeDatumElevation" );
		if( nodes != null && nodes.getLength( ) > 1 ) {
				throw new RatingException( "Element " + rootName
				+ " requires no more than 1 datumElevation element, "
				+ nodes.getLength( ) + " found." );
		}
		if( nodes != null && nodes.getLength( ) == 1 ) {
			// Optional. Without this element the datum keeps the "not set" marker.
			datumElevation = Double.parseDouble(
				getChildNodeText( nodes.item( 0 ) ) );
		}		
		
		// get the offsets, if any
		Object offsets = null;
		nodes = getChildElementsByTagName( root, "streamRatingOffsets" );
		if( nodes != null && nodes.getLength( ) > 1 ) {
				throw new RatingException( "Element " + rootName
					+ " requires no more than 1 streamRatingOffsets element, "
					+ nodes.getLength( ) + " found." );
		}
		// An offsets element with neither child leaves offsets null, the same as having no offsets
		// element.
		if( nodes != null && nodes.getLength( ) == 1 ) {
			// it must be a constant offset or variable offsets
			NodeList constantNodes = getChildElementsByTagName( nodes.item( 0 ), "constantOffset" );
			NodeList variableNodes = getChildElementsByTagName( nodes.item( 0 ), "variableOffsets" );
			// Constant and variable offsets exclude each other.
			if(  constantNodes != null && constantNodes.getLength( ) > 0 ) {
				// in case of both constant and variable offsets
				if(  variableNodes != null && variableNodes.getLength( ) > 0 ) {
					throw new RatingException( "Element " + rootName
						+ "/streamRatingOffsets must not have both constantOffset and"
						+ " variableOffsets elements." );
				}
				// in case of more than one constant offset element
				if(  constantNodes.getLength( ) > 1 ) {
					throw new RatingException( "Element " + rootName
						+ "/streamRatingOffsets requires no more than 1 constantOffset"
						+ " element, " + constantNodes.getLength( ) + " found." );
				}
				// set objects Offset
				offsets = new Double( getChildNodeText( constantNodes.item( 0 ) ) );
			}
			else if( variableNodes != null && variableNodes.getLength( ) > 0 ) {
				// in case of more than one variable offsets element
				if(  variableNodes.getLength( ) > 1 ) {
					throw new RatingException( "Element " + rootName
						+ "/streamRatingOffsets requires no more than 1 variableOffsets"
						+ " element, " + variableNodes.getLength( ) + " found." );
				}
				// get the offset rating and offset breaks element from variableOffsets
				NodeList breakNodes = getChildElementsByTagName(
					variableNodes.item( 0 ), "offsetBreaks" );
				NodeList offsetNodes = getChildElementsByTagName(
					variableNodes.item( 0 ), "offsetValues" );
				// if either of them is null or not one, than through the exception
				if( breakNodes == null || breakNodes.getLength( ) != 1) {
					throw new RatingException( "Element " + rootName
						+ "/streamRatingOffsets/variableOffsets requires exactly 1 offsetBreaks"
						+ " element, " + ( breakNodes == null ? 0 : breakNodes.getLength( ) )
						+ " found." );
				}
				if( offsetNodes == null || offsetNodes.getLength( ) != 1) {
					throw new RatingException( "Element " + rootName
						+ "/streamRatingOffsets/variableOffsets requires exactly 1 offsetValues"
						+ " element, " + ( offsetNodes == null ? 0 : offsetNodes.getLength( ) )
						+ " found." );
				}
			
				// The variable offsets are rebuilt as a simpleRating in the same document, named
				// the way validate() demands. The names are the base measured name plus
				// "-offset_breaks" and "-offset_values", with the base measured units on both
				// sides. tempElement[0] holds the element being built and tempElement[1] its
				// child.
				Element[] tempElement = { null, null };
				// create a simple rating element
				Element offsetsRating = doc.createElement("simpleRating");
				// add location
				tempElement[0] = doc.createElement("locationSpec");
				tempElement[0].appendChild(doc.createTextNode( baseRating.getLocation() ));
				offsetsRating.appendChild( tempElement[0] );
				// add effective time
				String timeStr = RatingInformation.getDateTimeStringFromLong(
						baseRating.getEffectiveTimeLong() );
				tempElement[0] = doc.createElement("effectiveTime");
				tempElement[0].appendChild(doc.createTextNode( timeStr ));
				offsetsRating.appendChild( tempElement[0] );
				
				// add activated time
				if(baseRating.hasActivatedTime() ) {
					tempElement[0] = doc.createElement("activatedTime");
					tempElement[0].appendChild(doc.createTextNode( baseRating.getActivatedTimeString( ) ));
					offsetsRating.appendChild( tempElement[0] );
				}
				
				// add measured spec
				tempElement[0] = doc.createElement("measuredSpec");
				
				// measured parameter name
				tempElement[1] = doc.createElement( "parameterName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredParameterName() + "-offset_breaks"));
				tempElement[0].appendChild( tempElement[1] );
				
				// measured units
				tempElement[1] = doc.createElement( "unitsName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredUnitsName()));
				tempElement[0].appendChild( tempElement[1] );
				offsetsRating.appendChild( tempElement[0] );
				
				// add rated spec
				tempElement[0] = doc.createElement("ratedSpec");

				// rated parameter name
				tempElement[1] = doc.createElement( "parameterName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredParameterName() + "-offset_values"));
				tempElement[0].appendChild( tempElement[1] );
				// rated units
				tempElement[1] = doc.createElement( "unitsName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredUnitsName( )));
				tempElement[0].appendChild( tempElement[1] );
				offsetsRating.appendChild( tempElement[0] );
				
				// add measured values and rated values
				offsetsRating.appendChild( copyElementTree((Element)breakNodes.item(0),"measuredValues") );
				offsetsRating.appendChild( copyElementTree((Element)offsetNodes.item(0),"ratedValues") );
				// create the simple rating
				offsets = SimpleRating.createSimpleRatingFromDOMNode( offsetsRating );
			}
		}

		// get the shifts, if any
		RatingTimeSeries shifts = null;
		nodes = getChildElementsByTagName( root, "streamRatingShiftArray" );
		if( nodes != null && nodes.getLength( ) > 1 ) {
			throw new RatingException( "Element " + rootName
				+ " requires no more than 1 streamRatingShiftArray element, "
				+ nodes.getLength( ) + " found." );
		}
		if( nodes != null && nodes.getLength( ) == 1 ) 
		{
			// set the behaviors to default values
			byte interpolateBehavior = RatingTimeSeries.DEFAULT_INTERPOLATE_BEHAVIOR;
			// These defaults apply when the shift array gives no behaviors of its own.
			byte underflowBehavior = RatingTimeSeries.DEFAULT_UNDERFLOW_BEHAVIOR;
			byte overflowBehavior = RatingTimeSeries.DEFAULT_OVERFLOW_BEHAVIOR;
			
			// get streamRatingShiftArray parent node
			Node parentNode = nodes.item(0);
			// create a temporary nodelist
			NodeList tempNodeList = null;
			// create a vector to gather the simple rating shifts needed 
			// to create an array of simple rating which will be used to crete 
			// the time series
			Vector v = null;
			SimpleRating[] shiftsArray;
		
			// get interpolate behavior, underflowBehavior and overflowBehavior, if any --------------------------------------------
			
			// interpolation behavior
			tempNodeList = getChildElementsByTagName( parentNode, "interpolationBehavior" );
			if( tempNodeList != null && tempNodeList.getLength( ) > 1 ) {
				throw new RatingException( "Element " + rootName
					+ "/streamRatingShiftArray requires no more than"
					+ " 1 interpolationBehavior element, "
					+ tempNodeList.getLength( ) + " found." );
			}
			// A behavior given in the XML replaces the default.
			if( tempNodeList != null && tempNodeList.getLength( ) == 1 ) 
			{		
				interpolateBehavior = RatingInformation.getBehavior( getChildNodeText(
					tempNodeList.item( 0 ) ) );
			}
			
			// underflow behavior
			tempNodeList = getChildElementsByTagName( parentNode, "underflowBehavior" );
			if( tempNodeList != null && tempNodeList.getLength( ) > 1 ) {
				throw new RatingException( "Element " + rootName
					+ "/streamRatingShiftArray requires no more than"
					+ " 1 underflowBehavior element, "
					+ tempNodeList.getLength( ) + " found." );
			}
			if( tempNodeList != null && tempNodeList.getLength( ) == 1 ) 
			{		
				underflowBehavior = RatingInformation.getBehavior( getChildNodeText(
					tempNodeList.item( 0 ) ) );
			}			
			
			// overflow behavior
			tempNodeList = getChildElementsByTagName( parentNode, "overflowBehavior" );
			if( tempNodeList != null && tempNodeList.getLength( ) > 1 ) {
				throw new RatingException( "Element " + rootName
					+ "/streamRatingShiftArray requires no more than"
					+ " 1 overflowBehavior element, "
					+ tempNodeList.getLength( ) + " found." );
			}
			if( tempNodeList != null && tempNodeList.getLength( ) == 1 ) 
			{		
				overflowBehavior = RatingInformation.getBehavior( getChildNodeText(
					tempNodeList.item( 0 ) ) );
			}
				
			// get streamRatingShift, it may be 1 or more shifts
			nodes = getChildElementsByTagName( parentNode, "streamRatingShift" );
			
			// temporary variables used in processing the nodelist 
			// "streamRatingShift"
			NodeList constantNodes = null;
			NodeList variableNodes = null;
			// this string will temporarily hold the effectiveTime & activatedTime
			// of the node list streamRatingShift
			String attrString = null;
			// this simple rating root element is reused for every shift: its
			// measured and rated values are replaced for each shift and a copy
			// of it is sent to simple rating to create the shift
			Element sSrEl = null;
			
			// store the result in an array to pass it to the constructor
			if( nodes != null && nodes.getLength( ) > 0 )
			{	
				// reset the vector
				v = new Vector( nodes.getLength( ) );	
				// create temp element to be re used
				Element [] tempElement = { null , null };
				// element used to hold the constant measured breaks and values
				Element constantMeasured, constantRated;
				// create a simple rating root element
				sSrEl = doc.createElement( "simpleRating" );
				// add the location
				tempElement[0] = doc.createElement( "locationSpec" );
				tempElement[0].appendChild( doc.createTextNode( baseRating.getLocation() ));
				sSrEl.appendChild( tempElement[0] );
				// add the effective time
				Element effectiveTime = doc.createElement( "effectiveTime" );
				// add the activated time
				Element activatedTime = doc.createElement( "activatedTime" );
				// the activated time element is attached only while the
				// current shift has an activated time
				boolean activatedTimeAttached = false;
				sSrEl.appendChild( effectiveTime );
				
				// add measured spec
				tempElement[0] = doc.createElement( "measuredSpec" );
				// measured parameter name
				tempElement[1] = doc.createElement( "parameterName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredParameterName() + "-shift_breaks"));
				tempElement[0].appendChild( tempElement[1] );
				// measured units
				tempElement[1] = doc.createElement( "unitsName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredUnitsName()));
				tempElement[0].appendChild( tempElement[1] );
				sSrEl.appendChild( tempElement[0] );
				
				// add rated spec
				tempElement[0] = doc.createElement( "ratedSpec" );
				// rated parameter name
				tempElement[1] = doc.createElement( "parameterName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredParameterName() + "-shift_values"));
				tempElement[0].appendChild( tempElement[1] );
				// rated units
				tempElement[1] = doc.createElement( "unitsName" );
				tempElement[1].appendChild( doc.createTextNode( 
					baseRating.getMeasuredUnitsName()));
				tempElement[0].appendChild( tempElement[1] );
				sSrEl.appendChild( tempElement[0] );
				
				// create elements to hold measured and rated values in a 
				// constant shift
				constantMeasured = doc.createElement( "measuredValues" );
				constantRated = doc.createElement( "ratedValues" );
				sSrEl.appendChild( constantMeasured );
				sSrEl.appendChild( constantRated );
				// now fill out those elements
				// add the interpolate behavior
				tempElement[0] = doc.createElement( "interpolationBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 1 ) ) );
				constantMeasured.appendChild( tempElement[0] );
				// add the underflow value
				tempElement[0] = doc.createElement( "underflowBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 13 ) ) );
				constantMeasured.appendChild( tempElement[0] );
				// add the overflow value
				tempElement[0] = doc.createElement( "overflowBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 13 ) ) );
				constantMeasured.appendChild( tempElement[0] );
				// add the measured values for the constant shift
				tempElement[0] = doc.createElement( "values" );
				tempElement[1] = doc.createElement( "r8" );
				// A constant shift is stored as a single break of 0 with the constant as its only
				// rated value, using behaviors 1, 13 and 13. This is the shape isConstantShift()
				// looks for.
				tempElement[1].appendChild( doc.createTextNode( "0." ) );
				tempElement[0].appendChild( tempElement[1] );
				constantMeasured.appendChild( tempElement[0] );
				
				// add the interpolate behavior
				tempElement[0] = doc.createElement( "interpolationBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 1 ) ) );
				constantRated.appendChild( tempElement[0] );	
				// add the underflow value
				tempElement[0] = doc.createElement( "underflowBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 13 ) ) );
				constantRated.appendChild( tempElement[0] );
				// add the overflow value
				tempElement[0] = doc.createElement( "overflowBehavior" );
				tempElement[0].appendChild( 
					doc.createTextNode( RatingInformation.getBehaviorString(
					(byte) 13 ) ) );
				constantRated.appendChild( tempElement[0] );
				// add the (empty) rated values for the constant shift
				tempElement[0] = doc.createElement( "values" );
				tempElement[1] = doc.createElement( "r8" );
				tempElement[0].appendChild( tempElement[1] );
				constantRated.appendChild( tempElement[0] );
				
				// let's loop through the nodes
				for(i=0; i< nodes.getLength(); i++)
				{
					// get effective time
					attrString = ((Element) nodes.item(i)).getAttribute("effectiveTime");
					// add effective time
					pruneElementTree( effectiveTime, false, false );
					// The effectiveTime element is shared by all shifts, so it is emptied before
					// this shift's time goes in.
					effectiveTime.appendChild( doc.createTextNode( attrString ));
					// get activated time
					attrString = ((Element) nodes.item(i)).getAttribute("activatedTime");
					if( attrString != null && attrString.length() > 0 )
					{
						// add it to the root element
						pruneElementTree( activatedTime, false, false );
						activatedTime.appendChild( doc.createTextNode( attrString ));
						// The activatedTime element is attached at most once and detached for a
						// shift without one. A shift therefore never inherits the previous shift's
						// activated time.
						if( !activatedTimeAttached )
						{
							sSrEl.appendChild( activatedTime );
							activatedTimeAttached = true;
						}
					}
					else
					{
						if( activatedTimeAttached )
						{ 
							sSrEl.removeChild( activatedTime );
							activatedTimeAttached = false;
						}
					}
					// get the constant and variable shift elements they must 
					// be only one or the other, not both or none
					constantNodes = getChildElementsByTagName( nodes.item(i), "constantShift" );
					variableNodes = getChildElementsByTagName( nodes.item(i), "variableShift" );
					if(  constantNodes != null && constantNodes.getLength( ) > 0 ) {
						// in case of both constant and variable offsets
						if( variableNodes != null && variableNodes.getLength( ) > 0 ) {
							throw new RatingException( "Element " + rootName
								+ "/streamRatingShift[ " + i + "] must not have both constantShift"
								+ " and variableShift elements." );
						}
						// in case of more than one constant offset element
						if( constantNodes.getLength( ) > 1 ) {
							throw new RatingException( "Element " + rootName
								+ "/streamRatingOffsets[" + i + "] requires no more than 1 constantShift"
								+ " element, " + constantNodes.getLength( ) + " found." );
						}

						// get the rated value element and set its text to the constant shift 
						NodeList ratedValues = getChildElementsByTagName(
							getChildElementsByTagName( constantRated, "values" ).item(0), "r8" );
						// add child node values
						tempElement[0] = (Element) ratedValues.item( 0 );
						// The single rated value of the constant template is replaced with this
						// shift's constant.
						pruneElementTree( tempElement[0], false, true );
						tempElement[0].appendChild( doc.createTextNode( 
							getChildNodeText( constantNodes.item( 0 ) ) ) );
						
						// remove the previous values and replace it with the 
						// newly created element
						sSrEl.removeChild( getChildElementsByTagName( sSrEl, 
							"measuredValues" ).item(0) );
						// The constant templates are put back because an earlier variable shift
						// may have replaced them with its own values.
						sSrEl.appendChild( constantMeasured );
						sSrEl.removeChild( getChildElementsByTagName( sSrEl, 
							"ratedValues" ).item(0) );
						sSrEl.appendChild( constantRated );
					}
					else {
						if( variableNodes != null && variableNodes.getLength( ) > 0 ) {
							// in case of more than one variable shift element
							if(  variableNodes.getLength( ) > 1 ) {
								throw new RatingException( "Element " + rootName
									+ "/streamRatingOffsets[" + i + "] requires no more than 1 variableShift"
									+ " element, " + variableNodes.getLength( ) + " found." );
							}
							// get the variable shift root
							Element variableNode = (Element)variableNodes.item( 0 );
							// extracted from:
							// <variableShift>
							//   <shiftBreaks>....</shiftBreaks>
							//   <shiftValues>....</shiftValues>
							// </variableShift>
							NodeList breakNodes = getChildElementsByTagName( variableNode, "shiftBreaks" );
							NodeList valueNodes = getChildElementsByTagName( variableNode, "shiftValues" );
							// if either of them is null or not one, than we 
							// have to throw an exception
							if( breakNodes == null || breakNodes.getLength( ) != 1) {
								throw new RatingException( "Element " + rootName
									+ "/streamRatingShiftArray/streamRatingShift[" + i + "]"
									+ "/variableShift requires exactly 1 shiftBreaks element, "
									+ ( breakNodes == null ? 0 : breakNodes.getLength( ) ) + " found." );
							}
							if( valueNodes == null || valueNodes.getLength( ) != 1) {
								throw new RatingException( "Element " + rootName
									+ "/streamRatingShiftArray/streamRatingShift[" + i + "]"
									+ "/variableShift exactly 1 shiftValues element, "
									+ ( valueNodes == null ? 0 : valueNodes.getLength( ) ) + " found." );
							}
							
							// remove the previous values and replace it with the 
							// newly created element
							sSrEl.removeChild( getChildElementsByTagName( sSrEl, 
								"measuredValues" ).item(0) );
							// A variable shift's breaks and values replace whatever the template
							// held for the previous shift.
							sSrEl.appendChild( copyElementTree( (Element) breakNodes.item(0), 
								"measuredValues" ) );
							sSrEl.removeChild( getChildElementsByTagName( sSrEl, 
								"ratedValues" ).item(0) );
							sSrEl.appendChild( copyElementTree( (Element) valueNodes.item(0), 
								"ratedValues" ) );
						}
						else
							throw new RatingException( "Can't determine "
								+ "constant or variable shift." );
					}
					// create the shift from a copy of the root element and add it to the vector (v)
					v.add( SimpleRating.createSimpleRatingFromDOMNode( 
						copyElementTree( sSrEl, null ) ) );
				}	
				
				GregorianCalendar[] effectiveTimes;
				GregorianCalendar[] activatedTimes;
				// build the arrays of the time series
				shiftsArray = new SimpleRating[v.size( )];
				// Shifts keep their document order. Activated times stay null where a shift has
				// none.
				effectiveTimes = new GregorianCalendar[v.size()];
				activatedTimes = new GregorianCalendar[v.size()];
				for( ii = 0; ii < shiftsArray.length; ii++ )
				{	
					shiftsArray[ii] = (SimpleRating)v.get( ii );
					effectiveTimes[ii] = new GregorianCalendar();
					effectiveTimes[ii].setTimeInMillis( shiftsArray[ii].getEffectiveTimeLong() );
					if (shiftsArray[ii].hasActivatedTime()) {
						activatedTimes[ii] = new GregorianCalendar();
						activatedTimes[ii].setTimeInMillis( shiftsArray[ii].getActivatedTimeLong() );
					}
					else {
						activatedTimes[ii] = null;
					}	
				}
				shifts = new RatingTimeSeries( effectiveTimes, activatedTimes, shiftsArray,
					interpolateBehavior, underflowBehavior, overflowBehavior );
			}
		}
		// The private constructor is used so the version read from the XML gets checked.
		return new StreamRating( baseRating, objectVersion, datumElevation, offsets, shifts );
	}

	/**
	 * Wrapper constructor
	 */
	public StreamRating( )
	{
		super( );
	}

	/**
	 * Wrapper constructor
	 * @param baseRating Base rating
	 * @param datumElevation Datum elevation
	 * @param offsets Offsets - Can be Double (constant offset) or SimpleRating 
	 * (variable offsets)
	 * @param shifts Shifts for each time
	 * @throws RatingException If error setting data
	 */
	public StreamRating(
        SimpleRating baseRating, double datumElevation, Object offsets, RatingTimeSeries shifts)
            throws RatingException
	{
		super( baseRating );
		set( datumElevation, offsets, shifts );
	}

	/**
	 * Private constructor used to preserve version
	 * @param baseRating Base rating
	 * @param version Object version
	 * @param datumElevation Datum elevation
	 * @param offsets Offsets - Can be Double (constant offset) or SimpleRating 
	 * (variable offsets)
	 * @param shifts Shifts for each time
	 * @throws RatingException If error setting data
	 */
	private StreamRating( SimpleRating baseRating, String version,
		double datumElevation, Object offsets, RatingTimeSeries shifts )
		throws RatingException
	{
		super( baseRating );
		set( datumElevation, offsets, shifts );
		// The version is set after set() so that validateVersion() checks the version read, not
		// the default.
		VERSION = version;
		validateVersion( );
	}
                           
	/**
	 * Copy constructor
	 * @param other Object to copy
	 * @throws RatingException If error setting data
	 */
	public StreamRating(StreamRating other)
            throws RatingException
	{
		// The copy shares the source's offsets and shift series objects, so changes made to those
		// through either rating affect both. getShifts() also marks the source dirty.
		super( other );
		set( other.getDatumElevation( ), other.getOffsets( ),
			other.getShifts( ) );
	}

	/**
	 * Root DOM node constructor
	 * @param root Root DOM node
	 * @throws RatingException If root DOM node is invalid
	 */
	public StreamRating(Element root)
            throws RatingException
	{
		this( createStreamRatingFromDOMNode( root ) );
	}

	/**
	 * XML specifier constructor
	 * @param XMLSpec XML specifier
	 * @throws RatingException If XML specifier is invalid
	 */
	public StreamRating(String XMLSpec)
            throws RatingException
	{
		this ( createStreamRatingFromXML( XMLSpec ) );
	}

	/**
	 * Gets the version
	 * @return Version
	 */
	public String getVersion( )
	{
		return VERSION;
	}

	/**
	 * Sets the measured (elevation/stage) parameter name (alias for setMeasured1ParameterName)
	 * @param name Measured parameter name
	 * @throws RatingException If error setting parameter name
	 */
	public void setMeasuredParameterName( String name )
		throws RatingException
	{
		setMeasured1ParameterName( name );
		return;
	}

	/**
	 * Sets the measured (elevation/stage) parameter name
	 * @param name Measured parameter name
	 * @throws RatingException If error setting parameter name
	 */
	public void setMeasured1ParameterName( String name )
		throws RatingException
	{
		super.setMeasured1ParameterName( name );
		// Keeps the derived offset and shift names in step so validate() still passes after a
		// rename.
		if( variableOffsets != null ) {
			variableOffsets.setMeasured1ParameterName( name + "-offset_breaks" );
			variableOffsets.setRatedParameterName( name + "-offset_values" );
		}
		if( shifts != null ) {
			shifts.setMeasured1ParameterName( name + "-shift_breaks" );
			shifts.setRatedParameterName( name + "-shift_values" );
		}
		return;
	}

	/**
	 * Sets the measured (elevation/stage) units name (alias for setMeasured1UnitsName)
	 * @param name Measured units name
	 * @throws RatingException If error setting units name
	 */
	public void setMeasuredUnitsName( String name )
		throws RatingException
	{
		setMeasured1UnitsName( name );
		return;
	}

	/**
	 * Sets the measured (elevation/stage) units name
	 * @param name Measured units name
	 * @throws RatingException If error setting units name
	 */
	public void setMeasured1UnitsName( String name )
		throws RatingException
	{
		super.setMeasured1UnitsName( name );
		// Offsets and shifts are kept in the base measured units on both sides.
		if( variableOffsets != null ) {
			variableOffsets.setMeasured1UnitsName( name );
			variableOffsets.setRatedUnitsName( name );
		}
		if( shifts != null ) {
			shifts.setMeasured1UnitsName( name );
			shifts.setRatedUnitsName( name );
		}
		return;
	}

	/**
	 * Convert measured values to different units (alias for convertMeasured1Units)
	 * @param newUnits New units system
	 * @throws RatingException If error converting units
	 */
	public void convertMeasuredUnits( String newUnits )
		throws RatingException
	{
		convertMeasured1Units( newUnits );
		return;
	}

	/**
	 * Convert measured values to different units
	 * @param newUnits New units system
	 * @throws RatingException If error converting units
	 */
	public void convertMeasured1Units( String newUnits )
		throws RatingException
	{
		// The old units are captured before the base conversion, which replaces
		// measured1UnitsName.
		String oldUnits = Units.getUnitsForAlias(
			measured1UnitsName.toLowerCase( ) );
		if( oldUnits == null )
			oldUnits = measured1UnitsName.toLowerCase( );
		super.convertMeasuredUnits( newUnits );
		// The name the base rating stored is used for every dependent value from here on.
		newUnits = measured1UnitsName;
		// An unset datum keeps its marker and is not converted; only offsets in use are converted.
		if( datumElevation != Const.UNDEFINED_DOUBLE ) {
			try {
				datumElevation = Units.convertUnits(
					datumElevation, oldUnits, newUnits );
			}
			catch( UnitsConversionException uce ) {
				throw new RatingException( uce );
			}
		}
		if( usesConstantOffset( ) ) {
			try {
				constantOffset = Units.convertUnits(
					constantOffset, oldUnits, newUnits );
			}
			catch( UnitsConversionException uce ) {
				throw new RatingException( uce );
			}
		}
		else if( usesVariableOffsets( ) ) {
			// Variable offsets hold heights on both sides, so both sides are converted.
			variableOffsets.convertMeasuredUnits( newUnits );
			variableOffsets.convertRatedUnits( newUnits );
		}
		if( shifts != null ) {
			shifts.convertMeasured1Units( newUnits );
			shifts.convertRatedUnits( newUnits );
			// Applied shifts are derived from the shifts and must be rebuilt after converting
			// them.
			createAppliedShifts( );
		}
		return;
	}

	/**
	 * Creates a clone of the object
	 * @return Clone (copy) of the object
	 */
	public Object clone( )
	{
		try {
			// If the copy fails validation, clone() prints the error and returns null.
			return new StreamRating( this );
		}
		catch( RatingException re ) {
			System.err.println( re );
			re.printStackTrace( );
			return null;
		}
	}

   /**
	* Determines whether or not two objects are equal.
	* @param other Other object to check this object against.
	* @return True if the two objects (detailed string representations) are equal
	*/
    @Override
	public boolean equals( Object other )
	{
		if( other == null )
			return false;
	    if ( !( other instanceof StreamRating ) ) {
			return false;
		}
		// Equality is by the level-2 description, so any difference that does not appear in that
		// text is ignored.
		return toString( 2 ).equals( ( (StreamRating)other ).toString( 2 ) );
	}

	/**
	 * Turn on/off iteration for determining heights from flows
	 * @param doIterate Whether to iterate
	 */
	public void setIterateOnReverse( boolean doIterate )
	{
		iterateOnReverse = doIterate;
		return;
	}

	/**
	 * Gets whether to iterate for determining heights from flows
	 * @return Whether to iterate
	 */
	public boolean iteratesOnReverse( )
	{
		return iterateOnReverse;
	}

	/**
	 * Returns whether the measured height used by the rating is an elevation (vs. a stage)
	 * @return True if the measured height is an elevation
	 */
	public boolean heightIsElevation( )
	{
		return measuredIsElevation;
	}

	/**
	 * Returns whether the measured height used by the rating is a stage (vs. an elevation)
	 * @return True if the measured height is a stage
	 */
	public boolean heightIsStage( )
	{
		return !measuredIsElevation;
	}

	/**
	 * Sets the maximum number of iterations for determining heights from flows
	 * @param maxIterations Maximum number of iterations
	 * @throws RatingException If maxIterations is negative
	 */
	public void setMaxIterations( int maxIterations )
		throws RatingException
	{
		// Zero is allowed; it keeps the first reverse estimate without refining it.
		if( maxIterations < 0 ) {
			throw new RatingException( "maxIterations must not be a negative number." );
		}
		this.maxIterations = maxIterations;
		return;
	}

	/**
	 * Gets the maximum number of iterations for determining heights from flows
	 * @return Maximum number of iterations
	 */
	public int getMaxIterations( )
	{
		return maxIterations;
	}

	/**
	 * Converts an array of stages to an array of elevations
	 * @param stages Input array of stages
	 * @return Corresponding array of elevations
	 * @throws RatingException If object does not have datum elevation
	 */
	public double[] getElevationsFromStages( double[] stages )
		throws RatingException
	{
		if( datumElevation == Const.UNDEFINED_DOUBLE ) {
			throw new RatingException( "Cannot convert stage to elevation: object has no datum elevation." );
		}
		// Elevation is stage plus datum: a stage of 3.5 with a datum of 100.0 gives 103.5.
		double[] elevations = new double[stages.length];
		for( int i = 0; i < stages.length; ++i ) {
			// Missing values pass through unchanged.
			if( stages[i] != Const.UNDEFINED_DOUBLE ) {
				elevations[i] = stages[i] + datumElevation;
			}
			else {
				elevations[i] = stages[i];
			}
		}
		return elevations;
	}

	/**
	 * Gets elevations from flows without explicit times
	 * @param flows Array of flows
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set
	 *	@return 2 element Object array: [0] = double array of elevations, [1] = RatingException array
	 */
	public Object[] getElevationsFromFlows( double[] flows )
		throws RatingException
	{
		// Without times, a lookup needs either no shifts, a selected shift or a data time. This
		// matches timesRequired(), so the null times passed on are never read.
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getElevationsFromFlows( flows, null );
	}

	/**
	 * Gets elevations from flows using shifted rating
	 * @param flows Array of flows
	 * @param times Array of times corresponding to flow times
	 * @throws RatingException If the length of the array of times does not match the length
	 *	of the array of flows
	 *  @return 2 element Object array: [0] = double array of elevations, [1] = RatingException
	 *	array.  RatingException[i] contains the exception from getting the ith nominal result
	 */
	public Object[] getElevationsFromFlows( double[] flows, Object times )
		throws RatingException
	{
		// Checked up front because stage results can only become elevations with a datum.
		if( !measuredIsElevation && datumElevation == Const.UNDEFINED_DOUBLE ) {
			throw new RatingException( "Cannot convert flows to elevations: object contains stages and has no datum elevation." );
		}
		Object[] returnInfo = getHeights( flows, times );
		if( !measuredIsElevation ) {
			returnInfo[0] = getElevationsFromStages( (double[])returnInfo[0] );
		}
		return returnInfo;
	}

	/**
	 * Converts an array of elevations to an array of stages
	 * @param elevations Input array of elevations
	 * @return Corresponding array of stages
	 * @throws RatingException If object does not have datum elevation
	 */
	public double[] getStagesFromElevations( double[] elevations )
		throws RatingException
	{
		if( datumElevation == Const.UNDEFINED_DOUBLE ) {
			throw new RatingException( "Cannot convert elevation to stage: object has no datum elevation." );
		}
		double[] stages = new double[elevations.length];
		for( int i = 0; i < elevations.length; ++i ) {
			if( elevations[i] != Const.UNDEFINED_DOUBLE ) {
				// Stage is elevation minus datum: 103.5 with a datum of 100.0 gives 3.5.
				stages[i] = elevations[i] - datumElevation;
			}
			else {
				stages[i] = elevations[i];
			}
		}
		return stages;
	}

	/**
	 * Gets stages from flows without explicit times
	 * @param flows Array of flows
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set
	 *	@return 2 element Object array: [0] = double array of stages, [1] = RatingException array
	 */
	public Object[] getStagesFromFlows( double[] flows )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getStagesFromFlows( flows, null );
	}

	/**
	 * Gets stages from flows using shifted rating
	 * @param flows Array of flows
	 * @param times Array of times corresponding to stage times
	 * @throws RatingException If the length of the array of times does not match the length
	 *	of the array of flows
	 *	@return 2 element Object array: [0] = double array of stages, [1] = RatingException
	 *	array.  RatingException[i] contains the exception from getting the ith nominal result
	 */
	public Object[] getStagesFromFlows( double[] flows, Object times )
		throws RatingException
	{
		if( measuredIsElevation && datumElevation == Const.UNDEFINED_DOUBLE ) {
			throw new RatingException( "Cannot convert flows to stages: object contains elevations and has no datum elevation." );
		}
		Object[] returnInfo = getHeights( flows, times );
		if( measuredIsElevation ) {
			returnInfo[0] = getStagesFromElevations( (double[])returnInfo[0] );
		}
		return returnInfo;
	}

	/**
	 * Gets flows from stages without explicit times
	 * @param stages Array of stages
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set
	 * @return 2 element Object array: [0] = double array of flows, [1] = RatingException array
	 */
	public Object[] getFlowsFromStages( double[] stages )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getFlowsFromStages( stages, null );
	}

	/**
	 * Gets flows from stages using shifted rating
	 * @param stages Array of stages
	 * @param times Array of times corresponding to stage times
	 * @throws RatingException If the length of the array of times does not match the length
	 *	of the array of stages
	 * @return 2 element Object array: [0] = double array of flows, [1] = RatingException
	 *	array.  RatingException[i] contains the exception from getting the ith nominal result
	 */
	public Object[] getFlowsFromStages( double[] stages, Object times )
		throws RatingException
	{
		if( measuredIsElevation ) {
			// The base rating takes elevations, so stages are raised by the datum first. This
			// throws when there is no datum.
			return getFlows( getElevationsFromStages( stages ), times );
		}
		else {
			return getFlows( stages, times );
		}
	}

	/**
	 * Gets flows from elevations without explicit times
	 * @param elevations Array of elevations
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set
	 * @return 2 element Object array: [0] = double array of flows, [1] = RatingException array
	 */
	public Object[] getFlowsFromElevations( double[] elevations )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getFlowsFromElevations( elevations, null );
	}

	/**
	 * Gets flows from elevations using shifted rating
	 * @param elevations Array of elevations
	 * @param times Array of times corresponding to elevation times
	 * @throws RatingException If the length of the array of times does not match the length
	 *	of the array of elevations
	 * @return 2 element Object array: [0] = double array of flows, [1] = RatingException
	 *	array.  RatingException[i] contains the exception from getting the ith nominal result
	 */
	public Object[] getFlowsFromElevations( double[] elevations, Object times )
		throws RatingException
	{
		if( measuredIsElevation ) {
			return getFlows( elevations, times );
		}
		else {
			return getFlows( getStagesFromElevations( elevations ), times );
		}
	}

	/**
	 * Gets elevation from stage using the datum elevation
	 * @param stage Stage
	 * @throws RatingException If object does not have datum elevation
	 * @return Elevation for the specified stage
	 */
	public double getElevationFromStage( double stage )
		throws RatingException
	{
		double[] stages = new double[1];
		stages[0] = stage;
		double[] elevations = getElevationsFromStages( stages );
		return elevations[0];
	}

	/**
	 * Gets elevation from flow at the data time
	 * @param flow Flow
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set.  Also can be thrown interpolating to get
	 *	the elevation
	 * @return Elevation for the specified flow
	 */
	public double getElevationFromFlow( double flow )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getElevationFromFlow( flow, dataTime );
	}

	/**
	 * Gets elevation from flow using shifted rating
	 * @param flow Flow
	 * @param time Time corresponding to flow
	 * @throws RatingException Thrown interpolating to get elevation
	 * @return Elevation
	 */
	public double getElevationFromFlow(
        double flow, long time ) throws RatingException
	{
		double[] flows = new double[1];
		flows[0] = flow;
		long[] times = new long[1];
		times[0] = time;
		Object[] returnInfo = getElevationsFromFlows( flows, times );
		// The single-value forms rethrow the per-value exception instead of returning a missing
		// value.
		if( returnInfo[1] != null && ((RatingException[])returnInfo[1])[0] != null ) {
			throw ((RatingException[])returnInfo[1])[0];
		}
		return ((double[])returnInfo[0])[0];
	}

	/**
	 * Gets elevation from flow using shifted rating
	 * @param flow Flow
	 * @param time Time corresponding to flow
	 * @throws RatingException If time is a String and does not match the date-time format
	 *	expected by getCalendarFromDateTimeString( )
	 * @throws RatingException If time is not a GregorianCalendar or a String
	 * @throws RatingException Thrown interpolating to get elevation
	 * @return Elevation
	 */
	public double getElevationFromFlow(
        double flow, Object time ) throws RatingException
	{
        long lTime;
        // Accepts a GregorianCalendar or a date-time string; any other type is refused.
        if (time instanceof GregorianCalendar) {
            lTime = ((GregorianCalendar) time).getTimeInMillis();
        }
        else if (time instanceof String) {
            lTime = getCalendarFromDateTimeString( (String) time).getTimeInMillis();
        }
        else throw new RatingException("Expected GregorianCalendar or String for times : got " + time.getClass().toString());
        return getElevationFromFlow( flow, lTime);
    }

	/**
	 * Gets stage from elevation using the datum elevation
	 * @param elevation Elevation
	 * @throws RatingException If object does not have datum elevation
	 * @return Stage for the specified elevation
	 */
	public double getStageFromElevation( double elevation )
		throws RatingException
	{
		double[] elevations = new double[1];
		elevations[0] = elevation;
		double[] stages = getStagesFromElevations( elevations );
		return stages[0];
	}

	/**
	 * Gets stage from flow at the data time
	 * @param flow Flow
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set.  Also can be thrown interpolating to get
	 *	the stage
	 * @return Stage for the specified flow
	 */
	public double getStageFromFlow( double flow )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getStageFromFlow( flow, dataTime );
	}

	/**
	 * Gets stage from flow using shifted rating
	 * @param flow Flow
	 * @param time Time corresponding to flow
	 * @throws RatingException Thrown interpolating to get stage
	 * @return Stage
	 */
	public double getStageFromFlow(
        double flow, long time ) throws RatingException
	{
		double[] flows = new double[1];
		flows[0] = flow;
		long[] times = new long[1];
		times[0] = time;
		Object[] returnInfo = getStagesFromFlows( flows, times );
		if( returnInfo[1] != null && ((RatingException[])returnInfo[1])[0] != null ) {
			throw ((RatingException[])returnInfo[1])[0];
		}
		return ((double[])returnInfo[0])[0];
	}

	/**
	 * Gets stage from flow using shifted rating
	 * @param flow Flow
	 * @param time Time corresponding to flow
	 * @throws RatingException If time is a String and does not match the date-time format
	 *	expected by getCalendarFromDateTimeString( )
	 * @throws RatingException If time is not a GregorianCalendar or a String
	 * @throws RatingException Thrown interpolating to get stage
	 * @return Stage
	 */
	public double getStageFromFlow(
        double flow, Object time ) throws RatingException
	{
        long lTime;
        if (time instanceof GregorianCalendar) {
            lTime = ((GregorianCalendar) time).getTimeInMillis();
        }
        else if (time instanceof String) {
            lTime = getCalendarFromDateTimeString( (String) time).getTimeInMillis();
        }
        else throw new RatingException("Expected GregorianCalendar or String for times : got " + time.getClass().toString());
        return getStageFromFlow( flow, lTime);
    }

	/**
	 * Gets flow from stage at the data time
	 * @param stage Stage
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set.  Also can be thrown interpolating to get
	 *	the flow
	 * @return Flow for the specified stage
	 */
	public double getFlowFromStage( double stage )
		throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getFlowFromStage( stage, dataTime );
	}

	/**
	 * Gets flow from stage using shifted rating
	 * @param stage Stage
	 * @param time Time corresponding to stage
	 * @throws RatingException Thrown interpolating to get flow
	 * @return Flow
	 */
	public double getFlowFromStage(
        double stage, long time ) throws RatingException
	{
		double[] stages = new double[1];
		stages[0] = stage;
		long[] times = new long[1];
		times[0] = time;
		Object[] returnInfo = getFlowsFromStages( stages, times );
		if( returnInfo[1] != null && ((RatingException[])returnInfo[1])[0] != null ) {
			throw ((RatingException[])returnInfo[1])[0];
		}
		return ((double[])returnInfo[0])[0];
	}

	/**
	 * Gets flow from stage using shifted rating
	 * @param stage Stage
	 * @param time Time corresponding to stage
	 * @throws RatingException If time is a String and does not match the date-time format
	 * expected by getCalendarFromDateTimeString( )
	 * @throws RatingException If time is not a GregorianCalendar or a String
	 * @throws RatingException Thrown interpolating to get flow
	 * @return Flow
	 */
	public double getFlowFromStage(
        double stage, Object time ) throws RatingException
	{
        long lTime;
        if (time instanceof GregorianCalendar) {
            lTime = ((GregorianCalendar) time).getTimeInMillis();
        }
        else if (time instanceof String) {
            lTime = getCalendarFromDateTimeString( (String) time).getTimeInMillis();
        }
        else throw new RatingException("Expected GregorianCalendar or String for times : got " + time.getClass().toString());
        return getFlowFromStage( stage, lTime);
	}

	/**
	 * Gets flow from elevation at the data time
	 * @param elevation Elevation
	 * @throws RatingException If the object has shifts and neither the selected
	 *	shift nor the data time is set.  Also can be thrown interpolating to get
	 *	the flow
	 * @return Flow for the specified elevation
	 */
	public double getFlowFromElevation(double elevation) throws RatingException
	{
		if (shifts != null && !selectedShiftIsSet && !dataTimeIsSet ) {
			throw new RatingException("This method is not valid unless the object has no shifts, has the selected shift set, or has the data time set");
		}
		return getFlowFromElevation( elevation, dataTime );
	}

	/**
	 * Gets flow from elevation using shifted rating
	 * @param elevation Elevation
	 * @param time Time corresponding to elevation
	 * @throws RatingException Thrown interpolating to get flow
	 * @return Flow
	 */
	public double getFlowFromElevation(double elevation, long time) throws RatingException
	{
		double[] elevations = new double[1];
		elevations[0] = elevation;
		long[] times = new long[1];
		times[0] = time;
		Object[] returnInfo = getFlowsFromElevations( elevations, times );
		if( returnInfo[1] != null && ((RatingException[])returnInfo[1])[0] != null ) {
			throw ((RatingException[])returnInfo[1])[0];
		}
		return ((double[])returnInfo[0])[0];
	}

	/**
	 * Gets flow from elevation using shifted rating
	 * @param elevation Elevation
	 * @param time Time of elevation (GregorianCalendar or String in date-time format
	 *	expected by getCalendarFromDateTimeString( ) )
	 * @throws RatingException If time is a String and does not match the date-time format
	 *	expected by getCalendarFromDateTimeString( )
	 * @throws RatingException If time is not a GregorianCalendar or a String
	 * @throws RatingException Thrown interpolating to get flow
	 * @return Flow
	 */
	public double getFlowFromElevation(double elevation, Object time) throws RatingException
	{
        long lTime;
        if (time instanceof GregorianCalendar) {
            lTime = ((GregorianCalendar) time).getTimeInMillis();
        }
        else if (time instanceof String) {
            lTime = getCalendarFromDateTimeString( (String) time).getTimeInMillis();
        }
        else throw new RatingException("Expected GregorianCalendar or String for times : got " + time.getClass().toString());
        return getFlowFromElevation( elevation, lTime);
	}

	/**
	 * Gets a string of compact information about the object
	 * @return Object information as a string
	 */
	public String toString( )
	{
		return toString( 0 );
	}

	/**
	 * Gets a string representation of the object with varying amounts of detail
	 * @param level Level of detail : 0 (minimum) and up
	 * @return String representation of the object with varying amounts of detail, based
	 * on the specified level
	 */
	public String toString( int level )
	{
		if ( level < 1 ) {
			// Level 0 is the base description with the class name replaced.
			return super.toString( level ).replaceFirst( "RatingSimple", "RatingStream" );
		}
		else {
			try {
				int i, j;
				int shiftCount;
				String str, attrStr;
				str = super.toString( level ).replaceAll("SimpleRating", "StreamRating");
				if ( level > 1 ) {
					if( datumElevation != Const.UNDEFINED_DOUBLE ) {
						attrStr = "\tDatum Elevation = " + round( datumElevation ) + "\n";
						str += attrStr;
					}
					if( usesOffsets( ) ) {
						if( usesConstantOffset( ) ) {
							attrStr = "\tOffset = " + round( constantOffset ) + "\n";
							str += attrStr;
						}
						else {
							String[] lines = variableOffsets.toString( 2 ).replaceAll(
								"SimpleRating", "VariableOffsets").split("\n");
							for( i = 0; i < lines.length; ++i ) {
								attrStr = "\t" + lines[i] + "\n";
								str += attrStr;
							}
						}
					}
					if( shifts != null ) {
						attrStr = "\tInterpolation Behavior = "
							+ getBehaviorString( shifts.getInterpolateBehavior( ) ) + "\n";
						str += attrStr;
						attrStr = "\tUnderflow Behavior = "
							+ getBehaviorString( shifts.getUnderflowBehavior( ) ) + "\n";
						str += attrStr;
						attrStr = "\tOverflow Behavior = "
							+ getBehaviorString( shifts.getOverflowBehavior( ) ) + "\n";
						str += attrStr;
						for( i = 0; i < shifts.length( ); ++i ) {
							SimpleRating shiftRating = getShift( i );
							// A constant shift prints only its one value.
							if( isConstantShift( i ) ) {
								double[] rated = shiftRating.getRated( ).getValues( );
								attrStr = "\tConstantShift\n\t\tEffective Time = ";
								attrStr += getDateTimeStringFromLong( shiftRating.getEffectiveTimeLong( ) ) + "\n";
								if( shiftRating.hasActivatedTime() ) {
									attrStr += "\t\tActivated Time = ";
									attrStr += getDateTimeStringFromLong( shiftRating.getActivatedTimeLong( ) ) + "\n";
								}
								else {
									attrStr += "\t\tActivated Time = UNDEFINED\n";
								}
								attrStr += "\t\tValue = " + round( rated[0] ) + "\n";
								str += attrStr;
							}
							else {
								String[] lines = shiftRating.toString( 2 ).replaceAll(
									"SimpleRating", "VariableShifts").split("\n");
								for( j = 0; j < lines.length; ++j ) {
									attrStr = "\t" + lines[j] + "\n";
									str += attrStr;
								}
							}
						}
					}
				}
				else {
					// Drops the last two characters of the base description, adds the offset and
					// shift counts, then closes with "]".
					str = str.substring( 0, str.length( ) - 2 );
					if( usesOffsets( ) ) {
						if( usesConstantOffset( ) ) {
							str += ", Offset = " + constantOffset;
						}
						else {
							str += ", Offset Count = " + variableOffsets.getMeasured( ).length( );
						}
					}
					shiftCount = ( shifts == null ? 0 : shifts.length( ) );
					str += ", Shift Count = " + shiftCount;
					str += "]";
				}
				return str;
			}
			catch( Exception e ) {
				return e.toString( );
			}
		}
	}

	/**
	 * Gets an XML string representation of the object
	 * @return XML string representation of the object
	 * @throws RatingException If there is an XML processing error
	 */
	public String toXMLString( )
		throws RatingException
	{
		return toXMLString( 0, "\t", 4 );
	}

	/**
	 * Gets an XML string representation of the object
	 * @param places The number of decimal places to round numbers to
	 * @return XML string representation of the object
	 * @throws RatingException If there is an XML processing error
	 */
	public String toXMLString( int places )
		throws RatingException
	{
		return toXMLString( 0, "\t", places );
	}

	/**
	 * Gets an XML string (with newlines)representation of the simple rating and its
	 * shifts, indented by a given string, with decimal numerics rounded off to a 
	 * given number of decimal places.
	 * @param level Indent level (used to find start and end tags of rating)
	 * @param indent Indent string
	 * @param places The number of places past the decimal point to round numbers
	 *	@return The XML string representation
	 * @throws RatingException If an XML parsing error occurs
	 */
	public String toXMLString( int level, String indent, int places )
		throws RatingException
	{
		try {
			int i, j, open = -1, close = -1;
			String margin = "";
			for( i = 0; i < level; ++i ) {
				margin += indent;
			}
			String str = "";
			// SimpleRating writes the base rating and the tags are renamed. Its lines between the
			// streamRating tags at this margin become the body of baseRating.
			String[] lines = super.toXMLString( level, indent, places ).replaceAll(
				"simpleRating", "streamRating" ).split("\n");
			for( i = 0; i < lines.length; ++i ) {
				if( lines[i].startsWith( margin + "<streamRating" ) ) {
					open = i;
				}
				else if( lines[i].startsWith( margin + "</streamRating" ) ) {
					close = i;
				}
				// The scan stops at the first closing tag that follows the opening one at this
				// margin.
				if( open >= 0 && close >= open ) {
					break;
				}
			}
			if( open < 0 ) {
				throw new RatingException( "Cannot locate opening tag in output from SimpleRating" );
			}
			if( close < 0 ) {
				throw new RatingException( "Cannot locate closing tag in output from SimpleRating" );
			}
			// Lines before the opening tag are kept only at level 0, where the output is a whole
			// document.
			if( level == 0 ) {
				for( i = 0; i < open; ++i ) {
					str += lines[i] + "\n";
				}
			}
			str += lines[open] + "\n";

			// dump the base rating
			str += margin + indent + "<baseRating>\n";
			for( i = open + 1; i < close; ++i ) {
				str += indent + lines[i] + "\n";
			}
			str += margin + indent + "</baseRating>\n";

			// dump the gauge datum elevation
			if( datumElevation != Const.UNDEFINED_DOUBLE ) {
				str += margin + indent + "<gaugeDatumElevation>"
					+ round( datumElevation, places ) + "</gaugeDatumElevation>\n";
			}
			else {
				// Absent parts are still written, as commented-out placeholders.
				str += margin + indent + "<!-- gaugeDatumElevation></gaugeDatumElevation -->\n";
			}
			
			// dump the offsets
			if( usesOffsets( ) ) {
				// dump the variable offset breaks and values
				if( !usesConstantOffset( ) ) {
					str += margin + indent + "<streamRatingOffsets>\n";
					str += margin + indent + indent + "<variableOffsets>\n";
					// RatingValues writes its own wrapper. Its first line is skipped, and its
					// closing ratingValues line at this depth becomes the offsetBreaks close.
					lines = variableOffsets.getMeasured( ).toXMLString( level + 3, indent, places ).split( "\n" );
					str += margin + indent + indent + indent + "<offsetBreaks>\n";
					for( i = 1; i < lines.length; ++i ) {
						if( lines[i].startsWith( margin + indent + indent + indent + "</ratingValues>" ) ) {
							str += margin + indent + indent + indent + "</offsetBreaks>\n";
							break;
						}
						str += lines[i] + "\n";
					}
					lines = variableOffsets.getRated( ).toXMLString( level + 3, indent, places ).split( "\n" );
					str += margin + indent + indent + indent + "<offsetValues>\n";
					for( i = 1; i < lines.length; ++i ) {
						if( lines[i].startsWith( margin + indent + indent + indent + "</ratingValues>" ) ) {
							str += margin + indent + indent + indent + "</offsetValues>\n";
							break;
						}
						str += lines[i] + "\n";
					}
					str += margin + indent + indent + "</variableOffsets>\n";
					str += margin + indent + "</streamRatingOffsets>\n";
				}
				else {
					str += margin + indent + "<streamRatingOffsets>\n";
					str += margin + indent + indent + "<constantOffset>" +
						round( constantOffset, places ) + "</constantOffset>\n";
					str += margin + indent + "</streamRatingOffsets>\n";
				}
			}
			else {
				str += margin + indent + "<!-- streamRatingOffsets></streamRatingOffsets -->\n";
			}
			
			// dump the shifts
			if( shifts != null ) {
				str += margin + indent + "<streamRatingShiftArray>\n";
				str += margin + indent + indent + "<interpolationBehavior>"
					+ RatingInformation.getBehaviorString( shifts.getInterpolateBehavior( ) )
					+ "</interpolationBehavior>\n";
				str += margin + indent + indent + "<underflowBehavior>"
					+ RatingInformation.getBehaviorString( shifts.getUnderflowBehavior( ) ) 
					+ "</underflowBehavior>\n";
				str += margin + indent + indent + "<overflowBehavior>"
					+ RatingInformation.getBehaviorString( shifts.getOverflowBehavior( ) ) 
					+ "</overflowBehavior>\n";
				for( i = 0; i < shifts.length( ); ++i ) {
					SimpleRating shiftRating = getShift( i );
					String attrString =
						"effectiveTime = \"" + getDateTimeStringFromLong( shiftRating.getEffectiveTimeLong( ) ) + "\"";
					// dump the activated time attr 
					if ( shiftRating.hasActivatedTime() ) {
						attrString += " activatedTime = \"" + getDateTimeStringFromLong( shiftRating.getActivatedTimeLong( ) ) + "\"";
					}
					
					if( isConstantShift( i ) ) {
						double[] rated = shiftRating.getRated( ).getValues( );
						str += margin + indent + indent + "<streamRatingShift " + attrString + ">\n";
						// A constant shift is written as its single rated value only.
						str += margin + indent + indent + indent + "<constantShift>" +
							round( rated[0], places ) + "</constantShift>\n";
					}
					else {
						str += margin + indent + indent + "<streamRatingShift " + attrString + ">\n";
						str += margin + indent + indent + indent + "<variableShift>\n";
						lines = shiftRating.getMeasured( ).toXMLString(
							level + 4, indent, places ).split( "\n" );
						str += margin + indent + indent + indent + indent + "<shiftBreaks>\n";
						// For shifts, the first and last lines of the RatingValues output are its
						// wrapper tags and are dropped.
						for( j = 1; j < lines.length - 1; ++j ) {
							str += lines[j] + "\n";
						}
						str += margin + indent + indent + indent + indent + "</shiftBreaks>\n";
						lines = shiftRating.getRated( ).toXMLString(
							level + 4, indent, places ).split( "\n" );
						str += margin + indent + indent + indent + indent + "<shiftValues>\n";
						for( j = 1; j < lines.length - 1; ++j ) {
							str += lines[j] + "\n";
						}
						str += margin + indent + indent + indent + indent + "</shiftValues>\n";
						str += margin + indent + indent + indent + "</variableShift>\n";
					}
					str += margin + indent + indent + "</streamRatingShift>\n";
				}
				str += margin + indent + "</streamRatingShiftArray>\n";
			}
			else {
				str += margin + indent + "<!-- streamRatingShiftArray></streamRatingShiftArray -->\n";
			}
			str += margin + "</streamRating>\n";
			return str;
		}
		catch( Exception e ) {
			throw new RatingException( e );
		}
	}

	/**
	 * Sets the computation time for when retrieving individual shifts
	 * @param lTime Computation time in milliseconds
	 * @throws RatingException If the computation time cannot be set
	 */
	public void setComputationTime( long lTime )
		throws RatingException
	{
		// The computation time is kept on the applied shifts and has no effect without shifts.
		// Shifts set since the last validation get their applied shifts first.
		if( dirty ) {
			validate( );
		}
		if( shifts != null ) {
			appliedShifts.setComputationTime( lTime );
		}
		return;
	}

	/**
	 * Sets the computation time for when retrieving individual shifts
	 * @param computationTime Calendar of computation time
	 * @throws RatingException If the computation time cannot be set
	 */
	public void setComputationTime(GregorianCalendar computationTime)
            throws RatingException
	{
		setComputationTime(computationTime.getTimeInMillis());
	}

	/**
	 * Sets the computation time for when retrieving individual shifts
	 * @param dateTime Time of computation (should match the date-time format
	 *	expected by getCalendarFromDateTimeString( ) ), or null to unset it
	 * @throws RatingException If the time string does not match the date-time format
	 *	expected by getCalendarFromDateTimeString( )
	 */
	public void setComputationTime( String dateTime )
		throws RatingException
	{
		if( dateTime == null )
			unsetComputationTime( );
		else
			setComputationTime( getCalendarFromDateTimeString( dateTime ) );
		return;
	}

	/**
	 * Unsets the shift computation time
	 */
	public void unsetComputationTime( )
		throws RatingException
	{
		if( shifts != null ) {
			appliedShifts.unsetComputationTime( );
		}
		return;
	}

	/**
	 * Checks whether the shift computation time is set
	 * @return True if the object has shifts and the computation time has been set
	 */
	public boolean computationTimeIsSet( )
	{
		if( shifts == null ) {
			return false;
		}
		return appliedShifts.computationTimeIsSet( );
	}

	/**
	 * Gets the shift computation time
	 * @return Shift computation time as calendar
	 * @throws RatingException If computation time has not been set
	 */
	public GregorianCalendar getComputationTimeCal( )
		throws RatingException
	{
		return appliedShifts.getComputationTimeCal( );
	}

	/**
	 * Gets the shift computation time
	 * @return Shift computation time as string
	 * @throws RatingException If computation time has not been set
	 */
	public String getComputationTimeString( )
		throws RatingException
	{
		return appliedShifts.getComputationTimeString( );
	}

	/**
	 * Gets the shift computation time
	 * @return Shift computation time in milliseconds
	 * @throws RatingException If computation time has not been set
	 */
	public long getComputationTimeLong( )
		throws RatingException
	{
		return appliedShifts.getComputationTimeLong( );
	}

	/**
	 * Sets the data time to use for interpolating without specified time
	 * @param lTime Time, in milliseconds, to set the data time to.
	 */
	public void setDataTime( long lTime )
	{
		dataTime = lTime;
		// Once set, the data time is used for every shifted lookup in place of the times passed
		// in.
		dataTimeIsSet = true;
		return;
	}

	/**
	 * Sets the data time to use for interpolating without specified time
	 * @param cal Calendar to set the data time to
	 */
	public void setDataTime(GregorianCalendar cal)
	{
		setDataTime(cal.getTimeInMillis());
	}

	/**
	 * Sets the data time to use for interpolating without specified time
	 * @param timeStr String in date-time format expected by 
	 *	getCalendarFromDateTimeString( ) to set data time to
	 * @throws RatingException If timeStr does not match the date-time format expected by
	 * getCalendarFromDateTimeString( )
	 */
	public void setDataTime( String timeStr )
		throws RatingException
	{
		setDataTime( getCalendarFromDateTimeString( timeStr ).getTimeInMillis() );
		return;
	}

	/**
	 * Unsets the data time
	 */
	public void unsetDataTime( )
	{
		// Only the flag is cleared; the old value stays in dataTime.
		dataTimeIsSet = false;
		return;
	}

	/**
	 * Gets the data time as a long
	 * @return Data time in milliseconds
	 * @throws RatingException If data time is not set
	 */
	public long getDataTimeLong( )
		throws RatingException
	{
		if( !dataTimeIsSet ) {
			throw new RatingException( "Data time is not set." );
		}
		return dataTime;
	}

	/**
	 * Gets the data time as a GregorianCalendar
	 * @return Data time as a GregorianCalendar
	 * @throws RatingException If data time is not set
	 */
	public GregorianCalendar getDataTimeCal( )
		throws RatingException
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis( getDataTimeLong() );
		return cal;
	}

	/**
	 * Gets the data time as a String in date-time format expected by
	 * getCalendarFromDateTimeString( )
	 * @return Data time as a String
	 * @throws RatingException If data time is not set
	 */
	public String getDataTimeString( )
		throws RatingException
	{
		return getDateTimeStringFromLong( getDataTimeLong() );
	}

	/**
	 * Gets the number of shifts
	 * @return Number of shifts
	 */
	public int getShiftCount( )
	{
		return ( shifts == null ? 0 : shifts.length( ) );
	}

	/**
	 * Sets the specific shift to use for interpolating without specified time
	 * @param index Index of shift to use; a negative index selects the base rating
	 * @throws RatingException If the object has no shifts and index is not negative
	 */
	public void setSelectedShift( int index )
		throws RatingException
	{
		// Validation comes first because it rebuilds appliedShifts, and the selection must land on
		// the series that lookups will use.
		if( dirty ) {
			validate( );
		}
		// A negative index still counts as a selection. The index is unset, useBaseRating() then
		// returns true, and lookups use the unshifted base rating without needing times.
		if( index < 0 ) {
			if ( shifts != null ) {
				appliedShifts.unsetSelectedIndex( );
			}
		}
		else {
			if ( shifts == null ) {
				throw new RatingException( "Cannot set selected shift > -1 : object has no shifts." );
			}
			appliedShifts.setSelectedIndex( index );
		}
		// selectedShiftIsSet is what lets the time-less lookups run, so it is set for negative
		// indexes too.
		selectedShiftIsSet = true;
		return;
	}

	/**
	 * Unsets the selected shift to use for interpolating without specified time
	 */
	public void unsetSelectedShift( )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		if( shifts != null ) {
			appliedShifts.unsetSelectedIndex( );
		}
		selectedShiftIsSet = false;
		return;
	}

	/**
	 * Gets the index of the selected shift
	 * @return Index of shift to use; -1 specifies unshifted rating
	 * @throws RatingException If an internal problem occurs
	 */
	public int getSelectedShift()
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		// Any failure, including having no shifts, reports -1.
		try {
			return appliedShifts.getSelectedIndex( );
		}
		catch( Exception e ) {
			return -1;
		}
	}

	/**
	 * Returns whether the specified shift is a variable shift
	 * @return True if the specified shift is a variable shift, otherwise false
	 * @param index Index of shift to check
	 * @throws RatingException If cannot get desired values
	 */
	public boolean isVariableShift( int index )
		throws RatingException
	{
		return !isConstantShift( index );
	}

	/**
	 * Returns whether the currently selected shift is a variable shift
	 * @return True if the currently selected shift is a variable shift, otherwise false
	 * @throws RatingException If cannot get desired values
	 */
	public boolean isVariableShift( )
		throws RatingException
	{
		return isVariableShift( getSelectedShift( ) );
	}

	/**
	 * Returns whether the specified shift is a constant shift
	 * @return True if the specified shift is a constant shift, otherwise false
	 * @param index Index of shift to check
	 * @throws RatingException If cannot get desired values
	 */
	public boolean isConstantShift( int index )
		throws RatingException
	{
		// A shift counts as constant only by its shape: exactly one rated value, with both
		// underflow and overflow behavior 13. The XML parser, insertConstantShift() and setData()
		// all build constant shifts this way: one break of 0 and the value. Changing that shape
		// changes how shifts are applied, printed and saved.
		RatingValues shiftValues = getShift( index ).getRated( );
		return ( shiftValues.length( ) == 1
			&& shiftValues.getUnderflowBehavior( ) == 13
			&& shiftValues.getOverflowBehavior( ) == 13 );
	}

	/**
	 * Returns whether the currently selected shift is a constant shift
	 * @return True if the currently selected shift is a constant shift, otherwise false
	 * @throws RatingException If cannot get desired values
	 */
	public boolean isConstantShift( )
		throws RatingException
	{
		return !isVariableShift( );
	}

	/**
	 * Gets the gauge datum elevation
	 * @return Gauge datum elevation
	 */
	public double getDatumElevation( )
	{
		return datumElevation;
	}

	/**
	 * Sets the gauge datum elevation
	 * @param elevation Gauge datum elevation
	 */
	public void setDatumElevation( double elevation )
	{
		datumElevation = elevation;
		dirty = true;
	}

	/**
	 * Gets the constant offset
	 * @return Constant offset
	 */
	public double getConstantOffset( )
	{
		return constantOffset;
	}

	/**
	 * Sets a constant offset.  Variable offsets will be unset if they exist
	 * @param offset Constant offset
	 */
	public void setConstantOffset( double offset )
	{
		unsetVariableOffsets( );
		constantOffset = offset;
		// Passing the marker value turns the constant offset off.
		hasConstantOffset = ( offset != Const.UNDEFINED_DOUBLE );
		dirty = true;
	}

	/**
	 * Unsets the constant offset, if it exists
	 */
	public void unsetConstantOffset( )
	{
		// Only the flag is cleared. The value stays in constantOffset, and usesConstantOffset()
		// reports false.
		hasConstantOffset = false;
		dirty = true;
	}

	/**
	 * Gets the variable offsets
	 * @return Variable offsets
	 */
	public SimpleRating getVariableOffsets( )
	{
		return variableOffsets;
	}

	/**
	 * Sets variable offsets.  The constant offset (if any) will be unset
	 * @param offsets Variable offsets
	 */
	public void setVariableOffsets( SimpleRating offsets )
	{
		unsetConstantOffset( );
		variableOffsets = offsets;
		hasVariableOffsets = ( offsets != null );
		dirty = true;
	}

	/**
	 * Sets variable offsets.  The constant offset (if any) will be unset
	 * @param breaks Break points for offset
	 * @param values Values for offset
	 */
	public void setVariableOffsets(double breaks[], double values[])
		throws RatingException
	{
		try
		{
			// The names follow the scheme validate() requires for offsets.
			String measuredParam = measured1ParameterName + "-offset_breaks";
			String ratedParam = measured1ParameterName + "-offset_values";
			RatingValues rvBreaks = new RatingValues(
						breaks,
						(byte) 3,
						(byte) 11,
						(byte) 11);
			RatingValues rvValues = new RatingValues(
						values,
						(byte) 3,
						(byte) 14,
						0.,
						(byte) 13,
						0.);

			// Integer.MIN_VALUE in serialNumber means no serial number, so the offsets get null.
			Integer serialNo = serialNumber == Integer.MIN_VALUE ? null : new Integer( serialNumber );
			setVariableOffsets(
				     new SimpleRating(
							location,
							effectiveTime,
							activatedTime,
							serialNo,
							comment,
							measuredParam,
							measured1UnitsName,
							rvBreaks,
							ratedParam,
							measured1UnitsName,
							rvValues,
							optionName));
		}
		catch (RatingException e)
		{
			// A failure while building the offsets leaves the current offsets as they were.
			throw e;
		}
	}
	
	
	/**
	 * Sets variable offsets.  The constant offset (if any) will be unset
	 * @param breakPoint Break point for offset
	 * @param value Value for offset
	 */
	public void setVariableOffsets(double breakPoint, double value)
		throws RatingException
	{
		double[] breaks = new double[1];
		double[] values = new double[1];
		breaks[0] = breakPoint;
		values[0] = value;
		setVariableOffsets( breaks, values);
		return;
	}

	/**
	 * Unsets variable offsets
	 */
	public void unsetVariableOffsets( )
	{
		// Only the flag is cleared. usesVariableOffsets() then reports false while the rating
		// stays stored.
		hasVariableOffsets = false;
		dirty = true;
	}

	/**
	 * Gets the offsets
	 * @return Offsets - either a Double (constant offset) or a SimpleRating
	 * (variable offset)
	 */
	public Object getOffsets( )
	{
		if( usesVariableOffsets( ) )
			return variableOffsets;
		else if( usesConstantOffset( ) )
			return new Double( constantOffset );
		else
			return null;
	}

	/**
	 * Sets the offsets.  The previous offsets (if any) will be unset
	 * @param offsets Offsets - either a Double (constant offset) or a SimpleRating
	 * (variable offsets)
	 * @throws RatingException If the offsets object is not a Double or SimpleRating
	 */
	public void setOffsets( Object offsets )
		throws RatingException
	{
		// null clears both kinds of offset. A Double sets a constant offset and a SimpleRating
		// sets variable offsets.
		if( offsets == null ) {
			unsetOffsets( );
		}
		else if( offsets instanceof Double ) {
			setConstantOffset( ( (Double)offsets ).doubleValue( ) );
		}
		else if( offsets instanceof SimpleRating ) {
			setVariableOffsets( ( SimpleRating )offsets );
		}
		else {
			throw new RatingException( "Offsets must be a Double or a SimpleRating." );
		}
		return;
	}

	/**
	 * Unsets the offsets (if any)
	 */
	public void unsetOffsets( )
	{
		unsetConstantOffset( );
		unsetVariableOffsets( );
		return;
	}

	/**
	 * Returns whether this object uses a constant offset
	 * @return True if this object uses a constant offset
	 */
	public boolean usesConstantOffset( )
	{
		return ( hasConstantOffset && constantOffset != Const.UNDEFINED_DOUBLE );
	}

	/**
	 * Returns whether this object uses variable offsets
	 * @return True if this object uses variable offsets
	 */
	public boolean usesVariableOffsets( )
	{
		return ( hasVariableOffsets && variableOffsets != null );
	}

	/**
	 * Returns whether this object uses an offset
	 * @return True if this object uses an offset
	 */
	public boolean usesOffsets( )
	{
		return ( usesConstantOffset( ) || usesVariableOffsets( ) );
	}

	/**
	 * Gets an array of the current shifts (SimpleRatings)
	 * @throws RatingException Thrown if there is a problem with the shifts
	 * @return The current shifts as an array of SimpleRatings, or null if there are none
	 */
	public SimpleRating[] getShiftsArray( )
		throws RatingException
	{
		SimpleRating[] array = null;
		int i, len;
		if( shifts != null ) {
			len = shifts.length( );
			array = new SimpleRating[len];
			for( i = 0; i < len; ++i ) {
				array[i] = (SimpleRating)shifts.getObject( i );
			}
		}
		return array;
	}

	/**
	 * Gets the shifts
	 * @return The shifts in a RatingTimeSeries
	 */
	public RatingTimeSeries getShifts( )
		throws RatingException
	{
		// Handing out the series lets callers change it in place. The object is therefore marked
		// dirty, and the next lookup revalidates and rebuilds the applied shifts.
		dirty = true;
		return shifts;
	}

	/**
	 * Sets the shifts
	 * @param shifts The shifts
	 */
	public void setShifts( RatingTimeSeries shifts )
	{
		this.shifts = shifts;
		dirty = true;
	}

	/**
	 * Gets the ith shift
	 * @param index Index of desired shift
	 * @return The desired shift
	 */
	public SimpleRating getShift( int index )
	{
		return (SimpleRating)shifts.getObject( index );
	}

	/**
	 * Removes the ith shift
	 * @param index Index of shift to remove
	 */
	public void removeShift( int index )
	{
		shifts.removeValue( index );
		// An emptied series becomes null because every method treats null as "no shifts".
		if( shifts.length( ) == 0 ) {
			shifts = null;
		}
		dirty = true;
	}

	/**
	 * Removes a shift
	 * @param shift The shift to remove
	 */
	public void removeShift( SimpleRating shift)
			throws RatingException
	{
		SimpleRating[] shiftsArray = getShiftsArray();
		for (int ii = 0; ii < shiftsArray.length; ii++)
		{
			// Removes only the first shift that compares equal.
			if (shiftsArray[ii].equals(shift))
			{
				removeShift(ii);
				return;
			}
		}
		return;
	}

	/**
	 * Removes multiple shifts
	 * @param first Index of first shift to remove
	 * @param last Index of last shift to remove
	 */
	public void removeShifts( int first, int last )
		throws RatingException
	{
		shifts.removeValues( first, last );
		if( shifts.length( ) == 0 ) {
			shifts = null;
		}
		dirty = true;
		return;
	}

	/**
	 * Inserts a shift into the shifts array (a new shift array will be
	 * created if it does not exist)
	 * @param shift Shift to insert
	 */
	public void insertShift( SimpleRating shift )
		throws RatingException
	{
		// The first shift starts a new series with default behaviors. Later shifts are inserted by
		// time into the existing series.
		if( shifts == null ) {
			SimpleRating[] shiftArray = new SimpleRating[1];
			long [] effectiveTimes= new long [1];
			long [] activatedTimes= new long [1];
			shiftArray[0] = shift;
			effectiveTimes[0] = shift.getEffectiveTimeLong( );
			activatedTimes[0] = shift.getActivatedTimeLong( );
			setShifts( new RatingTimeSeries( effectiveTimes, activatedTimes, shiftArray ) );
			createAppliedShifts( );
		}
		else {
			shifts.insertValue( shift.getEffectiveTimeLong( ),
				shift.getActivatedTimeLong( ), shift );
			dirty = true;
		}
		return;
	}

	/**
	 * Inserts a shift built from heights and shift values into the shifts array
	 * (a new shift array will be created if it does not exist)
	 * @param effectiveTime Effective time of the shift
	 * @param activatedTime Activated time of the shift
	 * @param heights Shift break heights
	 * @param shifts Shift values
	 */
	public void insertShift( long effectiveTime,long activatedTime,
		double[] heights, double[] shifts )
		throws RatingException
	{
		// Breaks and shift values get the names and units validate() expects for shifts.
		RatingValues rvHeights = new RatingValues( heights, (byte) 1,
			(byte) 11,
			(byte) 11 );
		RatingValues rvShifts = new RatingValues( shifts, (byte) 1,
			(byte) 13,
			(byte) 13 );
		SimpleRating shiftRating = new SimpleRating( getLocation( ),
			effectiveTime, activatedTime, null, null,
			getMeasuredParameterName( ) + "-shift_breaks", getMeasuredUnitsName( ),
			rvHeights,
			getMeasuredParameterName( ) + "-shift_values", getMeasuredUnitsName( ),
			rvShifts, null );
		insertShift( shiftRating );
		return;
	}

	/**
	 * Inserts a constant shift into the shifts array (a new shift array will be
	 * created if it does not exist)
	 * @param effectiveTime Effective time of the shift
	 * @param activatedTime Activated time of the shift
	 * @param shift Constant shift value
	 */
	public void insertConstantShift( long effectiveTime, long activatedTime,
								   double shift )
		throws RatingException
	{
		double[] heights = new double[1];
		// One break at 0 with behaviors 13 on both sides makes this a constant shift for
		// isConstantShift().
		heights[0] = 0.;
		double[] shifts = new double[1];
		shifts[0] = shift;
		insertShift( effectiveTime, activatedTime, heights, shifts );
		return;
	}

	/**
	 * Inserts shifts into the existing shifts time series
	 * @param shifts Shifts to insert
	 */
	public void insertShifts( SimpleRating[] shifts )
		throws RatingException
	{
		int len;
		if( shifts != null ) {
			len = shifts.length;
			long [] effectiveTimes= new long [len];
			long [] activatedTimes= new long [len];

			for(int i=0; i<len; i++) {
				effectiveTimes[i] = shifts[i].getEffectiveTimeLong();
				activatedTimes[i] = shifts[i].getActivatedTimeLong();
			}
			// Needs an existing shift series; this method does not create one.
			this.shifts.insertValues(effectiveTimes , activatedTimes, shifts);
			dirty = true;
		}
		return;
	}

    /**
	 * Gets information about between which two shifts (and how far between)
	 * a specified time falls
	 * @param time Time to get information about
	 * @return Interpolation information
	 */
	public RatingValuesInterpolationInfo getInterpolationInfo( long time )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		RatingValuesInterpolationInfo rvii = null;
		// Without shifts, the info refers to no shift (-1) and to the rating's own effective time.
		if( shifts == null ) {
			rvii = new RatingValuesInterpolationInfo( -1, -1,
				effectiveTime, effectiveTime, 2.0, this );
		}
		else {
			rvii = shifts.getInterpolationInfo( time );
		}
		return rvii;
	}

	/**
	 * Gets an array of flows from the specified array of heights and times.
	 * @param heights  The heights to be evaluated
	 * @param times  The time of each height
	 * @throws RatingException If one of the heights or times cannot be evaluated
	 * @return 2 element Object array: [0] = double array of flows, [1] = RatingException array
	 */
	protected Object[] getFlows( double[] heights, Object times )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}

		int i;
		long[] lTimes = null;
		Object[] returnInfo = null;
		long time = dataTime;
		boolean useTimes = timesRequired( );
		// Times are read only when shifts exist and neither a data time nor a selected shift is
		// set. In every other case times may be null.
		if( useTimes ) {
			lTimes = getLongTimes( times );
			if( lTimes.length != heights.length ) {
				throw new RatingException( "Recieved " + heights.length
					+ " heights, but " + lTimes.length + "times.  Lengths must match." );
			}
		}
		boolean usesLogOffsets = false;
		// Same condition as in getHeights(): offsets apply only with measured interpolation
		// behavior 2 and an offset other than a constant 0.0.
		if( getMeasured( ).getInterpolateBehavior( ) == 2
			&& usesOffsets( )
			&& ( !usesConstantOffset( ) || constantOffset != 0.0 ) ) {
			usesLogOffsets = true;
		}

		if( usesLogOffsets ) {
			returnInfo = new Object[2];
			double[] flows = new double[heights.length];
			RatingException[] exceptions = new RatingException[heights.length];
			RatingValuesInterpolationInfo rvii = null;
			double shifted, offset;
			int exceptionCount = 0;
			for( i = 0; i < heights.length; ++i ) {
				if( useTimes ) {
					time = lTimes[i];
				}
				exceptions[i] = null;
				// Missing heights give missing flows without an exception.
				if( heights[i] == Const.UNDEFINED_DOUBLE ) {
					flows[i] = Const.UNDEFINED_DOUBLE;
                }
				else {
					try {
						// Order matters: the shift is applied first. The offset is then looked up
						// at the lower break bracketing the shifted height and handed to the rated
						// lookup with the interpolation info.
						shifted = getShiftedFromUnshifted( heights[i], time );
						rvii = getMeasured( ).getInterpolationInfo( shifted );
						offset = getOffset( Math.min( rvii.getPrevValue( ), rvii.getNextValue( ) ) );
						// A zero offset keeps the plain interpolation info.
						if( offset != 0.0 ) {
							rvii = new RatingValuesInterpolationInfo( true, shifted,
								new Double( offset ), rvii.getPrevIndex( ),
								rvii.getPrevValue( ), rvii.getNextValue( ),
								rvii.getBaseObject( ) );
						}
						flows[i] = ratingComponent[0].rated[0][0].getValue( rvii );
					}
					catch( RatingException re ) {
						flows[i] = Const.UNDEFINED_DOUBLE;
						exceptions[i] = re;
						++exceptionCount;
					}
				}
			}
			returnInfo[0] = flows;
			// The exception array is returned only when some value failed, so callers test both
			// the array and each entry.
			returnInfo[1] = ( exceptionCount > 0 ? exceptions : null );
		}
		else {
			if( shifts != null ) {
				double[] shifted = new double[heights.length];
				for( i = 0; i < heights.length; ++i ) {
					if( useTimes ) {
						time = lTimes[i];
					}
					if (heights[i] == Const.UNDEFINED_DOUBLE) {
						shifted[i] = Const.UNDEFINED_DOUBLE;
                    }
                    else {
	    				shifted[i] = getShiftedFromUnshifted( heights[i], time );
		    		}
			    }
				returnInfo = getRatedValues( shifted );
			}
			else {
				returnInfo = getRatedValues( heights );
            }
		}
		return returnInfo;
	}

	/**
	 * Gets an array of heights from the specified array of flows and times.
	 * @param flows  The flows to be evaluated
	 * @param times  The time of each flow
	 * @throws RatingException If one of the flows or times cannot be evaluated
	 * @return 2 element Object array: [0] = double array of heights, [1] = RatingException array
	 */
	protected Object[] getHeights( double[] flows, Object times )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}

		int i;
		long[] lTimes = null;
		Object[] returnInfo = null;
		long time = dataTime;
		boolean usesLogOffsets = false;
		boolean useTimes = timesRequired( );
		if( useTimes ) {
			lTimes = getLongTimes( times );
			if( lTimes.length != flows.length ) {
				throw new RatingException( "Recieved " + flows.length
					+ " flows, but " + lTimes.length + "times.  Lengths must match." );
			}
		}
		// Offsets take part only when the base rating's measured interpolation behavior is 2 and
		// there is an offset other than a constant 0.0. Otherwise the plain reverse lookup is
		// used.
		if( ratingComponent[0].measured_1[0][0].getInterpolateBehavior( ) == 2
			&& usesOffsets( )
			&& ( !usesConstantOffset( ) || constantOffset != 0.0 ) ) {
			usesLogOffsets = true;
		}
		// This per-value path also runs when iterateOnReverse is on, so each height can be refined
		// against the forward rating.
		if( usesLogOffsets || iterateOnReverse ) {
			RatingValuesInterpolationInfo rvii = null;
			double offset;
			double[] heights;
			RatingException[] exceptions;
			returnInfo = new Object[2];
			heights = new double[flows.length];
			exceptions = new RatingException[flows.length];
			returnInfo[0] = heights;
			returnInfo[1] = exceptions;
			for( i = 0; i < flows.length; ++i ) {
				if( useTimes ) {
					time = lTimes[i];
				}
				exceptions[i] = null;
				if( flows[i] == Const.UNDEFINED_DOUBLE ) {
					heights[i] = Const.UNDEFINED_DOUBLE;
                }
				else {
					try {
						rvii = ratingComponent[0].rated[0][0].getInterpolationInfo( flows[i] );
						if( usesLogOffsets ) {
							// The offset comes from the lower of the two measured breaks that
							// bracket the flow. This matches how getFlows() picks it from the
							// breaks bracketing the shifted height.
							offset = getOffset( Math.min(
								ratingComponent[0].measured_1[0][0].getValue( rvii.getPrevIndex( ) ),
								ratingComponent[0].measured_1[0][0].getValue( rvii.getNextIndex( ) ) ) );
							heights[i] = ratingComponent[0].measured_1[0][0].getValue( rvii, new Double( offset ) );
                        }
						else {
							heights[i] = ratingComponent[0].measured_1[0][0].getValue( rvii );
                        }
						// Heights read from the base rating are shifted heights. Removing the
						// shift here gives the height as measured.
						heights[i] = getUnshiftedFromShifted( heights[i], time );
						if( iterateOnReverse ) {
							// refine the height until the forward rating reproduces the flow
							double[] tmpHeights = new double[1];
							long[] tmpTimes = new long[1];
							double flow, lastHeight, lastErr, err;
							lastErr = Double.MAX_VALUE;
							boolean iterate = true;
							boolean done = false;
							int count = 1;
							lastHeight = heights[i];
							tmpHeights[0] = heights[i];
							flow = flows[i];
							tmpTimes[0] = time;
							while( !done ) {
								// Each try rates the candidate height forward, with shifts and
								// offsets, at the same time as the requested flow.
								Object[] info = getFlows( tmpHeights, tmpTimes );
								if( info[1] != null && ((RatingException[])info[1])[0] != null ) {
									throw ((RatingException[])info[1])[0];
                                }
								flow = ((double[])info[0])[0];
								// Relative error against the requested flow. Asking for 100 and
								// getting 90 gives 0.1, and the next guess is the height times
								// 1.02.
								err = ( flows[i] - flow ) / flows[i];
								// Stops when within 1e-7 relatively, or once count exceeds
								// maxIterations. Because count starts at 1, the default of 100
								// allows at most 101 forward evaluations, and a limit of 0 keeps
								// the first estimate.
								if( Math.abs(err) < 1.0E-7 || count > maxIterations ) {
									heights[i] = tmpHeights[0];
									done = true;
								}
								else if( Math.abs(err) > lastErr ) {
									tmpHeights[0] = lastHeight;
									heights[i] = tmpHeights[0];
									done = true;
								}
								else {
									lastErr = Math.abs(err);
									lastHeight = tmpHeights[0];
									tmpHeights[0] *= 1.0 + ( err ) / 5.;
									++count;
								}
							}
						}
					}
					catch( RatingException re ) {
						heights[i] = Const.UNDEFINED_DOUBLE;
						exceptions[i] = re;
                    }
				}
			}
		}
		else {
			// Without offsets or iteration, the base reverse lookup runs on the whole array first.
			// Shifts are then removed value by value.
			returnInfo = getMeasuredValues( flows );
			if( shifts != null ) {
				double[] shifted = (double[])returnInfo[0];
				double[] heights = new double[shifted.length];
				for( i = 0; i < shifted.length; ++i ) {
					if( useTimes ) {
						time = lTimes[i];
					}
					// Missing values stay missing and are not passed to the shift lookup.
					if (shifted[i] == Const.UNDEFINED_DOUBLE) {
						heights[i] = Const.UNDEFINED_DOUBLE;
                    }
                    else {
			    		heights[i] = getUnshiftedFromShifted( shifted[i], time );
				    }
                }
				returnInfo[0] = heights;
            }
        }
		return returnInfo;
	}

	/**
	 * Gets a shifted height from an unshifted height
	 * @param unshifted Unshifted height
	 * @param time Time corresponding to height (if needed for shift information)
	 * @return Shifted height
	 * @throws RatingException If evaluation resulting in error
	 */
	public double getShiftedFromUnshifted( double unshifted, long time )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		// The shift is chosen in this order. First comes the base rating alone (no shifts, or a
		// selection of -1). Next is the selected shift, at any time. Otherwise the two shifts
		// around the time are interpolated. getUnshiftedFromShifted() follows the same order so a
		// height survives a round trip.
		if( useBaseRating( ) ) {
			return unshifted;
		}
		else if( selectedShiftIsSet )
		{
			int shiftIndex = appliedShifts.getSelectedIndex( );
			SimpleRating shift = (SimpleRating) appliedShifts.getObject(
				shiftIndex );
			if( isConstantShift( shiftIndex ) ) {
				// A selected constant shift is added directly. For example, an unshifted height of
				// 10.0 with a constant shift of 0.3 gives 10.3, and the reverse lookup subtracts
				// it again.
				return unshifted + shift.getRated( ).getValue( 0 );
            }
            else {
				// For each shift, appliedShifts holds unshifted heights against shifted heights.
				// The rated value here is therefore already the shifted height, not the shift
				// amount.
				return shift.getRatedValue( unshifted );
            }
        }
		else {
			double shifted1Val, shifted2Val;
			// A set data time overrides the time passed in, including the per-value times of array
			// lookups.
			if( dataTimeIsSet ) {
				time = dataTime;
            }
			RatingValuesInterpolationInfo rvii = appliedShifts.getInterpolationInfo( time );
			double fraction = rvii.getInterpolationFraction( );
			SimpleRating shift1 = (SimpleRating)appliedShifts.getObject( rvii.getPrevIndex( ) );
			SimpleRating shift2 = (SimpleRating)appliedShifts.getObject( rvii.getNextIndex( ) );
			if( fraction < 0 ) {
				switch( appliedShifts.getUnderflowBehavior( ) ) {
				// Before the first shift's effective time: 11 raises, 13 uses the first shift, and
				// 16 leaves the height unshifted. 17 ramps the first shift in from the rating's
				// own effective time.
				case 11:
					throw new RatingException( "Underflow on shift times is specified as "
						+ getBehaviorString( (byte) 11 ) );
				case 13:
					return shift1.getRatedValue( unshifted );
				case 16:
					return unshifted;
				case 17:
					if( time <= getEffectiveTimeLong( ) ) {
						return unshifted;
                    }
                    else {
						// Example: the rating is effective at t=0 and the first shift at t=100, so
						// time 25 gives a fraction of 0.25. With an unshifted height of 10.0 that
						// the first shift moves to 10.4, the result is 10.1. A time at or before
						// the rating's effective time returns the height unchanged.
						fraction = (double)( time - getEffectiveTimeLong( ) )
							/ ( shift1.getEffectiveTimeLong( ) - getEffectiveTimeLong( ) );
						return unshifted + fraction * ( shift1.getRatedValue( unshifted ) - unshifted );
			    	}
				default:
					throw new RatingException( "Invalid underflow behavior : "
						+ getBehaviorString( appliedShifts.getUnderflowBehavior( ) ) );
				}
			}
			else if( fraction > 1.0 ) {
				// After the last shift: 11 raises, 13 uses the last shift, and 16 leaves the
				// height unshifted. There is no ramp on this side.
				switch( appliedShifts.getOverflowBehavior( ) ) {
				case 11:
					throw new RatingException( "Overflow on shift times is specified as "
						+ getBehaviorString( (byte) 11 ) );
				case 13:
					return shift2.getRatedValue( unshifted );
				case 16:
					return unshifted;
				default:
					throw new RatingException( "Invalid overflow behavior : "
						+ getBehaviorString( appliedShifts.getOverflowBehavior( ) ) );
				}
			}
			else {
				switch( appliedShifts.getInterpolateBehavior( ) ) {
				case 1:
					shifted1Val = shift1.getRatedValue( unshifted );
					shifted2Val = shift2.getRatedValue( unshifted );
					// Linear blend in time of the two shifted heights. With fraction 0.25 and
					// heights 10.2 and 10.6 from the two shifts, the result is 10.3.
					return shifted1Val + ( shifted2Val - shifted1Val ) * fraction;
				case 3:
				case 4:
				case 5:
					SimpleRating shift = null;
					switch( appliedShifts.getInterpolateBehavior( ) ) {
					case 3:
						// 3 keeps the earlier shift until the time reaches the later one exactly,
						// and 4 always uses the later shift. 5 takes whichever shift is nearer by
						// fraction, using the later one from 0.5 on.
						shift = ( fraction == 1.0 ? shift2 : shift1 );
						break;
					case 4:
						shift = shift2;
						break;
					case 5:
						shift = ( fraction < .5 ? shift1 : shift2 );
						break;
                            default:
						break;
					}
					return shift.getRatedValue( unshifted );
				default:
					throw new RatingException( "Invalid overflow behavior : "
						+ getBehaviorString( appliedShifts.getOverflowBehavior( ) ) );
				}
			}
		}
	}

	/**
	 * Gets an unshifted height from a shifted height
	 * @param shifted Shifted height
	 * @param time Time corresponding to height (if needed for shift information)
	 * @return Unshifted height
	 * @throws RatingException If evaluation resulting in error
	 */
	public double getUnshiftedFromShifted( double shifted, long time )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		if( useBaseRating( ) ) {
			return shifted;
		}
		else if( selectedShiftIsSet )
		{
			int shiftIndex = appliedShifts.getSelectedIndex( );
			SimpleRating shift = (SimpleRating) appliedShifts.getObject( shiftIndex );
			if( isConstantShift( shiftIndex ) ) {
				// Inverse of the selected constant shift: subtracts what getShiftedFromUnshifted()
				// adds.
				return shifted - shift.getRated( ).getValue( 0 );
			}
			else {
				// The measured side of an applied shift holds the unshifted heights, so reading it
				// from a shifted height undoes the shift.
				return shift.getMeasuredValue( shifted );
			}
        }
		else {
			double unshifted1Val, unshifted2Val;
			if( dataTimeIsSet ) {
				time = dataTime;
			}
			RatingValuesInterpolationInfo rvii = appliedShifts.getInterpolationInfo( time );
			double fraction = rvii.getInterpolationFraction( );
			SimpleRating shift1 = (SimpleRating)appliedShifts.getObject( rvii.getPrevIndex( ) );
			SimpleRating shift2 = (SimpleRating)appliedShifts.getObject( rvii.getNextIndex( ) );
			if( fraction < 0 ) {
				switch( appliedShifts.getUnderflowBehavior( ) ) {
				case 11:
					throw new RatingException( "Underflow on shift times is specified as "
						+ getBehaviorString( (byte) 11 ) );
				case 13:
					return shift1.getMeasuredValue( shifted );
				case 16:
					return shifted;
				case 17:
					if( time <= getEffectiveTimeLong( ) ) {
						return shifted;
					}
					else {
						fraction = (double)( time - getEffectiveTimeLong( ) )
							/ ( shift1.getEffectiveTimeLong( ) - getEffectiveTimeLong( ) );
						// Same ramp as in the forward direction, applied to the unshifted height
						// read from the first shift.
						return shifted + fraction * ( shift1.getMeasuredValue( shifted ) - shifted );
				}
				default:
					throw new RatingException( "Invalid underflow behavior : "
						+ getBehaviorString( appliedShifts.getUnderflowBehavior( ) ) );
				}
			}
			else if( fraction > 1.0 ) {
				switch( appliedShifts.getOverflowBehavior( ) ) {
				case 11:
					throw new RatingException( "Overflow on shift times is specified as "
						+ getBehaviorString( (byte) 11 ) );
				case 13:
					return shift2.getMeasuredValue( shifted );
				case 16:
					return shifted;
				default:
					throw new RatingException( "Invalid overflow behavior : "
						+ getBehaviorString( appliedShifts.getOverflowBehavior( ) ) );
				}
			}
			else {
				switch( appliedShifts.getInterpolateBehavior( ) ) {
				case 1:
					unshifted1Val = shift1.getMeasuredValue( shifted );
					unshifted2Val = shift2.getMeasuredValue( shifted );
					// Blends the two unshifted heights in time with the same fraction as the
					// forward direction.
					return unshifted1Val + ( unshifted2Val - unshifted1Val ) * fraction;
				case 3:
				case 4:
				case 5:
					SimpleRating shift = null;
					switch( appliedShifts.getInterpolateBehavior( ) ) {
					case 3:
						shift = ( fraction == 1.0 ? shift2 : shift1 );
						break;
					case 4:
						shift = shift2;
						break;
					case 5:
						// Picks the shift whose effective time is nearer to the time. On a tie the
						// later shift is used.
						shift = ( Math.abs( time - shift1.getEffectiveTimeLong( ) )
                            < Math.abs( shift2.getEffectiveTimeLong( ) - time ) ? shift1 : shift2 );
						break;
                            default:
						break;
					}
					return shift.getMeasuredValue( shifted );
				default:
					throw new RatingException( "Invalid overflow behavior : "
						+ getBehaviorString( appliedShifts.getOverflowBehavior( ) ) );
				}
			}
		}
	}

	/**
	 * Builds the applied shift (unshifted heights against shifted heights)
	 * from a shift (breaks against shift values)
	 */
	protected SimpleRating getAppliedShiftsFromShifts( SimpleRating shiftRating )
		throws RatingException
	{
		// The breaks are cloned because their underflow and overflow settings are changed below.
		// Those changes must not reach the stored shift's breaks.
		RatingValues unshifted = (RatingValues)shiftRating.getMeasured( ).clone( );
		RatingValues shifts = shiftRating.getRated( );
		double[] unshiftedValues = unshifted.getValues( );
		double[] shiftValues = shifts.getValues( );
		double[] shiftedValues = new double[unshiftedValues.length];
		for( int i = 0; i < shiftedValues.length; ++i ) {
			// Shifted heights are breaks plus shift values: breaks 1.0 and 3.0 with shifts 0.2 and
			// 0.4 give 1.2 and 3.4.
			shiftedValues[i] = unshiftedValues[i] + shiftValues[i];
        }
		RatingValues shifted = new RatingValues( shiftedValues );
		shifted.setInterpolateBehavior( shifts.getInterpolateBehavior( ) ) ;

		double underflowValue = shifts.getUnderflowValue( );
		byte underflowBehavior = shifts.getUnderflowBehavior( );
		// Outside the breaks, both sides are given behavior 15. Its amount comes from the first
		// (below) or last (above) shift value, or from the stated underflow or overflow value. The
		// unshifted side gets the negated amount, so going back undoes what going forward added.
		switch( underflowBehavior ) {
			case 11:
			shifted.setUnderflowBehavior( (byte) 11 );
			unshifted.setUnderflowBehavior( (byte) 11 );
			break;
		// Behavior 12 is refused for shifts, on both the underflow and the overflow side.
		case 12:
			throw new RatingException( "Underflow behavior "
				+ getBehaviorString( underflowBehavior )
				+ " is not allowed on shifts" );
		case 13:
			shifted.setUnderflow( (byte) 15, shiftValues[0] );
			unshifted.setUnderflow( (byte) 15, -shiftValues[0] );
			break;
		case 14:
			shifted.setUnderflow( (byte) 15, underflowValue );
			unshifted.setUnderflow( (byte) 15, -underflowValue );
			break;
		case 15:
			shifted.setUnderflow( (byte) 15, underflowValue + shiftValues[0] );
			unshifted.setUnderflow( (byte) 15, -( underflowValue + shiftValues[0] ) );
			break;
		default:
			break;
	    }

		double overflowValue = shifts.getOverflowValue( );
		byte overflowBehavior = shifts.getOverflowBehavior( );
		switch( overflowBehavior ) {
		case 11:
			shifted.setOverflowBehavior( (byte) 11 );
			unshifted.setOverflowBehavior( (byte) 11 );
			break;
		case 12:
			throw new RatingException( "Overflow behavior "
				+ getBehaviorString( overflowBehavior )
				+ " is not allowed on shifts" );
		case 13:
			shifted.setOverflow( (byte) 15, shiftValues[shiftValues.length - 1] );
			unshifted.setOverflow( (byte) 15, -shiftValues[shiftValues.length - 1] );
			break;
		case 14:
			shifted.setOverflow( (byte) 15, overflowValue );
			unshifted.setOverflow( (byte) 15, -overflowValue );
			break;
		case 15:
			shifted.setOverflow( (byte) 15, overflowValue + shiftValues[shiftValues.length - 1] );
			unshifted.setOverflow( (byte) 15, -( overflowValue + shiftValues[shiftValues.length - 1] ) );
			break;
		default:
			break;
        }

		Integer serialNumber = null;
		if( shiftRating.isSerialNumberSet( ) ) {
			serialNumber = new Integer( shiftRating.getSerialNumber( ) );
        }
		String ratedParameterName = shiftRating.getRatedParameterName( );
		// Applied-shift names are derived from the shift's rated name. They therefore differ from
		// the "-shift_values" names that validate() checks on the shifts themselves.
		if( ratedParameterName == null ) {
			ratedParameterName = "Height-ShiftsApplied";
		}
		else {
			ratedParameterName += "-ShiftsApplied";
		}
		return new SimpleRating( shiftRating.getLocation( ),
			shiftRating.getEffectiveTimeLong( ), ( shiftRating.hasActivatedTime( ) ? shiftRating.getActivatedTimeLong( ) : Long.MIN_VALUE ),
			serialNumber, "Shifts Applied",
			shiftRating.getMeasuredParameterName( ), shiftRating.getMeasuredUnitsName( ), unshifted,
			ratedParameterName, shiftRating.getRatedUnitsName( ), shifted,
			shiftRating.getOptionName( ) );
	}

	/**
	 * Gets the offset for the specified ordinate (elevation/stage)
	 * @param height Ordinate (elevation/stage)
	 * @return Offset for ordinate
	 * @throws RatingException If an error occurs while getting the offset
	 */
	protected double getOffset( double height )
		throws RatingException
	{
		// Returns 0.0 without offsets. Variable offsets are read at the given height.
		if( !usesOffsets( ) ) {
			return 0.0;
		}
		else if( usesConstantOffset( ) ) {
			return constantOffset;
		}
		else {
			return variableOffsets.getRatedValue( height );
		}
	}

	/**
	 * Sets all of the data (used by constructors)
	 * @param datumElevation Datum elevation
	 * @param offsets Offsets - Can be Double (constant offset) or SimpleRating 
	 * (variable offsets)
	 * @param shifts Shifts for each time
	 * @throws RatingException If error setting data
	 */
	protected void set( double datumElevation, Object offsets,
		RatingTimeSeries shifts )
		throws RatingException
	{
		// Offsets and shifts are stored before validate(), which checks them against the base
		// rating's names and units.
		this.datumElevation = datumElevation;
		setOffsets( offsets );
		this.shifts = shifts;
		createAppliedShifts( );
		validate( );
		return;
	}

	/**
	 * Creates the applied shifts time series from the shifts time series
	 * @throws RatingException If there is a problem with underlying data
	 */
	protected void createAppliedShifts( )
		throws RatingException
	{
		if( shifts != null ) {
			// Sorts shifts inserted out of time order, so applied shift i is built from shift i.
			shifts.validate( );
			SimpleRating[] appliedShifts = new SimpleRating[shifts.length( )];
			for( int i = 0; i < appliedShifts.length; ++i ) {
				appliedShifts[i] = getAppliedShiftsFromShifts( (SimpleRating)shifts.getObject( i ) );
			}
			// The selected index and computation time live on appliedShifts, so they are carried
			// over to the rebuilt series. Without this, every validate() would drop the caller's
			// selection.
			RatingTimeSeries old = this.appliedShifts;
			this.appliedShifts = new RatingTimeSeries( shifts.getEffectiveTimeLongs( ), shifts.getActivatedTimeLongs( ),
				appliedShifts, shifts.getInterpolateBehavior( ), shifts.getUnderflowBehavior( ),
				shifts.getOverflowBehavior( ) );
			// carry the computation time and selected index over from the previous applied shifts
			try {
				if( old.computationTimeIsSet( ) ) {
					this.appliedShifts.setComputationTime( old.getComputationTimeLong( ) );
				}
				if( old != null ) {
					this.appliedShifts.setSelectedIndex( old.getSelectedIndex( ) );
				}
			}
			catch( Exception e ) {
				// Any failure while carrying them over, including there being no previous series,
				// leaves the new series with no selected index.
				this.appliedShifts.unsetSelectedIndex( );
			}
		}
		else {
			// Applied shifts exist only while shifts exist.
			appliedShifts = null;
		}
		return;
	}

	/**
	 * Tests whether this object can handle the version string read from an XML representation
	 * @throws RatingException If this object cannot handle the version string
	 */
	public void validateVersion( )
		throws RatingException
	{
		// Versions are compared as plain strings, character by character, not number by number.
		int versionComparison = VERSION.compareTo( CURRENT_STREAM_RATING_VERSION );
		if( versionComparison > 0 ) {
			throw new RatingException( getClass( ).getName( )
				+ " code version " + CURRENT_STREAM_RATING_VERSION
				+ " cannot use unknown object version " + VERSION + "." );
		}
		else if( versionComparison < 0 ) {
			boolean compatible = false;
			// Older versions from 0.9.0 to 0.9.9 are accepted with a warning; any other older
			// version is rejected.
			if( VERSION.compareTo( "0.9.0" ) >= 0 && VERSION.compareTo( "0.9.9" ) <= 0 ) {
				compatible = true;
			}
			if( !compatible ) {
				throw new RatingException( getClass( ).getName( )
					+ " code version " + CURRENT_STREAM_RATING_VERSION
					+ " cannot use obsolete or unknown object version " + VERSION + "." );
			}
			else {
				System.out.println( "WARNING : " + getClass( ).getName( )
					+ " code version " + CURRENT_STREAM_RATING_VERSION
					+ " is using older object version " + VERSION + "." );
			}
		}
		return;
	}

	/**
	 * Determines if a time Object array needs to be used (if there are shifts and
	 * neither the data time nor the selected shift is set)
	 * @return True if times must be specified
	 */
	protected boolean timesRequired( )
	{
		// Times are needed only when shifts exist and nothing else fixes which shift applies.
		if( shifts == null ) {
			return false;
		}
		else if( dataTimeIsSet ) {
			return false;
		}
		else if( selectedShiftIsSet ) {
			return false;
		}
		return true;
	}

	/**
	 * Determines if the base rating should be used without shift correction (if there are
	 * no shifts, or the selected shift does not exist).
	 * @return True if the base rating should be used without shift correction
	 */
	protected boolean useBaseRating( )
	{
		if( shifts == null ) {
			return true;
		}
		else if( selectedShiftIsSet && !appliedShifts.selectedIndexIsSet( ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Validates and prepares the object for use
	 * @throws RatingException If validation fails
	 */
	public void validate( )
		throws RatingException
	{
		super.validate( );
		// The measured parameter's prefix, compared case-insensitively, decides whether heights
		// are elevations or stages. Any other parameter is rejected.
		if( measured1ParameterName.toLowerCase( ).startsWith( "elev" ) ) {
			measuredIsElevation = true;
        }
		else if( measured1ParameterName.toLowerCase( ).startsWith( "stage" ) ) {
			measuredIsElevation = false;
        }
		else {
			throw new RatingException( "Invalid measured parameter on base rating : \""
				+ measured1ParameterName + "\", must be elevation or stage." );
        }
		if( ratedParameterName.toLowerCase( ).startsWith( "flow" )
			|| ratedParameterName.toLowerCase( ).startsWith( "discharge" ) ) {
			; // valid rated parameter
		}
		else {
			throw new RatingException( "Invalid rated parameter on base rating : \""
				+ ratedParameterName + "\", must be flow or discharge." );
        }
		// Offset and shift ratings must be named from the base measured parameter with these
		// suffixes, with the base measured units on both sides. setMeasured1ParameterName() and
		// setMeasured1UnitsName() keep them in step.
		String offsetMeasured = measured1ParameterName + "-offset_breaks";
		String offsetRated = measured1ParameterName + "-offset_values";
		String shiftMeasured = measured1ParameterName + "-shift_breaks";
		String shiftRated = measured1ParameterName + "-shift_values";
		int i;

		// check the variable offsets
		if( usesVariableOffsets( ) ) {
			if( !variableOffsets.getMeasuredParameterName().equalsIgnoreCase( offsetMeasured ) ) {
				throw new RatingException( "Measured parameter for variable offsets ("
					+ variableOffsets.getMeasuredParameterName()
					+ "), must be " + offsetMeasured + "." );
			}
			if( !variableOffsets.getMeasuredUnitsName( ).equalsIgnoreCase( measured1UnitsName ) ) {
					throw new RatingException( "Measured units for variable offsets ("
					+ variableOffsets.getMeasuredUnitsName( )
					+ "), must be same as for base rating (" + measured1UnitsName + ")." );
			}
			if( !variableOffsets.getRatedParameterName( ).equalsIgnoreCase( offsetRated ) ) {
				throw new RatingException( "Rated parameter for variable offsets ("
					+ variableOffsets.getRatedParameterName( )
					+ "), must be " + offsetRated + "." );
			}
			if( !variableOffsets.getRatedUnitsName( ).equalsIgnoreCase( measured1UnitsName ) ) {
				throw new RatingException( "Rated units for variable offsets ("
					+ variableOffsets.getRatedUnitsName( )
					+ "), must be same as measured parameter for base rating ("
					+ measured1UnitsName + ")." );
			}
		}
		
		// (re)create the applied shifts from the current shifts
		createAppliedShifts( );
		
		// check the shifts
		if( shifts != null ) {
			
			if( !shifts.getMeasured1ParameterName( ).equalsIgnoreCase( shiftMeasured ) ) {
				throw new RatingException( "Measured parameter for variable shifts ("
					+ shifts.getMeasured1ParameterName( )
					+ "), must be " + shiftMeasured + "." );
			}
			
			if( !shifts.getMeasured1UnitsName( ).equalsIgnoreCase( measured1UnitsName ) ) {
				throw new RatingException( "Measured units for variable shifts ("
					+ shifts.getMeasured1UnitsName( )
					+ "), must be same as for base rating (" + measured1UnitsName + ")." );
			}
			
			if( !shifts.getRatedParameterName( ).equalsIgnoreCase( shiftRated ) ) {
				throw new RatingException( "Rated parameter for variable shifts ("
					+ shifts.getRatedParameterName( )
					+ "), must be " + shiftRated + "." );
			}
			
			if( !shifts.getRatedUnitsName( ).equalsIgnoreCase( measured1UnitsName ) ) {
				throw new RatingException( "Rated units for variable shifts ("
					+ shifts.getRatedUnitsName( )
					+ "), must be same as measured parameter for base rating ("
					+ measured1UnitsName + ")." );
			}

			// check each shift
			for( i = 0; i < getShiftCount( ); ++i ) {
				// Checks run on the applied shifts, so the rated values here are shifted heights
				// (breaks plus shifts), not shift amounts.
				Object object = appliedShifts.getObject( i );
				
				// every applied shift must be a SimpleRating
				if ( !( object instanceof SimpleRating ) )
				{
					throw new RatingException( "Shifts item is not SimpleRating object." );
				}
				else
				{
					SimpleRating shift = (SimpleRating)object;
					
					// check effective time of the shift against the rating's
					if ( shift.getEffectiveTimeLong( ) < effectiveTime )
					{
						throw new RatingException( "Effective time of shift must not preceed"
							+ " effective time of rating." );
					}
					
					// check validity of shift
					if( isVariableShift( i ) )
					{
						// check the breaks
						RatingValues breaks = shift.getMeasured( );
						// For a variable shift, both the breaks and the shifted heights must
						// increase. Breaks 1.0 and 2.0 with shifts 0.5 and -0.6 give shifted
						// heights 1.5 and 1.4, so that shift is rejected.
						if( !RatingInformation.isMonotonic( breaks.characteristic( ) )
							|| ( breaks.characteristic( ) & 1 ) == 0 )
						{
							System.out.println( shift.toString( 2 ) );
							throw new RatingException( "Shift breaks are not monotonically increasing." );
						}
						// check the values
						RatingValues heights = shift.getRated( );
						if( !RatingInformation.isMonotonic( heights.characteristic( ) )
							|| ( heights.characteristic( ) & 1 ) == 0 )
						{
							throw new RatingException( "Shifted heights are not monotonically increasing." );
						}
					}
				}
			}
		}
		// dirty is cleared only after every check passes, so a failed validation runs again on the
		// next lookup.
		dirty = false;
	}

	/**
	 * Gets ordinates for the reverted rating for plotting
	 * @return List of ordinates
	 * @throws RatingException If error getting ordinates
	 */
	public double[] getPlottingHeights( )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		ArrayList list = new ArrayList( );
		// Heights come from two sources: reverse-rating every flow in the base table, and a grid
		// at every 0.01 between the lowest and highest of those heights.
		RatingValues rated = getRated( );
		double minHeight = 99999999.0;
		double maxHeight = -minHeight;
		double height, flow = 0;
		long h;
		if( measuredIsElevation ) {
			for( int i = 0; i < rated.length( ); ++i ) {
				flow = rated.getValue( i );
				try {
					height = getElevationFromFlow( flow );
					list.add( new Double( height ) );
					if( height < minHeight ) {
						minHeight = height;
					}
					if( height > maxHeight ) {
						maxHeight = height;
					}
				}
				catch( RatingException re ) {
					// A flow that cannot be rated back is reported and skipped, not added as
					// missing.
					System.err.println( "Error getting elevation from flow (" + flow
						+ ") on shift " + getSelectedShift( ) + ": " + re.getMessage( ) );
				}
			}
		}
		else {
			for( int i = 0; i < rated.length( ); ++i ) {
				flow = rated.getValue( i );
				try {
					height = getStageFromFlow( flow );
					list.add( new Double( height ) );
					if( height < minHeight ) {
						minHeight = height;
					}
					if( height > maxHeight ) {
						maxHeight = height;
					}
				}
				catch( RatingException re ) {
					System.err.println( "Error getting stage from flow (" + flow
						+ ") on shift " + getSelectedShift( ) + ": " + re.getMessage( ) );
				}
			}
		}
		// add heights at every hundredth between the minimum and maximum
		h = (long)( minHeight * 100 + 0.5 );
		// The start is the lowest height rounded to the nearest hundredth: 1.234 gives 123 and
		// starts at 1.23, while 1.236 gives 124. Stepping an integer count of hundredths avoids
		// the drift of adding 0.01 repeatedly. If no height could be computed, the minimum stays
		// above the maximum and the grid adds nothing.
		for( height = h / 100.; height < maxHeight; h += 1, height = h / 100. ) {
			list.add( new Double( height ) );
		}
		double heights[] = new double[list.size( )];
		for( int i = 0; i < heights.length; ++i ) {
			heights[i] = ( (Double)list.get( i ) ).doubleValue( );
		}
		Arrays.sort( heights );
		int duplicates = 0;
		for( int i = 1; i < heights.length; ++i ) {
			// After sorting, any value not strictly above its predecessor is dropped, leaving
			// strictly increasing heights.
			if( !( heights[i] > heights[i - 1] ) ) {
				++duplicates;
			}
		}
		if( duplicates > 0 ) {
			double[] tmp = new double[heights.length - duplicates];
			tmp[0] = heights[0];
			int j = 1;
			for( int i = 1; i < heights.length; ++i ) {
				if( heights[i] > heights[i - 1] ) {
					tmp[j++] = heights[i];
				}
			}
			heights = tmp;
		}
		return heights;
	}

	/**
	 * Gets plotting points (X = height, Y = flow)
	 * @return Plotting points
	 * @throws RatingException If error getting points
	 */
	public Point2D.Double[] getPlottingPoints( )
		throws RatingException
	{
		if( dirty ) {
			validate( );
		}
		Point2D.Double[] points = null;
		double[] heights = getPlottingHeights( );
		if( heights != null ) {
			Object[] rc = null;
			if( measuredIsElevation ) {
				rc = getFlowsFromElevations( heights );
			}
			else {
				rc = getFlowsFromStages( heights );
			}
			double[] flows = (double[])rc[0];
			RatingException[] exc = (RatingException[])rc[1];
			int i, j;
			points = new Point2D.Double[heights.length];
			for( i = 0, j = 0; i < heights.length; ++i ) {
				// Only points with a usable flow are kept, and the array is trimmed to them.
				if( ( exc == null || exc[i] == null ) && flows[i] != Const.UNDEFINED_DOUBLE
					&& !Double.isInfinite( flows[i] ) && !Double.isNaN( flows[i] ) ) {
					points[j++] = new Point2D.Double( heights[i], flows[i] );
				}
			}
			if( j < heights.length ) {
				Point2D.Double[] tmp = new Point2D.Double[j];
				System.arraycopy( points, 0, tmp, 0, j );
				points = tmp;
			}
		}
		return points;
	}
	
	/**
	 * Gets plot data in PairedDataContainer form
	 * @return Plot data as PairedDataContainer object
	 */
	public PairedDataContainer getPlotData( )
	{
		PairedDataContainer dc = new PairedDataContainer( );
		int i, len;
		Point2D.Double[] points;
		setPairedDataContainerHeader( dc );
		try {
			points = getPlottingPoints( );
			len = points.length;
			dc.numberOrdinates = len;
			dc.numberCurves = 1;
			dc.xOrdinates = new double[len];
			dc.yOrdinates = new double[1][];
			dc.yOrdinates[0] = new double[len];
			for( i = 0; i < len; ++i ) {
				// The container's x ordinates are flows and its y ordinates heights, the reverse
				// of the points.
				dc.xOrdinates[i] = points[i].y;
				dc.yOrdinates[0][i] = points[i].x;
			}
		}
		catch( RatingException re ) {
			// The method declares no checked exception, so the rating error is rethrown unchecked
			// with its original stack trace.
			RuntimeException rte = new RuntimeException( re.getMessage( ) );
			rte.setStackTrace( re.getStackTrace( ) );
			throw rte;
		}
		return dc;
	}

	/**
	 * Sets the non-ordinate information in a PairedDataContainer from this object
	 */
	public void setPairedDataContainerHeader(PairedDataContainer pdc )
	{
		pdc.fullName = getIdentifierString( );
		pdc.location = getLocation( );
		pdc.version = getOptionName( );
		pdc.xparameter = getRatedParameterName( );
		pdc.xunits = getRatedUnitsName( );
		pdc.xtype = "INST-VAL";
		pdc.yparameter = getMeasuredParameterName( );
		pdc.yunits = getMeasuredUnitsName( );
		pdc.ytype = "INST-VAL";
		pdc.datum = 0.0;
		pdc.shift = 0.0;
		pdc.transformType = 2;
		try {
			// Times are shown in UTC in the form HHmm ddMMMyyyy.
			SimpleDateFormat sdf = new SimpleDateFormat( "HHmm ddMMMyyyy" );
			sdf.setTimeZone(TimeZone.getTimeZone( "UTC" ));
			GregorianCalendar cal = new GregorianCalendar( );
			String etStr = null;
			int i = getSelectedShift( );
			// A selection of -1 labels the curve with the base rating's effective time; otherwise
			// the selected shift's time is used.
			if(i == -1)
			{
				cal.setTimeInMillis( getEffectiveTimeLong( ) );
				etStr = sdf.format( cal.getTime( ) );
				pdc.fullName += " (base = " + etStr + ")";
				pdc.yparameter += " (base = " + etStr + ")";
			}
			else
			{
				cal.setTimeInMillis( shifts.getEffectiveTimeLong(i) );
				etStr = sdf.format( cal.getTime( ) );
				pdc.fullName += " (shift = " + etStr + ")";
				pdc.yparameter += " (shift = " + etStr + ")";
			}
		}
		catch( RatingException re ) {
		}
		// If the selection cannot be read, the labels are written without a time.
		pdc.labelsUsed = true;
		pdc.labels = new String[1];
		pdc.labels[0] = pdc.yparameter;
		return;
	}
	
	public StreamRatingContainer getData(  )
	    throws RatingException
	{
	    StreamRatingContainer src = new StreamRatingContainer(  );
	    return getData( src );
	}
	
    public StreamRatingContainer getData(StreamRatingContainer src)
                               throws RatingException
    {
        String[] fields = null;
        RatingValues rv = null;
        if( src.fullName == null || src.fullName.length( ) == 0 ) {
			src.fullName = toString( );
		}
		src.watershed = "";
		// Names are split at the first '-' into main and sub parts: "Stage-Corrected" gives
		// "Stage" and "Corrected".
		fields = location.split( "-", 2 );
		src.location = fields[0];
		src.subLocation = ( fields.length == 2 ? fields[1] : "" );
		fields = measured1ParameterName.split( "-", 2 );
		src.measuredParameter = fields[0];
		src.measuredSubParameter = ( fields.length == 2 ? fields[1] : "" );
		src.measuredUnits = measured1UnitsName;
		fields = ratedParameterName.split( "-", 2 );
		src.ratedParameter = fields[0];
		src.ratedSubParameter = ( fields.length == 2 ? fields[1] : "" );
		src.ratedUnits = ratedUnitsName;
		if( optionName != null ) {
			fields = optionName.split( "-", 2 );
			src.version = fields[0];
			src.subVersion = ( fields.length == 2 ? fields[1] : "" );
		}
		else {
			src.version = "";
			src.subVersion = "";
		}
		src.comment = ( comment == null ? "" : comment );
		src.effectiveTime = effectiveTime;
		// Long.MIN_VALUE marks that there is no activated time.
		src.activatedTime = ( hasActivatedTime() ? activatedTime : Long.MIN_VALUE );
		src.serialNumber = serialNumber;
		src.datumElevation = datumElevation;
		src.measuredIsElevation = measuredIsElevation;
		src.measuredData = new RatingValuesContainer( );
		rv = getMeasured( );
		src.measuredData.interpolateBehavior = rv.getInterpolateBehavior( );
		src.measuredData.underflowBehavior = rv.getUnderflowBehavior( );
		// Unset underflow and overflow values are written as the marker value.
		src.measuredData.underflowValue = ( rv.isUnderflowValueSet( )
			? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
		src.measuredData.overflowBehavior = rv.getOverflowBehavior( );
		src.measuredData.overflowValue = ( rv.isOverflowValueSet( )
			? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
		src.measuredData.values = rv.getValues( );
		src.ratedData = new RatingValuesContainer( );
		rv = getRated( );
		src.ratedData.interpolateBehavior = rv.getInterpolateBehavior( );
		src.ratedData.underflowBehavior = rv.getUnderflowBehavior( );
		src.ratedData.underflowValue = ( rv.isUnderflowValueSet( )
			? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
		src.ratedData.overflowBehavior = rv.getOverflowBehavior( );
		src.ratedData.overflowValue = ( rv.isOverflowValueSet( )
			? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
		src.ratedData.values = rv.getValues( );
		if( usesConstantOffset( ) ) {
			src.constantOffset = getConstantOffset( );
			src.variableOffsetBreakpoints = null;
			src.variableOffsetValues = null;
		}
		else if( usesVariableOffsets( ) ) {
			src.constantOffset = Const.UNDEFINED_DOUBLE;
			src.variableOffsetBreakpoints = new RatingValuesContainer( );
			rv = getVariableOffsets( ).getMeasured( );
			src.variableOffsetBreakpoints.interpolateBehavior = rv.getInterpolateBehavior( );
			src.variableOffsetBreakpoints.underflowBehavior = rv.getUnderflowBehavior( );
			src.variableOffsetBreakpoints.underflowValue = ( rv.isUnderflowValueSet( )
				? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
			src.variableOffsetBreakpoints.overflowBehavior = rv.getOverflowBehavior( );
			src.variableOffsetBreakpoints.overflowValue = ( rv.isOverflowValueSet( )
				? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
			src.variableOffsetBreakpoints.values = rv.getValues( );
			src.variableOffsetValues = new RatingValuesContainer( );
			rv = getVariableOffsets( ).getRated( );
			src.variableOffsetValues.interpolateBehavior = rv.getInterpolateBehavior( );
			src.variableOffsetValues.underflowBehavior = rv.getUnderflowBehavior( );
			src.variableOffsetValues.underflowValue = ( rv.isUnderflowValueSet( )
				? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
			src.variableOffsetValues.overflowBehavior = rv.getOverflowBehavior( );
			src.variableOffsetValues.overflowValue = ( rv.isOverflowValueSet( )
				? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
			src.variableOffsetValues.values = rv.getValues( );
		}
		else {
			src.constantOffset = Const.UNDEFINED_DOUBLE;
			src.variableOffsetBreakpoints = null;
			src.variableOffsetValues = null;
		}
		src.shiftCount = getShiftCount( );
		if( src.shiftCount > 0 ) {
			// getShifts() marks this object dirty, so the next lookup revalidates.
			RatingTimeSeries shifts = getShifts( );
			src.shiftEffectiveTimes = shifts.getEffectiveTimeLongs( );
			src.shiftActivatedTimes = new long[src.shiftCount];
			src.shiftTimeInterpolateBehavior = shifts.getInterpolateBehavior( );
			src.shiftTimeUnderflowBehavior = shifts.getUnderflowBehavior( );
			src.shiftTimeOverflowBehavior = shifts.getOverflowBehavior( );
			src.constantShifts = new double[src.shiftCount];
			src.variableShiftBreakpoints = new RatingValuesContainer[src.shiftCount];
			src.variableShiftValues = new RatingValuesContainer[src.shiftCount];
			for( int i = 0; i < src.shiftCount; ++i ) {
				SimpleRating shift = getShift( i );
				src.shiftActivatedTimes[i] = shift.getActivatedTimeLong( );
				if( isConstantShift( i ) ) {
					// A constant shift is stored as its value with no break tables. Variable
					// shifts store the marker in constantShifts, which is how setData() tells the
					// two apart.
					src.constantShifts[i] = shift.getRated( ).getValue( 0 );
					src.variableShiftBreakpoints[i] = null;
					src.variableShiftValues[i] = null;
				}
				else {
					src.constantShifts[i] = Const.UNDEFINED_DOUBLE;
					src.variableShiftBreakpoints[i] = new RatingValuesContainer( );
					rv = shift.getMeasured( );
					src.variableShiftBreakpoints[i].interpolateBehavior = rv.getInterpolateBehavior( );
					src.variableShiftBreakpoints[i].underflowBehavior = rv.getUnderflowBehavior( );
					src.variableShiftBreakpoints[i].underflowValue = ( rv.isUnderflowValueSet( )
						? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
					src.variableShiftBreakpoints[i].overflowBehavior = rv.getOverflowBehavior( );
					src.variableShiftBreakpoints[i].overflowValue = ( rv.isOverflowValueSet( )
						? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
					src.variableShiftBreakpoints[i].values = rv.getValues( );
					src.variableShiftValues[i] = new RatingValuesContainer( );
					rv = shift.getRated( );
					src.variableShiftValues[i].interpolateBehavior = rv.getInterpolateBehavior( );
					src.variableShiftValues[i].underflowBehavior = rv.getUnderflowBehavior( );
					src.variableShiftValues[i].underflowValue = ( rv.isUnderflowValueSet( )
						? rv.getUnderflowValue( ) : Const.UNDEFINED_DOUBLE );
					src.variableShiftValues[i].overflowBehavior = rv.getOverflowBehavior( );
					src.variableShiftValues[i].overflowValue = ( rv.isOverflowValueSet( )
						? rv.getOverflowValue( ) : Const.UNDEFINED_DOUBLE );
					src.variableShiftValues[i].values = rv.getValues( );
				}
			}
		}
		else {
			src.shiftEffectiveTimes = null;
			src.shiftActivatedTimes = null;
			src.shiftTimeInterpolateBehavior = Integer.MIN_VALUE;
			src.shiftTimeUnderflowBehavior = Integer.MIN_VALUE;
			src.shiftTimeOverflowBehavior = Integer.MIN_VALUE;
			src.constantShifts = null;
			src.variableShiftBreakpoints = null;
			src.variableShiftValues = null;
		}
		return src;
    }
	
	public void setData( StreamRatingContainer src)
	    throws RatingException
	{
	    int i;
		if( src.subLocation != null && src.subLocation.length( ) > 0 ) {
			// Names are rejoined with '-' only when a sub part is present, reversing the split in
			// getData().
			setLocation( src.location + "-" + src.subLocation );
        }
		else {
			setLocation( src.location );
        }
		if( src.measuredSubParameter != null && src.measuredSubParameter.length( ) > 0 ) {
			setMeasuredParameterName( src.measuredParameter + "-" + src.measuredSubParameter );
        }
		else {
			setMeasuredParameterName( src.measuredParameter );
        }
		setMeasuredUnitsName( src.measuredUnits );
		if( src.ratedSubParameter != null && src.ratedSubParameter.length( ) > 0 ) {
			setRatedParameterName( src.ratedParameter + "-" + src.ratedSubParameter );
        }
		else {
			setRatedParameterName( src.ratedParameter );
        }
		setRatedUnitsName( src.ratedUnits );
		if( src.subVersion != null && src.subVersion.length( ) > 0 ) {
			setOptionName( src.version + "-" + src.subVersion );
        }
		else {
			setOptionName( src.version );
        }
		setComment( src.comment == null || src.comment.length( ) == 0 ? null : src.comment );
		effectiveTime = src.effectiveTime;
		if (src.activatedTime == Long.MIN_VALUE) {
			unsetActivatedTime();
        }
		else {
			setActivatedTime(src.activatedTime);
        }
		serialNumber = src.serialNumber;
		datumElevation = src.datumElevation;
		measuredIsElevation = src.measuredIsElevation;
		// A fresh object gets one rating component to hold the tables.
		if (ratingComponent == null) {
			ratingComponent = new RatingComponent[1];
				ratingComponent[0] = new RatingComponent();
			ratingComponent[0].setLabel("JustOne");
			ratingComponent[0].setPeriod(null);
				ratingComponent[0].setMeasured2(null);
        }
		RatingValues[][] measured = new RatingValues[1][];
        measured[0] = new RatingValues[1];
        measured[0][0] = new RatingValues(
                src.measuredData.values, (byte) src.measuredData.interpolateBehavior,
                (byte) src.measuredData.underflowBehavior, src.measuredData.underflowValue,
                (byte) src.measuredData.overflowBehavior, src.measuredData.overflowValue);
        ratingComponent[0].setMeasured1(measured);
		RatingValues[][] rated = new RatingValues[1][];
        rated[0] = new RatingValues[1];
        rated[0][0] = new RatingValues(
                src.ratedData.values, (byte) src.ratedData.interpolateBehavior,
                (byte) src.ratedData.underflowBehavior, src.ratedData.underflowValue,
                (byte) src.ratedData.overflowBehavior, src.ratedData.overflowValue);
        ratingComponent[0].setRated(rated);
        // With no variable breakpoints, the offset is constant, or absent when the value is the
        // marker.
        if( src.variableOffsetBreakpoints == null ) {
			if( src.constantOffset == Const.UNDEFINED_DOUBLE ) {
				unsetConstantOffset( );
				unsetVariableOffsets( );
			}
			else {
				setConstantOffset( src.constantOffset );
				unsetVariableOffsets( );
			}
		}
		else {
			unsetConstantOffset( );
			SimpleRating offsets = new SimpleRating( );
			offsets.setLocation( location );
			offsets.setMeasuredParameterName( measured1ParameterName + "-offset_breaks" );
			offsets.setMeasuredUnitsName( measured1UnitsName );
			offsets.setRatedParameterName( measured1ParameterName + "-offset_values" );
			offsets.setRatedUnitsName( measured1UnitsName );
			offsets.setEffectiveTime( effectiveTime );
			offsets.setMeasured( new RatingValues( src.variableOffsetBreakpoints.values,
				(byte) src.variableOffsetBreakpoints.interpolateBehavior,
				(byte) src.variableOffsetBreakpoints.underflowBehavior,
				src.variableOffsetBreakpoints.underflowValue,
				(byte) src.variableOffsetBreakpoints.overflowBehavior,
				src.variableOffsetBreakpoints.overflowValue ) );
			offsets.setRated( new RatingValues( src.variableOffsetValues.values,
				(byte) src.variableOffsetValues.interpolateBehavior,
				(byte) src.variableOffsetValues.underflowBehavior,
				src.variableOffsetValues.underflowValue,
				(byte) src.variableOffsetValues.overflowBehavior,
				src.variableOffsetValues.overflowValue ) );
			setVariableOffsets( offsets );
		}
		if( src.shiftCount == 0 ) {
			setShifts( null );
		}
		else {
			SimpleRating[] shifts = new SimpleRating[src.shiftCount];
			double[] values = new double[1];
			for( i = 0; i < src.shiftCount; ++i ) {
				shifts[i] = new SimpleRating( );
				shifts[i].setLocation( location );
				shifts[i].setMeasuredParameterName( measured1ParameterName + "-shift_breaks" );
				shifts[i].setMeasuredUnitsName( measured1UnitsName );
				shifts[i].setRatedParameterName( measured1ParameterName + "-shift_values" );
				shifts[i].setRatedUnitsName( measured1UnitsName );
				shifts[i].setEffectiveTime( src.shiftEffectiveTimes[i] );
				shifts[i].setActivatedTime( src.shiftActivatedTimes[i] );
				// A constant shift is rebuilt in the shape isConstantShift() expects: one break of
				// 0 and one value, with behaviors 1, 13 and 13.
				if( src.constantShifts[i] != Const.UNDEFINED_DOUBLE ) {
					values[0] = 0.0;
					shifts[i].setMeasured( new RatingValues( values,
						(byte) 1,
						(byte) 13,
						(byte) 13 ) );
					values[0] = src.constantShifts[i];
					shifts[i].setRated( new RatingValues( values,
						(byte) 1,
						(byte) 13,
						(byte) 13 ) );
				}
				else {
					shifts[i].setMeasured( new RatingValues( src.variableShiftBreakpoints[i].values,
						(byte) src.variableShiftBreakpoints[i].interpolateBehavior,
						(byte) src.variableShiftBreakpoints[i].underflowBehavior,
						src.variableShiftBreakpoints[i].underflowValue,
						(byte) src.variableShiftBreakpoints[i].overflowBehavior,
						src.variableShiftBreakpoints[i].overflowValue ) );
					shifts[i].setRated( new RatingValues( src.variableShiftValues[i].values,
						(byte) src.variableShiftValues[i].interpolateBehavior,
						(byte) src.variableShiftValues[i].underflowBehavior,
						src.variableShiftValues[i].underflowValue,
						(byte) src.variableShiftValues[i].overflowBehavior,
						src.variableShiftValues[i].overflowValue ) );
				}
			}
			// The time arrays are cloned so the series does not share them with the container.
			setShifts( new RatingTimeSeries(
				src.shiftEffectiveTimes.clone( ),
				src.shiftActivatedTimes.clone( ),
				shifts,
				(byte) src.shiftTimeInterpolateBehavior,
				(byte) src.shiftTimeUnderflowBehavior,
				(byte) src.shiftTimeOverflowBehavior ) );
		}
		// Validation runs last, once base tables, offsets and shifts are all in place. It also
		// rebuilds the applied shifts.
		validate();
		return;
    }
	
	
	public static void main( String[] args )
		throws Exception
	{
		// Test driver. It parses every .xml file in a fixed directory and prints each rating, then
		// replaces its shifts with one constant shift and selects that shift.
		String dirStr = "c:/public/StreamRating";
		File dir = new File( dirStr );
		File[] xmlFiles = dir.listFiles( );
		String uri = null;
		StreamRating st = null;
		if( xmlFiles != null ) {
			String fileName;
			for( int i = 0; i < xmlFiles.length; ++i ) {
				fileName = xmlFiles[i].getCanonicalPath( );
				if( fileName.endsWith( ".xml" ) ) {
					if( fileName.startsWith( File.separator ) ) {
						uri = "file://" + fileName;
					}
					else {
						uri = "file://" + File.separator + fileName;
					}
					System.out.print( "\n" + uri + " = " );
					st = new StreamRating( uri );
					System.out.print( st );
					int shiftCount = st.getShiftCount(  );
					System.out.println(" : ("+ shiftCount + ")");
					if (shiftCount > 0) {
						st.removeShifts( 0, shiftCount );
					}
					st.insertConstantShift( System.currentTimeMillis(), Long.MIN_VALUE, 12.2);
					System.out.println(st.getShiftCount( ));
					st.setSelectedShift( 0 );
				}
			}
		}
	}
}
