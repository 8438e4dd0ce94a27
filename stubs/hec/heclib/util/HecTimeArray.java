// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

/**
 * The times handed back by a record read, one {@link HecTime} a value.
 */
public class HecTimeArray {
	private int[] minutes = new int[0];

	/**
	 * Fills the array; used by the record read.
	 *
	 * @param minutes the times in minutes since 1970-01-01 00:00.
	 */
	public void set(int[] minutes) {
		this.minutes = minutes.clone();
	}

	/**
	 * @return the time at the index.
	 */
	public HecTime element(int index) {
		HecTime time = new HecTime();
		time.set(minutes[index]);
		return time;
	}
}
