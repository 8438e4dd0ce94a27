package hec.data.usgsRating;

import hec.data.Units;
import hec.data.UnitsConversionException;

import java.util.HashMap;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A list of Y values plus interpolation, underflow and overflow behavior codes; the characteristic
 * is a transient cache that is recomputed from the values whenever transientsSet is false.
 */
public class RatingValues
    extends RatingInformation
    implements Cloneable, RatingSerializableVersion
{
//------------------------------------------------------------------------------
// serialVersionUID
//
    static final long serialVersionUID = -5983494957727668385L;

//----------------------------------------------------------------------
//  CONSTANTS
//----------------------------------------------------------------------
    /**
     * Current version string for this class, used essentially like a library
     * version string.
     */
    public static final String CURRENT_VERSION = "1.0.0";
    
//----------------------------------------------------------------------
//  MEMBER VARIABLES
//----------------------------------------------------------------------
    /**
     * object version
     */
    private String VERSION = CURRENT_VERSION;

    /**
     * Data values for this rating values set.
     */
    protected double[] values = null;

    /**
     * Interpolation behavior between the specified data points.
     */
    protected byte interpolateBehavior = 1;

    /**
     * Underflow behavior when attempting to obtain values at indeps
     * outside this objects range.
     */
    protected byte underflowBehavior = 11;

    /**
     * A numeric value that may be used to set a behavior before the first point.
     */
    protected double underflowValue = 0.0;

    /**
     * Flag that tells whether the underflowValue field has been set.
     */
    protected boolean underflowValueSet = false;

    /**
     * Overflow behavior when attempting to obtain values at indeps
     * outside this objects range.
     */
    protected byte overflowBehavior = 11;

    /**
     * A numeric value that may be used to set a behavior after the last point.
     */
    protected double overflowValue = 0.0;

    /**
     * Flag that tells whether the overflowValue field has been set.
     */
    protected boolean overflowValueSet = false;

    /**
     * Descriptive characteristics for this data.
     */
    protected transient byte characteristic = 0x00;

    /**
     * cached all transients set status
     */
    protected transient boolean transientsSet = false;


//------------------------------------------------------------------------------
// createFromXML
//
    /**
     * Creates a new RatingValues object from its data text representation.
     *
     * @param xmlSpec  the RatingValues object's XML specification.
     *
     * @return an instance of the class represented by the specified data
     *         text representation.
     *
     * @exception RatingException  if the specification is trivially illegal
     */
    public static RatingValues createFromXML( String xmlSpec )
        throws RatingException
    {
        Document doc = buildDOMDocument( xmlSpec );
        Element  root = doc.getDocumentElement( );

        return createFromDOMNode( root );
    }

//------------------------------------------------------------------------------
// createFromDOMNode
//
    /**
     * Creates a new RatingValues object from data contained in the XML DOM tree.
     *
     * @param root  the root of the DOM tree containing the point data.
     *
     * @return an instance of this class populated from the specified data.
     *
     * @exception RatingException  if there is an error parsing the DOM tree or
     *            creating the object.
     */
    public static RatingValues createFromDOMNode( Element root )
        throws RatingException
    {
        String rootName = getTagNameLineage( root, "/" );
        String objectVersion = root.getAttribute( "version" );
        // A missing version attribute is taken as the current version, so older XML without one is
        // read as the current version.
        if ( objectVersion == null || objectVersion.length( ) == 0 )
        {
            objectVersion = "1.0.0";
        }
        
        double[]       values = null;
        NodeList       nodes  = getChildElementsByTagName( root, "values" );
        // The XML must hold exactly one values element with at least one r8 child, which matches
        // the rule in setValues that forbids an empty array.
        if ( nodes == null || nodes.getLength( ) != 1 )
        {
            throw new RatingException( rootName
                                       + " requires exactly 1 values element, "
                                       + ( nodes == null ? 0 : nodes.getLength( ) )
                                       + " found." );
        }
        nodes = getChildElementsByTagName( nodes.item( 0 ), "r8" );
        if ( nodes == null || nodes.getLength( ) < 1 )
        {
            throw new RatingException( rootName
                                       + "/values requires at least 1 r8 element, "
                                       + ( nodes == null ? 0 : nodes.getLength( ) )
                                       + " found." );
        }
        values = new double[ nodes.getLength( ) ];
        for ( int i = 0; i < values.length; i++ )
        {
            // A malformed number throws NumberFormatException here, not RatingException.
            values[ i ] = Double.parseDouble( getChildNodeText( nodes.item( i ) ) );
        }
        nodes = getChildElementsByTagName( root, "interpolationBehavior" );
        byte interpolationBehavior;
        if ( nodes == null || nodes.getLength( ) != 1 )
        {
            throw new RatingException( rootName
                                       + " requires exactly 1 interpolationBehavior element, "
                                       + ( nodes == null ? 0 : nodes.getLength( ) )
                                       + " found." );
        }
        try
        {
            interpolationBehavior = RatingInformation.getBehavior( getChildNodeText( nodes.item( 0 ) ) );
        }
        catch ( RatingException re )
        {
            // The prefix is stripped so that nested messages do not repeat the exception class
            // name at each level of wrapping.
            throw new RatingException( rootName + "/interpolationBehavior : "
                                       + re.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
        }
        nodes = getChildElementsByTagName( root, "underflowBehavior" );
        byte underflowBehavior;
        if ( nodes == null || nodes.getLength( ) != 1 )
        {
            throw new RatingException( rootName
                                       + " requires exactly 1 underflowBehavior element, "
                                       + ( nodes == null ? 0 : nodes.getLength( ) )
                                       + " found." );
        }
        try
        {
            underflowBehavior = RatingInformation.getBehavior( getChildNodeText( nodes.item( 0 ) ) );
        }
        catch ( RatingException re )
        {
            throw new RatingException( rootName + "/underflowBehavior : "
                                       + re.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
        }
        nodes = getChildElementsByTagName( root, "overflowBehavior" );
        byte overflowBehavior;
        if ( nodes == null || nodes.getLength( ) != 1 )
        {
            throw new RatingException( rootName
                                       + " requires exactly 1 overflowBehavior element, "
                                       + ( nodes == null ? 0 : nodes.getLength( ) )
                                       + " found." );
        }
        try
        {
            overflowBehavior = RatingInformation.getBehavior( getChildNodeText( nodes.item( 0 ) ) );
        }
        catch ( RatingException re )
        {
            throw new RatingException( rootName + "/overflowBehavior : "
                                       + re.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
        }

        double underflowValue = 0; 
        boolean underflowValueSet = false;
        nodes = getChildElementsByTagName( root, "underflowValue" );
        // The underflow and overflow values are optional; only an element that is actually present
        // marks them as set.
        if ( nodes != null )
        {
            if ( nodes.getLength( ) > 1 )
            {
                throw new RatingException( rootName
                                           + " requires no more than 1 underflowValue element, "
                                           + ( nodes == null ? 0 : nodes.getLength( ) )
                                           + " found." );
            }
            if ( nodes.getLength( ) == 1 )
            {
                try
                {
                    underflowValue = Double.parseDouble( getChildNodeText( nodes.item( 0 ) ) );
                    underflowValueSet = true;
                }
                catch ( Exception e )
                {
                    throw new RatingException( rootName + "/underflowValue : "
                                               + e.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
                }
            }
        }
        double overflowValue = 0; 
        boolean overflowValueSet = false;
        nodes = getChildElementsByTagName( root, "overflowValue" );
        if ( nodes != null )
        {
            if ( nodes.getLength( ) > 1 )
            {
                throw new RatingException( rootName
                                           + " requires no more than 1 overflowValue element, "
                                           + ( nodes == null ? 0 : nodes.getLength( ) )
                                           + " found." );
            }
            if ( nodes.getLength( ) == 1 )
            {
                try
                {
                    overflowValue = Double.parseDouble( getChildNodeText( nodes.item( 0 ) ) );
                    overflowValueSet = true;
                }
                catch ( Exception e )
                {
                    throw new RatingException( rootName + "/overflowValue : "
                                               + e.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
                }
            }
        }

        try
        {
            RatingValues rv = new RatingValues( objectVersion, values, interpolationBehavior,
                                                underflowBehavior, overflowBehavior );
            // The values are only applied when present, so a parsed value equal to
            // -Float.MAX_VALUE still ends up unset.
            if ( underflowValueSet )
            {
                rv.setUnderflowValue( underflowValue );
            }
            if ( overflowValueSet )
            {
                rv.setOverflowValue( overflowValue );
            }
            return rv;
        }
        catch ( RatingException re )
        {
            throw new RatingException( rootName
                                       + " : Error creating RatingValues object : "
                                       + re.toString( ).replaceAll( "hec.data.usgsRating.RatingException: ", "" ) );
        }
    }

//------------------------------------------------------------------------------
// createArrayFromDOMNode
//
    /**
     * Creates an array of new RatingValues objects from data contained in the
     * XML DOM tree.
     *
     * @param root  the root of the DOM tree containing the point data.
     * @param leadingExceptionText  The text to precede the exception display
     *                              if there is an error.
     * @param ratingValuesMap  a map to look up ratingValues objects by their ID,
     *                         either to get the appropriate values needed in
     *                         setting references or return fields or to temporarily
     *                         store for other references or return fields
     *
     * @return an instance of array of RatingValues objects populated from the
     *         specified data.
     *
     * @exception RatingException  if there is an error parsing the DOM tree or
     *            creating the object.
     */
    public static RatingValues[] createArrayFromDOMNode( Node root, String leadingExceptionText, HashMap ratingValuesMap )
        throws RatingException
    {
        NodeList	          containerNodes = getChildElementsByTagName( root, "ratingValuesContainer" );
        if ( ( containerNodes == null ) || ( containerNodes.getLength( ) < 1 ) )
        {
            throw new RatingException( leadingExceptionText + " requires at least 1 ratingValuesContainer element, "
                                       + ( ( containerNodes == null ) ? 0 : containerNodes.getLength( ) )
                                       + " found." );
        }

        RatingValues[]       rva = new RatingValues[containerNodes.getLength( )];
        for ( int i = 0; i < rva.length; i++ )
        {
        	NodeList	        valNodes = getChildElementsByTagName( containerNodes.item( i ), "ratingValues" );
        	NodeList	        refNodes = getChildElementsByTagName( containerNodes.item( i ), "ratingValuesReference" );
            if ( ( valNodes != null ) && ( valNodes.getLength( ) > 0 ) )
            {
                if ( ( refNodes != null ) && ( refNodes.getLength( ) > 0 ) )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer may not have both both "
                                               + "ratingValues and ratingValuesReference elements." );
                }
                if ( valNodes.getLength( ) > 1 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer requires no more than 1 "
                                               + "ratingValues element, " + valNodes.getLength( ) + " found." );
                }
                // A ratingValues element that has an ID is saved in the map so that later
                // ratingValuesReference elements can share the same instance; references must come
                // after the element they point to.
                rva[i] = RatingValues.createFromDOMNode( ( Element )valNodes.item( 0 ) );
                String  valuesID = ( ( Element )valNodes.item( 0 ) ).getAttribute( "ID" );
                if ( valuesID.length( ) > 0 )
                {
                	ratingValuesMap.put( valuesID, rva[i] );
                }
            }
            else
            {
                if ( ( refNodes == null ) || ( refNodes.getLength( ) <= 0 ) )
                {
                    // An empty container is a null entry, as RatingComponent writes one for a
                    // period offset without measured_2 values.
                    if ( ( ( Element )containerNodes.item( i ) ).getElementsByTagName( "*" ).getLength( ) == 0 )
                    {
                        continue;
                    }
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer must have a ratingValues"
                                               + "element or a ratingValuesReference element." );
                }
                if ( refNodes.getLength( ) > 1 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer requires no more than 1 "
                                               + "ratingValuesReference element, " + refNodes.getLength( ) + " found." );
                }
                
                String  valuesID = ( ( Element )refNodes.item( 0 ) ).getAttribute( "ID" );
                if ( valuesID.length( ) == 0 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer/ratingValuesReference "
                                               + "does not contain a valid ID attribute." );
                }
                // A reference returns the shared object itself, not a copy, so editing one array
                // entry changes every place that uses it.
                rva[i] = ( RatingValues )ratingValuesMap.get( valuesID );
                if ( rva[i] == null )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesContainer/ratingValuesReference "
                                               + "ID of " + valuesID + " doesn't reference any known RatingValues "
                                               + "object." );
                }
            }
        }
        return rva;
    }

