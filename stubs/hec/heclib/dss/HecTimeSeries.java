// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.Heclib;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.heclib.util.stringContainer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A time-series record of a record file: the values, their times (minutes, see {@link HecTime}) and flags,
 * with units, data type and time zone. A record holds a whole series: it is keyed by its pathname upper-cased
 * with the D part left out.
 * <p>
 * Writing merges the values into the stored record by time, replacing values at equal times. Reading takes the
 * stored values between the start and end times (inclusive; an undefined time leaves that end open). For a
 * regular E part the read gives a gap-free grid at the interval step, in step with the record's first stored
 * time, with the missing value -3.4028234663852886E38 and flag 0 where nothing is stored; for an irregular or
 * local regular ("~") E part it gives the stored values.
 * <p>
 * The file (written with DataOutputStream) holds a format line and the number of records, then for each
 * record: key, units, type, time zone id ("" for none), raw offset of the zone in milliseconds, whether flags
 * are stored, the number of values, and for each value its time, value and flag.
 */
public class HecTimeSeries extends HecDataManager {
	private static final double MISSING = -3.4028234663852886E38;
	private static final int UNDEFINED = Integer.MIN_VALUE;
	private static final String FORMAT = "Record file 1";

	/** One stored value. */
	private static class Point {
		final double value;
		final int flag;

		Point(double value, int flag) {
			this.value = value;
			this.flag = flag;
		}
	}

	/** One stored series. */
	private static class Record {
		String units = "";
		String type = "";
		TimeZone timeZone;
		boolean flagsStored;
		final NavigableMap<Integer, Point> points = new TreeMap<Integer, Point>();
	}

	private final DSSPathname pathname = new DSSPathname("");
	private HecTime startTime = new HecTime();
	private HecTime endTime = new HecTime();
	private int[] times = new int[0];
	private double[] data = new double[0];
	private int[] flags;
	private String units;
	private String type;
	private TimeZone timeZone;

	public void setPathname(String pathname) {
		this.pathname.setPathname(pathname);
	}

	public String pathname() {
		return pathname.pathname();
	}

	public void setAPart(String part) {
		pathname.setPart(DSSPathname.A, part);
	}

	public void setBPart(String part) {
		pathname.setPart(DSSPathname.B, part);
	}

	public void setCPart(String part) {
		pathname.setPart(DSSPathname.C, part);
	}

	public void setEPart(String part) {
		pathname.setPart(DSSPathname.E, part);
	}

	public void setFPart(String part) {
		pathname.setPart(DSSPathname.F, part);
	}

	public String bPart() {
		return pathname.bPart();
	}

	public String cPart() {
		return pathname.cPart();
	}

	public String ePart() {
		return pathname.ePart();
	}

	public String fPart() {
		return pathname.fPart();
	}

	/**
	 * Sets the E part to that of the interval (see {@link Heclib#getEPartFromInterval(int, int[])}); an
	 * interval that is not regular sets an empty E part.
	 */
	public void setInterval(int minutes) {
		setEPart(Heclib.getEPartFromInterval(minutes, new int[1]));
	}

	/**
	 * @return the interval of the E part in minutes, or 0 when it is not regular.
	 */
	public int interval() {
		return getIntervalFromEPart(ePart());
	}

	/**
	 * @return the interval of the E part in minutes, or 0 when it is irregular ("IR-..."), local regular
	 * ("~...") or not an interval.
	 */
	public static int getIntervalFromEPart(String ePart) {
		return Heclib.getIntervalFromEPart(ePart);
	}

