/*
 * Tests a proxy that edits a simple rating through a paired-data container, writes the edits into
 * the rating on save and notifies its listeners. It covers an edited ordinate, a constant value
 * set after the container is read, and a pair whose rated value is undefined.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import hec.io.PairedDataContainer;
import hec.lang.Const;

import org.junit.Test;

public class SimpleRatingProxyTest
{
	@Test
	public void savedEditsReachTheRatingAndListeners() throws RatingException
	{
		SimpleRating sr = SimpleRatingTest.rating();
		SimpleRatingProxy proxy = new SimpleRatingProxy(sr);
		final SimpleRatingProxy[] heard = {null};
		proxy.addSimpleRatingListener(new SimpleRatingListener()
		{
			public void dataChanged(SimpleRatingProxy e)
			{
				heard[0] = e;
			}
		});
		PairedDataContainer pdc = proxy.getPairedDataContainer();
		pdc.yOrdinates[0][2] = 300;
		proxy.save();
		// The rated point at 20 went from 400 to 300, so 15, halfway between (10,100) and
		// (20,300), now rates 200.
		assertEquals(200.0, sr.getRatedValue(15), 1e-9);
		assertSame(proxy, heard[0]);
	}

	@Test
	public void constantValueSetAfterReadingIsSaved() throws RatingException
	{
		SimpleRating sr = SimpleRatingTest.rating();
		SimpleRatingProxy proxy = new SimpleRatingProxy(sr);
		proxy.getPairedDataContainer();
		proxy.setConstantValue(5);
		assertEquals(5.0, proxy.getRatedValue(0), 0);
		proxy.save();
		// After save, the constant replaces the whole rated table with the single value 5.
		assertArrayEquals(new double[] {5}, sr.getRated().getValues(), 0);
	}

	@Test
	public void undefinedPairsAreNotSaved() throws RatingException
	{
		SimpleRating sr = SimpleRatingTest.rating();
		SimpleRatingProxy proxy = new SimpleRatingProxy(sr);
		proxy.setRatedValue(1, Const.UNDEFINED_DOUBLE);
		proxy.save();
		// The pair (10,100), whose rated value was set undefined, is dropped from both tables.
		assertArrayEquals(new double[] {0, 20}, sr.getMeasured().getValues(), 0);
		assertArrayEquals(new double[] {0, 400}, sr.getRated().getValues(), 0);
	}
}