//------------------------------------------------------------------------------
// create2DArrayFromDOMNode
//
    /**
     * Creates a 2D array of new RatingValues objects from data contained in the
     * XML DOM tree.
     *
     * @param root  the root of the DOM tree containing the point data.
     * @param leadingExceptionText  The text to precede the exception display
     *                              if there is an error.
     * @param ratingValuesMap  a map to look up ratingValues objects by their ID,
     *                         either to get the appropriate values needed in
     *                         setting references or return fields or to temporarily
     *                         store for other references or return fields
     * @param ratingValuesArrayMap  a map to look up 1D arrays of ratingValues objects
     *                              by their ID, either to get the appropriate values
     *                              needed in setting references or return fields or
     *                              to temporarily store for other references or return
     *                              fields
     *
     * @return a 2D array instance of RatingValues objects populated from the
     *         specified data.
     *
     * @exception RatingException  if there is an error parsing the DOM tree or
     *            creating the object.
     */
    public static RatingValues[][] create2DArrayFromDOMNode( Node root,
        String leadingExceptionText, HashMap ratingValuesMap, HashMap ratingValuesArrayMap )
            throws RatingException
    {
        NodeList	containerNodes = getChildElementsByTagName( root, "ratingValuesArrayContainer" );
        if ( ( containerNodes == null ) || ( containerNodes.getLength( ) < 1 ) )
        {
            throw new RatingException( leadingExceptionText + " requires at least 1 ratingValuesArrayContainer element, "
                                       + ( ( containerNodes == null ) ? 0 : containerNodes.getLength( ) )
                                       + " found." );
        }

        RatingValues[][] rvaa = new RatingValues[containerNodes.getLength( )][];
        for ( int i = 0; i < rvaa.length; i++ )
        {
            NodeList     arrayNodes = getChildElementsByTagName( containerNodes.item( i ), "ratingValuesArray" );
            NodeList     referenceNodes = getChildElementsByTagName( containerNodes.item( i ), "ratingValuesArrayReference" );
            if ( ( arrayNodes != null ) && ( arrayNodes.getLength( ) > 0 ) )
            {
                if ( ( referenceNodes != null ) && ( referenceNodes.getLength( ) > 0 ) )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer may not have both both "
                                               + "ratingValuesArray and ratingValuesArrayReference elements." );
                }
                if ( arrayNodes.getLength( ) > 1 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer requires no more than 1 "
                                               + "ratingValuesArray element, " + arrayNodes.getLength( ) + " found." );
                }

                // The nested arrays register their single entries in ratingValuesMap, while whole
                // arrays that have an ID go into ratingValuesArrayMap.
                rvaa[i] = RatingValues.createArrayFromDOMNode( arrayNodes.item( 0 ),
                    leadingExceptionText + "/ratingValuesArrayContainer/ratingValuesArray", ratingValuesMap );
                String  valuesID = ( ( Element )arrayNodes.item( 0 ) ).getAttribute( "ID" );
                if ( valuesID.length( ) > 0 )
                {
                    ratingValuesArrayMap.put( valuesID, rvaa[i] );
                }
            }
            else
            {
                if ( ( referenceNodes == null ) || ( referenceNodes.getLength( ) <= 0 ) )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer must have a ratingValuesArray"
                                               + "element or a ratingValuesArrayReference element." );
                }
                if ( referenceNodes.getLength( ) > 1 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer requires no more than 1 "
                                               + "ratingValuesArrayReference element, " + referenceNodes.getLength( ) + " found." );
                }

                String      valuesID = ((Element)referenceNodes.item( 0 )).getAttribute( "ID" );
                if ( valuesID.length( ) == 0 )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer/ratingValuesArrayReference "
                                               + "does not contain a valid ID attribute." );
                }
                // As with single values, a reference shares the same array instance and only
                // resolves IDs seen earlier in the document.
                rvaa[i] = ( RatingValues[] )ratingValuesArrayMap.get( valuesID );
                if ( rvaa[i] == null )
                {
                    throw new RatingException( leadingExceptionText + "/ratingValuesArrayContainer/ratingValuesArrayReference "
                                               + "ID of " + valuesID + " doesn't reference any known array of RatingValues "
                                               + "objects." );
                }
            }
        }
        return rvaa;
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A default constructor.
     */
    public RatingValues( ) { }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor that populates the values.
     *
     * @param values  the Y values of this rating values set.
     *
     * @exception RatingException  if there is an error creating the object.
     */
    public RatingValues( double[] values )
        throws RatingException
    {
        setValues( values );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor that populates the values and behaviors.
     *
     * @param values  the Y values of this rating values set
     * @param interpolateBehavior  the interpolation behavior of the indep values
     * @param underflowBehavior  the behavior when the indep value is less than
     *                           the smallest indep value
     * @param overflowBehavior  the behavior when the indep value is greater than
     *                          the largest indep value
     *
     * @exception RatingException  if there is an error creating the object -
     *            trivially illegal value or behavior
     */
    public RatingValues( double[] values, byte interpolateBehavior, byte underflowBehavior, byte overflowBehavior )
        throws RatingException
    {
        setValues( values );
        setInterpolateBehavior( interpolateBehavior );
        setUnderflowBehavior( underflowBehavior );
        setOverflowBehavior( overflowBehavior );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor that populates the values and behaviors.  This is called by
     * the createFromDOMNode( ) method wherein it checks the version string.
     *
     * @param version  the version string of the object
     * @param values  the Y values of this rating values set
     * @param interpolateBehavior  the interpolation behavior of the indep values
     * @param underflowBehavior  the behavior when the indep value is less than
     *                           the smallest indep value
     * @param overflowBehavior  the behavior when the indep value is greater than
     *                          the largest indep value
     *
     * @exception RatingException  if there is an error creating the object -
     *            trivially illegal value or behavior
     */
    private RatingValues( String version, double[] values, byte interpolateBehavior, byte underflowBehavior, byte overflowBehavior )
        throws RatingException
    {
        this( values, interpolateBehavior, underflowBehavior, overflowBehavior );
        // The version is set after the delegated constructor so that it overrides the default, and
        // it is then checked; a newer or unsupported version makes construction fail.
        VERSION = version;
        validateVersion( );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor that populates the values, behaviors, and underflow / overflow
     * values.
     *
     * @param values  the Y values of this rating values set
     * @param interpolateBehavior  the interpolation behavior of the indep values
     * @param underflowBehavior  the behavior when the indep value is less than
     *                           the smallest indep value
     * @param underflowValue  the value to use with underflowBehavior
     * @param overflowBehavior  the behavior when the indep value is greater than
     *                          the largest indep value
     * @param overflowValue  the value to use with overflowBehavior
     *
     * @exception RatingException  if there is an error creating the object -
     *            trivially illegal value or behavior
     */
    public RatingValues( double[] values, byte interpolateBehavior, byte underflowBehavior, double underflowValue,
                    byte overflowBehavior, double overflowValue )
        throws RatingException
    {
        setValues( values );
        setInterpolateBehavior( interpolateBehavior );
        setUnderflow( underflowBehavior, underflowValue );
        setOverflow( overflowBehavior, overflowValue );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A copy constructor.
     *
     * @param other  the RatingValues object to copy
     *
     * @exception RatingException  if there is an error copying the object
     */
    public RatingValues( RatingValues other )
        throws RatingException
    {
        copy( other );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor for creating a new RatingValues object from XML stored in a DOM tree
     *
     * @param root  the root of a DOM tree that stores the RatingValues object data
     *
     * @exception RatingException  if there is an error copying the object
     */
    public RatingValues( Element root )
        throws RatingException
    {
        // The parsed object is only a source; its contents are copied into this instance through
        // copy.
        this( RatingValues.createFromDOMNode( root ) );
    }

//------------------------------------------------------------------------------
// constructor
//
    /**
     * A constructor for creating a new RatingValues object from XML string
     *
     * @param XMLSpec  the XML string that stores the RatingValues object data
     *
     * @exception RatingException  if there is an error copying the object
     */
    public RatingValues( String XMLSpec )
        throws RatingException
    {
        this( RatingValues.createFromXML( XMLSpec ) );
    }

//------------------------------------------------------------------------------
// getVersion
//

    /**
     * retrieve the object structure's version string
     *
     * @return the object structure's version string
     */
    @Override
    public String getVersion( )
    {
        return VERSION;
    }

//------------------------------------------------------------------------------
// length
//
    /**
     * Retrieves the number of values in this rating values set.
     *
     * @return the number of values in this rating values set.
     */
    public int length( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return values == null ? 0 : values.length;
    }

//------------------------------------------------------------------------------
// characteristic
//
    /**
     * Retrieves the characteristic of the values in this rating values set.
     *
     * @return the characteristic of the values in this rating values set.
     */
    public byte characteristic( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return characteristic;
    }

//------------------------------------------------------------------------------
// isMonotonic
//
    /**
     * Tells whether this rating values set is monotonic.
     *
     * @return whether this rating values set is monotonic.
     */
    public boolean isMonotonic( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return RatingInformation.isMonotonic( characteristic );
    }

//------------------------------------------------------------------------------
// getInterpolateBehavior
//
    /**
     * Retrieves the interpolation behavior of this rating values set.
     *
     * @return the interpolation behavior of this rating values set.
     */
    public byte getInterpolateBehavior( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return interpolateBehavior;
    }

//------------------------------------------------------------------------------
// getUnderflowBehavior
//
    /**
     * Retrieves the underflow behavior of this rating values set.
     *
     * @return the underflow behavior of this rating values set.
     */
    public byte getUnderflowBehavior( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return underflowBehavior;
    }

//------------------------------------------------------------------------------
// getUnderflowValue
//
    /**
     * Retrieves the underflow value of this rating values set.
     *
     * @return the underflow value of this rating values set.
     */
    public double getUnderflowValue( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // -Float.MAX_VALUE is returned when no value is set, matching the sentinel the setters
        // accept.
        return underflowValueSet ? underflowValue : -Float.MAX_VALUE;
    }

//------------------------------------------------------------------------------
// isUnderflowValueSet
//
    /**
     * Tells whether this rating values set has an underflow value set.
     *
     * @return whether this rating values set has an underflow value set.
     */
    public boolean isUnderflowValueSet( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return underflowValueSet;
    }

//------------------------------------------------------------------------------
// getOverflowBehavior
//
    /**
     * Retrieves the overflow behavior of this rating values set.
     *
     * @return the overflow behavior of this rating values set.
     */
    public byte getOverflowBehavior( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return overflowBehavior;
    }

//------------------------------------------------------------------------------
// getOverflowValue
//
    /**
     * Retrieves the overflow value of this rating values set.
     *
     * @return the overflow value of this rating values set.
     */
    public double getOverflowValue( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return overflowValueSet ? overflowValue : -Float.MAX_VALUE;
    }

//------------------------------------------------------------------------------
// isOverflowValueSet
//
    /**
     * Tells whether this rating values set has an overflow value set.
     *
     * @return whether this rating values set has an overflow value set.
     */
    public boolean isOverflowValueSet( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return overflowValueSet;
    }

//------------------------------------------------------------------------------
// getValues
//
    /**
     * Retrieves all of the Y values in this rating values set.  NOTE : The values
     * in the array are NOT the actual values in this object; they are a copy and
     * will not affect any values in this rating values set if they are changed.
     *
     * @return the values in this rating values set.
     */
    public double[] getValues( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return values == null ? null : values.clone( );
    }

//------------------------------------------------------------------------------
// getValues
//
    /**
     * Returns a subset of the Y values in this rating values set.  NOTE : The
     * values in the array are NOT the actual values in this object; they are a
     * copy and will not affect any values in this rating values set if they are
     * changed.
     *
     * @param first  the first index in the values to return, inclusive, starting
     *               at 0
     * @param last  the last index in the values to return, exclusive, starting
     *               at 0
     *
     * @return a subset of the values in this rating values set.
     *
     * @exception RatingException  if the last index not greater than the first
     *            index.
     */
    public double[] getValues( int first, int last )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        if ( last <= first )
        {
            throw new RatingException( "Last index must be greater than first index." );
        }
        int       len  = last - first;
        double[]  tmp  = new double[len];
        // Last is exclusive, so last may equal length() but not go past it.
        System.arraycopy( values, first, tmp, 0, len );
        return tmp;
    }

//------------------------------------------------------------------------------
// getValue
//
    /**
     * Retrieves the value at the specified index in this rating values set.
     *
     * @param index  the index of the value to retrieve
     *
     * @return the value at the specified index in this rating values set.
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or >= length( )
     */
    public double getValue( int index )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return values[ index ];
    }

//------------------------------------------------------------------------------
// setValue
//
    /**
     * Sets a value at the specified index in this rating values set.
     *
     * @param index  the index of the value to set.
     * @param value  the value
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or >= length( )
     */
    public void setValue( int index, double value )
    {
        values[ index ] = value;
        // These in-place edits only clear the cached flag; the characteristic is recomputed lazily
        // on the next read.
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// setValues
//
    /**
     * Sets values starting at the specified index in this rating values set.  This
     * method will override the values currently in this rating values set.
     *
     * @param index  the beginning index of the value to set.
     * @param value  the values
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or >= length( )
     */
    public void setValues( int index, double[] value )
    {
        if ( value != null )
        {
            // This overwrites existing slots and never grows the array, so index + value.length
            // must not exceed length().
            System.arraycopy( value, 0, values, index, value.length );
        }
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// addValue
//
    /**
     * Adds a value to the end of this rating values set.
     *
     * @param value  the value to add.
     */
    public void addValue( double value )
    {
        // Appending copies the whole array each time, so building n values this way costs O(n^2);
        // it also needs values to be non-null.
        double[] tmp = new double[ values.length + 1 ];
        System.arraycopy(values, 0, tmp, 0, values.length);
        tmp[ tmp.length - 1 ] = value;
        values = tmp;
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// addValues
//
    /**
     * Adds values to the end of this rating values set.  This method uses the
     * System.arraycopy( ) method to move the values.
     *
     * @param values  the values to add.
     */
    public void addValues( double[] values )
    {
        double[] tmp = new double[ this.values.length + values.length ];
        System.arraycopy( this.values, 0, tmp, 0, this.values.length );
        System.arraycopy( values, 0, tmp, this.values.length, values.length );
        this.values = tmp;
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// removeValue
//
    /**
     * Removes the value at the specified index from this rating values set.
     *
     * @param index  the index of the value to remove
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or >= length( )
     */
    public void removeValue( int index )
    {
        double[] tmp = new double[ values.length - 1 ];
        int ii;

        for ( ii = 0; ii < index; ii++ )
        {
            tmp[ ii ] = values[ ii ];
        }
        for ( ii = index + 1; ii < values.length; ii++ )
        {
            tmp[ ii - 1 ] = values[ ii ];
        }
        values = tmp;
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// removeValues
//
    /**
     * Removes values starting at the first index and ending before the last index
     * from this rating values set.
     *
     * @param first  the first index to remove, inclusive, starting at 0
     * @param last  the last index to remove, exclusive, starting at 0
     *
     * @throws ArrayIndexOutOfBoundsException if either index is negative or >= length( )
     * @throws RatingException if the last index is not greater than the first index
     */
    public void removeValues( int first, int last )
        throws RatingException
    {
        if ( last <= first )
        {
            throw new RatingException( "Last index must be greater than first index." );
        }
        int len = last - first;
        // For example length 6 with first = 1 and last = 3 leaves 4 values, made from indices 0,
        // 3, 4 and 5.
        double[] tmp = new double[ values.length - len ];
        int ii;
        for ( ii = 0; ii < first; ii++ )
        {
            tmp[ ii ] = values[ ii ];
        }
        for ( ii = last; ii < values.length; ii++ )
        {
            tmp[ ii - len ] = values[ ii ];
        }
        values = tmp;
        transientsSet = false;
    }

//------------------------------------------------------------------------------
// insertValue
//
    /**
     * Inserts the specified value at the specified index in this rating values set.
     *
     * @param index  the index at which to insert the value
     * @param value  the value to insert
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or > length( )
     */
    public void insertValue( int index, double value )
    {
        // Inserting at index == length is the same as appending, so that case is handed to
        // addValue.
        if ( index == values.length )
        {
            addValue( value );
        }
        else
        {
            double[] tmp = new double[ values.length + 1 ];
            System.arraycopy( values, 0, tmp, 0, index );
            tmp[ index ] = value;
            System.arraycopy( values, index, tmp, index + 1, values.length - index );
            values = tmp;
            transientsSet = false;
        }
    }

//------------------------------------------------------------------------------
// insertValues
//
    /**
     * Inserts the specified values at the specified index in this rating values set.
     *
     * @param index  the index at which to insert the value
     * @param values  the value to insert
     *
     * @throws ArrayIndexOutOfBoundsException if the index is negative or > length( )
     */
    public void insertValues( int index, double[] values )
    {
        if ( index == this.values.length )
        {
            addValues( values );
        }
        else
        {
            double[] tmp = new double[ this.values.length + values.length ];
            System.arraycopy( this.values, 0, tmp, 0, index );
            System.arraycopy( values, 0, tmp, index, values.length );
            System.arraycopy( this.values, index, tmp, index + values.length,
                             this.values.length - index );
            this.values = tmp;
            transientsSet = false;
        }
    }

//------------------------------------------------------------------------------
// getValue
//
    /**
     * Retrieves the interpolated Y value for the specified X value from the
     * specified rating values interpolation info object.  If the RatingValuesInterpolationInfo
     * object was retrieved using the log-log method, the return value is based
     * on the log of the X value (after subtracting log-log offset if applicable)
     * If not, the return value is based on the linear value.
     *
     * @param rvii  the RatingValuesInterpolationInfo object to use to retrieve the
     *              value.  See the getInterpolationInfo( ) method.
     *
     * @return the interpolated value
     *
     * @throws RatingException if the indep value is outside the range and the
     *             above and below behaviors do not specify a way to return a value,
     *             or if the prev index hasn't been calculated to determine the
     *             value.
     */
    public double getValue( RatingValuesInterpolationInfo rvii )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return getValue( rvii, null );
    }

//------------------------------------------------------------------------------
// getValue
//
    /**
     * Retrieves the interpolated Y value for the specified X value from the
     * specified rating values interpolation info object.  If the RatingValuesInterpolationInfo
     * object was retrieved using the log-log method, the return value is based
     * on the log of the X value (after subtracting log-log offset if applicable)
     * If not, the return value is based on the linear value.
     *
     * @param rvii  the RatingValuesInterpolationInfo object to use to retrieve the
     *              value.  See the getInterpolationInfo( ) method.
     * @param offset  Offset to be used when calculating LOGLOG interpolation value
     *
     * @return the interpolated value
     *
     * @throws RatingException if the indep value is outside the range and the
     *             above and below behaviors do not specify a way to return a value,
     *             or if the prev index hasn't been calculated to determine the
     *             value.
     */
    public double getValue( RatingValuesInterpolationInfo rvii, Double offset )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        return getValue(rvii.getPrevIndex(), rvii.getInterpolationFraction(),
                        rvii.getLogInterpolationFraction(),
                        rvii.getInterpValueObject(), offset);
    }

//------------------------------------------------------------------------------
// getValue
//
    /**
     * Retrieves the interpolated value for the specified fraction values.  If
     * logarithmic interpolation is specified AND a value other than -Float.MAX_VALUE
     * is specified for logFraction, the return value is based on the log of the X
     * value.  If not, the return value is based on the linear value.
     *
     * @param index  the previous index
     * @param linFraction  the linear fraction from the values at index to index + 1
     *                     to the value to interpolate
     * @param logFraction  the logarithmic fraction from the values at index to index + 1
     *                     to the value to interpolate
     * @param value  only used when extrapolation results in addition of a fixed value,
     *               this is the X value (after offset modification)
     * @param offset  only used while calculating LOGLOG interpolation    
     *
     * @return the interpolated value
     *
     * @throws RatingException if the indep value is outside the range and the
     *             above and below behaviors do not specify a way to return a value
     */
    public double getValue( int index, double linFraction, double logFraction,
                            Double value, Double offset )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // -Float.MAX_VALUE is the sentinel for an uncomputed fraction, so it is rejected before it
        // could be read as a huge underflow.
        if (linFraction == -Float.MAX_VALUE)
        {
            throw new RatingException("Linear interpolation fraction is undefined.");
        }
        boolean underflow = false;
        boolean overflow = false;
        // A fraction below 0 means the requested X lies before the first point and one above 1
        // means it lies past the last; only the underflow or overflow behavior decides the result
        // there, and behavior 12 falls through to ordinary interpolation so the fraction is used
        // as an extrapolation factor.
        if ( linFraction < 0.0 )
        {
            // off bottom
            switch( underflowBehavior )
            {
                // Behavior 12 only extrapolates for interpolation behaviors 1 and 2; behaviors 4
                // and 5 pin the result to the first value, and any other interpolation behavior is
                // rejected.
                case 12 :
                {
                    switch( interpolateBehavior )
                    {
                        case 1 :
                        case 2 :
                        {
                            // use below method
                            break;
                        }
                        case 4 :
                        case 5 :
                        {
                            return values[ 0 ];
                        }
                        default :
                        {
                            throw new RatingException( "Value is outside acceptable range ["
                                                       + values[ 0 ] + " - "
                                                       + values[ values.length - 1 ] + "], "
                                                       + "and Interpolation behavior "
                                                       + RatingInformation.getBehaviorString(interpolateBehavior)
                                                       + " is not supported for extrapolation." );
                        }
                    }
                    break;
                }
                case 13 :
                {
                    return values[ 0 ];
                }
                // Behavior 14 returns the stored underflow value as is, so it fails whenever that
                // value was never set rather than returning the default field value of 0.
                case 14 :
                {
                    if ( !underflowValueSet )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and the underflow value has not "
                                                   + "been set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }

                    return underflowValue;
                }
                // Behavior 15 adds the stored underflow value to the caller's X value; for example
                // X = 2.5 and an underflow value of 10 gives 12.5, so both the stored value and a
                // non-null X are required.
                case 15 :
                {
                    if ( !underflowValueSet )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and the underflow value has not "
                                                   + "been set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }
                    if ( value == null )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and no value was provided set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }
                    return value + underflowValue;
                }
                default :
                {
                    throw new RatingException( "Value is outside acceptable range ["
                                               + values[ 0 ] + " - "
                                               + values[ values.length - 1 ] + "] "
                                               + "and underflow behavior is "
                                               + RatingInformation.getBehaviorString(underflowBehavior) );
                }
            }

        }
        else if ( linFraction > 1.0 )
        {
            // off top
            switch( overflowBehavior )
            {
                // This mirrors the underflow case, except that interpolation behaviors 3 and 5 pin
                // to the last value here while 4 is rejected, so the two sides do not treat
                // behaviors 3 and 4 the same way.
                case 12 :
                {
                    switch( interpolateBehavior )
                    {
                        case 1 :
                        case 2 :
                        {
                            // use below method
                            break;
                        }
                        case 3 :
                        case 5 :
                        {
                            return values[ values.length - 1 ];
                        }
                        default :
                        {
                            throw new RatingException( "Value is outside acceptable range ["
                                                       + values[ 0 ] + " - "
                                                       + values[ values.length - 1 ] + "], "
                                                       + "and Interpolation behavior "
                                                       + RatingInformation.getBehaviorString(interpolateBehavior)
                                                       + " is not supported for extrapolation." );
                        }
                    }
                    break;
                }
                case 13 :
                {
                    return values[ values.length - 1 ];
                }
                case 14 :
                {
                    if ( !overflowValueSet )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and the overflow value has not "
                                                   + "been set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }
                    return overflowValue;
                }
                // Same rule as underflow behavior 15, using the overflow value; for example X = 40
                // and an overflow value of -3 gives 37.
                case 15 :
                {
                    if ( !overflowValueSet )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and the overflow value has not "
                                                   + "been set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }
                    if ( value == null )
                    {
                        throw new RatingException( "Value is outside acceptable range ["
                                                   + values[ 0 ] + " - "
                                                   + values[ values.length - 1 ] + "], "
                                                   + "and no value was provided set for "
                                                   + RatingInformation.getBehaviorString(interpolateBehavior) );
                    }
                    return value + overflowValue;
                }
                default :
                {
                    throw new RatingException( "Value is outside acceptable range ["
                                               + values[ 0 ] + " - "
                                               + values[ values.length - 1 ] + "] "
                                               + "and overflow behavior is "
                                               + RatingInformation.getBehaviorString(overflowBehavior) );
                }
            }
        }
        else if ( ( values.length == 1 ) && ( index == 0 ) )
        {
            return values[ 0 ];
        }

        // calculate linearly interpolated value
        double linInterpValue = values[ index ] + linFraction * ( values[ index + 1 ] - values[ index ] );
        
        // return default interpolated value
        switch( interpolateBehavior )
        {
            case 1 :
            {
                // Behavior 1 prefers the log fraction when one was computed, but still applies it
                // to the raw Y values in linear space; -Float.MAX_VALUE marks an absent log
                // fraction.
                if ( logFraction != -Float.MAX_VALUE )
                {
                    return values[ index ] + logFraction * ( values[ index + 1 ] - values[ index ] );
                }
                
                return linInterpValue;
            }
            case 2 :
            {
                if ( logFraction == -Float.MAX_VALUE )
                {
                    return linInterpValue;
                }
                
                // A null offset counts as zero, so log-log interpolation then works on the raw Y
                // values.
                double offsetValue = 0;
                if ( offset != null )
                {
                    offsetValue = offset.doubleValue( );
                }
                
                // calculate log interpolated value
                double d = values[ index ] - offsetValue;
                // The log is only defined for a positive, finite difference, so any Y at or below
                // the offset quietly falls back to the linear result instead of failing.
                if ( ( d <= 0 ) || Double.isNaN( d ) || Double.isInfinite( d ) )
                {
                    // just return linear value
                    return linInterpValue;
                }
                double logPrev = Math.log( d );
                d = values[ index + 1 ] - offsetValue;
                if ( ( d <= 0 ) || Double.isNaN( d ) || Double.isInfinite( d ) )
                {
                    // just return linear value
                    return linInterpValue;
                }
                double logNext = Math.log( d );
                // The interpolation is linear in ln(Y - offset) and then mapped back; for example
                // Y values 10 and 100, offset 0 and log fraction 0.5 give exp((ln 10 + ln 100) /
                // 2) = 31.62.
                return Math.exp( logPrev + logFraction * ( logNext - logPrev ) ) + offsetValue;
            }
            case 3 :
            {
                return ( linFraction == 1.0 ) ? values[ index + 1 ] : values[ index ];
            }
            case 4 :
            {
                return ( linFraction == 0.0 ) ? values[ index ] : values[ index + 1 ];
            }
            case 5 :
            {
                // Behavior 5 picks the nearer point, and an exact midpoint of 0.5 goes to the
                // upper value.
                return ( linFraction < 0.5 ) ? values[ index ] : values[ index + 1 ];
            }
            default :
            {
                throw new RatingException( "Unsupported interpolation behavior ("
                                           + interpolateBehavior + ")." );
            }
        }
    }

//------------------------------------------------------------------------------
// getInterpolationInfo
//
    /**
     * Retrieves a RatingValuesInterpolationInfo object that contains all data
     * required to interpolate a specific value.
     *
     * @param value  Value in this ratings set to find interpolation information on
     *
     * @return A RatingValuesInterpolationInfo object to be used with the getValue( )
     *         method.
     *
     * @exception RatingException  if the values are not monotonic
     */
    public RatingValuesInterpolationInfo getInterpolationInfo( double value )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // A single value cannot bracket anything, so the info object is built from index 0 with
        // both ends equal to that value.
        if ( values.length == 1 )
        {
            return new RatingValuesInterpolationInfo( interpolateBehavior == 2,
                                                      value, 0, values[ 0 ], values[ 0 ],
                                                      true, this );
        }
        int prevIndex = getPrevIndex( value );
        return new RatingValuesInterpolationInfo( interpolateBehavior == 2,
                                                  value, prevIndex, values[ prevIndex ],
                                                  values[ prevIndex + 1 ], this );
    }

//------------------------------------------------------------------------------
// getPrevIndex
//
    /**
     * Retrieves the index into this rating values set for the value just below the
     * specified value.  If the specified value is at or beyond the first value in
     * this rating values set, 0 is returned.  If the specified value is beyond
     * the last value in this rating values set, the second from last index is
     * returned.
     *
     * @param value  the value to use in finding the index
     *
     * @return the index into this rating values set for the value just below the
     *         specified value.
     *
     * @exception RatingException  if the values are not monotonic
     */
    protected int getPrevIndex( double value )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        if ( values.length == 1 )
        {
            return 0;
        }
        // The binary search below needs strictly ordered data; repeating or mixed-direction values
        // are rejected here.
        if ( !isMonotonic( ) )
        {
            throw new RatingException( "These data do not support interpolation "
                                       + "because they are not monotonic." );
        }

        int  low;
        int  mid;
        int  high;

        // Bit 1 of the characteristic marks increasing data; everything past this block handles
        // decreasing data with the comparisons reversed.
        if ( ( characteristic & 1 ) != 0 )
        {
            // monotonically increasing values
            if ( value <= values[ 0 ] )
            {
                return 0;
            }
            if ( value > values[ values.length - 1 ] )
            {
                return values.length - 2;
            }
            low = 0;
            high = values.length - 1;

            // search
            while ( high - low > 1 )
            {
                mid = ( low + high ) / 2;
                if ( values[ mid ] > value )
                {
                    high = mid;
                }
                else if ( values[ mid ] < value )
                {
                    low = mid;
                }
                else
                {
                    return mid;
                }
            }
            // The loop keeps values[low] < value < values[high]; for example values 1, 3, 5, 7
            // with value 4 end with low = 1 and high = 2, giving 1.
            return low;
        }

    	// For decreasing data the result is still the index whose next point lies just past the
    	// value; for example values 7, 5, 3, 1 with value 4 give 1.
    	if ( value >= values[ 0 ] )
        {
            return 0;
        }
        if ( value < values[ values.length - 1 ] )
        {
            return values.length - 2;
        }
        low = 0;
        high = values.length - 1;

        // search
        while ( high - low > 1 )
        {
            mid = ( low + high ) / 2;
            if ( values[ mid ] < value )
            {
                high = mid;
            }
            else if ( values[ mid ] > value )
            {
                low = mid;
            }
            else
            {
                return mid;
            }
        }
        return low;
    }

//------------------------------------------------------------------------------
// setValues
//
    /**
     * Sets the values in this rating values set.  This method will override
     * the values currently in this rating values set.  The characteristic will be
     * updated any time this method is called.
     *
     * @param values  the values
     *
     * @exception RatingException  if the array is not null and has zero length.
     */
    public void setValues( double[] values )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // A null array is allowed as an empty state, but a zero-length array is rejected, since
        // every lookup reads values[0].
        if ( ( values != null ) && ( values.length < 1 ) )
        {
            throw new RatingException( "Values must be null or have at least 1 element." );
        }
        this.values = values;
        // The characteristic is recomputed here directly, which keeps it in step with the new
        // array without clearing transientsSet.
        characteristic = RatingInformation.computeCharacteristic( this.values );
    }

//------------------------------------------------------------------------------
// setInterpolateBehavior
//
    /**
     * Sets the interpolation behavior in this rating values set.
     *
     * @param behavior  the interpolation behavior
     *
     * @exception RatingException  if the behavior is not an interpolation
     *            behavior.
     */
    public void setInterpolateBehavior( byte behavior )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        switch( behavior )
        {
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :
            {
                interpolateBehavior = behavior;
                break;
            }
            default :
            {
                throw new RatingException( "Illegal behavior specified : ("
                                           + behavior + ")" );
            }
        }
    }

