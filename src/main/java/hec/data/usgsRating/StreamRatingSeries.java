/*
 * Holds a time-ordered series of stream ratings, each with an effective and an activated time, and
 * converts stage or elevation to flow and back for given times. For each value it asks the
 * inherited interpolation info where the time falls among the ratings' effective times. It then
 * picks one rating, or blends two, by the underflow, overflow and interpolation behavior codes. A
 * series can be built from an XML string, a DOM element, a container or a rating array. It can be
 * written back as XML, as a container or as a printed table of flows by hundredths of stage. Data
 * time, reverse iteration, the iteration limit and computation time are stored here and also
 * pushed down to every member rating.
 */
package hec.data.usgsRating;

import hec.data.DataSetException;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.io.StreamRatingContainer;
import hec.io.StreamRatingSeriesContainer;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Series of StreamRating objects kept in the inherited objects array, in step with the inherited
 * effectiveTimes and activatedTimes arrays. Every batch method returns a two-element Object array:
 * index 0 holds the result doubles and index 1 holds a RatingException array or null.
 */
public class StreamRatingSeries extends RatingTimeSeries implements java.lang.Cloneable, hec.data.usgsRating.RatingSerializableVersion
{
	static final long   serialVersionUID                   = -8189928283898355879L;
    public static final String  CURRENT_STREAM_RATING_SERIES_VERSION = "1.0.0";  
    
	/**
	 * Object version string: the XML "version" attribute or the constructor argument, else the
	 * current version; validateVersion checks it.
	 */
	private String  VERSION                                = CURRENT_STREAM_RATING_SERIES_VERSION;
	/**
	 * Cached from the first rating by validate; heightIsElevation and heightIsStage read this
	 * cache, so it only reflects the ratings as of the last validate call.
	 */
	protected boolean  measuredIsElevation				   = false;
	/**
	 * When dataTimeIsSet is true, the four flow-related batch methods choose ratings by this
	 * single time instead of each value's own time; stage/elevation conversions ignore it.
	 */
	protected long     dataTime                            = 0;
	protected boolean  dataTimeIsSet                       = false;
	/**
	 * Stored for the getter and pushed to each member rating by setIterateOnReverse.
	 */
	protected boolean  iterateOnReverse					   = false;
	/**
	 * Iteration limit passed to each member rating; setMaxIterations rejects negatives and accepts
	 * zero.
	 */
	protected int      maxIterations                       = 100;
	
	/**
	 * The XML root element the DOM factory requires.
	 */
	final static String requiredElementName                = "streamRatingSeries";

	/**
	 * Starts from an empty series and lets setData install every field, so the result is validated
	 * exactly as setData validates.
	 */
	public static StreamRatingSeries createStreamRatingSeriesFromContainer(StreamRatingSeriesContainer srsc)
	throws RatingException
	{
		StreamRatingSeries srs = new StreamRatingSeries();
		srs.setData(srsc);
		return srs;
	}

	/**
	 * Parses the text into a DOM document and hands its root element to the DOM factory.
	 */
	public static StreamRatingSeries createStreamRatingSeriesFromXML(String xmlSpec) throws RatingException
	{
		Document doc  = buildDOMDocument(xmlSpec);
		Element  root = doc.getDocumentElement();
		return createStreamRatingSeriesFromDOMNode(root);
	}
	
	/**
	 * Reads the series from a DOM element and checks the count of each child element. Each of
	 * locationSpec, optionName, measuredSpec and ratedSpec may appear at most once. The three
	 * behavior elements must appear exactly once each, and at least one streamRating is required.
	 * Specs left out are taken from the first parsed rating, and the version-checking constructor
	 * builds the result.
	 */
	public static StreamRatingSeries createStreamRatingSeriesFromDOMNode(Element root)
	throws RatingException
	{
		root.getOwnerDocument();
		// The root's tag-name lineage joined with "/" must equal the required name exactly, or
		// parsing stops with the found name in the message.
		String rootName = getTagNameLineage(root,"/");
		if (!rootName.equals(requiredElementName))
			throw new RatingException("Root element must be \""+requiredElementName+"\", found \""+rootName+"\".");
		
		// An absent or empty version attribute is treated as the current version, so such XML
		// always passes validateVersion.
		String objectVersion = root.getAttribute("version");
		if (objectVersion == null || objectVersion.length() == 0)
			objectVersion = CURRENT_STREAM_RATING_SERIES_VERSION;
		
		String location = null;
		NodeList nodes = getChildElementsByTagName(root,"locationSpec");
		if (nodes != null)
		{
			if (nodes.getLength() > 1)
				throw new RatingException("Element "+rootName+" cannot have more than 1 locationSpec element, "+nodes.getLength()+" found.");
			// A single locationSpec whose text comes back null is rejected, not left for the
			// fallback to the first rating.
			if (nodes.getLength() == 1)
				if ( (location = getChildNodeText(nodes.item(0))) == null)
					throw new RatingException("Element "+rootName+"/locationSpec does not contain valid text.");
		}

		String optionName = null;
		nodes = getChildElementsByTagName(root,"optionName");
		if (nodes != null)
		{
			if (nodes.getLength() > 1)
				throw new RatingException("Element "+rootName+" cannot have more than 1 optionName element, "+nodes.getLength()+" found.");
			if (nodes.getLength() == 1)
				if ( (optionName = getChildNodeText(nodes.item(0))) == null)
					throw new RatingException("Element "+rootName+"/optionName does not contain valid text.");
		}

		String measuredParameterName = null;
		String measuredUnitsName     = null;
		nodes = getChildElementsByTagName(root,"measuredSpec");
		if (nodes != null)
		{
			if (nodes.getLength() > 1)
				throw new RatingException("Element "+rootName+" cannot have more than 1 measuredSpec element, "+nodes.getLength()+" found.");

			if (nodes.getLength() == 1)
			{
				// The helper returns the parameter name at index 0 and the units name at index 1;
				// the string passed in is the context used in its error messages.
				String[] parameterSpecStrings = getParameterSpecFromElement((Element)nodes.item(0),"Element "+rootName+"/measuredSpec");
				measuredParameterName = parameterSpecStrings[0];
				measuredUnitsName     = parameterSpecStrings[1];
			}
		}

		String ratedParameterName = null;
		String ratedUnitsName     = null;
		nodes = getChildElementsByTagName(root,"ratedSpec");
		if (nodes != null)
		{
			if (nodes.getLength() > 1)
				throw new RatingException("Element "+rootName+" cannot have more than 1 ratedSpec element, "+nodes.getLength()+" found.");

			if (nodes.getLength() == 1)
			{
				String[] parameterSpecStrings = getParameterSpecFromElement((Element)nodes.item(0),"Element "+rootName+"/ratedSpec");
				ratedParameterName = parameterSpecStrings[0];
				ratedUnitsName     = parameterSpecStrings[1];
			}
		}

		// The behavior text is turned into a byte code by RatingInformation.getBehavior. On
		// failure the exception is rewrapped with the element path prefixed and the exception
		// class name removed from its text, so the message reads as "Element
		// streamRatingSeries/interpolationBehavior : ...".
		byte interpolationBehavior = 0;
		nodes = getChildElementsByTagName(root,"interpolationBehavior");
		if (nodes == null || nodes.getLength() != 1)
			throw new RatingException("Element "+rootName+" requires exactly 1 interpolationBehavior element, "+(nodes == null ? 0 : nodes.getLength())+" found.");
		try { interpolationBehavior = RatingInformation.getBehavior(getChildNodeText(nodes.item(0))); } catch (RatingException e) {throw new RatingException(e,"Element "+rootName+"/interpolationBehavior : "+e.toString().replaceAll("hec.data.usgsRating.RatingException: ",""));}

		byte underflowBehavior = 0;
		nodes = getChildElementsByTagName(root,"underflowBehavior");
		if (nodes == null || nodes.getLength() != 1)
			throw new RatingException("Element "+rootName+" requires exactly 1 underflowBehavior element, "+(nodes == null ? 0 : nodes.getLength())+" found.");
		try { underflowBehavior = RatingInformation.getBehavior(getChildNodeText(nodes.item(0))); } catch (RatingException e) {throw new RatingException(e,"Element "+rootName+"/underflowBehavior : "+e.toString().replaceAll("hec.data.usgsRating.RatingException: ",""));}

		byte overflowBehavior = 0;
		nodes = getChildElementsByTagName(root,"overflowBehavior");
		if (nodes == null || nodes.getLength() != 1)
			throw new RatingException("Element "+rootName+" requires exactly 1 overflowBehavior element, "+(nodes == null ? 0 : nodes.getLength())+" found.");
		try { overflowBehavior = RatingInformation.getBehavior(getChildNodeText(nodes.item(0))); } catch (RatingException e) {throw new RatingException(e,"Element "+rootName+"/overflowBehavior : "+e.toString().replaceAll("hec.data.usgsRating.RatingException: ",""));}

		nodes = getChildElementsByTagName(root,"streamRating");
		if (nodes == null || nodes.getLength() < 1)
			throw new RatingException("Element "+rootName+" requires at least 1 overflowBehavior streamRating, "+(nodes == null ? 0 : nodes.getLength())+" found.");
		// Ratings are kept in document order; each one is parsed by StreamRating, and any failure
		// is rewrapped with the streamRating element path.
		StreamRating[] ratings = new StreamRating[nodes.getLength()];
		for (int i = 0; i < ratings.length; i++)
		{
			try { ratings[i] = StreamRating.createStreamRatingFromDOMNode((Element)nodes.item(i)); } catch (RatingException e) {throw new RatingException(e,"Element "+rootName+"/streamRating : "+e.toString().replaceAll("hec.data.usgsRating.RatingException: ",""));}
		}
		
		// fill in any specifications not given in the XML from the first rating
		if (location == null)               location              = ratings[0].getLocation();
		if (measuredParameterName == null)  measuredParameterName = ratings[0].getMeasuredParameterName();
		if (measuredUnitsName     == null)  measuredUnitsName     = ratings[0].getMeasuredUnitsName();
		if (ratedParameterName    == null)  ratedParameterName    = ratings[0].getRatedParameterName();
		if (ratedUnitsName        == null)  ratedUnitsName        = ratings[0].getRatedUnitsName();
		if (optionName            == null)  optionName            = ratings[0].getOptionName();
		// The version-taking constructor sets VERSION after construction and runs validateVersion,
		// so an unsupported version attribute fails here.
		return new StreamRatingSeries(objectVersion,location, measuredParameterName, measuredUnitsName, ratedParameterName, ratedUnitsName, optionName, interpolationBehavior, underflowBehavior, overflowBehavior, ratings);
	}

