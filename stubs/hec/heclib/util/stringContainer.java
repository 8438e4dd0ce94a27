// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

/**
 * Holds a string handed back by a record query.
 */
public class stringContainer {
	/** The string. */
	public String string;
}