//------------------------------------------------------------------------------
// setUnderflow
//
    /**
     * Sets the underflow parameters in this rating values set.
     *
     * @param behavior  the underflow behavior
     * @param value  the underflow value - should be set to -Float.MAX_VALUE
     *               if the value is not to be used.
     *
     * @exception RatingException  if the behavior is not an underflow behavior
     */
    public void setUnderflow( byte behavior, double value )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        setUnderflowBehavior( behavior );
        setUnderflowValue( value );
    }

//------------------------------------------------------------------------------
// setUnderflowBehavior
//
    /**
     * Sets the underflow behavior in this rating values set.
     *
     * @param behavior  the underflow behavior
     *
     * @exception RatingException  if the behavior is not an underflow behavior.
     */
    public void setUnderflowBehavior( byte behavior )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        switch( behavior )
        {
            case 11 :
            case 12 :
            case 13 :
            case 14 :
            case 15 :
            {
                underflowBehavior = behavior;
                break;
            }
            default :
            {
                throw new RatingException( "Illegal behavior specified : ("
                                           + behavior + ")" );
            }
        }
    }

//------------------------------------------------------------------------------
// setUnderflowValue
//
    /**
     * Sets the underflow value in this rating values set.
     *
     * @param value  the underflow value - can be set to -Float.MAX_VALUE if
     *               the value is not to be used.
     */
    public void setUnderflowValue( double value )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // -Float.MAX_VALUE acts as the "not used" sentinel, so passing it clears the flag instead
        // of storing it; that exact value therefore can never be stored.
        if ( value == -Float.MAX_VALUE )
        {
            unsetUnderflowValue( );
        }
        else
        {
            underflowValue = value;
            underflowValueSet = true;
        }
    }

