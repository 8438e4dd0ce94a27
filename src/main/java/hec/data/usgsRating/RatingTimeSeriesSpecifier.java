package hec.data.usgsRating;

import java.io.Serializable;

/**
 * A RatingTimeSeriesSpecifier associates a Rating with its behavior parameters
 * from a RatingTimeSeries.
 */
public class RatingTimeSeriesSpecifier implements Cloneable, Serializable
{
	public String ratingID = null;			//The ID of the Rating.
	public String interpolationID = null;	//The ID of the Interpolation Behavior.
	public String underflowID = null;		//The ID of the Underflow Behavior.
	public String overflowID = null;		//The ID of the Overflow Behavior.
	
	/**
	 * Constructor.
	 */
	public RatingTimeSeriesSpecifier()
	{
	}
	
	/**
	 * Constructor that accepts the ID of the Rating and the IDs of the three behaviors.
	 * @param ratingID
	 * @param interpolationID
	 * @param underflowID
	 * @param overflowID
	 */
	public RatingTimeSeriesSpecifier(String ratingID, String interpolationID, String underflowID, String overflowID)
	{
		this.ratingID = ratingID;
		this.interpolationID = interpolationID;
		this.underflowID = underflowID;
		this.overflowID = overflowID;
	}

	/**
	 * The rating ID comes from the series' toString, and each behavior is stored as the string
	 * form produced by RatingInformation.
	 */
	public RatingTimeSeriesSpecifier(RatingTimeSeries rts)
	{
		this.ratingID = rts.toString();
		this.interpolationID = RatingInformation.getBehaviorString(rts.getInterpolateBehavior());
		this.underflowID = RatingInformation.getBehaviorString(rts.getUnderflowBehavior());
		this.overflowID = RatingInformation.getBehaviorString(rts.getOverflowBehavior());
	}
	
	/**
	 * Copies the four references; sharing them is harmless because strings are immutable.
	 */
	public RatingTimeSeriesSpecifier(RatingTimeSeriesSpecifier rs)
	{
		this.ratingID = rs.ratingID;
		this.interpolationID = rs.interpolationID;
		this.underflowID = rs.underflowID;
		this.overflowID = rs.overflowID;
	}
	
	/**
	 * Returns a field-by-field copy made by the copy constructor rather than by Object.clone.
	 */
	public Object clone()
	{
		return new RatingTimeSeriesSpecifier(this);
	}
}
