// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.dss;

import java.util.Locale;

/**
 * Gives access to the records of one record file.
 */
public class HecDataManager {
	/** The path of the record file. */
	String dssFileName;

	/**
	 * Sets the path of the record file. The file is made on the first write.
	 */
	public void setDSSFileName(String dssFileName) {
		this.dssFileName = dssFileName;
	}

	/**
	 * This stand-in prints no messages, so the level has no effect.
	 */
	public static void setMessageLevel(int level) {
	}

	/**
	 * Returns an object for the record at the pathname in this file. The record need not exist yet.
	 *
	 * @return a {@link HecTimeSeries} when the E part is a regular interval, local regular ("~") or irregular
	 * ("IR-..."); otherwise null.
	 */
	public Object createObject(String pathname) {
		String ePart = new DSSPathname(pathname).ePart();
		String regular = ePart.startsWith("~") ? ePart.substring(1) : ePart;
		if (!ePart.toUpperCase(Locale.ROOT).startsWith("IR-") && HecTimeSeries.getIntervalFromEPart(regular) <= 0) {
			return null;
		}
		HecTimeSeries timeSeries = new HecTimeSeries();
		timeSeries.setDSSFileName(dssFileName);
		timeSeries.setPathname(pathname);
		return timeSeries;
	}
}
