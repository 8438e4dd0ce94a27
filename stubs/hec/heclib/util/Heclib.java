// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

import java.util.Locale;

/**
 * The interval vocabulary of record pathnames. A regular E part is a count and a unit, e.g. "1MIN", "15MIN",
 * "1HOUR", "6HOUR", "1DAY", "1WEEK", "1MON", "1YEAR", in any case; the long unit names "MINUTE" and "MONTH"
 * and a plural "S" are read too. A month is 30 days and a year 365 days. An E part starting with "IR-" is
 * irregular; one starting with "~" (local regular) has no fixed step and is kept as irregular as well.
 */
public class Heclib {
	/** Units, largest first: short name, long name, minutes. */
	private static final String[] UNIT_NAMES = {"YEAR", "MON", "WEEK", "DAY", "HOUR", "MIN"};
	private static final String[] UNIT_LONG_NAMES = {"YEAR", "MONTH", "WEEK", "DAY", "HOUR", "MINUTE"};
	private static final int[] UNIT_MINUTES = {525600, 43200, 10080, 1440, 60, 1};

	/**
	 * Returns the E part of a regular interval: the largest unit that divides the minutes, with its count.
	 *
	 * @param minutes the interval in minutes.
	 * @param status status[0] is set to 0, or to 1 when the minutes are not a regular interval.
	 * @return the E part, or "" when status[0] is 1.
	 */
	public static String getEPartFromInterval(int minutes, int[] status) {
		status[0] = 1;
		if (minutes <= 0) {
			return "";
		}
		for (int i = 0; i < UNIT_MINUTES.length; i++) {
			if (minutes % UNIT_MINUTES[i] == 0) {
				status[0] = 0;
				return (minutes / UNIT_MINUTES[i]) + UNIT_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * The reverse of {@link #getEPartFromInterval(int, int[])}; HecTimeSeries reads its E part with it.
	 *
	 * @param ePart the E part of a pathname.
	 * @return the interval in minutes when the E part is regular, else 0 (irregular, local regular or not an
	 * interval).
	 */
	public static int getIntervalFromEPart(String ePart) {
		String e = ePart.trim().toUpperCase(Locale.ROOT);
		int digits = 0;
		while (digits < e.length() && Character.isDigit(e.charAt(digits))) {
			digits++;
		}
		if (digits == 0) {
			return 0;
		}
		int count = Integer.parseInt(e.substring(0, digits));
		String unit = e.substring(digits);
		for (int i = 0; i < UNIT_MINUTES.length; i++) {
			if (unit.equals(UNIT_NAMES[i]) || unit.equals(UNIT_LONG_NAMES[i]) || unit.equals(UNIT_LONG_NAMES[i] + "S")) {
				return count * UNIT_MINUTES[i];
			}
		}
		return 0;
	}
}
