package hec.data.tx;

import hec.data.DataSetException;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Duration;
import hec.data.Interval;
import hec.data.LocationID;
import hec.data.Parameter;
import hec.data.ParameterType;
import hec.data.Units;
import hec.data.Version;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.lang.Const;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A class for reading and writing data stored in a Data Storage System (DSS) file. This class serves as a
 * translator between data in the DSS file and the DataSetTx class.
 *
 */
public class DSSTimeSeries extends HecTimeSeries implements Serializable 
{
	private final boolean DEBUGGING = false;
	
	/**
	 * One time, value and quality triple. Override reads use it to sort results by instant and to
	 * merge rows with the same instant.
	 */
	private static class TimeSeriesRow {
		private Date dateTime;
		private double value;
		private int quality;
		
		
		public TimeSeriesRow() {
		}
		
		/**
		 * @return the dateTime
		 */
		public Date getDateTime() {
			return dateTime;
		}
		/**
		 * @param dateTime the dateTime to set
		 */
		public void setDateTime(Date dateTime) {
			this.dateTime = dateTime;
		}
		/**
		 * @return the value
		 */
		public double getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(double value) {
			this.value = value;
		}
		/**
		 * @return the quality
		 */
		public int getQuality() {
			return quality;
		}
		/**
		 * @param quality the quality to set
		 */
		public void setQuality(int quality) {
			this.quality = quality;
		}
	}
	/**
	 * Returns data/values/quality of a specified date and time window. The units are changed to those described in
	 * the template. The pathname is set from the description of the template. A <code>TimeZone</code> should be
	 * specified to indicate the time-zone for the given dates and times.
	 * 
	 * @param template The template describing the data to read, the new units to change to, and optionally the
	 * start and end dates and times of the interval to read.
	 * @param timeZone The time zone corresponding to the start and end dates and of the sequential date times
	 * for the returned data.
	 * @return A <code>DataSetTx</code> object, with a description matching the template, corresponding to the 
	 * specified interval.
	 * <p>
     * 
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurred.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #setDescription
	 * @see #readAndChangeUnits(DataSetTxTemplate, java.util.TimeZone, java.util.TimeZone)
	 */
	public DataSetTx readAndChangeUnits(DataSetTxTemplate template, TimeZone timeZone) throws DataSetException {
		return readAndChangeUnits(template, timeZone, (TimeZone)null);
	}

	/**
	 * Reads and returns data/values/quality of a specified date and time window. The units are changed to those described
	 * in the template. The pathname is set from the description of the template.
	 * 
	 * @param template The template describing the data to read, the new units to change to, and optionally the
	 * start and end dates and times of the interval to read.
	 * @param timeZone The time zone corresponding to the start and end dates (unless the timeZoneOverride argument is
	 * non-null) and of the sequential date times for the returned data.
	 * @param timeZoneOverride The time zone for the returned date-time values of the returned <code>DataSetTx</code>.
	 * @return A <code>DataSetTx</code> object, with a description matching the template, corresponding to the 
	 * specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
	 * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @throws DataSetTxException If any other exception occurred.
	 * @see #setDescription
	 * @see #readAndChangeUnits(DataSetTxTemplate, java.util.TimeZone)
	 */
	public DataSetTx readAndChangeUnits(DataSetTxTemplate template, TimeZone timeZone, TimeZone timeZoneOverride) throws DataSetException {
		
		// The pathname is rebuilt from the template's description. The description returned with
		// the data is then derived from that pathname, not taken from the template.
		DescriptionTx description = template.getDescriptionTx();
		setDescription(description);
		
		DataSetTx tx = null;
		tx = readData(template.getStartTime(), template.getEndTime(), timeZone, timeZoneOverride);

		// Units are converted only when the data's units differ from the template's.
		if ( tx.needToChangeUnits(template)) {
	       	tx.changeUnits(template);
		}
		
		return tx;
	}

	/**
	 * Reads and returns the data/values/quality of a specified date and time window. The units are changed to those described
	 * in the template. The given pathname is set and used to read the data; the description of the template must
	 * describe the data read.
	 * 
	 * @param template The template describing the data to read, the new units to change to, and optionally the
	 * start and end dates and times of the interval to read.
	 * @param timeZone The time zone corresponding to the start and end dates and of the sequential date times
	 * for the returned data.
	 * @param pathname The desired path of the retrieved data.
	 * @return A <code>DataSetTx</code> object, with a description matching the template, corresponding to the 
	 * specified interval.
     * @throws DataSetTxEmptyException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurred.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #setPathname
	 * @see #readAndChangeUnits(DataSetTxTemplate, java.util.TimeZone)
	 */
	public DataSetTx readAndChangeUnits(DataSetTxTemplate template, TimeZone timeZone, String pathname) throws DataSetException {
		return readAndChangeUnits(template, timeZone, null, pathname);
	}

	/**
	 * Same as readAndChangeUnits(DataSetTxTemplate, TimeZone, TimeZone), except that the given
	 * pathname is read and the template's description is checked against the data read. A no-data
	 * result is rethrown as DataSetTxEmptyException, with the pathname and the template's time
	 * window. Other exceptions pass through unchanged.
	 */
	public DataSetTx readAndChangeUnits(DataSetTxTemplate template, TimeZone timeZone, TimeZone timeZoneOverride, String pathname) throws DataSetException {
		setPathname(pathname);
		
		DataSetTx tx = null;
		try {
			tx = readData(template, timeZone, timeZoneOverride);

			if ( tx.needToChangeUnits(template)) {
				tx.changeUnits(template);
			}
			
		} catch (DSSTimeSeriesNoDataFoundException ndfe) {
			throw new DataSetTxEmptyException("No data found for:\n" + pathname + "\n" +
					"Time window: " + template.getStartTimeString() + ";  " + template.getEndTimeString());
		}
		
		return tx;
	}
	