//------------------------------------------------------------------------------
// unsetUnderflowValue
//
    /**
     * Unsets the underflow value in this rating values set.
     */
    public void unsetUnderflowValue( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        underflowValueSet = false;
    }

//------------------------------------------------------------------------------
// setOverflow
//
    /**
     * Sets the overflow parameters in this rating values set.
     *
     * @param behavior  the overflow behavior
     * @param value  the overflow value - should be set to -Float.MAX_VALUE
     *               if the value is not to be used.
     *
     * @exception RatingException  if the behavior is not an overflow behavior
     */
    public void setOverflow( byte behavior, double value )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        setOverflowBehavior( behavior );
        setOverflowValue( value );
    }

//------------------------------------------------------------------------------
// setOverflowBehavior
//
    /**
     * Sets the overflow behavior in this rating values set.
     *
     * @param behavior  the overflow behavior
     *
     * @exception RatingException  if the behavior is not an overflow behavior.
     */
    public void setOverflowBehavior( byte behavior )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        switch( behavior )
        {
            case 11 :
            case 12 :
            case 13 :
            case 14 :
            case 15 :
            {
                overflowBehavior = behavior;
                break;
            }
            default :
            {
                throw new RatingException( "Illegal behavior specified : ("
                                           + behavior + ")" );
            }
        }
    }