	/**
	 * Drops the values, times, flags, units, type and time zone held by this object. The pathname, file and
	 * time window stay.
	 */
	public void clear() {
		times = new int[0];
		data = new double[0];
		flags = null;
		units = null;
		type = null;
		timeZone = null;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return the time zone set, or after a read the zone of the record (null when it has none).
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setStartTime(HecTime startTime) {
		this.startTime = new HecTime();
		this.startTime.set(startTime.value());
	}

	public void setEndTime(HecTime endTime) {
		this.endTime = new HecTime();
		this.endTime.set(endTime.value());
	}

	public HecTime startTime() {
		return startTime;
	}

	public HecTime endTime() {
		return endTime;
	}

	/**
	 * @param times the times of the values to write, in minutes (see {@link HecTime#value()}).
	 */
	public void setTimes(int[] times) {
		this.times = times;
	}

	public void setData(double[] data) {
		this.data = data;
	}

	public void setFlags(int[] flags) {
		this.flags = flags;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the units set, or after a read the units of the record.
	 */
	public String units() {
		return units;
	}

	/**
	 * @return the data type set (e.g. "INST-VAL", "PER-AVER"), or after a read the type of the record.
	 */
	public String type() {
		return type;
	}

	/**
	 * Merges the values and times set (and the flags, when set) into the record, replacing stored values at
	 * equal times; makes the record and the file when they do not exist. Units, type and time zone, when set,
	 * replace those of the record.
	 *
	 * @return the number of values written, or -1 when the file cannot be read or written.
	 */
	public int write() {
		try {
			Map<String, Record> records = load();
			Record record = records.get(pathname.recordKey());
			if (record == null) {
				record = new Record();
				records.put(pathname.recordKey(), record);
			}
			if (units != null) {
				record.units = units;
			}
			if (type != null) {
				record.type = type;
			}
			if (timeZone != null) {
				record.timeZone = timeZone;
			}
			if (flags != null) {
				record.flagsStored = true;
			}
			for (int i = 0; i < data.length; i++) {
				record.points.put(times[i], new Point(data[i], flags != null ? flags[i] : 0));
			}
			save(records);
		} catch (IOException e) {
			return -1;
		}
		return data.length;
	}

	/**
	 * Same as {@link #write()}; the argument has no effect in this stand-in.
	 */
	public int write(boolean overwrite) {
		return write();
	}

	/**
	 * Reads the record's values in the time window (see the class comment) into this object, with the units,
	 * type and time zone of the record.
	 *
	 * @return the number of values read; 0 when the record does not exist or has no value in the window;
	 * -3 when the file cannot be read.
	 */
	public int read() {
		times = new int[0];
		data = new double[0];
		flags = null;
		Record record;
		try {
			record = load().get(pathname.recordKey());
		} catch (IOException e) {
			return -3;
		}
		if (record == null) {
			return 0;
		}
		units = record.units;
		type = record.type;
		timeZone = record.timeZone;
		int start = startTime.value();
		int end = endTime.value() == UNDEFINED ? Integer.MAX_VALUE : endTime.value();
		if (start > end) {
			return 0;
		}
		NavigableMap<Integer, Point> window = record.points.subMap(start, true, end, true);
		if (window.isEmpty()) {
			return 0;
		}
		int step = interval();
		if (step > 0) {
			long phase = Math.floorMod(record.points.firstKey(), step);
			long first = start == UNDEFINED ? window.firstKey() : start;
			first += Math.floorMod(phase - first, (long) step);
			long last = endTime.value() == UNDEFINED ? window.lastKey() : end;
			last -= Math.floorMod(last - phase, (long) step);
			int count = last < first ? 0 : (int) ((last - first) / step + 1);
			times = new int[count];
			data = new double[count];
			flags = new int[count];
			for (int i = 0; i < count; i++) {
				times[i] = (int) (first + (long) i * step);
				Point point = record.points.get(times[i]);
				data[i] = point == null ? MISSING : point.value;
				flags[i] = point == null ? 0 : point.flag;
			}
		} else {
			times = new int[window.size()];
			data = new double[window.size()];
			flags = new int[window.size()];
			int i = 0;
			for (Map.Entry<Integer, Point> entry : window.entrySet()) {
				times[i] = entry.getKey();
				data[i] = entry.getValue().value;
				flags[i] = entry.getValue().flag;
				i++;
			}
		}
		if (!record.flagsStored) {
			flags = null;
		}
		return data.length;
	}

	/**
	 * Reads as {@link #read()} and hands back the times and values read.
	 *
	 * @return the status of {@link #read()}.
	 */
	public int read(HecTimeArray timeArray, doubleArrayContainer values) {
		int status = read();
		timeArray.set(times);
		getData(values);
		return status;
	}

	/**
	 * @return the number of values, handed back in the container.
	 */
	public int getData(doubleArrayContainer values) {
		values.array = data.clone();
		values.length = data.length;
		return data.length;
	}

	/**
	 * @return the number of times, handed back in the container in minutes.
	 */
	public int getTimes(intArrayContainer timeArray) {
		timeArray.array = times.clone();
		return times.length;
	}

	/**
	 * @return the number of flags handed back in the container; 0 (and no flags) when the record stores none.
	 */
	public int getFlags(intArrayContainer flagArray) {
		flagArray.array = flags == null ? new int[0] : flags.clone();
		return flagArray.array.length;
	}

	/**
	 * Hands back the first and last stored times, units and type of the record; undefined times and empty
	 * strings when the record does not exist or cannot be read.
	 */
	public void getTSRecordInfo(HecTime start, HecTime end, stringContainer units, stringContainer type) {
		start.set(UNDEFINED);
		end.set(UNDEFINED);
		units.string = "";
		type.string = "";
		Record record = storedRecord();
		if (record == null) {
			return;
		}
		if (!record.points.isEmpty()) {
			start.set(record.points.firstKey());
			end.set(record.points.lastKey());
		}
		units.string = record.units;
		type.string = record.type;
	}

	/**
	 * Hands back the times of the first and last stored values that are not missing; undefined when there are
	 * none. The option has no effect in this stand-in.
	 */
	public void getSeriesTimeRange(HecTime first, HecTime last, int option) {
		first.set(UNDEFINED);
		last.set(UNDEFINED);
		Record record = storedRecord();
		if (record == null) {
			return;
		}
		for (Map.Entry<Integer, Point> entry : record.points.entrySet()) {
			if (entry.getValue().value != MISSING) {
				if (first.value() == UNDEFINED) {
					first.set(entry.getKey());
				}
				last.set(entry.getKey());
			}
		}
	}

	/**
	 * @return the record at this pathname, or null when it does not exist or the file cannot be read.
	 */
	private Record storedRecord() {
		try {
			return load().get(pathname.recordKey());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the records of the file by key; none when the file does not exist.
	 */
	private Map<String, Record> load() throws IOException {
		if (dssFileName == null) {
			throw new IOException("No record file set");
		}
		Map<String, Record> records = new TreeMap<String, Record>();
		File file = new File(dssFileName);
		if (!file.exists()) {
			return records;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (!FORMAT.equals(in.readUTF())) {
				throw new IOException("Not a record file: " + dssFileName);
			}
			int recordCount = in.readInt();
			for (int r = 0; r < recordCount; r++) {
				String key = in.readUTF();
				Record record = new Record();
				record.units = in.readUTF();
				record.type = in.readUTF();
				String zoneId = in.readUTF();
				int rawOffset = in.readInt();
				if (!zoneId.isEmpty()) {
					record.timeZone = TimeZone.getTimeZone(zoneId);
					// An id that TimeZone does not know, such as "GMT05:30", is rebuilt from its offset.
					if (!record.timeZone.getID().equals(zoneId)) {
						record.timeZone = new SimpleTimeZone(rawOffset, zoneId);
					}
				}
				record.flagsStored = in.readBoolean();
				int pointCount = in.readInt();
				for (int i = 0; i < pointCount; i++) {
					int time = in.readInt();
					double value = in.readDouble();
					int flag = in.readInt();
					record.points.put(time, new Point(value, flag));
				}
				records.put(key, record);
			}
		}
		return records;
	}

	private void save(Map<String, Record> records) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dssFileName)))) {
			// This stub reads and writes its own format, which starts with this line. Real HEC-DSS
			// files use the library's binary layout, so neither can read the other's files; load()
			// throws an IOException on a file without this line.
			out.writeUTF(FORMAT);
			out.writeInt(records.size());
			for (Map.Entry<String, Record> entry : records.entrySet()) {
				Record record = entry.getValue();
				out.writeUTF(entry.getKey());
				out.writeUTF(record.units);
				out.writeUTF(record.type);
				out.writeUTF(record.timeZone == null ? "" : record.timeZone.getID());
				out.writeInt(record.timeZone == null ? 0 : record.timeZone.getRawOffset());
				out.writeBoolean(record.flagsStored);
				out.writeInt(record.points.size());
				for (Map.Entry<Integer, Point> point : record.points.entrySet()) {
					out.writeInt(point.getKey());
					out.writeDouble(point.getValue().value);
					out.writeInt(point.getValue().flag);
				}
			}
		}
	}
}
