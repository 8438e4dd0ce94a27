/*
 * Tests RatingPeriod: an XML round trip and placing a time that falls before the reference into
 * its period. It checks that an index time is read in its own offset zone and is not shared with a
 * copy. It also checks equality and hashing, and the error for XML without a period timeSpan.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RatingPeriodTest
{
	/**
	 * A daily period referenced at 06:00 UTC with offsets at 0 and 12 hours, taking the previous
	 * offset; RatingComponentTest uses it too.
	 */
	static final String XML = "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n<ratingPeriod>"
		+ "<timeSpan>P1D</timeSpan><referenceTime>2000-01-01T06:00:00Z</referenceTime>"
		+ "<offsets><timeSpan>PT0S</timeSpan><timeSpan>PT12H</timeSpan></offsets>"
		+ "<interpolationBehavior>PREVIOUS</interpolationBehavior></ratingPeriod>";

	@Test
	public void xmlRoundTrip() throws RatingException
	{
		RatingPeriod back = new RatingPeriod(new RatingPeriod(XML).toXMLString());
		assertEquals("P1D", back.getPeriodString());
		assertEquals("2000-01-01T06:00:00Z", back.getPeriodReferneceString());
		assertArrayEquals(new String[] {"PT0S", "PT12H"}, back.getOffsetStrings());
		assertEquals("PREVIOUS", RatingInformation.getBehaviorString(back.getInterpolateBehavior()));
	}

	@Test
	public void timeBeforeReferenceLandsInItsPeriod() throws RatingException
	{
		// 08:30 is 1.5 hours before the 10:00 reference, so its hourly period starts at 08:00, not
		// 09:00.
		RatingPeriod rp = new RatingPeriod("PT1H", "2000-01-01T10:00:00Z");
		long expected = RatingInformation.getCalendarFromDateTimeString("2000-01-01T08:00:00Z").getTimeInMillis();
		long start = rp.getIndexPeriodStart(
			RatingInformation.getCalendarFromDateTimeString("2000-01-01T08:30:00Z")).getTimeInMillis();
		assertEquals(expected, start);
	}

	@Test
	public void indexTimeReadsItsOffsetZoneAndIsACopysOwn() throws RatingException
	{
		RatingPeriod rp = new RatingPeriod(XML);
		// 12:00 at -05:00 is 17:00 UTC.
		rp.setIndexTime("2005-06-01T12:00:00-05:00");
		long expected = RatingInformation.getCalendarFromDateTimeString("2005-06-01T17:00:00Z").getTimeInMillis();
		assertEquals(expected, rp.getIndexTime().getTimeInMillis());
		// Changing the copy's index time must leave the original's unchanged.
		new RatingPeriod(rp).setIndexTime(0L);
		assertEquals(expected, rp.getIndexTime().getTimeInMillis());
	}

	@Test
	public void periodWithoutOffsetsCopies() throws RatingException
	{
		RatingPeriod rp = new RatingPeriod("PT1H", "2000-01-01T10:00:00Z");
		assertEquals("2000-01-01T10:00:00Z", new RatingPeriod(rp).getPeriodReferneceString());
	}

	@Test
	public void equalPeriodsHashAlikeAndOffsetsCount() throws RatingException
	{
		RatingPeriod a = new RatingPeriod("PT1H", "2000-01-01T10:00:00Z");
		RatingPeriod b = new RatingPeriod("PT1H", "2000-01-01T12:00:00Z");
		// The two differ only in reference time, yet they are equal and hash alike.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		a.addOffsetFromPeriod("PT0S");
		a.addOffsetFromPeriod("PT30M");
		b.addOffsetFromPeriod("PT0S");
		b.addOffsetFromPeriod("PT15M");
		// The offsets now differ (30 minutes against 15 minutes), so the two are no longer equal.
		assertFalse(a.equals(b));
	}

	@Test
	public void xmlWithoutTimeSpanNamesIt()
	{
		try
		{
			// Only the period's own timeSpan is removed; the two inside offsets remain, and the
			// message still reports it.
			RatingPeriod.createFromXML(XML.replace("<timeSpan>P1D</timeSpan>", ""));
			fail("accepted a period without timeSpan");
		}
		catch (RatingException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("requires exactly 1 timeSpan"));
		}
	}
}