	/**
	 * Builds one calendar per rating in the default time zone from the rating's effective time in
	 * milliseconds, in the same order as the ratings, for the superclass constructor.
	 */
	protected static GregorianCalendar[] getEffectiveTimes(StreamRating[] ratings)
	throws RatingException
	{
		GregorianCalendar[] times = new GregorianCalendar[ratings.length];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = new GregorianCalendar();
			times[i].setTimeInMillis(ratings[i].getEffectiveTimeLong());
		}
		return times;
	}

	/**
	 * Same conversion as getEffectiveTimes, but for each rating's activated time.
	 */
	protected static GregorianCalendar[] getActivatedTimes(StreamRating[] ratings)
	throws RatingException
	{
		GregorianCalendar[] times = new GregorianCalendar[ratings.length];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = new GregorianCalendar();
			times[i].setTimeInMillis(ratings[i].getActivatedTimeLong());
		}
		return times;
	}

	/**
	 * Leaves every field at its default and objects unset; only setData, as used by the container
	 * factory, fills such an instance.
	 */
	public StreamRatingSeries()
	{
	}

	/**
	 * Copies location, parameter, units and option names from the first rating and uses the
	 * default behavior codes; an empty array fails on the index 0 access.
	 */
	public StreamRatingSeries(StreamRating[] ratings)
	throws RatingException
	{
		this(ratings[0].getLocation(), ratings[0].getMeasuredParameterName(), ratings[0].getMeasuredUnitsName(), ratings[0].getRatedParameterName(), ratings[0].getRatedUnitsName(), ratings[0].getOptionName(), ratings);
	}

	public StreamRatingSeries(
		String location, 
		String measuredParameterName, 
		String measuredUnitsName, 
		String ratedParameterName, 
		String ratedUnitsName, 
		String optionName, 
		StreamRating[] ratings)
	throws RatingException
	{
		this(location, measuredParameterName, measuredUnitsName, ratedParameterName, ratedUnitsName, optionName, DEFAULT_INTERPOLATE_BEHAVIOR, DEFAULT_UNDERFLOW_BEHAVIOR, DEFAULT_OVERFLOW_BEHAVIOR, ratings);
	}
	
	/**
	 * The superclass receives times, ratings and behaviors first, so objects is filled before the
	 * spec fields are copied. validate(false) then caches the first rating's elevation flag
	 * without re-running superclass validation. adjustComputationTimes must come last because it
	 * walks the stored ratings.
	 */
	public StreamRatingSeries(
		String location, 
		String measuredParameterName, 
		String measuredUnitsName, 
		String ratedParameterName, 
		String ratedUnitsName, 
		String optionName, 
		byte interpolationBehavior, 
		byte underflowBehavior, 
		byte overflowBehavior, 
		StreamRating[] ratings)
	throws RatingException
	{
		super(getEffectiveTimes(ratings), getActivatedTimes(ratings), ratings, interpolationBehavior, underflowBehavior, overflowBehavior);
		this.location                = location;
		this.measured1ParameterName  = measuredParameterName;
		this.measured1UnitsName      = measuredUnitsName;
		this.ratedParameterName      = ratedParameterName;
		this.ratedUnitsName          = ratedUnitsName;
		this.optionName              = optionName;
		validate(false);
		adjustComputationTimes();
	}
	
	/**
	 * VERSION is assigned only after the main constructor has finished, so validateVersion checks
	 * the supplied string. An unsupported version throws even though the series is otherwise
	 * complete.
	 */
	public StreamRatingSeries(
		String version, 
		String location, 
		String measuredParameterName, 
		String measuredUnitsName, 
		String ratedParameterName, 
		String ratedUnitsName, 
		String optionName, 
		byte interpolationBehavior, 
		byte underflowBehavior, 
		byte overflowBehavior, 
		StreamRating[] ratings)
	throws RatingException
	{
		this(location, measuredParameterName, measuredUnitsName, ratedParameterName, ratedUnitsName, optionName, interpolationBehavior, underflowBehavior, overflowBehavior, ratings);
		VERSION = version;
		validateVersion();
	}

    /**
     * Passes on only the spec names, behavior codes and ratings. The copy's version string
     * restarts at the current value, and its data time, reverse-iteration flag, iteration limit
     * and computation time start from their defaults.
     */
    public StreamRatingSeries(StreamRatingSeries other) throws RatingException
    {
    	this(other.getLocation(), other.getMeasuredParameterName(), other.getMeasuredUnitsName(), other.getRatedParameterName(), other.getRatedUnitsName(), other.getOptionName(),
    		 other.getInterpolateBehavior(), other.getUnderflowBehavior(), other.getOverflowBehavior(), other.getRatings());
    }

	public StreamRatingSeries(Element root) throws RatingException
	{
		// Parses into a temporary series, then copies it through the copy constructor.
		this(createStreamRatingSeriesFromDOMNode(root));
	}

	public StreamRatingSeries(String XMLSpec) throws RatingException
	{
		// Builds a temporary series from the XML text, then copies it.
		this(createStreamRatingSeriesFromXML(XMLSpec));
	}

	public String getVersion()
	{
		return(VERSION);
	}
	
	/**
	 * The measured getters, setters and unit conversion all forward to the inherited "measured1"
	 * members, which hold the series' single independent parameter.
	 */
	public String getMeasuredParameterName()
	{
		return(getMeasured1ParameterName());
	}

	public void setMeasuredParameterName(String name)
	throws RatingException
	{
		setMeasured1ParameterName(name);
	}

	public String getMeasuredUnitsName()
	{
		return(getMeasured1UnitsName());
	}

	public void setMeasuredUnitsName(String name)
	throws RatingException
	{
		setMeasured1UnitsName(name);
	}

	public void convertMeasuredUnits(String newUnits)
	throws RatingException
	{
		convertMeasured1Units(newUnits);
	}

	/**
	 * Casts each stored object into a new StreamRating array of the same length; any stored object
	 * that is not a StreamRating fails with ClassCastException.
	 */
	public StreamRating[] getRatings()
	throws RatingException
	{
		Object[] objects = getObjects();
		StreamRating[] ratings = new StreamRating[objects.length];
		for (int i = 0; i < ratings.length; i++)
			ratings[i] = (StreamRating)objects[i];
		return(ratings);
	}

    /**
     * Cloning goes through the copy constructor, so it shares its limits. A RatingException is
     * printed and turned into a null return, so callers must check for null.
     */
    public Object clone() 
    {
    	try
    	{
    		return(new StreamRatingSeries(this));
    	}
    	catch (RatingException e)
    	{
    		System.err.println(e);
    		e.printStackTrace();
    		return(null);
    	}
    }

	/**
	 * set flag to iterate using reverse rating for stage rating
	 * @param doIterate default is false
	 */
	public void setIterateOnReverse(boolean doIterate)
	{
		this.iterateOnReverse = doIterate;
		// Each member rating gets the same flag, so the series and its ratings agree until new
		// ratings are installed by setData.
		for (int i=0; i<this.objects.length;i++)
		{
			this.streamRating(i).setIterateOnReverse(doIterate);
		}
	}
	
	/**
	 * gets whether rating iterates on reverse for stage ratings 
	 * @return boolean
	 */
	public boolean iteratesOnReverse()
	{
		return this.iterateOnReverse;
	}
	
    public boolean heightIsElevation()
    {
	    return this.measuredIsElevation;
    }

    public boolean heightIsStage()
	{
	    return !this.measuredIsElevation;
	}

    /**
     * Zero is accepted; the value is stored here and copied into every current member rating.
     */
    public void setMaxIterations(int maxIterations) throws RatingException
    {
        if (maxIterations < 0) throw new RatingException("maxIterations must not be a negative number.");
        this.maxIterations = maxIterations;
        for (int i = 0; i < this.objects.length; i++) this.streamRating(i).setMaxIterations(maxIterations);
    }

    public int getMaxIterations()
    {
        return this.maxIterations;
    }


    /**
     * Accepts only codes 1, 3, 4, 5 and 6; any other byte throws without changing the stored
     * behavior.
     */
    @Override
    public void setInterpolateBehavior(byte behavior) throws RatingException
    {
    	switch (behavior)
    	{
    	case 1:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
    		interpolateBehavior = behavior;
    		return;
    	default:
    		throw new RatingException("Illegal behavior specified : ("+behavior+")");
    	}
    }
    
    /**
     * The calendar and string overloads both end here; the flag is raised and every member rating
     * receives the same time.
     */
    public void setDataTime(long time) 
    {
		this.dataTime = time;
		this.dataTimeIsSet = true;
		for (int i = 0; i < this.objects.length; i++)
			this.streamRating(i).setDataTime(time);
    }
    
	public void setDataTime(GregorianCalendar cal) 
	{
		this.setDataTime(cal.getTimeInMillis());
	}
	
	public void setDataTime(String timeStr) throws RatingException
	{
		this.setDataTime(getCalendarFromDateTimeString(timeStr).getTimeInMillis());
	}

	
	/**
	 * Only the flag is cleared; the old dataTime value stays in the field, but getDataTimeLong
	 * refuses to return it while unset.
	 */
	public void unsetDataTime()
	{
		this.dataTimeIsSet = false;
		for (int i = 0; i < this.objects.length; i++) this.streamRating(i).unsetDataTime();
	}
	
	/**
	 * Throws rather than returning a value when no data time has been set; the calendar and string
	 * getters inherit this.
	 */
	public long getDataTimeLong() throws RatingException
	{
		if (!this.dataTimeIsSet) throw new RatingException("Data time is not set.");
		return this.dataTime;
	}
	
	public GregorianCalendar getDataTimeCal() throws RatingException
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(getDataTimeLong());
		return cal;
	}
	
	public String getDataTimeString() throws RatingException
	{
		return getDateTimeStringFromLong(getDataTimeLong()); 
	}
	
    /**
     * Chooses the output description from the input's base parameter, compared without regard to
     * case. Elev or Stage input yields the rated parameter and units, and Flow input yields the
     * measured ones. The template copies the input's location, parameter type, interval, duration,
     * version and time window. Any other input parameter throws before a template is built.
     */
    public DataSetTx rate(DataSetTx data)
    throws RatingException
    {
		String            dataParam  = data.getDescriptionTx().getParameter().getBaseParameter();
		Parameter         templateParam = null;
		Units             templateUnits = null;
		DataSetTxTemplate template = null;
		if      (dataParam.equalsIgnoreCase("Elev") || dataParam.equalsIgnoreCase("Stage")) // to flow
		{
			try
			{
				templateParam = new Parameter(getRatedParameterName());
				templateUnits = new Units(getRatedUnitsName());
			}
			catch (Exception e)
			{
				throw new RatingException(e);
			}
		}
		else if (dataParam.equalsIgnoreCase("Flow"))
		{
			try
			{
				templateParam = new Parameter(getMeasured1ParameterName());
				templateUnits = new Units(getMeasured1UnitsName());
			}
			catch (Exception e)
			{
				throw new RatingException(e);
			}
		}
		else
			throw new RatingException("Rating "+this.toString()+" cannot accept input parameter "+data.getDescriptionTx().getParameter().toString());
		try
		{
			DescriptionTx dataDescription = data.getDescriptionTx();
			DescriptionTx desc = new DescriptionTx(
				dataDescription.getLocationID(),
				templateParam, 
				dataDescription.getParameterType(), 
				dataDescription.getInterval(), 
				dataDescription.getDuration(), 
				dataDescription.getVersion());
			template = new DataSetTxTemplate(desc, data.getStartTime(), data.getEndTime(), templateUnits);
		}
		catch (Exception e) {throw new RatingException(e);}
		return rate(data, template);
    }
	
		
	/**
	 * Converts the input values to the units this series expects, dispatches to the matching batch
	 * method by input and template parameter, then builds quality flags and a new data set. Elev
	 * and Stage inputs must target Flow. Flow input must target Elev or Stage, and the output
	 * units are the measured units. Per-value failures do not throw: they are printed and leave
	 * missing values.
	 */
	public DataSetTx rate(DataSetTx data, DataSetTxTemplate template)
	throws RatingException
	{
		double[]              dataValues = data.getValues();
		long[]                dataTimes  = data.getTimes();
		String                dataParam  = data.getDescriptionTx().getParameter().getBaseParameter();
		String                dataUnits  = data.getUnits().toString();
		String                templateParam = template.getDescriptionTx().getParameter().getBaseParameter();
		Object[]              rv        = null;
		double[]              newValues  = null;
		QualityTx             newQuality = null;
		Units                 newUnits   = null;
		RatingException[] exc = null;
		
		if      (dataParam.equalsIgnoreCase("Elev")) // to flow
		{
			// Unit names are compared without regard to case; conversion happens only when they
			// differ, and a conversion failure is rethrown as a RatingException.
			if (!dataUnits.equalsIgnoreCase(getMeasured1UnitsName()))
			{
				try { Units.convertUnits(dataValues, dataUnits, getMeasured1UnitsName()); } catch (UnitsConversionException uce) {throw new RatingException(uce);}
			}
			if (!templateParam.equalsIgnoreCase("Flow"))
				throw new RatingException("Rating "+this.toString()+" cannot generate output parameter "+data.getDescriptionTx().getParameter().toString());
			try
			{
				newUnits   = new Units(getRatedUnitsName());
                rv         = getFlowsFromElevations(dataValues, dataTimes);
				newValues  = (double[])rv[0];
				exc = (RatingException[])rv[1];			
			}
			catch (DataSetIllegalArgumentException e) {throw new RatingException(e);}
		}
		else if (dataParam.equalsIgnoreCase("Stage")) // to flow
		{
			if (!dataUnits.equalsIgnoreCase(getMeasured1UnitsName()))
			{
				try { Units.convertUnits(dataValues, dataUnits, getMeasured1UnitsName()); } catch (UnitsConversionException uce) {throw new RatingException(uce);}
			}
			if (!templateParam.equalsIgnoreCase("Flow"))
				throw new RatingException("Rating "+this.toString()+" cannot generate output parameter "+data.getDescriptionTx().getParameter().toString());
			try
			{
				newUnits   = new Units(getRatedUnitsName());
				rv         = getFlowsFromStages(dataValues, dataTimes);
				newValues  = (double[])rv[0];
				exc = (RatingException[])rv[1];			
			}
			catch (DataSetIllegalArgumentException e) {throw new RatingException(e);}
		}
		else if (dataParam.equalsIgnoreCase("Flow")) // to elevation or stage
		{
			// Flow input is converted to the rated units, because the reverse conversions take the
			// flow side of each rating.
			if (!dataUnits.equalsIgnoreCase(getRatedUnitsName()))
			{
				try { Units.convertUnits(dataValues, dataUnits, getRatedUnitsName()); } catch (UnitsConversionException uce) {throw new RatingException(uce);}
			}
			if      (templateParam.equalsIgnoreCase("Elev"))
				rv = getElevationsFromFlows(dataValues, dataTimes);
			else if (templateParam.equalsIgnoreCase("Stage"))
				rv = getStagesFromFlows(dataValues, dataTimes);
			else
				throw new RatingException("Rating "+this.toString()+" cannot generate output parameter "+data.getDescriptionTx().getParameter().toString());
			try
			{
				newUnits  = new Units(getMeasured1UnitsName());
				newValues = (double[])rv[0];
				exc = (RatingException[])rv[1];			
			}
			catch (DataSetIllegalArgumentException e) {throw new RatingException(e);}
		}
		else
		{
			throw new RatingException("Rating "+this.toString()+" cannot accept input parameter "+data.getDescriptionTx().getParameter().toString());
		}
		// Quality starts fresh for the output length, and every value that comes back missing is
		// marked missing.
		newQuality         = new QualityTx(newValues.length);
		// Each per-value exception is printed once, with a heading line before the first. At most
		// maxDepth stack frames are printed; for example, a trace of 8 frames prints 5 frames and
		// then "Plus 3 more.".
		boolean                    first       = true;
		int                        maxDepth    = 5;
		StackTraceElement[]        elements    = null;
		if (exc != null)
		{
			for (int i = 0; i < exc.length; i++)
			{
				if (exc[i] != null)
				{
					if (first)
					{
						System.out.println("Errors rating "+data.toString()+" with "+this.toString());
						first = false;
					}
					System.out.println("  "+(i+1)+" of "+exc.length+" : " + exc[i].getMessage());
					elements = exc[i].getStackTrace();
					for (int j = 0; j < Math.min(elements.length, maxDepth); j++)
						System.out.println("\tat "+elements[j].getClassName()+"."+elements[j].getMethodName()+"("+elements[j].getFileName()+":"+elements[j].getLineNumber()+")");
					if (elements.length > maxDepth)
						System.out.println("\t...\n\tPlus "+(elements.length-maxDepth)+" more.");
				}
			}
		}
		// Every failure path in the batch methods writes the same -Float.MAX_VALUE constant,
		// widened to double, so exact equality finds them all.
		for (int i = 0; i < newValues.length; i++)
			if (newValues[i] == -Float.MAX_VALUE) newQuality.setMissing(i); // mark values that could not be rated as missing
		try
		{
			// The output keeps the input's times and the template's description, so the result has
			// the same length and timing as the input.
			return new DataSetTx(template.getDescriptionTx(), dataTimes, newValues, newUnits, newQuality);
		}
		catch (DataSetException e) {throw new RatingException(e);}
	}
	 
	
	/********************************************************************/
	/**                         rating methods                         **/
	/********************************************************************/
	
	public Object[] getElevationsFromStages(double[] stages, Object times)
	throws RatingException
	{
		// Times may come in any form RatingInformation.getLongTimes accepts; the count must match
		// the count of stages.
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != stages.length)
		{
			throw new RatingException("Recieved "+stages.length+" stages, but "+longTimes.length+"times.  Lengths must match.");
		}

		// A selected index, or a series with just one rating, sends the whole batch to that single
		// rating; Integer.MIN_VALUE marks that neither applies.
		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
		{
			try
			{
				double[] elevations = streamRating(index).getElevationsFromStages(stages);
				Object[] info       = new Object[2];
				info[0]             = elevations;
				info[1]             = null;
				return info;
			}
			catch (RatingException e) // throw out any partial computations because all elements are for the same rating
			{
				// One exception covers the whole batch, so every element gets the sentinel value
				// and a reference to that same exception.
				double[]         elevations = new double[stages.length];
				RatingException[] exceptions = new RatingException[stages.length];
				for (int i = 0; i < stages.length; i++)
                {
                    elevations[i] = -Float.MAX_VALUE;
                    exceptions[i] = e;
                }
                
				Object[] info = new Object[2];
				info[0]       = elevations;
				info[1]       = exceptions;
				return info;
			}
		}
		
		RatingValuesInterpolationInfo rvii       = null;
		double[]                 elevations = new double[stages.length];
		RatingException[]         exceptions = new RatingException[stages.length];
        int                      exceptionCount = 0;
		
		for (int i = 0; i < stages.length; i++)
		{
            elevations[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
			// The inherited interpolation info places the value's own time against the effective
			// times; data time is not used for stage/elevation conversions.
			rvii          = getInterpolationInfo(longTimes[i]);
			double fraction = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				// Code 11 records an exception for the element; code 13 rates with the rating at
				// the previous index; any other code records an "invalid" exception.
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try
					{
						elevations[i] = streamRating(rvii.getPrevIndex()).getElevationFromStage(stages[i]);
					}
					catch (RatingException e)
					{
						exceptions[i] = e;
                        exceptionCount++;
                        elevations[i] = -Float.MAX_VALUE;
					}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				// Mirrors the underflow branch, with code 13 using the rating at the next index.
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try
					{
						elevations[i] = streamRating(rvii.getNextIndex()).getElevationFromStage(stages[i]);
					}
					catch (RatingException e)
					{
						exceptions[i] = e;
                        exceptionCount++;
                        elevations[i] = -Float.MAX_VALUE;
					}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                int      prev            = rvii.getPrevIndex();
                int      next            = rvii. getNextIndex();
                long     prevTime        = (long)rvii.getPrevValue();
                long     nextTime        = (long)rvii.getNextValue();
                int      closest;
				// Codes 1 and 3 both use the previous rating and code 4 uses the next one. Code 5
				// uses whichever effective time is closer, with ties going to the next rating:
				// previous at 0 and next at 100 with time 50 picks next. Any other code, 6
				// included, records an exception for the element. Exceptions thrown inside these
				// cases are not caught per element and end the whole call.
				switch(interpolateBehavior)
                {
				case 1:
                case 3:
					elevations[i] = streamRating(prev).getElevationFromStage(stages[i]);
					break;
				case 4:
					elevations[i] = streamRating(next).getElevationFromStage(stages[i]);
					break;
				case 5:
					closest = longTimes[i] - prevTime < nextTime - longTimes[i] ? prev : next;
					elevations[i] = streamRating(closest).getElevationFromStage(stages[i]);
					break;
				default:
					exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
				}
			}
		}
		Object[] info = new Object[2];
		info[0] = elevations;
		// The exception array is returned only when at least one element failed, so callers can
		// test index 1 for null.
		info[1] = exceptionCount == 0 ? null : exceptions;
		return info;
	}

	/**
	 * Unlike the stage/elevation methods, the single-rating path hands back the rating's own
	 * result, and its exceptions propagate uncaught. In the multi-rating loop, every per-element
	 * failure, including those inside the interpolation branch, is caught and recorded.
	 */
	public Object[] getElevationsFromFlows(double[] flows, Object times)
	throws RatingException
	{
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != flows.length)
			throw new RatingException("Recieved "+flows.length+" flows, but "+longTimes.length+"times.  Lengths must match.");

		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
			return streamRating(index).getElevationsFromFlows(flows, times);
		
		RatingValuesInterpolationInfo rvii;
		double[]                 elevations = new double[flows.length];
		RatingException[]         exceptions = new RatingException[flows.length];
        int                      exceptionCount = 0;
        
		for (int i = 0; i < flows.length; i++)
		{
            elevations[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
            // With a data time set, all elements are placed against the ratings at that one time,
            // and the member ratings are also called with it.
            long time = this.dataTimeIsSet ? this.dataTime : longTimes[i];
			rvii          = getInterpolationInfo(time);
			double fraction = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
					elevations[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try
					{
						elevations[i] = streamRating(rvii.getPrevIndex()).getElevationFromFlow(flows[i], time);
					}
					catch (RatingException e)
					{
						exceptions[i] = e;
                        exceptionCount++;
                        elevations[i] = -Float.MAX_VALUE;
					}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
					elevations[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try
					{
						elevations[i] = streamRating(rvii.getNextIndex()).getElevationFromFlow(flows[i], time);
					}
					catch (RatingException e)
					{
						exceptions[i] = e;
                        exceptionCount++;
                        elevations[i] = -Float.MAX_VALUE;
					}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                try
                {
                    int prev = rvii.getPrevIndex();
                    // The previous rating is asked where the time falls in its own interpolation
                    // info. A fraction of at most 1.0 means that rating answers for the time by
                    // itself and no blending between ratings is needed.
                    RatingValuesInterpolationInfo rvii2 = streamRating(prev).getInterpolationInfo(time);
                    fraction = rvii2.getInterpolationFraction();
                    if (fraction <= 1.0) // does not have a jump discontinuity at this point
                    {
                        elevations[i] = streamRating(prev).getElevationFromFlow(flows[i], time);
                    }
                    else // does have a jump discontinuity at this point - must use interpolationBehavior to determine rating to use
                    {
                        int  next               = rvii.getNextIndex();
                        // prevTime comes from the previous rating's own interpolation info, while
                        // nextTime is the next rating's effective time from the series info; each
                        // rating is evaluated at its own endpoint time.
                        long prevTime           = (long)rvii2.getNextValue();
                        long nextTime           = (long)rvii.getNextValue();
                        double   prevVal        = 0;
                        double   nextVal        = 0;
                        switch (this.interpolateBehavior)
                        {
                        case 1:
                            prevVal  = streamRating(prev).getElevationFromFlow(flows[i], prevTime);
                            nextVal  = streamRating(next).getElevationFromFlow(flows[i], nextTime);
                            // Linear blend by time between the two ratings' results. Example:
                            // prevTime 1000, nextTime 2000 and time 1250 give fraction 0.25;
                            // prevVal 10 and nextVal 14 give 10 + 0.25 × 4 = 11.
                            fraction = ((double)time - prevTime) / (nextTime - prevTime);
                            elevations[i] = prevVal + fraction * (nextVal - prevVal);
                            break;
                        // Codes 3 and 6 both keep the previous rating's value at the end of its
                        // span, until the time reaches the next rating's effective time exactly.
                        case 3:
                        case 6:
                            elevations[i] = rvii.getInterpolationFraction() == 1.0 ? streamRating(next).getElevationFromFlow(flows[i], nextTime) : streamRating(prev).getElevationFromFlow(flows[i], prevTime);
                            break;
                        case 4:
                            elevations[i] = streamRating(next).getElevationFromFlow(flows[i], nextTime);
                            break;
                        case 5:
                            // Ties go to the next rating, as in the code 5 case of the
                            // stage/elevation methods.
                            elevations[i] = time - prevTime < nextTime - time ? streamRating(prev).getElevationFromFlow(flows[i], prevTime) : streamRating(next).getElevationFromFlow(flows[i], nextTime);
                            break;
                        default:
                            exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                            exceptionCount++;
                            elevations[i] = -Float.MAX_VALUE;
                        }
                    }
                }
                catch (RatingException e)
                {
					exceptions[i] = e;
                    exceptionCount++;
                    elevations[i] = -Float.MAX_VALUE;
				}
			}
		}
		Object[] info = new Object[2];
		info[0] = elevations;
		// The exception array is returned only if some element failed; otherwise index 1 is null.
		info[1] = exceptionCount > 0 ? exceptions : null;
		return info;
	}
	
	/**
	 * Mirrors getElevationsFromStages with the conversion reversed. It uses each value's own time
	 * and never the data time, and it sends the batch to a single rating when one is selected or
	 * only one exists.
	 */
	public Object[] getStagesFromElevations(double[] elevations, Object times)
	throws RatingException
	{
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != elevations.length)
			throw new RatingException("Recieved "+elevations.length+" elevations, but "+longTimes.length+"times.  Lengths must match.");
		
		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
		{
			try
			{
				double[] stages = streamRating(index).getStagesFromElevations(elevations);
				Object[] info   = new Object[2];
				info[0]         = stages;
				info[1]         = null;
				return info;
			}
			catch (RatingException e) // throw out any partial computations because all elements are for the same rating
			{
				double[]         stages     = new double[elevations.length];
				RatingException[] exceptions = new RatingException[elevations.length];
				for (int i = 0; i < elevations.length; i++)
                {
                    stages[i] = -Float.MAX_VALUE;
                    exceptions[i] = e;
                }
				Object[] info = new Object[2];
				info[0]       = stages;
				info[1]       = exceptions;
				return info;
			}
		}
		
		RatingValuesInterpolationInfo rvii;
		double[]                 stages     = new double[elevations.length];
		RatingException[]         exceptions = new RatingException[elevations.length];
        int                      exceptionCount = 0;
		
		// Each element starts as the sentinel with no exception, so only a successful conversion
		// replaces it.
		for (int i = 0; i < elevations.length; i++)
		{
            stages[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
			rvii          = getInterpolationInfo(longTimes[i]);
			double fraction = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { stages[i] = streamRating(rvii.getPrevIndex()).getStageFromElevation(elevations[i]); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; stages[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { stages[i] = streamRating(rvii.getNextIndex()).getStageFromElevation(elevations[i]); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; stages[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                int      prev            = rvii.getPrevIndex();
                int      next            = rvii. getNextIndex();
                long     prevTime        = (long)rvii.getPrevValue();
                long     nextTime        = (long)rvii.getNextValue();
                int      closest;
				// Same choice as in getElevationsFromStages: codes 1 and 3 use the previous
				// rating, 4 the next, 5 the closer one with ties to next, and any other code
				// records an exception.
				switch(interpolateBehavior)
                {
				case 1:
                case 3:
					stages[i] = streamRating(prev).getStageFromElevation(elevations[i]);
					break;
				case 4:
					stages[i] = streamRating(next).getStageFromElevation(elevations[i]);
					break;
				case 5:
					closest = longTimes[i] - prevTime < nextTime - longTimes[i] ? prev : next;
					stages[i] = streamRating(closest).getStageFromElevation(elevations[i]);
					break;
				default:
					exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
				}
			}
		}
		Object[] info = new Object[2];
		info[0] = stages;
		info[1] = exceptionCount == 0 ? null : exceptions;
		return info;
	}
	
	/**
	 * Mirrors getElevationsFromFlows, including the data-time override, the per-rating check for a
	 * discontinuity and the time blending for code 1.
	 */
	public Object[] getStagesFromFlows(double[] flows, Object times)
	throws RatingException
	{
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != flows.length)
			throw new RatingException("Recieved "+flows.length+" flows, but "+longTimes.length+"times.  Lengths must match.");

		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
			return streamRating(index).getStagesFromFlows(flows, times);
		
		RatingValuesInterpolationInfo rvii;
		double[]                 stages = new double[flows.length];
		RatingException[]         exceptions = new RatingException[flows.length];
        int                      exceptionCount = 0;
		
		for (int i = 0; i < flows.length; i++)
		{
			stages[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
            // The chosen time is also passed to each member rating, so a member rating can apply
            // its own time-dependent logic to the value.
            long time = this.dataTimeIsSet ? this.dataTime : longTimes[i];
			rvii          = getInterpolationInfo(time);
			double fraction = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { stages[i] = streamRating(rvii.getPrevIndex()).getStageFromFlow(flows[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; stages[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { stages[i] = streamRating(rvii.getNextIndex()).getStageFromFlow(flows[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; stages[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                try
                {
                    int prev = rvii.getPrevIndex();
                    RatingValuesInterpolationInfo rvii2 = streamRating(prev).getInterpolationInfo(time);
                    fraction = rvii2.getInterpolationFraction();
                    if (fraction <= 1.0) // does not have a jump discontinuity at this point
                    {
                        stages[i] = streamRating(prev).getStageFromFlow(flows[i], time);
                    }
                    else // does have a jump discontinuity at this point - must use interpolationBehavior to determine rating to use
                    {
                        int  next               = rvii.getNextIndex();
                        long prevTime           = (long)rvii2.getNextValue();
                        long nextTime           = (long)rvii.getNextValue();
                        double   prevVal        = 0;
                        double   nextVal        = 0;
                        switch (this.interpolateBehavior)
                        {
                        case 1:
                            prevVal  = streamRating(prev).getStageFromFlow(flows[i], prevTime);
                            nextVal  = streamRating(next).getStageFromFlow(flows[i], nextTime);
                            // Blend fraction over the endpoint times: for example, prevTime 0,
                            // nextTime 400 and time 100 give 0.25 of the way from prevVal to
                            // nextVal.
                            fraction = ((double)time - prevTime) / (nextTime - prevTime);
                            stages[i] = prevVal + fraction * (nextVal - prevVal);
                            break;
                        case 3:
                        case 6:
                            stages[i] = rvii.getInterpolationFraction() == 1.0 ? streamRating(next).getStageFromFlow(flows[i], nextTime) : streamRating(prev).getStageFromFlow(flows[i], prevTime);
                            break;
                        case 4:
                            stages[i] = streamRating(next).getStageFromFlow(flows[i], nextTime);
                            break;
                        case 5:
                            stages[i] = time - prevTime < nextTime - time ? streamRating(prev).getStageFromFlow(flows[i], prevTime) : streamRating(next).getStageFromFlow(flows[i], nextTime);
                            break;
                        default:
                            exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                            exceptionCount++;
                            stages[i] = -Float.MAX_VALUE;
                        }
                    }
                }
                catch (RatingException e)
                {
                    exceptions[i] = e;
                    exceptionCount++;
                    stages[i] = -Float.MAX_VALUE;
                }
			}
		}
		Object[] info = new Object[2];
		info[0] = stages;
		info[1] = exceptionCount > 0 ? exceptions : null;
		return info;
	}
	
	/**
	 * Elevation-to-flow counterpart of getFlowsFromStages, with the same rating choice, data-time
	 * override and failure recording.
	 */
	public Object[] getFlowsFromElevations(double[] elevations, Object times)
	throws RatingException
	{
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != elevations.length)
			throw new RatingException("Recieved "+elevations.length+" elevations, but "+longTimes.length+"times.  Lengths must match.");

		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
			return streamRating(index).getFlowsFromElevations(elevations, times);
		
		RatingValuesInterpolationInfo rvii;
		double[]                 flows = new double[elevations.length];
		RatingException[]         exceptions = new RatingException[elevations.length];
        int                      exceptionCount = 0;
		
		for (int i = 0; i < elevations.length; i++)
		{
			flows[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
            long time = this.dataTimeIsSet ? this.dataTime : longTimes[i];
			rvii          = getInterpolationInfo(time);
			double fraction = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { flows[i] = streamRating(rvii.getPrevIndex()).getFlowFromElevation(elevations[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; flows[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { flows[i] = streamRating(rvii.getNextIndex()).getFlowFromElevation(elevations[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; flows[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                try
                {
                    int prev = rvii.getPrevIndex();
                    RatingValuesInterpolationInfo rvii2 = null;
                    // A rating whose own interpolation fraction at this time is at most 1.0
                    // converts the value on its own; otherwise the interpolation behavior chooses
                    // between the previous and next ratings.
                    rvii2 = streamRating(prev).getInterpolationInfo(time);
                    fraction = rvii2.getInterpolationFraction();
                    if (fraction <= 1.0) // does not have a jump discontinuity at this point
                    {
                        flows[i] = streamRating(prev).getFlowFromElevation(elevations[i], time);
                    }
                    else // does have a jump discontinuity at this point - must use interpolationBehavior to determine rating to use
                    {
                        int  next               = rvii.getNextIndex();
                        long prevTime           = (long)rvii2.getNextValue();
                        long nextTime           = (long)rvii.getNextValue();
                        double   prevVal        = 0;
                        double   nextVal        = 0;
                        switch (this.interpolateBehavior)
                        {
                        case 1:
                            prevVal  = streamRating(prev).getFlowFromElevation(elevations[i], prevTime);
                            nextVal  = streamRating(next).getFlowFromElevation(elevations[i], nextTime);
                            fraction = ((double)time - prevTime) / (nextTime - prevTime);
                            flows[i] = prevVal + fraction * (nextVal - prevVal);
                            break;
                        case 3:
                        case 6:
                            flows[i] = rvii.getInterpolationFraction() == 1.0 ? streamRating(next).getFlowFromElevation(elevations[i], nextTime) : streamRating(prev).getFlowFromElevation(elevations[i], prevTime);
                            break;
                        case 4:
                            flows[i] = streamRating(next).getFlowFromElevation(elevations[i], nextTime);
                            break;
                        case 5:
                            flows[i] = time - prevTime < nextTime - time ? streamRating(prev).getFlowFromElevation(elevations[i], prevTime) : streamRating(next).getFlowFromElevation(elevations[i], nextTime);
                            break;
                        default:
                            exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                            exceptionCount++;
                            flows[i] = -Float.MAX_VALUE;
                        }
                    }
                }
                catch (RatingException e)
                {
                    exceptions[i] = e;
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
                }
			}
		}
		Object[] info = new Object[2];
		info[0] = flows;
		info[1] = exceptionCount > 0 ? exceptions : null;
		return info;
	}
	
	/**
	 * Stage-to-flow conversion; rate() calls it for Stage input. Single-rating cases are handed
	 * off whole, and multi-rating cases are resolved per element.
	 */
	public Object[] getFlowsFromStages(double[] stages, Object times)
	throws RatingException
	{
		long[] longTimes = RatingInformation.getLongTimes(times);
		
		if (longTimes.length != stages.length)
			throw new RatingException("Recieved "+stages.length+" stages, but "+longTimes.length+"times.  Lengths must match.");

		int index = Integer.MIN_VALUE;
		if (this.selectedIndexSet)
			index = this.selectedIndex;
		else if (length() == 1)
			index = 0;
		if (index != Integer.MIN_VALUE)
			return streamRating(index).getFlowsFromStages(stages, times);
		
		RatingValuesInterpolationInfo rvii;
		double[]                 flows = new double[stages.length];
		RatingException[]         exceptions = new RatingException[stages.length];
        int                      exceptionCount = 0;
		
		for (int i = 0; i < stages.length; i++)
		{
			flows[i] = -Float.MAX_VALUE;
			exceptions[i] = null;
            // Data time, when set, replaces every element's time both for placing it among the
            // ratings and for the member rating calls.
            long time = this.dataTimeIsSet ? this.dataTime : longTimes[i];
			rvii             = getInterpolationInfo(time);
			double fraction  = rvii.getInterpolationFraction();
			if (fraction < 0.0) // underflow
			{
				switch (underflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Underflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { flows[i] = streamRating(rvii.getPrevIndex()).getFlowFromStage(stages[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; flows[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid underflow behavior : "+RatingInformation.getBehaviorString(getUnderflowBehavior()));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
				}
			}
			else if (fraction > 1.0) // overflow
			{
				switch (overflowBehavior)
				{
				case 11:
					exceptions[i] = new RatingException("Overflow is specified as "+RatingInformation.getBehaviorString((byte)11));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
					break;
				case 13:
					try { flows[i] = streamRating(rvii.getNextIndex()).getFlowFromStage(stages[i], time); } catch (RatingException e) {exceptions[i] = e; exceptionCount++; flows[i] = -Float.MAX_VALUE;}
					break;
				default:
					exceptions[i] = new RatingException("Invalid overflow behavior : "+RatingInformation.getBehaviorString(getOverflowBehavior()));
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
				}
			}
			else // use interpolation behavior
			{
                try
                {
                    int prev = rvii.getPrevIndex();
                    RatingValuesInterpolationInfo rvii2 = null;
                    rvii2 = streamRating(prev).getInterpolationInfo(time);
                    fraction = rvii2.getInterpolationFraction();
                    if (fraction <= 1.0) // does not have a jump discontinuity at this point
                    {
                        flows[i] = streamRating(prev).getFlowFromStage(stages[i], time);
                    }
                    else // does have a jump discontinuity at this point - must use interpolationBehavior to determine rating to use
                    {
                        int  next               = rvii.getNextIndex();
                        long prevTime           = (long)rvii2.getNextValue();
                        long nextTime           = (long)rvii.getNextValue();
                        double   prevVal        = 0;
                        double   nextVal        = 0;
                        switch (this.interpolateBehavior)
                        {
                        case 1:
                            prevVal  = streamRating(prev).getFlowFromStage(stages[i], prevTime);
                            nextVal  = streamRating(next).getFlowFromStage(stages[i], nextTime);
                            fraction = ((double)time - prevTime) / (nextTime - prevTime);
                            flows[i] = prevVal + fraction * (nextVal - prevVal);
                            break;
                        case 3:
                        case 6:
                            flows[i] = rvii.getInterpolationFraction() == 1.0 ? streamRating(next).getFlowFromStage(stages[i], nextTime) : streamRating(prev).getFlowFromStage(stages[i], prevTime);
                            break;
                        case 4:
                            flows[i] = streamRating(next).getFlowFromStage(stages[i], nextTime);
                            break;
                        case 5:
                            flows[i] = time - prevTime < nextTime - time ? streamRating(prev).getFlowFromStage(stages[i], prevTime) : streamRating(next).getFlowFromStage(stages[i], nextTime);
                            break;
                        default:
                            exceptions[i] = new RatingException("Invalid interpolation behavior : "+RatingInformation.getBehaviorString(getInterpolateBehavior()));
                            exceptionCount++;
                            flows[i] = -Float.MAX_VALUE;
                        }
                    }
                }
                catch (RatingException e)
                {
                    exceptions[i] = e;
                    exceptionCount++;
                    flows[i] = -Float.MAX_VALUE;
                }
			}
		}
		Object[] info = new Object[2];
		info[0] = flows;
		info[1] = exceptionCount > 0 ? exceptions : null;
		return info;
	}
	
	/**
	 * Each single-value method wraps the value and time in one-element arrays and calls the batch
	 * method. It throws the element's recorded exception if there is one and otherwise returns the
	 * converted value.
	 */
	public double getElevationFromStage(double stage, long time)
	throws RatingException
	{
		double[] stages = new double[1];
		stages[0] = stage;
		long[]   times = new long[1];
		times[0] = time;
		Object[] info = getElevationsFromStages(stages, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    /**
     * The calendar and string overloads only turn the time into milliseconds before calling the
     * long version.
     */
    public double getElevationFromStage(double stage, GregorianCalendar time)
    throws RatingException
    {
    	return(getElevationFromStage(stage,time.getTimeInMillis()));
    }
    
    public double getElevationFromStage(double stage, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getElevationFromStage(stage,cal.getTimeInMillis()));
	}

	/**
	 * Goes through getElevationsFromFlows, so a set data time overrides the time passed in.
	 */
	public double getElevationFromFlow(double flow, long time)
	throws RatingException
	{
		double[] flows = new double[1];
		flows[0] = flow;
		long[]   times = new long[1];
		times[0] = time;
		Object[] info = getElevationsFromFlows(flows, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    public double getElevationFromFlow(double flow, GregorianCalendar time)
    throws RatingException
    {
    	return(getElevationFromFlow(flow,time.getTimeInMillis()));
    }
    
    public double getElevationFromFlow(double flow, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getElevationFromFlow(flow,cal.getTimeInMillis()));
	}

	public double getStageFromElevation(double elevation, long time)
	throws RatingException
	{
		double[] elevations = new double[1];
		elevations[0] = elevation;
		long[]   times     = new long[1];
		times[0]          = time;
		Object[] info      = getStagesFromElevations(elevations, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    public double getStageFromElevation(double elevation, GregorianCalendar time)
    throws RatingException
    {
    	return(getStageFromElevation(elevation,time.getTimeInMillis()));
    }
    
    public double getStageFromElevation(double elevation, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getStageFromElevation(elevation,cal.getTimeInMillis()));
	}

	/**
	 * getExpandedTable relies on this throwing for stages outside the rating, to find the limits
	 * of its table.
	 */
	public double getStageFromFlow(double flow, long time)
	throws RatingException
	{
		double[] flows = new double[1];
		flows[0] = flow;
		long[]   times = new long[1];
		times[0] = time;
		Object[] info = getStagesFromFlows(flows, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    public double getStageFromFlow(double flow, GregorianCalendar time)
    throws RatingException
    {
    	return(getStageFromFlow(flow,time.getTimeInMillis()));
    }
    
    public double getStageFromFlow(double flow, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getStageFromFlow(flow,cal.getTimeInMillis()));
	}

	public double getFlowFromElevation(double elevation, long time)
	throws RatingException
	{
		double[] elevations = new double[1];
		elevations[0] = elevation;
		long[]   times     = new long[1];
		times[0]          = time;
		Object[] info      = getFlowsFromElevations(elevations, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    public double getFlowFromElevation(double elevation, GregorianCalendar time)
    throws RatingException
    {
    	return(getFlowFromElevation(elevation,time.getTimeInMillis()));
    }
    
    public double getFlowFromElevation(double elevation, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getFlowFromElevation(elevation,cal.getTimeInMillis()));
	}

	/**
	 * getExpandedTable probes stages one hundredth apart through this method.
	 */
	public double getFlowFromStage(double stage, long time)
	throws RatingException
	{
		double[] stages = new double[1];
		stages[0] = stage;
		long[]   times = new long[1];
		times[0] = time;
		Object[] info = getFlowsFromStages(stages, times);
		
		if (info[1] != null && ((RatingException[])info[1])[0] != null)
			throw ((RatingException[])info[1])[0];
		
		return((double[])info[0])[0];
	}
	
    public double getFlowFromStage(double stage, GregorianCalendar time)
    throws RatingException
    {
    	return(getFlowFromStage(stage,time.getTimeInMillis()));
    }
    
    public double getFlowFromStage(double stage, String time) 
    throws RatingException
    {
    	GregorianCalendar cal = getCalendarFromDateTimeString(time);
    	return(getFlowFromStage(stage,cal.getTimeInMillis()));
	}

    public String toString()
	{
		// Level 0 shows only the first rating's text.
		return toString(0);
	}
	
	/**
	 * A dirty series is validated first. Level 0 returns the first rating's text and level 1 a
	 * one-line summary with the rating count and first and last effective times. Higher levels
	 * list the behaviors and every rating's text at that level, each line indented by a tab. Any
	 * exception becomes the returned string instead of being thrown.
	 */
	public String toString(int level)
	{
		try
		{
			if (this.dirty) validate();
			if (level == 0)
				return rating(0).toString();
			String text = "";
			if (level > 1)
			{
				text += "StreamRatingSeries\n";
				text += "\tVersion = "+this.VERSION+"\n";
				text += "\tLocation = "+this.location+"\n";
				text += "\tInterpolation Behavior = "+RatingInformation.getBehaviorString(getInterpolateBehavior())+"\n";
					text += "\tUnderflow Behavior = "+RatingInformation.getBehaviorString(getUnderflowBehavior())+"\n";
					text += "\tOverflow Behavior = "+RatingInformation.getBehaviorString(getOverflowBehavior())+"\n";
				for (int i = 0; i < this.objects.length; i++)
					{
						String[] lines = streamRating(i).toString(level).split("\n");
						for (int j = 0; j < lines.length; j++)
							text += "\t"+lines[j]+"\n";
					}
			}
			else 
			{
				// Uses objects.length to index effectiveTimes, so the two arrays must be the same
				// length.
				text += "StreamRatingSeries[Location = \""+this.location+"\", RatingCount = "+this.objects.length+", FirstEffectiveTime = "+getDateTimeStringFromLong(this.effectiveTimes[0])+", LastEffectiveTime = "+getDateTimeStringFromLong(this.effectiveTimes[this.objects.length-1])+"]";
			}
				
			return text;
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
	
	public String toXMLString() throws RatingException
	{
		// Four decimal places are used by default, and top-level output includes the XML
		// declaration.
		return toXMLString(0, "\t", 4);
	}
	
	public String toXMLString(int places) throws RatingException
	{
		return toXMLString(0, "\t", places);
	}
	
	/**
	 * The margin is indent repeated level times; for example, level 2 with "\t" gives two tabs.
	 * Only level 0 writes the XML declaration and schema attributes. Each rating is written one
	 * level deeper, and every exception is rewrapped as a RatingException.
	 */
	public String toXMLString(int level, String indent, int places) throws RatingException
	{
		try
		{
			String margin = "";
			for (int i = 0; i < level; i++) margin = margin+indent;
			String text = "";
			if (level == 0)
			{
				text += "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n";
				text += "<streamRatingSeries xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation = \"http://www.hec.usace.army.mil/xmlSchema/cwms/Rating_Objects/Rating_Objects.xsd\"";
			}
			else
				text += margin+"<streamRatingSeries";
			text += " version = \""+VERSION+"\">\n";
			text += margin+indent+"<locationSpec>"+location+"</locationSpec>\n";
			text += margin+indent+"<measuredSpec>\n";
			text += margin+indent+indent+"<parameterName>"+measured1ParameterName+"</parameterName>\n";
			text += margin+indent+indent+"<unitsName>"+measured1UnitsName+"</unitsName>\n";
			text += margin+indent+"</measuredSpec>\n";
			text += margin+indent+"<ratedSpec>\n";
			text += margin+indent+indent+"<parameterName>"+ratedParameterName + "</parameterName>\n";
			text += margin+indent+indent+"<unitsName>"+ratedUnitsName+"</unitsName>\n";
			text += margin+indent+"</ratedSpec>\n";
			// Behavior codes are written as text through getBehaviorString, the inverse of the
			// getBehavior call used when parsing.
			text += margin+indent+"<interpolationBehavior>"+RatingInformation.getBehaviorString(interpolateBehavior)+"</interpolationBehavior>\n";
			text += margin+indent+"<underflowBehavior>"+RatingInformation.getBehaviorString(underflowBehavior)+"</underflowBehavior>\n";
			text += margin+indent+"<overflowBehavior>"+RatingInformation.getBehaviorString(overflowBehavior)+"</overflowBehavior>\n";
			for (int i = 0; i < objects.length; i++)
				text += streamRating(i).toXMLString(level+1, indent, places);
			text += margin+"</streamRatingSeries>\n";
			
			return(text);
		}
		catch(Exception e)
		{
			throw new RatingException(e);
		}
	}

    public String[] getExpandedTable(String time) throws RatingException {return(getExpandedTable(RatingInformation.getCalendarFromDateTimeString(time).getTimeInMillis()));}
	public String[] getExpandedTable(GregorianCalendar time) throws RatingException {return(getExpandedTable(time.getTimeInMillis()));}
	/**
	 * Builds a printed table of flows for every hundredth of stage that rates without error at the
	 * given time. It first finds the stage limits by probing, then rates all stages in one batch.
	 * Flows are laid out ten per line, with a blank line after every five lines and a new page
	 * header after every seven groups. Stages that are points of the rating are marked with an
	 * asterisk.
	 */
	public String[] getExpandedTable(long time)
	throws RatingException
	{
		int          decimalPlaces  = 3;
		String[]     tableLines;
		// The two ratings bracketing the time set the flow range: the smaller and larger of the
		// first and last rated values of each, so either ordering of the values works.
		RatingValuesInterpolationInfo rvii = getInterpolationInfo(time);
        int          prev = rvii.getPrevIndex();
        int          next = rvii. getNextIndex();
        double[]     vPrev = streamRating(prev).getRated().getValues();
        double[]     vNext = streamRating(next).getRated().getValues();
		double       minFlow =         Math.min(Math.min(vPrev[0],vPrev[vPrev.length-1]),Math.min(vNext[0],vNext[vNext.length-1]));
		double       maxFlow =         Math.max(Math.max(vPrev[0],vPrev[vPrev.length-1]),Math.max(vNext[0],vNext[vNext.length-1]));
		double       stage;
		int          minStage;
		int          maxStage;

		// First, find the minimum encompassing stage
		try
		{
			// Starts from the stage for a flow 5% of the range above the minimum, in whole
			// hundredths plus one. For example, stage 2.345 gives (int)(234.5 + 1) = 235.
			stage = getStageFromFlow(minFlow+(.05*(maxFlow-minFlow)), time);
			minStage = (int)((100*stage)+1);
		}
		catch (RatingException re)
		{
			throw new RatingException("Error getting minimum stage : "+re.getMessage());
		}
		// Steps down one hundredth while flows still rate; the loop stops at the first stage that
		// throws, and the increment after it steps back to the last stage that rated.
		while(true)
		{
			try{getFlowFromStage(minStage/100.0, time);}catch(RatingException e){break;}
			minStage--;
		}
		minStage++;

		// Next, find the maximum encompassing stage
		try
		{
			// Same search at the top: start from the stage for 95% of the flow range less one
			// hundredth, step up until rating throws, then step back once.
			stage = getStageFromFlow(maxFlow-(.05*(maxFlow-minFlow)), time);
			maxStage = (int)((100*stage)-1);
		}
		catch (RatingException re)
		{
			throw new RatingException("Error getting maximum stage : "+re.getMessage());
		}
		while(true)
		{
			try{getFlowFromStage(maxStage/100.0, time);}catch(RatingException e){break;}
			maxStage++;
		}
		maxStage--;
		
        // One stage per hundredth, all at the same time. For example, minStage 235 and maxStage
        // 240 give six stages, 2.35 to 2.40; per-value exceptions from the batch call are not
        // checked here.
        double[] stages = new double[maxStage - minStage + 1];
        long[]   times  = new long[stages.length];
        int      i;
		for (i = 0; i < stages.length; i++)
        {
            stages[i] = (minStage + i) / 100.;
            times[i]  = time;
        }
		Object[] rv        = getFlowsFromStages(stages, times);
		double[] flows     = (double[])rv[0];
		
        StreamRating   rating = null;
		RatingValues   ratingStages = null;
		Vector         v = new Vector();
		v.add("Rating       : "+this.toString());
        v.add("Computed At  : "+RatingInformation.getDateTimeStringFromLong(System.currentTimeMillis()));
        String computedForString = "Computed For : "+RatingInformation.getDateTimeStringFromLong(time);
        // Scans effective times from newest to oldest. An exact match keeps that rating, records
        // its serial number and supplies base stages for the asterisks. The first earlier
        // effective time only adds a shift note when a shift starts exactly at the time, then
        // clears the rating so no offsets or asterisks are shown. If every effective time is later
        // than the time, no rating is kept.
        for (i = this.effectiveTimes.length - 1; i >= 0; i--)
        {
            if (this.effectiveTimes[i] == time)
            {
                rating = streamRating(i); // current rating is a nontransitional rating
                ratingStages = rating.getMeasured();
                if (rating.isSerialNumberSet())
                {
                    computedForString += " : Rating serial number "+rating.getSerialNumber();
                }
                break;
            }
            if (this.effectiveTimes[i] < time) // current rating is a (possibly) transitional rating
            {
                rating = streamRating(i);
                if (rating.isSerialNumberSet())
                {
                    int shiftCount = rating.getShiftCount();
                    if (shiftCount > 0)
                    {
                        int    match        = -1;
                        long[] shiftTimes   = rating.getShifts().getEffectiveTimeLongs();
                        // The search stops at the first shift time past the requested time, so it
                        // relies on shift times being in ascending order.
                        for (int j = 0; j < shiftCount; j++)
                        {
                            if (shiftTimes[j] == time)
                            {
                                match = j;
                                break;
                            }
                            if (shiftTimes[j] > time) break;
                        }
                        if (match != -1)
                        {
                            computedForString += " : Rating serial number "+rating.getSerialNumber()+" shift number "+(match+1)+" of "+shiftCount; 
                        }
                    }
                }
                rating = null;
                break;
            }
        }
        v.add(computedForString);
        if (rating != null)
        {
            String offsetString = null;
            // A constant offset is printed as one value; variable offsets are printed as (break,
            // offset) pairs in table order.
            if (rating.usesConstantOffset())
            {
                offsetString = "Offset       : "+rating.getConstantOffset();
            }
            else if (rating.usesVariableOffsets())
            {
                double[] breaks  = rating.getVariableOffsets().getMeasured().getValues();
                double[] offsets = rating.getVariableOffsets().getRated().getValues();
                offsetString = "Offsets      : ";
                for (i = 0; i < breaks.length; i++)
                {
                    if (i > 0) offsetString += ", ";
                    offsetString += "("+breaks[i]+", "+offsets[i]+")";
                }
            }
            if (offsetString != null)
                v.add(offsetString);
        }
		v.add("");
		v.add("              .00        .01        .02        .03        .04        .05        .06        .07        .08        .09");
		v.add("");
		String[] headerLines = new String[v.size()];
		int    flowFieldWidth = 10;
		int    stageFieldWidth = 8;
		StringBuffer blankFlowField = new StringBuffer();
		StringBuffer fmtSB = new StringBuffer();
		for (i = 0; i < flowFieldWidth; i++)
			blankFlowField.append(' ');
			
		// The flow pattern gets flowFieldWidth minus decimalPlaces minus 2 '#' signs; with 10 and
		// 3 that gives "#####0.000".
		for (i = 0; i < flowFieldWidth-decimalPlaces-2; i++)
			fmtSB.append("#");
		fmtSB.append("0.");
		for (i = 0; i < decimalPlaces; i++)
			fmtSB.append("0");
		for (i = 0; i < headerLines.length; i++)
			headerLines[i] = (String)v.get(i);
		v.clear();
		DecimalFormat stageFmt = new DecimalFormat("######0.00");
		DecimalFormat flowFmt = new DecimalFormat(fmtSB.toString());
		// Reversing, setting the length to the field width and reversing again right-aligns the
		// text; the padding is NUL characters, which are turned into spaces when each line is
		// stored. For example, "2.35" becomes four NULs then "2.35"; the row label keeps the first
		// 7 characters, dropping the hundredths digit.
		StringBuffer  stageSB = new StringBuffer(stageFmt.format(stages[0]));
		StringBuffer  tableLine = new StringBuffer();
		stageSB.reverse();
		stageSB.setLength(stageFieldWidth);
		stageSB.reverse();
		// The hundredths digit of the first stage gives its column; with 2.35 it is 5.
		int firstColumn = stageSB.charAt(stageSB.length()-1) - '0';
		tableLine.append(stageSB.subSequence(0, stageFieldWidth-1));
		// The tenths digit modulo 5 sets where the first group of five lines ends, so group breaks
		// fall before lines whose tenths digit is 0 or 5.
		int row = (stageSB.charAt(stageSB.length()-2) - '0') % 5;
		int groups = 0;
		int page = 1;
		boolean lastWasBasePoint = false;
		boolean nextWillBeBasePoint = false;
		double fraction = 0.;
		v.add("Page " + page++);
		for( int j = 0; j < headerLines.length; j++ )
			v.add(headerLines[j]);
		// Fills the columns before the first stage with blank cells of one space plus ten blanks,
		// so the first flow lands under its hundredths heading.
		if (firstColumn != 0)
		{
			for (i = 0; i < firstColumn; i++)
				tableLine.append(' ').append(blankFlowField);
		}
		for (i = 0; i < stages.length; i++)
		{
			stageSB = new StringBuffer(stageFmt.format(stages[i]));
			stageSB.reverse();
			stageSB.setLength(stageFieldWidth);
			stageSB.reverse();
			StringBuffer flowSB  = new StringBuffer(flowFmt.format(flows[i]));
			flowSB.reverse();
			flowSB.setLength(flowFieldWidth);
			flowSB.reverse();
            
            // A new line starts each time the column position reaches a multiple of ten. The
            // finished line is stored, then the row count is advanced; every fifth line ends a
            // group, followed either by a blank line or, after every seventh group, by a new page
            // header.
            if((i+firstColumn) > 0 && (i+firstColumn)%10 == 0)
			{
				v.add(tableLine.toString().replaceAll("\\x00", " "));
				row++;
				if (row % 5 == 0)
				{
					groups++;
					if (groups % 7 == 0)
					{
						v.add("Page " + page++);
						for( int j = 0; j < headerLines.length; j++ )
							v.add(headerLines[j]);
					}
					else
						v.add("");
				}
				tableLine = new StringBuffer();
				tableLine.append(stageSB.subSequence(0, stageFieldWidth-1));
			}

			// Each cell is a separator plus a ten-character flow; after an asterisk the separator
			// is left out so the asterisk takes its place and columns stay aligned.
			if (!lastWasBasePoint)
				tableLine.append(' ');
			tableLine.append(flowSB);
			// Base points are marked only when the table time matched a rating's effective time
			// exactly, because only then was ratingStages set.
			if (ratingStages != null)
			{
				if (nextWillBeBasePoint)
				{
					tableLine.append('*');
					lastWasBasePoint = true;
					nextWillBeBasePoint = false;
				}
				else
				{
					// A rounded fraction of 0 with the previous stage equal to this stage marks
					// the current cell. A fraction of 1 with the previous stage equal marks the
					// following cell instead. A fraction of 1 with the next stage equal marks the
					// current cell.
					rvii = ratingStages.getInterpolationInfo(stages[i]);
					fraction = RatingInformation.round(rvii.getInterpolationFraction());
					if (fraction == 0.0)
					{
						if (RatingInformation.round(rvii.getPrevValue() - stages[i]) == 0.) 
						{
							tableLine.append('*');
							lastWasBasePoint = true;
						}
					}
					else
					{
						lastWasBasePoint = false;
						if (fraction == 1.0)
						{
							if (RatingInformation.round(rvii.getPrevValue() - stages[i]) == 0.)
								nextWillBeBasePoint = true;
							else if (RatingInformation.round(rvii.getNextValue() - stages[i]) == 0.)
							{
								tableLine.append('*');
								lastWasBasePoint = true;
							}
						}
					}
				}
			}
		}
		// The last line may be partial and is only stored here, after the loop.
		v.add(tableLine.toString().replaceAll("\\x00", " "));
		tableLines = new String[v.size()];
		for (i = 0; i < tableLines.length; i++)
			tableLines[i] = (String)v.get(i);
		return(tableLines);
	}
	
    /********************************************************************/
    /**              computation time and validation methods           **/
    /********************************************************************/

    public void setComputationTime(long computationTime)
    throws RatingException
    {
        // The superclass stores the time, every member rating receives it, and then each rating's
        // computation time is limited by the next rating's effective time.
        super.setComputationTime(computationTime);
        for (int i = 0; i < this.objects.length; i++)
        {
            this.streamRating(i).setComputationTime(computationTime);
        }
        adjustComputationTimes();
    }
    public void setComputationTime(GregorianCalendar computationTime)
    throws RatingException
    {
        setComputationTime(computationTime.getTimeInMillis());
    }
    
    public void setComputationTime(String dateTime)
    throws RatingException
    {
        // A null string means unset rather than an error.
        if (dateTime == null)
            unsetComputationTime();
        else
            setComputationTime(RatingInformation.getCalendarFromDateTimeString(dateTime));
    }
    
    public void unsetComputationTime()
    throws RatingException
    {
        super.unsetComputationTime();
        // The null check lets setData call this on a series built with the no-arg constructor,
        // before any ratings exist.
        if (this.objects != null)
            for (int i = 0; i < this.objects.length; i++)
                this.streamRating(i).unsetComputationTime();
        adjustComputationTimes();
    }
    
    /**
     * For each consecutive pair of ratings, the earlier one's computation time is set to the later
     * one's effective time when it is unset or later than it; the last rating is never changed.
     * For example, effective times 1000 and 2000 with a first computation time of 2500 clamp it to
     * 2000. With a series computation time set, only the pairs in useableIndices are walked.
     */
    protected void adjustComputationTimes()
    throws RatingException
    {
        if (this.objects != null)
        {
            if (this.computationTimeSet)
            {
                for (int i = 0; i < this.useableIndices.length-1; i++)
                    if (!streamRating(this.useableIndices[i]).computationTimeIsSet() ||
                        streamRating(this.useableIndices[i]).getComputationTimeLong() > rating(this.useableIndices[i+1]).getEffectiveTimeLong())
                        streamRating(this.useableIndices[i]).setComputationTime(streamRating(this.useableIndices[i+1]).getEffectiveTimeLong());
            }
            else
            {
                for (int i = 0; i < this.objects.length-1; i++)
                    if (!streamRating(i).computationTimeIsSet() ||
                            streamRating(i).getComputationTimeLong() > rating(i+1).getEffectiveTimeLong())
                            streamRating(i).setComputationTime(streamRating(i+1).getEffectiveTimeLong());
            }
        }
    }
            
    
    /**
     * Casts the stored object at the index; the index must be within objects.
     */
    public StreamRating streamRating(int i) {return (StreamRating)this.objects[i];}
 
    /**
     * Versions are compared as strings, character by character, not as numbers. Newer than the
     * current version throws. Older is accepted, with a printed warning, only from "0.9.0" through
     * "0.9.9", so for example "0.10.0" sorts below "0.9.0" and is rejected.
     */
    public void validateVersion() throws RatingException
    {
        int versionComparison = VERSION.compareTo(CURRENT_STREAM_RATING_SERIES_VERSION);
        if (versionComparison > 0) // VERSION is greater than the current version - not supported
            throw new RatingException(this.getClass().getName()+" code version "+CURRENT_STREAM_RATING_SERIES_VERSION+" cannot use unknown object version "+VERSION+".");
        if (versionComparison < 0) // VERSION is less than the current version - may be supported or not supported
        {
            boolean compatible = false;
            if (VERSION.compareTo("0.9.0") >= 0 &&
                VERSION.compareTo("0.9.9") <= 0 ) compatible = true;
            if (!compatible)
                throw new RatingException(this.getClass().getName()+" code version "+CURRENT_STREAM_RATING_SERIES_VERSION+" cannot use obsolete or unknown object version "+VERSION+".");
            else
                System.out.println("WARNING : "+this.getClass().getName()+" code version "+CURRENT_STREAM_RATING_SERIES_VERSION+" is using older object version "+VERSION+".");
        }
    }

    /**
     * Superclass validation runs only when asked; the elevation flag is always refreshed from the
     * first rating, so at least one rating must be present.
     */
    public void validate(boolean validateSuper) throws RatingException
    {
		if (validateSuper) super.validate();
		this.measuredIsElevation = streamRating(0).heightIsElevation();
    }
        
    /********************************************************************/
    /**                    container data methods                      **/
    /********************************************************************/
	
	public StreamRatingSeriesContainer getData()
	throws RatingException
	{
		StreamRatingSeriesContainer srsc = new StreamRatingSeriesContainer();
		srsc.fileName                    = "";
		srsc.fullName                    = this.rating(0).toString();
		srsc.startTime                   = Long.MIN_VALUE;
		srsc.endTime                     = Long.MIN_VALUE;
		srsc.availableTimes              = getAvailableTimeLongs();
		srsc.watershed                   = "";
		String[] fields                  = this.location.split("-",2);
		srsc.location                    = fields[0];
		srsc.subLocation                 = fields.length == 2 ? fields[1] : "";
		fields                           = this.measured1ParameterName.split("-",2);
		srsc.measuredParameter           = fields[0];
		srsc.measuredSubParameter        = fields.length == 2 ? fields[1] : "";
		srsc.measuredUnits               = this.measured1UnitsName;
		fields                           = this.ratedParameterName.split("-",2);
		srsc.ratedParameter              = fields[0];
		srsc.ratedSubParameter           = fields.length == 2 ? fields[1] : "";
		srsc.ratedUnits                  = this.ratedUnitsName;
		fields                           = this.optionName.split("-",2);
		srsc.version                     = fields[0];
		srsc.subVersion                  = fields.length == 2 ? fields[1] : "";
		srsc.interpolateBehavior         = this.interpolateBehavior;
		srsc.underflowBehavior           = this.underflowBehavior;
		srsc.overflowBehavior            = this.overflowBehavior;
		srsc.ratingCount                 = this.objects.length;
		srsc.ratings                     = new StreamRatingContainer[this.objects.length];
		for (int i = 0; i < this.objects.length; i++)
			srsc.ratings[i]          = streamRating(i).getData();
		srsc.modified                    = false;
		srsc.supplementalInfo            = null;
		return srsc;
	}
	
	/**
	 * Reverse of getData. It rejects invalid or empty containers, clears the computation time and
	 * the selected index before replacing the ratings, and rebuilds each rating from its
	 * sub-container. Sub parts are rejoined with a hyphen only when non-empty, so a getData round
	 * trip restores the names. It then runs full validation and clamps the computation times.
	 */
	public void  setData(StreamRatingSeriesContainer srsc)
	throws RatingException
	{
		if (!srsc.isValid()) throw new RatingException("Invalid StreamRatingSeriesContainer supplied.");
		if (srsc.ratingCount == 0) throw new RatingException("Empty StreamRatingSeriesContainer supplied.");
        this.unsetComputationTime();
        this.unsetSelectedIndex();
		long[]         effectiveTimes = new long[srsc.ratingCount];
		long[]         activatedTimes = new long[srsc.ratingCount];
		StreamRating[] ratings        = new StreamRating[srsc.ratingCount];
		for (int i = 0; i < srsc.ratingCount; i++)
		{
			effectiveTimes[i] = srsc.ratings[i].effectiveTime;
			activatedTimes[i] = srsc.ratings[i].activatedTime;
			ratings[i]        = StreamRating.createStreamRatingFromContainer(srsc.ratings[i]);
		}
		this.effectiveTimes          = effectiveTimes;
		this.activatedTimes          = activatedTimes;
		// A copy of the available times is kept, so later changes to the container's array do not
		// reach this series.
		this.availableTimes          = srsc.availableTimes == null ? null : srsc.availableTimes.clone();
		this.objects                 = ratings;
		// Behavior codes are narrowed to bytes without checking; validate(true) runs next, before
		// adjustComputationTimes.
		this.interpolateBehavior     = (byte)srsc.interpolateBehavior;
		this.underflowBehavior       = (byte)srsc.underflowBehavior;
		this.overflowBehavior        = (byte)srsc.overflowBehavior;
		this.location                = srsc.location;
		if (srsc.subLocation != null && srsc.subLocation.length() > 0)
			location += "-"+srsc.subLocation;
		this.measured1ParameterName  = srsc.measuredParameter;
		if (srsc.measuredSubParameter != null && srsc.measuredSubParameter.length() > 0)
			this.measured1ParameterName      += "-"+srsc.measuredSubParameter;
		this.measured1UnitsName      = srsc.measuredUnits;
		this.ratedParameterName      = srsc.ratedParameter;
		if (srsc.ratedSubParameter != null && srsc.ratedSubParameter.length() > 0)
			this.ratedParameterName      += "-"+srsc.ratedSubParameter;
		this.ratedUnitsName          = srsc.ratedUnits;
		this.optionName              = srsc.version;
		if (srsc.subVersion != null && srsc.subVersion.length() > 0)
			optionName                   += "-"+srsc.subVersion;
		validate(true);
		adjustComputationTimes();
	}
}