//------------------------------------------------------------------------------
// setOverflowValue
//
    /**
     * Sets the overflow value in this rating values set.
     *
     * @param value  the overflow value - can be set to -Float.MAX_VALUE if
     *               the value is not to be used.
     */
    public void setOverflowValue( double value )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        // Same sentinel rule as the underflow value.
        if ( value == -Float.MAX_VALUE )
        {
            unsetOverflowValue( );
        }
        else
        {
            overflowValue = value;
            overflowValueSet = true;
        }
    }

//------------------------------------------------------------------------------
// unsetOverflowValue
//
    /**
     * Unsets the overflow value in this rating values set.
     */
    public void unsetOverflowValue( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        overflowValueSet = false;
    }

//------------------------------------------------------------------------------
// convertUnits
//
    /**
     * Converts the values in this rating values set from one unit system to another.
     *
     * @param fromUnits  the source units
     * @param toUnits  the destination units
     *
     * @exception RatingException  if the units are unrecognized.
     */
    public void convertUnits( String fromUnits, String toUnits )
        throws RatingException
    {
        try
        {
            // The array is converted in place; because references share instances, every user of
            // this object sees the new units.
            Units.convertUnits( values, fromUnits, toUnits );
            // The stated underflow and overflow values are in the same units as the values.
            if ( underflowValueSet )
            {
                underflowValue = Units.convertUnits( underflowValue, fromUnits, toUnits );
            }
            if ( overflowValueSet )
            {
                overflowValue = Units.convertUnits( overflowValue, fromUnits, toUnits );
            }
        }
        catch ( UnitsConversionException uce )
        {
            throw new RatingException( uce );
        }
    }

