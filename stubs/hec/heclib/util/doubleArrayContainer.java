// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

/**
 * Holds an array of values handed back by a record read.
 */
public class doubleArrayContainer {
	/** The values. */
	public double[] array;
	/** The number of values in {@link #array}. */
	public int length;
}
