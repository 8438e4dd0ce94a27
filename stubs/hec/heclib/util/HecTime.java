// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.util;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A time to the minute, kept as the number of minutes since 1970-01-01 00:00. The number is a wall-clock
 * time: it carries no time zone. Read as UTC it gives {@link #getTimeInMillis()}; read in a calendar's zone it
 * gives {@link #getTimeInMillis(Calendar)}. A new time is undefined until it is set.
 */
public class HecTime {
	/** The value of an undefined time. */
	private static final int UNDEFINED = Integer.MIN_VALUE;

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy, HH:mm", Locale.ENGLISH);

	private int minutes = UNDEFINED;

	/**
	 * Sets this time to the wall-clock year, month, day, hour and minute of the calendar, in the calendar's
	 * own time zone. Seconds are dropped.
	 */
	public void set(Calendar calendar) {
		LocalDateTime wallClock = LocalDateTime.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		minutes = (int) (wallClock.toEpochSecond(ZoneOffset.UTC) / 60);
	}

	/**
	 * Sets this time to the given minutes since 1970-01-01 00:00.
	 */
	public void set(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @return the minutes since 1970-01-01 00:00, or Integer.MIN_VALUE when undefined.
	 */
	public int value() {
		return minutes;
	}

	/**
	 * @return this time read as UTC, in milliseconds since the epoch, or Long.MIN_VALUE when undefined.
	 */
	public long getTimeInMillis() {
		if (minutes == UNDEFINED) {
			return Long.MIN_VALUE;
		}
		return minutes * 60000L;
	}

	/**
	 * Sets this time from milliseconds since the epoch, read as UTC and cut to the minute. Long.MIN_VALUE makes
	 * the time undefined.
	 */
	public void setTimeInMillis(long millis) {
		if (millis == Long.MIN_VALUE) {
			minutes = UNDEFINED;
		} else {
			minutes = (int) Math.floorDiv(millis, 60000L);
		}
	}

	/**
	 * @return this wall-clock time read in the time zone of the calendar, in milliseconds since the epoch, or
	 * Long.MIN_VALUE when undefined. The calendar is not changed.
	 */
	public long getTimeInMillis(Calendar calendar) {
		if (minutes == UNDEFINED) {
			return Long.MIN_VALUE;
		}
		LocalDateTime wallClock = LocalDateTime.ofEpochSecond(minutes * 60L, 0, ZoneOffset.UTC);
		GregorianCalendar zoned = new GregorianCalendar(calendar.getTimeZone());
		zoned.clear();
		zoned.set(wallClock.getYear(), wallClock.getMonthValue() - 1, wallClock.getDayOfMonth(),
				wallClock.getHour(), wallClock.getMinute());
		return zoned.getTimeInMillis();
	}

	/**
	 * @return the time as "ddMMMyyyy, HH:mm", or "undefined".
	 */
	@Override
	public String toString() {
		if (minutes == UNDEFINED) {
			return "undefined";
		}
		return LocalDateTime.ofEpochSecond(minutes * 60L, 0, ZoneOffset.UTC).format(FORMAT).toUpperCase(Locale.ENGLISH);
	}
}