//------------------------------------------------------------------------------
// copy
//
    /**
     * Sets all data in this rating values set from the other rating values set.
     *
     * @param other  the other rating values set.
     *
     * @exception RatingException  if there is an error copying the object - this
     *            should not happen since the other object is a properly-built
     *            instance of this class.
     */
    public void copy( RatingValues other )
        throws RatingException
    {
        VERSION = other.getVersion( );
        // getValues hands back a copy, so this object never shares its array with other.
        setValues( other.getValues( ) );
        setInterpolateBehavior( other.getInterpolateBehavior( ) );
        setUnderflowBehavior( other.getUnderflowBehavior( ) );
        // The getters return -Float.MAX_VALUE when unset, which the setters turn back into an
        // unset flag; the flags are then copied outright so they match other exactly.
        setUnderflowValue( other.getUnderflowValue( ) );
        underflowValueSet = other.isUnderflowValueSet( );
        setOverflowBehavior( other.getOverflowBehavior( ) );
        setOverflowValue( other.getOverflowValue( ) );
        overflowValueSet = other.isOverflowValueSet( );
        // The characteristic is rebuilt from the copied values, since it is transient and is not
        // carried over from other.
        setTransients( );
    }

//------------------------------------------------------------------------------
// equals
//
    /**
     * Determines if this rating values set is equal to another object.
     *
     * @param other  the object to test
     *
     * @return whether this rating values set is equal to the object.
     */
    @Override
    public boolean equals( Object other )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        if ( other == null )
        {
            return false;
        }
        if ( !( other instanceof RatingValues ) )
        {
            return false;
        }
        // Equality compares the verbose text, in which values are rounded, so two sets that differ
        // only beyond the rounding compare as equal.
        return this.toString( ).equals( other.toString( ) );
    }

