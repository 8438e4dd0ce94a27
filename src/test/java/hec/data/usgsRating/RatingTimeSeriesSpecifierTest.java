/*
 * Checks that a specifier built from a rating time series reports the series' rating identifier
 * and its three behaviors by name: interpolation and underflow as set here by byte code, overflow
 * as the series was built.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RatingTimeSeriesSpecifierTest
{
	@Test
	public void holdsTheSeriesBehaviorNames() throws RatingException
	{
		RatingTimeSeries rts = RatingTimeSeriesTest.series();
		rts.setInterpolateBehavior((byte)5);
		rts.setUnderflowBehavior((byte)16);
		RatingTimeSeriesSpecifier spec = new RatingTimeSeriesSpecifier(rts);
		assertEquals("RatingSimple[S1.Stage;Flow.Standard]", spec.ratingID);
		assertEquals("NEAREST", spec.interpolationID);
		assertEquals("UNSHIFTED", spec.underflowID);
		assertEquals("CLOSEST_END", spec.overflowID);
	}
}
