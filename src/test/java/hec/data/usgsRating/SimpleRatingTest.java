/*
 * Tests simple ratings, which rate one measured table to one rated table. They are built from
 * arrays with long or string times and from an XML document that the static helpers assemble. The
 * xml helper gives stage 0, 10, 20 ft rated to flow 0, 100, 400 cfs, LINEAR inside the table and
 * ERROR outside, and other test classes reuse rating() as their base rating. Tests cover rating
 * both ways, XML round trips with an escaped comment, measured unit conversion, and errors that
 * name a missing element.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SimpleRatingTest
{
	static String values(double... v)
	{
		String xml = "<values>";
		// Each double is written with Java's default formatting, so 10 becomes 10.0.
		for (double d : v)
			xml += "<r8>" + d + "</r8>";
		return xml + "</values><interpolationBehavior>LINEAR</interpolationBehavior>"
			+ "<underflowBehavior>ERROR</underflowBehavior><overflowBehavior>ERROR</overflowBehavior>";
	}

	static String xml(String location, String effective)
	{
		return "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n<simpleRating version=\"1.0.0\">"
			+ "<locationSpec>" + location + "</locationSpec><effectiveTime>" + effective + "</effectiveTime>"
			+ "<measuredSpec><parameterName>Stage</parameterName><unitsName>ft</unitsName></measuredSpec>"
			+ "<ratedSpec><parameterName>Flow</parameterName><unitsName>cfs</unitsName></ratedSpec>"
			+ "<measuredValues>" + values(0, 10, 20) + "</measuredValues>"
			+ "<ratedValues>" + values(0, 100, 400) + "</ratedValues></simpleRating>";
	}

	static SimpleRating rating() throws RatingException
	{
		return new SimpleRating(xml("S1", "2005-10-01T00:00:00Z"));
	}

	@Test
	public void buildsAndRatesBothWays() throws RatingException
	{
		RatingValues m = new RatingValues(new double[] {0, 10, 20});
		RatingValues r = new RatingValues(new double[] {0, 100, 400});
		long t = RatingInformation.getCalendarFromDateTimeString("2005-10-01T00:00:00Z").getTimeInMillis();
		SimpleRating[] ratings = {
			new SimpleRating("S1", t, t, 1, null, "Stage", "ft", m, "Flow", "cfs", r, null),
			new SimpleRating("S1", "2005-10-01T00:00:00Z", "2005-10-01T00:00:00Z", 1, null,
				"Stage", "ft", m, "Flow", "cfs", r, null),
			rating()};
		for (SimpleRating sr : ratings)
		{
			// 15 is halfway from 10 to 20, so the flow is halfway from 100 to 400: 250, and rating
			// 250 back gives 15.
			assertEquals(250.0, sr.getRatedValue(15), 1e-9);
			assertEquals(15.0, sr.getMeasuredValue(250), 1e-9);
			// Stages 5 and 12 rate to 50 and 160; element 0 of the returned array holds the
			// values, and rating them back must return the stages.
			double[] flows = (double[])sr.getRatedValues(new double[] {5, 12})[0];
			assertArrayEquals(new double[] {5, 12}, (double[])sr.getMeasuredValues(flows)[0], 1e-9);
			assertEquals(t, sr.getEffectiveTimeLong());
		}
	}

	@Test
	public void xmlReadsBackEqual() throws RatingException
	{
		SimpleRating sr = rating();
		sr.setComment("a & b");
		String xml = sr.toXMLString();
		// The comment's ampersand must be escaped in the XML and read back as written, and the
		// output must use measuredValues and ratedValues with no ratingComponent element.
		assertTrue(xml, xml.contains("<measuredValues>") && xml.contains("<ratedValues>")
			&& !xml.contains("ratingComponent"));
		SimpleRating back = new SimpleRating(xml);
		assertEquals(xml, back.toXMLString());
		assertEquals(sr.toString(2), back.toString(2));
		assertEquals("a & b", back.getComment());
	}

	@Test
	public void convertsMeasuredUnits() throws RatingException
	{
		SimpleRating sr = rating();
		sr.convertMeasuredUnits("m");
		assertEquals("m", sr.getMeasuredUnitsName());
		// 15 ft is 4.572 m, and it still rates to 250 only if the measured table was scaled by
		// 0.3048.
		assertEquals(250.0, sr.getRatedValue(15 * 0.3048), 1e-9);
	}

	@Test
	public void xmlWithoutRequiredElementNamesIt()
	{
		// {text removed, name the error must give}
		String[][] cases = {{"<locationSpec>S1</locationSpec>", "locationSpec"},
			{"<parameterName>Flow</parameterName>", "ratedSpec requires exactly 1 parameterName"}};
		for (String[] c : cases)
		{
			try
			{
				// String.replace removes every match; each removed text occurs once in the
				// document, and the Flow parameter name appears only inside ratedSpec.
				new SimpleRating(xml("S1", "2005-10-01T00:00:00Z").replace(c[0], ""));
				fail("accepted XML without " + c[0]);
			}
			catch (RatingException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