//------------------------------------------------------------------------------
// clone
//
    /**
     * Creates a clone of this rating values set.
     *
     * @return a clone of this rating values set.
     */
    @Override
    public Object clone( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        try
        {
            // This builds a new object through the copy constructor rather than using
            // Object.clone, so the values array is copied and not shared; on failure it prints the
            // error and returns null.
            return new RatingValues( this );
        }
        catch ( RatingException re )
        {
            System.err.println( re );
            re.printStackTrace();
        }

        return null;
    }

//------------------------------------------------------------------------------
// isValid
//
    /**
     * Determines if this rating values set is valid.  That means that the values
     * are properly set and the underflow and overflow values are set if the
     * methodology requires them to be set.
     *
     * @return whether this rating values set is valid.
     */
    public boolean isValid( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        if ( values == null )
        {
            return false;
        }
        if ( values.length < 1 )
        {
            return false;
        }
        // Behaviors 14 and 15 both need their value.
        if ( ( underflowBehavior == 14 || underflowBehavior == 15 ) && !underflowValueSet )
        {
            return false;
        }
        if ( ( overflowBehavior == 14 || overflowBehavior == 15 ) && !overflowValueSet )
        {
           return false;
        }
        return true;
    }

//------------------------------------------------------------------------------
// hashCode
//
    /**
     * Creates a hash code for this rating values set based on the toString( ) method.
     *
     * @return a hash code for this rating values set based on the toString( ) method.
     */
    @Override
    public int hashCode( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        CRC32 chksum = new CRC32( );
        chksum.reset( );
        // The hash is built from the same text as equals, so equal objects always get equal hash
        // codes. getBytes uses the platform default charset, but this text is plain ASCII.
        chksum.update( toString( ).getBytes( ) );
        return ( int )chksum.getValue( );
    }

//------------------------------------------------------------------------------
// hexID
//
    /**
     * Creates a hex string ID for this rating values set based on the toString( ) method.
     *
     * @return a hex string ID for this rating values set based on the toString( ) method.
     */
    public String hexID( )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        CRC32 chksum = new CRC32( );
        chksum.reset( );
        chksum.update( toString( 2 ).getBytes( ) );
        return Long.toHexString( chksum.getValue( ) );
    }

//------------------------------------------------------------------------------
// toString
//
    /**
     * Returns a string representation of this rating values set.
     * @see #toString(int)
     *
     * @return a string representation of this rating values set.
     */
    @Override
    public String toString( )
    {
        return toString( 2 );
    }

