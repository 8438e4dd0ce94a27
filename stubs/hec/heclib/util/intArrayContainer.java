// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

/**
 * Holds an array of integers (times in minutes, or flags) handed back by a record read.
 */
public class intArrayContainer {
	/** The integers. */
	public int[] array;
}