	/**
	 * Reads and returns the data/values/quality of a specified date and time window. The pathname given is stored. The units
	 * are not changed from those stored in the DSS file.
	 * 
	 * @param pathname The pathname of the time series to read.
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval. 
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param timeZone The time zone corresponding to the start and end dates and of the sequential date times
	 * for the returned data.
	 * @return A <code>DataSetTx</code> object, with a description derived from the given pathname, corresponding to the 
	 * specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurred.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	public DataSetTx read(String pathname, long startTime, long endTime, TimeZone timeZone) throws DataSetException {
		
		setPathname(pathname);
		
		return readData(startTime, endTime, timeZone, null);
	}
	
	/**
	 * Reads and returns the data/values/quality of a specified date and time window. The pathname given is stored. The units
	 * are not changed from those stored in the DSS file.
	 * 
	 * @param pathname The pathname of the time series to read; utilized to describe the returned <code>DataSetTx</code>.
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval.
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param timeZone The time zone for the start and end times and the sequential time-stamps in milliseconds offset from the epoch.
	 * @param timeZoneOverride If non-null, this time zone will be used as the time-zone for the returned date-time values of
	 * the returned data set.
	 * @return A <code>DataSetTx</code> object, with a description derived from the given pathname, corresponding to the 
	 * specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurred.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	public DataSetTx read(String pathname, long startTime, long endTime, TimeZone timeZone, TimeZone timeZoneOverride) throws DataSetException {
		
		setPathname(pathname);
			
		return readData(startTime, endTime, timeZone, timeZoneOverride);
	}
	
	/**
	 * Reads and returns the data/values/quality of a specified date and time window. The pathname given is stored.
	 * The given description is used to describe the returned data; it is compared with the description derived
	 * from the pathname and data type of the data read.
	 * 
	 * @param pathname The pathname of the time series to read.
	 * @param description A <code>DescriptionTx</code> object to use to describe the data from the specified DSS file.
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval. 
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param timeZone The time zone corresponding to the start and end dates and of the sequential date times
	 * for the returned data.
	 * @return A <code>DataSetTx</code> object, with a description matching the argument, corresponding to the 
	 * specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurs, including an inconsistency between the given description
     * and the data.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, long, long, java.util.TimeZone, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	public DataSetTx read(String pathname, DescriptionTx description, long startTime, long endTime, TimeZone timeZone) throws DataSetException {
		setPathname(pathname);
		
		return readData(startTime, endTime, timeZone, null, description);
	}
	
	/**
	 * Reads and returns the data/values/quality of a specified date and time window. The pathname given is stored.
	 * The given description is used to describe the returned data; it is compared with the description derived
	 * from the pathname and data type of the data read.
	 * 
	 * @param pathname The pathname of the time series to read.
	 * @param description A <code>DescriptionTx</code> object to use to describe the data from the specified DSS file.
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval. 
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param timeZone The time zone corresponding to the start and end dates (unless the timeZoneOverride argument is
	 * non-null) and of the sequential date times for the returned data.
	 * @param timeZoneOverride If non-null, this time zone will be used as the time-zone for the returned date-time values of
	 * the returned data set.
	 * @return A <code>DataSetTx</code> object, with a description matching the argument, corresponding to the 
	 * specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DataSetTxException If any other exception occurs, including an inconsistency between the given description
     * and the data.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, long, long, java.util.TimeZone, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 */
	public DataSetTx read(String pathname, DescriptionTx description, long startTime, long endTime, TimeZone timeZone, TimeZone timeZoneOverride) throws DataSetException {
		setPathname(pathname);
			
		return readData(startTime, endTime, timeZone, timeZoneOverride, description);
	}
	
	/**
	 * Writes the values and quality in <code>dataSet</code> to the specified pathname. The interval of the
	 * description of <code>dataSet</code> must match the E-Part of the pathname.
     * 
	 * @param dataSet A <code>DataSetTx</code> object that contains the data to be written.
	 * @param timeZone The time zone for the times and dates used to write the values in <code>dataSet</code>.
	 * @param pathname The pathname to which to write the data and quality.
     * @return The status returned by the DSS write.
     * @throws DataSetIllegalArgumentException If the interval of the pathname cannot be created.
     * @throws DataSetTxEmptyException If <code>dataSet</code> is empty.
     * @throws DataSetTxException If the interval of <code>dataSet</code> does not match the E-part of 
     * the specified path.
	 * @throws DSSTimeSeriesWriteException If any write exception occurred or values were discarded.
     *  
	 * @see #write(DataSetTx, TimeZone)
	 * @see #write(DataSetTx, TimeZone, String, String)
	 * @see #write(DataSetTx, TimeZone, DSSPathname)
	 */
	public int write(DataSetTx dataSet, TimeZone timeZone, String pathname) throws DataSetIllegalArgumentException, DataSetTxException, DSSTimeSeriesWriteException {
		setPathname(pathname);

		// Check for interval equality
		String e = ePart();
		Interval interval;
		// Only an E-part starting with "IR-" counts as irregular here. The four-argument write
		// also accepts "~".
		if ( e.startsWith("IR-")) {
			interval = new Interval(0);
		} else {
			interval = new Interval(interval());
		}
		
		// The interval check runs before anything is written, so mismatched data never reaches the
		// file.
		if ( ! dataSet.description.getInterval().equals(interval)) {
			throw new DataSetTxException("Intervals not equal: " +
					dataSet.description.getInterval().toString() + " != " + interval.toString());
		}
		
		return writeTx(dataSet, timeZone, null);
	}

	/**
	 * Writes the values and quality in <code>dataSet</code> to the specified pathname using the given DSS data type.
	 * The interval of the description of <code>dataSet</code> must match the E-Part of the pathname; an E-Part
	 * starting with "IR-" or "~" is treated as irregular.
     * 
	 * @param dataSet A <code>DataSetTx</code> object that contains the data to be written.
	 * @param timeZone The time zone for the times and dates used to write the values in <code>dataSet</code>.
	 * @param pathname The pathname to which to write the data and quality.
	 * @param dssType the data type to be stored, for example:  <b>INST-VAL, INST-CUM, PER-AVER, PER-CUM, PER-MAX, PER-MIN</b>.
	 * @return The status returned by the DSS write.
     * @throws DataSetIllegalArgumentException If the interval of the pathname cannot be created.
     * @throws DataSetTxEmptyException If <code>dataSet</code> is empty.
     * @throws DataSetTxException If the interval of <code>dataSet</code> does not match the E-part of 
     * the specified path.
	 * @throws DSSTimeSeriesWriteException If any write exception occurred or values were discarded.
     *  
	 * @see #write(DataSetTx, TimeZone)
	 * @see #write(DataSetTx, TimeZone, DSSPathname)
	 * @see #write(DataSetTx, TimeZone, String)
	 */
	public int write(DataSetTx dataSet, TimeZone timeZone, String pathname, String dssType) throws DataSetIllegalArgumentException, DataSetTxException, DSSTimeSeriesWriteException {
		setPathname(pathname);

		// Check for interval equality
		String e = ePart();
		Interval interval;
		// An E-part starting with "IR-" or "~" is compared as interval 0.
		if ( e.startsWith("IR-") || e.startsWith("~")) {
			interval = new Interval(0);
		} else {
			interval = new Interval(interval());
		}
		
		if ( ! dataSet.description.getInterval().equals(interval)) {
			throw new DataSetTxException("Intervals not equal: " +
					dataSet.description.getInterval().toString() + " != " + interval.toString());
		}
		
		return writeTx(dataSet, timeZone, dssType);
	}
	
	/**
	 * Writes the values and quality in <code>dataSet</code> to the specified pathname.
     * 
	 * @param dataSet A <code>DataSetTx</code> object that contains the data to be written.
	 * @param timeZone The time zone for the times and dates used to write the values in <code>dataSet</code>.
	 * @param writePathname The pathname to which the values and quality are to be written.
	 * @return The status returned by the DSS write.
     * @throws DataSetIllegalArgumentException If the interval of the pathname cannot be created.
     * @throws DataSetTxEmptyException If <code>dataSet</code> is empty.
     * @throws DataSetTxException If the interval of <code>dataSet</code> does not match the E-part of 
     * the specified path.
	 * @throws DSSTimeSeriesWriteException If any write exception occurred or values were discarded.
     *  
	 * @see #write(DataSetTx, TimeZone)
	 * @see #write(DataSetTx, TimeZone, String, String)
	 * @see #write(DataSetTx, TimeZone, String)
	 */
	public int write(DataSetTx dataSet, TimeZone timeZone, DSSPathname writePathname) throws DataSetIllegalArgumentException, DataSetTxException, DSSTimeSeriesWriteException {

		// Writes without an explicit DSS type, so the type is derived from the data set's
		// description.
		return this.write(dataSet, timeZone, writePathname.pathname());
	}

