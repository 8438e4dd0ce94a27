/*
 * Tests the value tables used as a measured/rated pair: the measured table turns an input into
 * interpolation info, and the rated table turns that info into a value. Cases cover linear and
 * logarithmic interpolation, the behaviors used below and above the table, stepwise previous/next
 * lookups and one-point tables. They also cover XML round trips, the error for a missing behavior
 * element, and unit conversion of both the values and the underflow and overflow values.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RatingValuesTest
{
	/** Rates x through a measured/rated pair the way RatingComponent does. */
	private static double rate(RatingValues measured, RatingValues rated, double x) throws RatingException
	{
		return rated.getValue(measured.getInterpolationInfo(x));
	}

	@Test
	public void interpolatesLinearlyAndLogarithmically() throws RatingException
	{
		RatingValues x = new RatingValues(new double[] {1, 10, 100});
		RatingValues y = new RatingValues(new double[] {10, 100, 1000});
		// 5.5 lies halfway from 1 to 10, so the result lies halfway from 10 to 100: 55.
		assertEquals(55.0, rate(x, y, 5.5), 1e-9);
		byte log = RatingInformation.getBehavior("LOGARITHMIC");
		RatingValues logX = new RatingValues(new double[] {1, 100}, log, (byte)11, (byte)11);
		RatingValues logY = new RatingValues(new double[] {10, 10000}, log, (byte)11, (byte)11);
		// log 10 is halfway between log 1 and log 100, so the result is 10^(1 + 0.5 × 3) = 10^2.5,
		// about 316.2278.
		assertEquals(316.227766, rate(logX, logY, 10), 1e-5);
	}

	@Test
	public void underflowAndOverflowBehaviors() throws RatingException
	{
		RatingValues x = new RatingValues(new double[] {10, 20});
		// {behavior, expected at x = 5 (underflow), expected at x = 30 (overflow)}; values are 5
		double[][] cases = {{12, 50, 300}, {13, 100, 200}, {14, 5, 5}, {15, 10, 35}};
		for (double[] c : cases)
		{
			// The same code and the value 5 go to both the underflow and the overflow; in the
			// first row 50 and 300 lie on the line through (10,100) and (20,200), and in the row
			// for code 14 the given 5 comes back on both sides.
			RatingValues y = new RatingValues(new double[] {100, 200}, (byte)1, (byte)c[0], 5, (byte)c[0], 5);
			assertEquals(c[1], rate(x, y, 5), 1e-9);
			assertEquals(c[2], rate(x, y, 30), 1e-9);
		}
		// Built from values alone, the table raises an ERROR-behavior exception on both sides, as
		// the loop checks.
		RatingValues error = new RatingValues(new double[] {100, 200});
		for (double outside : new double[] {5, 30})
		{
			try
			{
				rate(x, error, outside);
				fail("ERROR behavior gave a value");
			}
			catch (RatingException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("behavior is ERROR"));
			}
		}
	}

	@Test
	public void previousAndNextGiveTheTablePointsThemselves() throws RatingException
	{
		RatingValues x = new RatingValues(new double[] {1, 2, 4, 8});
		byte previous = RatingInformation.getBehavior("PREVIOUS");
		byte next = RatingInformation.getBehavior("NEXT");
		RatingValues prevY = new RatingValues(new double[] {10, 20, 40, 80}, previous, (byte)11, (byte)11);
		RatingValues nextY = new RatingValues(new double[] {10, 20, 40, 80}, next, (byte)11, (byte)11);
		// 8 is the last point, so PREVIOUS returns 80 itself; 3 falls between 2 and 4, giving 20
		// for PREVIOUS and 40 for NEXT, while 2 is a point and NEXT returns its own 20.
		assertEquals(80.0, rate(x, prevY, 8), 0);
		assertEquals(20.0, rate(x, prevY, 3), 0);
		assertEquals(20.0, rate(x, nextY, 2), 0);
		assertEquals(40.0, rate(x, nextY, 3), 0);
	}

	@Test
	public void singleValueTableKeepsItsFractions() throws RatingException
	{
		// A one-point table has nothing to interpolate toward; these checks fix the linear
		// fraction at 0 for the point itself and the log fraction at 2.0 for input 20.
		assertEquals(0.0, new RatingValues(new double[] {10}).getInterpolationInfo(10).getInterpolationFraction(), 0);
		RatingValues log = new RatingValues(new double[] {10}, RatingInformation.getBehavior("LOGARITHMIC"), (byte)11, (byte)11);
		assertEquals(2.0, log.getInterpolationInfo(20).getLogInterpolationFraction(), 0);
	}

	@Test
	public void xmlRoundTrip() throws RatingException
	{
		// The behavior codes and the underflow and overflow values, -1 and 7, must survive writing
		// to XML and reading back.
		RatingValues rv = new RatingValues(new double[] {1.5, 2.25, 4}, (byte)5, (byte)14, -1, (byte)13, 7);
		RatingValues back = new RatingValues(rv.toXMLString());
		assertEquals(rv, back);
		assertEquals("NEAREST", RatingInformation.getBehaviorString(back.getInterpolateBehavior()));
		assertEquals(-1.0, back.getUnderflowValue(), 0);
	}

	@Test
	public void xmlWithoutBehaviorNamesIt()
	{
		try
		{
			// The XML lacks overflowBehavior, and the exception message must name it.
			RatingValues.createFromXML("<ratingValues><values><r8>1</r8></values>"
				+ "<interpolationBehavior>LINEAR</interpolationBehavior>"
				+ "<underflowBehavior>ERROR</underflowBehavior></ratingValues>");
			fail("accepted XML without overflowBehavior");
		}
		catch (RatingException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("overflowBehavior"));
		}
	}

	@Test
	public void convertsFeetToMeters() throws RatingException
	{
		RatingValues rv = new RatingValues(new double[] {1, 10}, (byte)1, (byte)14, 500, (byte)14, 50);
		rv.convertUnits("ft", "m");
		assertEquals(0.3048, rv.getValue(0), 1e-12);
		assertEquals(3.048, rv.getValue(1), 1e-12);
		RatingValues x = new RatingValues(new double[] {10, 20});
		// Code 14 returns the stored value outside the table, so conversion must also scale 500
		// and 50 by 0.3048, giving 152.4 below and 15.24 above.
		assertEquals(152.4, rate(x, rv, 5), 1e-9);
		assertEquals(15.24, rate(x, rv, 30), 1e-9);
	}
}
