/*
 * Exercises a time series of simple ratings in which each rating has an effective time and an
 * activated time, and a set computation time keeps ratings activated after it from being used. The
 * series() helper gives two ratings whose second is activated months after it takes effect. Moving
 * the computation time across that activation changes which rating a given time rates with, also
 * after insertions and removals. Other tests cover null activated times, copying, XML output and
 * the check for duplicate effective times.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimeZone;

import org.junit.Test;

public class RatingTimeSeriesTest
{
	/**
	 * Converts an ISO date-time string to epoch milliseconds through the library's own parser, so
	 * expected times are built the same way the series builds them.
	 */
	static long t(String dateTime) throws RatingException
	{
		return RatingInformation.getCalendarFromDateTimeString(dateTime).getTimeInMillis();
	}

	/** Ratings effective 2005 and 2006; the second is activated only in 2007. */
	static RatingTimeSeries series() throws RatingException
	{
		// Effective times, then activated times, then the ratings, matched by index.
		return new RatingTimeSeries(
			new long[] {t("2005-10-01T00:00:00Z"), t("2006-10-01T00:00:00Z")},
			new long[] {t("2005-10-01T00:00:00Z"), t("2007-01-01T00:00:00Z")},
			new Object[] {SimpleRatingTest.rating(), new SimpleRating(SimpleRatingTest.xml("S1", "2006-10-01T00:00:00Z"))});
	}

	@Test
	public void computationTimeChoosesRatings() throws RatingException
	{
		RatingTimeSeries rts = series();
		long time = t("2006-11-01T00:00:00Z");
		rts.setComputationTime(t("2006-12-01T00:00:00Z"));
		// At a 2006-12-01 computation time the second rating, activated 2007-01-01, is not yet in
		// force, so 2006-11-01 falls to the first rating, index 0; at 2007-06-01 both are in force
		// and index 1 is chosen.
		assertEquals(0, rts.getInterpolationInfo(time).getNextIndex());
		rts.setComputationTime(t("2007-06-01T00:00:00Z"));
		assertEquals(1, rts.getInterpolationInfo(time).getNextIndex());
		// Formatted times are in the series' time zone.
		rts.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
		// Activated 2007-01-01 00:00 UTC reads as 01:00 in a zone one hour east.
		assertEquals("2007-01-01 01:00", rts.getActivatedTimeString(1, "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void editsWithAComputationTimeSetChooseFromTheEditedRatings() throws RatingException
	{
		RatingTimeSeries rts = series();
		long time = t("2006-11-01T00:00:00Z");
		rts.setComputationTime(t("2006-12-01T00:00:00Z"));
		rts.insertValues(new long[] {t("2004-10-01T00:00:00Z")}, null,
			new Object[] {new SimpleRating(SimpleRatingTest.xml("S1", "2004-10-01T00:00:00Z"))});
		// The inserted 2004 rating takes index 0 and, with null activated times, is active from
		// its effective time; the 2006 rating is still not activated, so the 2005 rating, now
		// index 1, is chosen.
		assertEquals(1, rts.getInterpolationInfo(time).getNextIndex());
		rts = series();
		rts.setComputationTime(t("2007-06-01T00:00:00Z"));
		rts.removeValue(0);
		// With the 2005 rating removed and the computation time past both activations, the 2006
		// rating is index 0.
		assertEquals(0, rts.getInterpolationInfo(time).getNextIndex());
		rts = series();
		rts.setComputationTime(t("2006-12-01T00:00:00Z"));
		rts.removeValue(0);
		try
		{
			// Only the rating activated 2007-01-01 is left, and that is after the 2006-12-01
			// computation time, so the lookup must throw.
			rts.getInterpolationInfo(time);
			fail("used a rating activated after the computation time");
		}
		catch (RatingException expected)
		{
		}
	}

	@Test
	public void nullActivatedTimesActivateEachRatingAtItsEffectiveTime() throws RatingException
	{
		RatingTimeSeries rts = new RatingTimeSeries(new String[] {"2005-10-01T00:00:00Z", "2006-10-01T00:00:00Z"}, null,
			new Object[] {SimpleRatingTest.rating(), new SimpleRating(SimpleRatingTest.xml("S1", "2006-10-01T00:00:00Z"))});
		assertEquals(t("2006-10-01T00:00:00Z"), rts.getActivatedTimeLong(1));
	}

	@Test
	public void insertCopyAndXml() throws RatingException
	{
		RatingTimeSeries rts = series();
		rts.insertValues(new long[] {t("2004-10-01T00:00:00Z")}, null,
			new Object[] {new SimpleRating(SimpleRatingTest.xml("S1", "2004-10-01T00:00:00Z"))});
		assertEquals(3, rts.length());
		// The copy constructor must give a series equal to the original, all three ratings
		// included.
		assertEquals(rts, new RatingTimeSeries(rts));
		String xml = rts.toXMLString();
		// Splitting on the opening tag with its trailing space gives one more piece than there are
		// simpleRating elements.
		assertEquals(xml, 3, xml.split("<simpleRating ").length - 1);
		assertTrue(xml, xml.contains("<effectiveTime>2004-10-01T00:00:00Z</effectiveTime>"));
	}

	@Test
	public void duplicateEffectiveTimesAreRejected() throws RatingException
	{
		RatingTimeSeries rts = series();
		// insertValue accepts a second rating effective 2005-10-01 without complaint; only
		// validate reports the clash.
		rts.insertValue(t("2005-10-01T00:00:00Z"), Long.MIN_VALUE, SimpleRatingTest.rating());
		try
		{
			rts.validate();
			fail("accepted two ratings with one effective time");
		}
		catch (RatingException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("duplicate effective times"));
		}
	}
}