	/**
	 * Writes the values and quality in <code>dataSet</code> to the pathname built from the description of
	 * <code>dataSet</code>.
     * 
	 * @param dataSet A <code>DataSetTx</code> object that contains the data to be written.
	 * @param timeZone The time zone for the times and dates used to write the values in <code>dataSet</code>.
	 * @return The status returned by the DSS write.
     * @throws DataSetTxEmptyException If an empty data set is given.
     * @throws DSSTimeSeriesWriteException If any write exception occurred or values were discarded.
	 *  
	 * @see #write(DataSetTx, TimeZone, String)
	 * @see #write(DataSetTx, TimeZone, DSSPathname)
	 * @see #write(DataSetTx, TimeZone, String, String)
	 */
	public int write(DataSetTx dataSet, TimeZone timeZone) throws DataSetTxEmptyException, DSSTimeSeriesWriteException {
		
		DescriptionTx description = dataSet.getDescriptionTx();
		// The pathname comes from the data set's own description, so no interval comparison is
		// needed.
		setDescription(description);
		
		return writeTx(dataSet, timeZone, null);
	}

	/**
	 * Returns a standardized ID that is compatible with the one used to identify the DSS time zone
	 * 
	 * @param millisRawOffset the raw offset for this time zone, in milliseconds
	 * @return an ID that represents this time zone's offset in a standard manner
	 */
	private String getStandardId(int millisRawOffset) {
		// Seconds in the offset are dropped, and a positive offset gets no sign. Example: 19800000
		// ms gives 19800 s, which is 5 h 30 min, producing "GMT05:30".
		int offset = millisRawOffset/1000;
		offset = Math.abs(offset);
		int hours = offset/3600;
		int remainder = offset % 3600;
		int minutes = remainder/60;
		
		StringBuffer sb = new StringBuffer();
		String strHours   = Integer.toString(hours);
		if ( strHours.length() == 1) {
			strHours = "0"+strHours;
		}
		String strMinutes = Integer.toString(minutes);
		if ( strMinutes.length() == 1) {
			strMinutes = "0"+strMinutes;
		}
		sb.append("GMT");
		if ( millisRawOffset < 0) {
			sb.append("-");
		}
		sb.append(strHours).append(":").append(strMinutes);

		return sb.toString();
	}

	
	/**
	 * Applies the indicated data to the DSS time series object and writes it. Values whose time-stamps fall
	 * within the same minute or are out of order are merged and the count of discarded values is reported.
	 * 
	 * @param dataSet
	 *            The data to be written.
	 * @param timeZone
	 *            The time zone used to interpret the times from the <code>DataSetTx.getTimes()</code> method.
	 * @param dssType
	 *            The data type that indicates the category of data the data set represents.
	 * 
	 * @return The status returned by the DSS write.
	 * 
	 * @throws DataSetTxEmptyException
	 *             Thrown if the data set is empty.
	 * @throws DSSTimeSeriesWriteException
	 *             Thrown if the DSS time series cannot be written or values were discarded.
	 */
	private int writeTx(DataSetTx dataSet, TimeZone timeZone, String dssType) throws DataSetTxEmptyException, DSSTimeSeriesWriteException {
		int status = 0;
		
		int numberValues = dataSet.getNumberValues(); 
		// An empty data set is rejected before any pathname state or file is touched.
		if ( numberValues <= 0) {
			throw new DataSetTxEmptyException("No data given for: " + pathname());
		}

		double values[] = dataSet.getValues();
		double dssValues[] = new double[values.length];
		long millitimes[] = dataSet.getTimes();
		int times[] = new int[numberValues];
		int quality[] = new int[numberValues];
		HecTime temp = new HecTime();
		QualityTx qualityTx = null;
		
		// qualityTx stays null without quality. Every later use of it is guarded by
		// dataSet.hasQuality().
		if ( dataSet.hasQuality() ) {				
			qualityTx = dataSet.getQualityTx();
		} else {
			for ( int i=0; i< numberValues; i++ ) {
				quality[i] = 0;
			}
		}
		
		int m=-1;
		int valuesDiscarded=0;
		int tempVal;
		int lastMinTime;
		boolean bestQualityIsOK = false;
		int bestValuesIndex=0;
		
		Calendar cal = Calendar.getInstance();
        String ePart = ePart();
        int intervalFromEPart = HecTimeSeries.getIntervalFromEPart(ePart);
        
        // Regular interval data is written in standard time
        if(intervalFromEPart > 0 && timeZone.useDaylightTime() ) {
			int millisRawOffset = timeZone.getRawOffset();
			String id = getStandardId(millisRawOffset);
			timeZone = new SimpleTimeZone(millisRawOffset, id);
		}
        cal.setTimeZone(timeZone);

		for (int i=0; i<numberValues; i++) {
			cal.setTimeInMillis(millitimes[i]);
			temp.set(cal);
			tempVal = temp.value();
			int nextMinuteIndex=0;
			bestValuesIndex = i;
			// Two values collide when this time's minute value is at or before the last kept slot,
			// times[m]. That covers values in the same minute and values out of order. The check i
			// > 0 is needed because m is still -1 at the first value.
			if ( i > 0 && tempVal <= times[m]) {
				
				bestValuesIndex = i-1;
				lastMinTime = times[m];
				bestQualityIsOK = false;
				// Seed the comparison with the quality of the value already kept. An exception
				// from isOkay counts as "not okay", not as a failure.
				if ( dataSet.hasQuality() ) {
					try {
						if ( qualityTx.isOkay(bestValuesIndex) ) {
							bestQualityIsOK = true;
						}
					} catch (Exception e) {
						// It's okay.					
					}
				}
				// Scan the colliding group, starting with the value already kept at i-1, up to the
				// first time after lastMinTime. Within the group, a value equal to
				// Const.UNDEFINED_DOUBLE never displaces a different one. Otherwise a later value
				// wins, unless an earlier pick had okay quality and this one does not. Without
				// quality, the last such value in the group wins.
				for ( int k=i-1; k<numberValues && nextMinuteIndex == 0; k++) {
					cal.setTimeInMillis(millitimes[k]);
					temp.set(cal);
					if ( temp.value() > lastMinTime) {
						nextMinuteIndex = k;
						// The group runs from i-1 to nextMinuteIndex-1 and keeps one slot, so
						// nextMinuteIndex - i values are dropped. Example: four times at 10:00:00,
						// 10:00:30, 10:00:45 and 10:01:00 give nextMinuteIndex 3 at i = 1, so 2
						// values are discarded and one slot is kept for 10:00.
						valuesDiscarded+=(nextMinuteIndex-i);
					}	else if (values[k] != Const.UNDEFINED_DOUBLE) {
						if ( values[bestValuesIndex] == Const.UNDEFINED_DOUBLE) {
							bestValuesIndex = k;
						} else if (dataSet.hasQuality()) {// Determine if this one is better
							try {
								if ( qualityTx.isOkay(k) ) {
									bestValuesIndex=k;
									bestQualityIsOK = true;
								}
							} catch (Exception e) {
								// It's okay.					
							}
							if (bestValuesIndex != k && ! bestQualityIsOK) {
								bestValuesIndex = k;
							}
						} else {
							bestValuesIndex = k;
						}
					}
				}
				// The group runs to the end of the data. Every remaining value from i onward
				// counts as discarded, and the loop stops after this pass.
				if (nextMinuteIndex == 0) {
					nextMinuteIndex=numberValues;
					valuesDiscarded+=(nextMinuteIndex-i);
				}
			}
			// A nextMinuteIndex of 0 means no merge happened, so a new slot is opened. After a
			// merge, slot m is overwritten in place with the chosen value and the time of value i.
			if (nextMinuteIndex == 0) {
				m++;
			}
			times[m] = tempVal;
			dssValues[m] = values[bestValuesIndex];
			if ( dssValues[m] == Const.UNDEFINED_DOUBLE) {
				dssValues[m] = Const.UNDEFINED_DOUBLE;					
			}
			if (dataSet.hasQuality()) {
				quality[m] = qualityTx.getIntegerAt(bestValuesIndex);
			}
			// Jump to the last index of the merged group so that the loop's i++ lands on the first
			// value of the next minute.
			if ( nextMinuteIndex != 0) {
				i= nextMinuteIndex-1;
				nextMinuteIndex= 0;
			}
		}
		// Without discards, m + 1 equals numberValues. Trimming is needed only when merges left
		// unused entries at the end of the times, values and quality arrays.
		if (valuesDiscarded>0) {
			int al = m+1;
			double dssValuesClean[] = new double[al];
			System.arraycopy(dssValues, 0, dssValuesClean, 0, al);
			dssValues = dssValuesClean;
			
			int timesClean[] = new int[al];
			System.arraycopy(times, 0, timesClean, 0, al);
			times = timesClean;
			
			int qualityClean[] = new int[al];
			System.arraycopy(quality, 0, qualityClean, 0, al);
			quality = qualityClean;
		}

		// Clear the results of any earlier read or write on this object before loading the new
		// arrays. The pathname and data of this object are replaced by every call.
		clear();
		setTimeZone(timeZone);
		setStartTime(new HecTime());
		setEndTime(new HecTime());
		setTimes(times);
		setData(dssValues);

		setFlags(quality);
		
		setUnits(dataSet.getUnits().toString());
		
		// An explicit DSS type wins. Otherwise the type is derived from the parameter type, and
		// "Unk" is used when that type is not recognized.
		if (dssType != null) {
			setType(dssType);
		} else {
			setType(getDSSType(dataSet.getDescriptionTx()));
		}

		
		status = write(true);
		// Only a negative status is treated as a failure. Zero and positive statuses are returned
		// to the caller.
		if ( status < 0 ) {
			throw new DSSTimeSeriesWriteException("Error during write for: " + pathname());
		}
		
		// Throw this after all success messages
		if ( valuesDiscarded>0 ) {
			throw new DSSTimeSeriesWriteException("Warning, discarded " + 
					valuesDiscarded + 
					" values because the timestamps were within the same minute or out of order " + 
					"for: " + pathname());
		}

		return status;
	}