//------------------------------------------------------------------------------
// toString
//
    /**
     * Returns a string representation of this rating values set.
     *
     * @param level  indicates how much data to display: <br>
     *               <br>1 or less - one line, just the type, version, length, and ID
     *               <br>greater than 1 - verbose output
     *
     * @return a string representation of this rating values set.
     */
    @Override
    public String toString( int level )
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        String  str = "RatingValues";
        if ( level > 1 )
        {
            str += "\n\tVersion = " + VERSION + "\n";
            str += "\tCharacteristic = ";
            if ( characteristic == 0 )
            {
                str += "UNDEFINED\n";
            }
            else
            {
                boolean first = true;
                if ( ( characteristic & 1 ) != 0 )
                {
                    str += "HAS_INCREASING";
                    first = false;
                }
                if ( ( characteristic & 2 ) != 0 )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        str += ",";
                    }
                    str += "HAS_DECREASING";
                }
                if ( ( characteristic & 4 ) != 0 )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        str += ",";
                    }
                    str += "HAS_REPEATING";
                }
                if ( ( characteristic & 8 ) != 0 )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        str += ",";
                    }
                    str += "HAS_NEGATIVE";
                }
                if ( ( characteristic & 0x10 ) != 0 )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        str += ",";
                    }
                    str += "HAS_ZERO";
                }
                if ( ( characteristic & 0x20 ) != 0 )
                {
                    if ( first )
                    {
                        first = false;
                    }
                    else
                    {
                        str += ",";
                    }
                    str += "HAS_POSITIVE";
                }
            }
            str += "\n";

            str += "\tInterpolation Behavior = " + RatingInformation.getBehaviorString(interpolateBehavior) + "\n";

            str += "\tUnderflow :\n";
            str += "\t\tBehavior = " + RatingInformation.getBehaviorString(underflowBehavior)  + "\n";
            if ( underflowValueSet )
            {
                str += "\t\tValue = " + round( underflowValue ) + "\n";
            }
            else
            {
                str += "\t\tValue = Not set\n";
            }

            str += "\tOverflow :\n";
            str += "\t\tBehavior = " + RatingInformation.getBehaviorString(overflowBehavior)  + "\n";
            if ( overflowValueSet )
            {
                str += "\t\tValue = " + round( overflowValue ) + "\n";
            }
            else
            {
                str += "\t\tValue = Not set\n";
            }

            if ( values == null )
            {
                str += "\tValues : None\n";
            }
            else
            {
                str += "\tValues :\n";
                for ( int i = 0; i < values.length; i++ )
                {
                    str += "\t\t" + round( values[ i ] ) + "\n";
                }
            }
        }
        else
        {
            str += "[Version = \"" + VERSION + "\",";
            str += " Length = " + ( ( values == null ) ? 0 : values.length ) + ",";
            // The short form embeds hexID, which hashes the verbose form, so the two levels never
            // recurse into each other.
            str += " ID = \"" + hexID( ) + "\"]";
        }
        return str;
    }

//------------------------------------------------------------------------------
// toXMLString
//
    /**
     * Returns an xml string representation of this rating values set.
     * This method will use a default indent character of a tab, and a numerical
     * precision of 4.
     *
     * @return an xml string representation of this rating values set.
     */
    @Override
    public String toXMLString( )
        throws RatingException
    {
        return toXMLString( 0, "\t", 4 );
    }

//------------------------------------------------------------------------------
// toXMLString
//
    /**
     * Returns an xml string representation of this rating values set.
     * This method will use a default indent character of a tab.
     *
     * @param places  the number of decimal places to write for the values.
     *
     * @return an xml string representation of this rating values set.
     */
    @Override
    public String toXMLString( int places )
        throws RatingException
    {
        return toXMLString( 0, "\t", places );
    }

//------------------------------------------------------------------------------
// toXMLString
//
    /**
     * Returns an xml string representation of this rating values set.
     *
     * @param level  the indent level to use
     * @param indent  a string used for each indent
     * @param places  the number of decimal places to write for the values.
     *
     * @return an xml string representation of this rating values set.
     */
    @Override
    public String toXMLString( int level, String indent, int places )
        throws RatingException
    {
        if ( !transientsSet )
        {
            setTransients( );
        }
        String  xml  = "";
        String  base = "";
        int     i;
        for ( i = 0; i < level; i++ )
        {
            base += indent;
        }
        if ( level == 0 )
        {
            xml += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
            xml += "<ratingValues"
                   + " xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\""
                   + " xsi:noNamespaceSchemaLocation ="
                   + " \"http://www.hec.usace.army.mil/xmlSchema/cwms/Rating_Objects/Rating_Objects.xsd\"";
        }
        else
        {
            xml += base + "<ratingValues";
        }
        xml += " version = \"" + VERSION + "\"";
        // The ID is a checksum of the verbose text, so any change to the values or behaviors
        // changes it; XML written before and after an edit will carry different IDs.
        xml += " ID = \"" + hexID( ) + "\">\n";
        xml += base + indent + "<values>\n";
        if ( values != null )
        {
            for ( i = 0; i < values.length; i++ )
            {
                xml += base + indent + indent + "<r8>"
                           + round( values[ i ], places ) + "</r8>\n";
            }
        }
        xml += base + indent + "</values>\n";
        xml += base + indent + "<interpolationBehavior>"
               + RatingInformation.getBehaviorString(interpolateBehavior) + "</interpolationBehavior>\n";
        xml += base + indent + "<overflowBehavior>"
               + RatingInformation.getBehaviorString(overflowBehavior) + "</overflowBehavior>\n";
        xml += base + indent + "<underflowBehavior>"
               + RatingInformation.getBehaviorString(underflowBehavior) + "</underflowBehavior>\n";
        // Optional values are written with full double precision rather than rounded like the r8
        // entries, and are left out when unset so that reading the XML back leaves them unset.
        if ( overflowValueSet )
        {
            xml += base + indent + "<overflowValue>"
                   + overflowValue + "</overflowValue>\n";
        }
        if ( underflowValueSet )
        {
            xml += base + indent + "<underflowValue>"
                   + underflowValue + "</underflowValue>\n";
        }
        xml += base + "</ratingValues>\n";
        return xml;
    }

//------------------------------------------------------------------------------
// setTransients 
//
    /**
     * Resets the characteristic and any other transients.
     */
    protected void setTransients( )
    {
        // The characteristic is derived from values rather than stored, since the field is
        // transient; every mutator clears transientsSet so the next read recomputes it.
        characteristic = RatingInformation.computeCharacteristic( values );
        transientsSet  = true;
    }

//------------------------------------------------------------------------------
// validateVersion
//
    /**
     * Verifies that the version of this object is compatible with the static
     * code's version.  Newer object versions are rejected; older object versions
     * from 0.9.0 through 0.9.9 are accepted with a warning.
     *
     * @exception RatingException  if the version is not compatible with the code version
     */
    @Override
    public void validateVersion( )
        throws RatingException
    {
        // Versions are compared as plain strings, so for example "1.10.0" sorts below "1.9.0";
        // this only holds while every version part is a single digit.
        int versionComparison = VERSION.compareTo( CURRENT_VERSION );
        if ( versionComparison > 0 ) // object is newer than library
        {
            throw new RatingException(
                      getClass( ).getName( ) + " code version " + CURRENT_VERSION
                      + " cannot use unknown object version "
                      + VERSION + "." );
        }
        if ( versionComparison < 0 ) // object is older than library
        {
            boolean  compatible = false;
            String   warning    = "WARNING : " + getClass( ).getName( ) + " code version " + CURRENT_VERSION
                                  + " is using older object version " + VERSION + ".";

            // Older versions are accepted only from 0.9.0 through 0.9.9, and each one prints a
            // warning; anything older is rejected.
            if ( VERSION.compareTo( "0.9.0" ) >= 0 )
            {
                if ( VERSION.compareTo( "0.9.9" ) <= 0 )
                {
                    compatible = true;
                }
            }

            if ( !compatible )
            {
                throw new RatingException(
                          getClass( ).getName( ) + " code version " + CURRENT_VERSION
                          + " cannot use obsolete or unknown object version "
                          + VERSION + "." );
            }
            else
            {
                System.out.println( warning );
            }
        }
    }
}
