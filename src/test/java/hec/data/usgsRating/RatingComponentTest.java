/*
 * Tests that a RatingComponent rates forward from a measured value and backward from a rated one.
 * It covers compound ratings that interpolate between series chosen by measured_2, and periodic
 * ratings that choose or interpolate between offsets by time. It also covers an XML round trip
 * with a null measured_2 entry and the rejection of series whose lengths disagree.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RatingComponentTest
{
	static RatingValues rv(double... values) throws RatingException
	{
		return new RatingValues(values);
	}

	/** A series of x 0..10 rated 0..top, for each top. */
	static RatingValues[][] series(boolean measured, double... tops) throws RatingException
	{
		// Builds a single row holding one series per top; callers take row [0].
		RatingValues[][] s = new RatingValues[1][tops.length];
		for (int i = 0; i < tops.length; i++)
			s[0][i] = measured ? rv(0, 10) : rv(0, tops[i]);
		return s;
	}

	@Test
	public void ratesForwardAndReverse() throws RatingException
	{
		RatingComponent rc = new RatingComponent("c", null, null,
			new RatingValues[][] {{rv(0, 10, 20)}}, new RatingValues[][] {{rv(0, 100, 400)}});
		// 15 lies halfway between 10 and 20, so the result is halfway between 100 and 400, which
		// is 250. The reverse rating maps 250 back to 15.
		assertEquals(250.0, rc.getRatedValue(15, 0, null), 1e-9);
		assertEquals(15.0, rc.getMeasured1Value(250), 1e-9);
	}

	@Test
	public void compoundInterpolatesBetweenSeries() throws RatingException
	{
		RatingComponent rc = new RatingComponent("c", null, new RatingValues[] {rv(0, 10)},
			series(true, 100, 200), series(false, 100, 200));
		// At x = 5 the series give 50 and 100, and measured_2 = 5 is halfway through 0..10, so the
		// result is 75.
		assertEquals(75.0, rc.getRatedValue(5, 5, null), 1e-9);
	}

	@Test
	public void periodicRatesByTime() throws RatingException
	{
		// The shared XML is switched to linear interpolation between its offsets.
		RatingPeriod period = new RatingPeriod(RatingPeriodTest.XML.replace("PREVIOUS", "LINEAR"));
		RatingValues[][] m1 = {series(true, 0)[0], series(true, 0)[0]};
		RatingComponent rc = new RatingComponent("c", period, null, m1,
			new RatingValues[][] {series(false, 100)[0], series(false, 200)[0]});
		// Offsets at 06:00 and 18:00; 12:00 lies half way between them.
		assertEquals(75.0, rc.getRatedValue(5, 0,
			RatingInformation.getCalendarFromDateTimeString("2000-01-02T12:00:00Z")), 1e-9);
		// Compound and periodic: after 18:00 the second offset's measured_2 (0..20) is used.
		RatingPeriod previous = new RatingPeriod(RatingPeriodTest.XML);
		RatingValues[][] m1x2 = {series(true, 0, 0)[0], series(true, 0, 0)[0]};
		rc = new RatingComponent("c", previous, new RatingValues[] {rv(0, 10), rv(0, 20)}, m1x2,
			new RatingValues[][] {series(false, 100, 200)[0], series(false, 100, 200)[0]});
		// x = 5 gives 50 and 100, and measured_2 = 10 is halfway through 0..20, so the result is
		// 75.
		assertEquals(75.0, rc.getRatedValue(5, 10,
			RatingInformation.getCalendarFromDateTimeString("2000-01-02T20:00:00Z")), 1e-9);
	}

	@Test
	public void measured2WithANullEntryRoundTripsThroughXml() throws RatingException
	{
		// The second offset has a null measured_2 and only one series, rated 0..300.
		RatingComponent rc = new RatingComponent("c", new RatingPeriod(RatingPeriodTest.XML), new RatingValues[] {rv(0, 10), null},
			new RatingValues[][] {series(true, 0, 0)[0], series(true, 0)[0]},
			new RatingValues[][] {series(false, 100, 200)[0], series(false, 300)[0]});
		RatingComponent back = new RatingComponent(rc.toXMLString());
		assertNull(back.getMeasured2()[1]);
		// At 20:00 the PREVIOUS rule picks the second offset, whose single series rates x = 5 as
		// 150.
		assertEquals(150.0, back.getRatedValue(5, 0,
			RatingInformation.getCalendarFromDateTimeString("2000-01-02T20:00:00Z")), 1e-9);
	}

	@Test
	public void mismatchedSeriesLengthsAreRejected() throws RatingException
	{
		try
		{
			// Three measured points face only two rated points.
			new RatingComponent("c", null, null,
				new RatingValues[][] {{rv(0, 10, 20)}}, new RatingValues[][] {{rv(0, 100)}});
			fail("accepted rated values shorter than measured values");
		}
		catch (RatingException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("does not agree"));
		}
	}
}