	/**
	 * Reads data values for a given interval {@code startTime, endTime}, described by the current pathname.
	 * 
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval. 
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param timeZone Time zone used to interpret the start and end times and the data times, unless overridden
	 * by the {@code timeZoneOverride} argument below
	 * @param timeZoneOverride The time zone to be used for the start and end times and the data times
	 *      (overriding {@code timeZone} above)
	 * @return {@link DataSetTx}  object, with a description derived from the current pathname, corresponding to the 
	 * specified interval.
	 * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
	 * @throws DataSetTxException If any other exception occurred.
	 * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	private DataSetTx readData(long startTime, long endTime, TimeZone timeZone, TimeZone timeZoneOverride) throws DataSetException {
		return readData(startTime, endTime, timeZone, timeZoneOverride, null);
	}
	
	/**
	 * Reads data values for the time window of the given template, described by the description of the template.
	 * 
	 * @param template The template giving the start and end times and the description of the data.
	 * @param timeZone Time zone used to interpret the start and end times and the data times, unless overridden
	 * by the {@code timeZoneOverride} argument below
	 * @param timeZoneOverride The time zone to be used for the start and end times and the data times
	 *      (overriding {@code timeZone} above)
	 * @return {@link DataSetTx}  object, with the description of the template, corresponding to the 
	 * specified interval.
	 * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
	 * @throws DataSetTxException If any other exception occurred.
	 * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	private DataSetTx readData(DataSetTxTemplate template, TimeZone timeZone, TimeZone timeZoneOverride) throws DataSetException {
		return readData(template.getStartTime(), template.getEndTime(), timeZone, timeZoneOverride, template.getDescriptionTx());
	}
	
	/**
	 * Reads data values for a given interval {@code startTime, endTime}.
	 * 
	 * @param startTime The time, in milliseconds offset from the epoch, for the start of the desired interval. 
	 * @param endTime The time, in milliseconds offset from the epoch, for the end of the desired interval.
	 * @param tz Time zone used to interpret the start and end times and the data times, unless overridden
	 * by the {@code tzOverride} argument below
	 * @param tzOverride The time zone to be used for the start and end times and the data times
	 *      (overriding {@code tz} above)
	 * @param descriptionIn The description of the data; if null, the description is derived from the current pathname.
	 * @return {@link DataSetTx}  object corresponding to the specified interval.
     * @throws DSSTimeSeriesNoDataFoundException If no data was located for the specified time interval.
     * @throws DSSTimeSeriesReadException If the read failed.
     * @throws DataSetTxException If the given description does not describe the data read.
     * @throws UtcIntervalOffsetMismatchException If UTC-corresponding-intervals and the UTC-offset are not compatible.
	 * @see #read(String, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone)
	 * @see #read(String, DescriptionTx, long, long, java.util.TimeZone, java.util.TimeZone)
	 */
	private DataSetTx readData(long startTime, long endTime, TimeZone tz, TimeZone tzOverride, DescriptionTx descriptionIn) 
		throws DSSTimeSeriesNoDataFoundException, DSSTimeSeriesReadException, DataSetTxException, UtcIntervalOffsetMismatchException, DataSetIllegalArgumentException, DataSetException {
		
		// Reset state left by a previous read or write. Otherwise old data could be mixed into
		// this result.
		clear();
		setStartTime(new HecTime());
		setEndTime(new HecTime());

		// time zone override, if specified, is default time zone used when reading data
		TimeZone timeZone = (tzOverride != null) ? tzOverride : tz;
		if(timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
        String ePart = ePart();
        int intervalFromEPart = HecTimeSeries.getIntervalFromEPart(ePart);
        
        // reverse engineer ID from offset 
        // Example:  a raw offset of -18000000 should have a time zone ID of GMT-05:00
        //           a raw offset of  18000000 should have a time zone ID of GMT05:00
        if(tzOverride == null && intervalFromEPart > 0 && timeZone.useDaylightTime()) {
			int millisRawOffset = timeZone.getRawOffset();
			String id = getStandardId(millisRawOffset);
			timeZone = new SimpleTimeZone(millisRawOffset, id);
		}
		
		Calendar startCal = Calendar.getInstance(timeZone);
		startCal.setTimeInMillis(startTime);
		Calendar endCal = Calendar.getInstance(timeZone);
		endCal.setTimeInMillis(endTime);
		
		HecTime stime = new HecTime();
		stime.set(startCal);
		setStartTime(stime);
		HecTime etime = new HecTime();
		etime.set(endCal);
		setEndTime(etime);

		
		int status = read();		
		
		// A status of -2 or 0 means no data. A status of -1 is tolerated and the read continues.
		// Any other negative status is a read error. Positive statuses pass.
		if ( status <= 0 ) {
			if (status == -2 || status == 0) {
				throw new DSSTimeSeriesNoDataFoundException("No data found for: " + pathname() + "\n" +
						"Time window: " + startTime().toString() + ";  " + endTime().toString());
			} else if (status != -1) {
				throw new DSSTimeSeriesReadException("Error during read for: " + pathname());
			}
		}

		TimeZone dssTz = getTimeZone();
		// hasSameRules compares offsets and daylight rules, not IDs. A record whose zone only has
		// a different name does not cause a second read.
		if(dssTz != null && tzOverride == null && !dssTz.hasSameRules(timeZone)) {
			// time zone of data is different than given TZ
			// so convert to the data's TZ and re-read
			startCal.setTimeZone(dssTz);
			startCal.setTimeInMillis(startTime);
			endCal.setTimeZone(dssTz);
			endCal.setTimeInMillis(endTime);
			
			stime = new HecTime();
			stime.set(startCal);
			setStartTime(stime);
			etime = new HecTime();
			etime.set(endCal);
			setEndTime(etime);
			
			status = read();
			if ( status <= 0 ) {
				if (status == -2 || status == 0) {
					throw new DSSTimeSeriesNoDataFoundException("No data found for: " + pathname() + "\n" +
							"Time window: " + startTime().toString() + ";  " + endTime().toString());
				} else if (status != -1) {
					throw new DSSTimeSeriesReadException("Error during read for: " + pathname());
				}
			}
		}

		DataSetTx dataSet = null;
		DescriptionTx description = null;
		if(descriptionIn == null) {
			description = this.getDescription();
		} else {
			description = descriptionIn;
			// ensure that provided description describes the data read
			DescriptionTx dssDescriptionTx = DSSTimeSeries.getDefaultDescription(this.pathname(), this.type(), description);
			// A mismatch is fatal only when getDescriptionDifferences returns a report. A null
			// result lets the given description stand.
			if (!dssDescriptionTx.describesSameDataAs(description)) {
				// Determine if it's a significant difference
				StringBuffer sb = DSSTimeSeries.getDescriptionDifferences(dssDescriptionTx, this.pathname(), this.type(), descriptionIn);
				if (sb != null) {
					sb.insert(0, "\nData read for pathname: " + this.pathname() + "\n   " + "is not described by: " + description.toString());
					throw new DataSetTxException(sb.toString());
				}
			}
		}
		
		/* Collect the data, times and flags that were read */
		doubleArrayContainer data = new doubleArrayContainer();
		int numberValues = this.getData(data);
		intArrayContainer timeOfData = new intArrayContainer();
		this.getTimes(timeOfData);
		intArrayContainer flags = new intArrayContainer();
		int flagsUsed = this.getFlags(flags);

		Units units = null;
		try {
			// When the stored unit text has no best match, units stay null and the data set is
			// built without units.
			units = new Units(Units.getBestMatch(this.units()));
		} catch (DataSetIllegalArgumentException e) {
			// do nothing!
		}
		
		HecTime temp = new HecTime();

		long milliTimes[];
		double valueArray[];
		QualityTx quality;
		if(tzOverride != null) {
			// Reporting times in time zone given; rows are sorted by time
			NavigableMap<Date, TimeSeriesRow> overrideMap = new TreeMap<Date, TimeSeriesRow>();
			for ( int i=0; i < numberValues; i++ ) {
				temp.set(timeOfData.array[i]);
				// startCal carries the override zone here, because no re-read happens when an
				// override is given. Stored times are interpreted as wall-clock times in that
				// zone.
				long milliTime = temp.getTimeInMillis(startCal);
				Date date = new Date(milliTime);
				TimeSeriesRow row = new TimeSeriesRow();
				row.setDateTime(date);
				double value = data.array[i];
				if ( value == Const.UNDEFINED_DOUBLE ) {
					value = Const.UNDEFINED_DOUBLE;					
				}
				row.setValue(value);
				if (flagsUsed > 0) {
					row.setQuality(flags.array[i]);
				}
				overrideMap.put(date, row);
			}
			int size = overrideMap.size();

			milliTimes = new long[size];
			valueArray = new double[size];
			if (flagsUsed > 0) {
				quality = new QualityTx(size);
			} else {
				quality = null;
			}
			
			int ii = 0;
			for(TimeSeriesRow row : overrideMap.values()) {
				milliTimes[ii] = row.getDateTime().getTime();
				valueArray[ii] = row.getValue();
				if(flagsUsed > 0) {
					quality.setIntegerAt(row.getQuality(), ii);
				}
				ii++;
			}
		} else {
			// Reporting using the same time zone of the DSS
			if(dssTz != null) {
				startCal.setTimeZone(dssTz);
			}

			milliTimes = new long[numberValues];
			if (flagsUsed > 0) {
				quality = new QualityTx(numberValues);
			} else {
				quality = null;
			}
			for ( int i=0; i < numberValues; i++ ) {
				temp.set(timeOfData.array[i]);
				milliTimes[i] = temp.getTimeInMillis(startCal);
				if ( data.array[i] == Const.UNDEFINED_DOUBLE ) {
					data.array[i] = Const.UNDEFINED_DOUBLE;					
				}
				if (flagsUsed > 0) {
					quality.setIntegerAt(flags.array[i], i);
				}
			}			
			valueArray = data.array;
		}
		// For a regular interval, only the first time is passed. Irregular data passes every time.
		if ( description.getInterval().isRegular()) {
			dataSet = new DataSetTx(description, milliTimes[0], valueArray, units, quality);
		} else {
			dataSet = new DataSetTx(description, milliTimes, valueArray, units, quality);
		}

		return dataSet;
	}

	/**
	 * Returns a default pathname for the given <code>DataSetTxTemplate</code>
	 * object. The E-Part is set to IR-MONTH if <code>dataSetTxTemplate</code> describes data with an irregular interval.
	 *
	 * @param dataSetTxTemplate - The data descriptors.
	 * @return - The formatted pathname.
	 * @see #getDefaultPathname
	 */
	public static String getDefaultPathname( DataSetTxTemplate dataSetTxTemplate ) {
		return getDefaultPathname(dataSetTxTemplate.description);
	}
	
	/**
	 * Returns a default pathname for the given <code>DescriptionTx</code> object.
	 * The E-Part is set to IR-MONTH if <code>description</code> describes data with an irregular interval,
	 * and left empty if no E-Part matches a regular interval.
	 *
	 * @param description - The data descriptors.
	 * @return - The formatted pathname.
	 * @see #getDefaultPathname
	 */
	public static String getDefaultPathname( DescriptionTx description ) {
		// The result has the form "//B/C//E/F/", with empty A and D parts. The C part holds only
		// the parameter, without the parameter type or duration.
		StringBuffer sb = new StringBuffer("//");
		sb.append(description.getLocationID().toString() + "/");
		sb.append(description.getParameter().getParameter());
		int status[] = new int[1];
		String ePart;
		if ( description.getInterval().isNotRegular() ) {
			ePart = "IR-MONTH";
		} else {
			// When the interval's minutes have no matching E-part, a nonzero status leaves the
			// E-part empty.
			ePart = Heclib.getEPartFromInterval(description.getInterval().getMinutes(), status);
			if (status[0] != 0) {
				ePart = "";
			}
		}
		sb.append("//" + ePart + "/");
		sb.append(description.getVersion().toString() + "/");
		return sb.toString();
	}
	
	/**
	 * This function sets the pathname for the DSS time series based on the given <code>DescriptionTx</code> object.
	 * If the DescriptionTx describes data with an irregular interval, the E-part will be set to "IR-MONTH". If the DescriptionTx
	 * interval is regular, the E-part will be set based on the interval.
	 * <p>
	 * 
	 * This function is called by <code>readAndChangeUnits(DataSetTxTemplate, TimeZone, TimeZone)</code> and
	 * <code>write(DataSetTx, TimeZone)</code>.
	 * 
	 * @param description The description used to set the pathname parts.
	 */
	public void setDescription(DescriptionTx description) {
		// The A part is always cleared, so a read or write never keeps the A part of an earlier
		// pathname.
		this.setAPart("");
		setBPart(description.getLocationID().toString());
		this.setCPart(description.getParameter().getParameter() + "--" + description.getParameterType().toString());
		// Append the duration if the parameter type is not "Inst" and the duration differs from the interval.
		if(description.getParameterType().toString().equalsIgnoreCase("Inst") == false && description.getInterval().getMinutes() != description.getDuration().getMinutes()) {
			this.setCPart(description.getParameter().getParameter() + "--" + description.getParameterType().toString() + "-" + description.getDuration().toString());
		}
		this.setFPart(description.getVersion().toString());
		int interval = description.getInterval().getMinutes();
		// Irregular and local regular ("~") intervals map to the "IR-MONTH" E-part.
		if(description.getInterval().isNotRegular()) {
			setEPart("IR-MONTH");
		} else {
			setInterval(interval);
		}
	}

	/**
	 * Get a <code>DescriptionTx</code> object that describes the current DSS time series. The description is 
	 * determined from the pathname information and the type
	 * of data stored in the time series.
	 * <p>
	 * The B-Part gives the location. The C-Part gives the parameter (the text before "--"), and a duration
	 * may be encoded after the parameter type ("--type-duration"). The F-Part gives the version.
	 * <p>
	 * An E-Part starting with "IR-" indicates an irregular interval; otherwise the interval of the time series is used.
	 * The parameter type is determined from the type stored with the time series data.
	 * 
	 * @return A <code> DescriptionTx </code>object that describes this time series.
	 * @throws DataSetIllegalArgumentException Thrown if any part of the description cannot be created.
	 * @see DescriptionTx
	 */
	public DescriptionTx getDescription() throws DataSetIllegalArgumentException {
		LocationID location = new LocationID(bPart());
		Parameter parameter = new Parameter(cPart());
		String param = parameter.getParameter();
		int index=-1;
		// Only text before a "--" at index 1 or later is the parameter. A C part starting with
		// "--" is used whole.
		if ( (index = param.indexOf("--")) > 0) {
			parameter = new Parameter(param.substring(0,index));
		}
		Interval interval=null;
		if ( ePart().startsWith("IR-")) {
			interval = new Interval(0);
		} else {
			interval = new Interval(interval());
		}
		
		Version version = new Version(fPart());
		
		String dssType = type();
		// Unrecognized DSS types fall back to a parameter type built from the raw type text.
		ParameterType parameterType=getParameterType(dssType);
		if (parameterType == null) {
			parameterType = new ParameterType(dssType);
		}
		
		Duration duration=null;
		String durationStr = null;
		// An encoded duration follows the first "-" after "--". Example: "Flow--Ave-1Hour" gives
		// parameter "Flow" and duration text "1Hour".
		if ((index = param.indexOf("--")) > 0) {
			param = param.substring(index+2);
			if ((index = param.indexOf("-")) > 0) {
				durationStr = param.substring(index+1);
			}
		}
	    
		if ( durationStr != null) {
			duration=new Duration(durationStr);
		} else if (dssType.startsWith("PER") ) {
			duration = new Duration(interval(), true);
		} else {
			duration = new Duration(0);
		}
		
		return new DescriptionTx(location, parameter, parameterType, interval, duration, version);
	}

	/**
	 * Converts the given DSS file type into an HEC-DSS <code>ParameterType</code> object and returns it.
	 * 
	 * @param dssType - The DSS type value from the dss file.
	 * @return The HEC-DSS <code>ParameterType</code> object, or <code>null</code> if the DSS type is not recognized.
	 * @throws DataSetIllegalArgumentException Thrown if the ParameterType object cannot be created.
	 */
	public static ParameterType getParameterType(String dssType) throws DataSetIllegalArgumentException {
		ParameterType parameterType = null;
		// Both "INST-VAL" and "INST-CUM" map to "Inst". getDSSType maps back to "INST-CUM" only
		// for the base parameter "Precip".
		if (dssType.equalsIgnoreCase("INST-VAL") || dssType.equalsIgnoreCase("INST-CUM")) {
			parameterType = new ParameterType("Inst");
		} else if (dssType.equalsIgnoreCase("PER-AVER")) {
			parameterType = new ParameterType("Ave");
		} else if (dssType.equalsIgnoreCase("PER-AVE")) {
			parameterType = new ParameterType("Ave");
		} else if (dssType.equalsIgnoreCase("PER-CUM")) {
			parameterType = new ParameterType("Total");
		} else if (dssType.equalsIgnoreCase("PER-MAX")) {
			parameterType = new ParameterType("Max");
		} else if (dssType.equalsIgnoreCase("PER-MIN")) {
			parameterType = new ParameterType("Min");
		}
		return parameterType;
		
	}

	
	/**
	 * Returns the HEC-DSS Interval for the given DSS interval string.
	 * <p>
	 * 
	 * @param dssIntervalStr - a String that represents the DSS interval.
	 * @return - The HEC-DSS Interval, or <code>null</code> if the string has no recognized unit.
	 */
	public static Interval getIntervalFromDssInterval(String dssIntervalStr) throws DataSetIllegalArgumentException {
		Interval interval=null;

		// Matching ignores case. Examples: "1HOUR" gives "1Hour", "15MIN" gives "15Minutes",
		// "~1DAY" gives "~1Day".
		String intervalNum, intervalStr = dssIntervalStr.toLowerCase();

		if (intervalStr.endsWith("min")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("min"));
			intervalStr = "Minute";
		} else if (intervalStr.endsWith("hour")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("hour"));
			intervalStr = "Hour";
		} else if (intervalStr.endsWith("day")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("day"));
			intervalStr = "Day";
		} else if (intervalStr.endsWith("week")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("week"));
			intervalStr = "Week";
		} else if (intervalStr.endsWith("mon")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("mon"));
			intervalStr = "Month";
		} else if (intervalStr.endsWith("year")) {
			intervalNum = intervalStr.substring(0, intervalStr.indexOf("year"));
			intervalStr = "Year";
		} else {
			intervalNum = "0";
			intervalStr = null;
		}

		if ( intervalNum.equalsIgnoreCase("1") || intervalNum.equals("~1")) {
			intervalStr = "1".concat(intervalStr);
		} else if (! intervalNum.equalsIgnoreCase("0")) {
			intervalStr = intervalNum.concat(intervalStr).concat("s");
		}

		if ( intervalNum.startsWith("~")) {
			intervalStr = "~".concat(intervalStr);
		}
		if (intervalStr != null) {
			interval = new Interval(intervalStr);
		}
		return interval;
	}
	
	/**
	 * Generates DSS Type for HEC-DSS, based on contents associated with class type parameterType.
	 * 
	 * @param description the HEC-DSS <code>DescriptionTx</code> containing the <code>Parameter</code> and <code>ParameterType</code> information
	 * 
	 * @return A string that represents the DSS Type.
	 * 
	 */
	public static String getDSSType(DescriptionTx description) {
		return getDSSType(description.getParameter(), description.getParameterType());
	}
	
	/**
	 * Generates DSS Type for HEC-DSS, based on contents associated with class type parameterType.
	 * 
	 * @param parameter The HEC-DSS <code>Parameter</code>
	 * @param parameterType The HEC-DSS <code>ParameterType</code>
	 * @return A string that represents the DSS Type.
	 * 
	 */
	public static String getDSSType(Parameter parameter, ParameterType parameterType) {
		String dssType = "Unk";
		String txType = parameterType.toString();
		if (txType.equalsIgnoreCase("Inst")) {
			// An instantaneous precipitation series is stored as cumulative, and every other
			// instantaneous series as a value.
			if(parameter.getBaseParameter().equalsIgnoreCase("Precip")) {
				dssType = "INST-CUM";
			} else {
				dssType = "INST-VAL";
			}
		} else if (txType.equalsIgnoreCase("Ave")) {
			dssType = "PER-AVER";
		} else if (txType.equalsIgnoreCase("Total")) {
			dssType = "PER-CUM";
		} else if (txType.equalsIgnoreCase("Max")) {
			dssType = "PER-MAX";
		} else if (txType.equalsIgnoreCase("Min")) {
			dssType = "PER-MIN";
		}
		return dssType;
	}

	
	/**
	 * Generates a default DescriptionTx object for the given DSS pathname.  A dssType can optionally be given.
	 * If a pathname has characters in it that are illegal for DescriptionTx then, they will be translated.  For instance,
	 * the characters . and ; are translated to _ and the string checked and truncated if necessary.  A 
	 * similarDesc can optionally be given to supply the parameter, parameter type and duration.
	 * @param dssPath The pathname which will be analyzed
	 * @param dssType (Optional) The string representing the dssType  Example:  PER-AVER
	 * @param similarDesc (Optional) a similar description that will be used to gather missing information
	 * @return The description derived from the pathname.
	 * @throws DataSetIllegalArgumentException If the pathname cannot be described.
	 */
	public static DescriptionTx getDefaultDescription(String dssPath, String dssType, DescriptionTx similarDesc) 
	throws DataSetIllegalArgumentException {

		DSSPathname dssPathname = new DSSPathname(dssPath);
		String locStr = dssPathname.bPart();
		// '.' and ';' become '_', and a leading '#' is removed before the length rules below are
		// applied.
		locStr = locStr.replace('.','_').replace(';','_');
		if (locStr.indexOf("#") == 0 ) {
			locStr = locStr.substring(1, locStr.length());
		}
		// A hyphen is inserted after baseLocationStrLen characters when the base location (the text
		// before the first hyphen, or all of it) is longer than that.
		if ( (locStr.indexOf("-") > DescriptionTxCWMS.baseLocationStrLen) || 
				(locStr.indexOf("-") == -1 && locStr.length()> DescriptionTxCWMS.baseLocationStrLen) ) {
			locStr = locStr.substring(0,DescriptionTxCWMS.baseLocationStrLen) + 
					"-" + 
					locStr.substring(DescriptionTxCWMS.baseLocationStrLen,locStr.length());
		}
		// The sub-location (the text after the first hyphen) is cut to subLocationStrLen characters.
		if ( locStr.length()-locStr.indexOf("-")-1 > DescriptionTxCWMS.subLocationStrLen
				&& locStr.indexOf("-") > -1) {
			locStr = locStr.substring(0,locStr.indexOf("-") + 1 + DescriptionTxCWMS.subLocationStrLen);
		}
		
		// Overlong locations are cut to locationIDStrLen characters.
		if (locStr.length() > DescriptionTxCWMS.locationIDStrLen) {
			locStr = locStr.substring(0, DescriptionTxCWMS.locationIDStrLen);
		}
		LocationID location = new LocationID(locStr);

		// Problems are collected, not thrown one by one, so a single exception reports every part
		// of the pathname that could not be described.
		List<Exception> exceptionList = new ArrayList<Exception>();

		Parameter parameter = null;
		String param = dssPathname.cPart();
		param = param.replace('.','_').replace(';','_');
		// The cut is measured from the first '-', which can be the start of "--". It can therefore
		// also shorten the type and duration parsed from param below.
		if ( param.length()-param.indexOf("-")-1 > DescriptionTxCWMS.subParameterStrLen
				&& param.indexOf("-") > -1) {
			param = param.substring(0,param.indexOf("-") + 1 + DescriptionTxCWMS.subParameterStrLen);
		}
		int index = param.indexOf("--");
		try {
		if ( index > 0) {
			parameter = new Parameter(param.substring(0,index));
		} else {
			parameter = new Parameter(param);
		}
		} catch (DataSetIllegalArgumentException e) {
			// A parameter that cannot be built is taken from similarDesc when one is given.
			if ( similarDesc != null) {
				parameter = similarDesc.getParameter();
			} else {
				StringBuffer excep = new StringBuffer();
				excep.append(" DSS Parameter: \"");
				excep.append(param);
				excep.append("\" is not recognized");
				excep.append("\" in C-Part.");
				exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
			}
		}
		
		ParameterType paramType=null;
		
		Interval interval;
		try {
		if ( dssPathname.ePart().startsWith("IR-")) {
			interval = new Interval(0);
		} else {
			interval = getIntervalFromDssInterval(dssPathname.ePart());
		}
		} catch (DataSetIllegalArgumentException e) {
			StringBuffer excep = new StringBuffer();
			excep.append(" DSS Interval \"");
			excep.append(dssPathname.ePart());
			excep.append("\" is not recognized in the DSS E-Part!");
			exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
			interval = null;
		}
		String verStr = dssPathname.fPart();
		
		verStr = verStr.replace('.','_').replace(';','_');
		if (verStr.length() > DescriptionTxCWMS.versionStrLen ) {
			verStr = verStr.substring(0, DescriptionTxCWMS.versionStrLen);
		}
		Version version = new Version(verStr);

				
		Duration duration=null;
		String durationStr = null;
		try {
			if ((index = param.indexOf("--")) > 0) {
				param = param.substring(index+2);
				if ((index = param.indexOf("-")) > 0) {
					durationStr = param.substring(index+1);								
					paramType = new ParameterType(param.substring(0,index));
				} else {
					paramType = new ParameterType(param);
				}
			}
			
			// A given dssType replaces any type parsed from the C part, even when getParameterType
			// returns null for it.
			if ( dssType != null) {
				paramType = getParameterType(dssType);
			}
		} catch (DataSetIllegalArgumentException e) {
			// do nothing
		}
		// A missing type is filled from similarDesc. Without one, the message depends on whether
		// dssType was absent, blank or unrecognized.
		if ( paramType == null) {
			if ( similarDesc != null) {
				paramType = similarDesc.getParameterType();
			} else {
				if ( dssType == null ) {
					StringBuffer excep = new StringBuffer();
					excep.append(" DSS data type could not be determined.");
					exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
				} else if ( dssType.trim().length() == 0 ) {
					StringBuffer excep = new StringBuffer();
					excep.append(" DSS data type was not set.");
					exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
				} else {
					StringBuffer excep = new StringBuffer();
					excep.append(" DSS data type: \"");
					excep.append(dssType);
					excep.append("\" is not recognized");
					exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
				}
			}
		}
		
		// Duration precedence: a duration encoded in the C part wins. Otherwise "Inst" gets 0.
		// Otherwise a regular interval gives a one-interval duration and an irregular interval
		// gives 0. A null interval is an error.
		if ( durationStr != null) {
			try {
				duration=new Duration(durationStr);
			} catch (DataSetIllegalArgumentException e) {
				StringBuffer excep = new StringBuffer();
				excep.append(" Duration: \"");
				excep.append(durationStr);
				excep.append("\" is not recognized");
				excep.append("\" as encoded in C-Part.");
				exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
			}
		} else if (paramType != null && paramType.getParameterType().equals("Inst")) {
			try {
				duration = new Duration(0);
			} catch (DataSetIllegalArgumentException e) {
				// do nothing
			}
		} else {
			try {	
				if (interval != null) {
					if ( interval.isRegular()) {
						duration = new Duration(interval.getInterval(), true);
					} else {
						duration = new Duration(0);
					}
				} else {
					StringBuffer excep = new StringBuffer();
					excep.append(" Duration could not be determined.");
					exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
				}
			} catch  (DataSetIllegalArgumentException e) {
				exceptionList.add(e);
			}
		}
		
		// similarDesc's duration replaces the derived one, but only when the two agree on
		// instantaneousness: duration "0" with an "Inst" type, or a nonzero duration with a
		// non-"Inst" type.
		if ( (similarDesc != null) && (paramType != null) ) {
			String duraTest = similarDesc.getDuration().toString();
			if ( 	(duraTest.equals("0") && paramType.toString().equals("Inst")) ||
					(! duraTest.equals("0") && ! paramType.toString().equals("Inst"))) {
					try {
						duration = new Duration(duraTest);
					} catch (DataSetIllegalArgumentException e) {
						exceptionList.add(e);
					}
			} 
		} 
		
		DescriptionTx newDescription = null;
		try {
			newDescription = new DescriptionTxCWMS(location, parameter, paramType, interval, duration, version);
			
		} catch (DataSetIllegalArgumentException e) {
			StringBuffer excep = new StringBuffer();
			excep.append("Resulting ");
			excep.append(e.getMessage());
			exceptionList.add(new DataSetIllegalArgumentException(excep.toString()));
		}
		
		// The header is put first in the list so that it leads the combined message.
		if ( exceptionList.size() > 0) {
			StringBuffer excep = new StringBuffer();
			excep.append("Unable to describe time series using DSS Pathame:\n\"");
			excep.append(dssPath);
			exceptionList.add(0, new DataSetIllegalArgumentException(excep.toString()));
			throw new DataSetIllegalArgumentException(exceptionList);
		}
		
		return newDescription;
	}
	
	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, DescriptionTx desc2) {
		return DSSTimeSeries.getDescriptionDifferences(desc1, null, null, desc2, null, null);
	}

	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param desc1DssType dssType of <code>desc1</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, String desc1DssType, DescriptionTx desc2) {
		return DSSTimeSeries.getDescriptionDifferences(desc1, null, desc1DssType, desc2, null, null);
	}

	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @param desc2DssType dssType of <code>desc2</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, DescriptionTx desc2, String desc2DssType ) {
		return DSSTimeSeries.getDescriptionDifferences(desc1, null, null, desc2, null, desc2DssType);
	}

	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param pathname1 pathname of <code>desc1</code>
	 * @param desc1DssType dssType of <code>desc1</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, String pathname1, String desc1DssType, DescriptionTx desc2 ) {
		return DSSTimeSeries.getDescriptionDifferences(desc1, pathname1, desc1DssType, desc2, null, null);
	}

	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @param pathname2 pathname of <code>desc2</code>
	 * @param desc2DssType dssType of <code>desc2</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, DescriptionTx desc2, String pathname2, String desc2DssType ) {
		return DSSTimeSeries.getDescriptionDifferences(desc1, null, null, desc2, pathname2, desc2DssType);
	}
	
	/**
	 * Determines significant differences between two descriptions.
	 * @param desc1 first <code>DescriptionTx</code>
	 * @param pathname1 pathname of <code>desc1</code>
	 * @param dssType1 dssType of <code>desc1</code>
	 * @param desc2 second <code>DescriptionTx</code>
	 * @param pathname2 pathname of <code>desc2</code>
	 * @param dssType2 dssType of <code>desc2</code>
	 * @return <code>null</code> if no significant differences, otherwise a <code>StringBuffer</code> with information on the differences.
	 */
	public static StringBuffer getDescriptionDifferences(DescriptionTx desc1, String pathname1, String dssType1, DescriptionTx desc2, String pathname2, String dssType2) {
		final String notEquals = " != ";
		final String start = "   ";


		// The E-part and DSS-type labels are appended in parentheses only when a pathname or type
		// is given for that side.
		String dssIntervalLab1=""; 
		if (pathname1 == null ) {
			dssIntervalLab1 = "";
		} else {
			DSSPathname pn = new DSSPathname(pathname1);
			dssIntervalLab1 = "(" + pn.ePart() + ")";
		}

		String dssIntervalLab2=""; 
		if (pathname2 == null ) {
			dssIntervalLab2 = "";
		} else {
			DSSPathname pn = new DSSPathname(pathname2);
			dssIntervalLab2 = "(" + pn.ePart() + ")";
		}

		String dssTypeLab1="";
		if (dssType1 == null) {
			dssTypeLab1 = "";
		} else {
			dssTypeLab1 = "(" + dssType1 + ")";
		}

		String dssTypeLab2="";
		if (dssType2 == null) {
			dssTypeLab2 = "";
		} else {
			dssTypeLab2 = "(" + dssType2 + ")";
		}

		StringBuffer sb=null;
		// null means the descriptions describe the same data. Otherwise the buffer lists the
		// differences among parameter, parameter type, interval and duration.
		if ( ! desc1.describesSameDataAs(desc2)) {
			sb = new StringBuffer();

			if ( ! desc1.getParameter().getBaseParameter().equals(desc2.getParameter().getBaseParameter()) ) {
				sb.append("\n" + start + "Parameters not equal: " + 
						desc1.getParameter().getBaseParameter().toString() + 
						notEquals + 
						desc2.getParameter().getBaseParameter().toString());
			}

			if ( ! desc1.getParameterType().equals(desc2.getParameterType())) {
				sb.append("\n" + start + "Parameter types not equal: " + 
						desc1.getParameterType().toString() + dssTypeLab1 + 
						notEquals + 
						desc2.getParameterType().toString() + dssTypeLab2);
			}
			if ( ! desc1.getInterval().equals(desc2.getInterval())) {
				sb.append("\n" + start + "Intervals not equal: " + 
						desc1.getInterval().toString() + dssIntervalLab1 + 
						notEquals + 
						desc2.getInterval().toString() + dssIntervalLab2);
			}

			if ( ! desc1.getDuration().equals(desc2.getDuration())) {
				sb.append("\n" + start + "Durations not equal: " + 
						desc1.getDuration().toString() +
						notEquals + 
						desc2.getDuration().toString());
			}
		}
		return sb;
	}
}
