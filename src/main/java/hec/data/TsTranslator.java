/*
 * Converts time series between DSS records, read and written through HecDataManager and
 * HecTimeSeries, and DataSetTx objects described by a DescriptionTx. The dssToTs overloads all
 * funnel into the version taking Properties and a HecDataManager. That version reads the record,
 * looks up a description string keyed by the DSS path in a translation table, and builds a
 * DataSetTx. The tsToDss overloads go the other way: they look up "pathname;units=..;type=.." by
 * the description string, may resample, and write. Translation tables are parsed by
 * ListFileProperties and cached in one shared static instance, which is swapped under a lock on
 * _app. A static flag makes the DSS message level get set once, on the first call to getTimeSeries
 * or the core tsToDss.
 */
package hec.data;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.stringContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import rma.util.RMAIO;

public class TsTranslator
{

    /**
     * The single cached lookup table; getListProperties reads and replaces it only while holding
     * the lock on _app, and hands the same instance to every caller of the same unchanged file.
     */
    static ListFileProperties  _lookupTable = null;

    /**
     * Starts true and is cleared by the first getTimeSeries or core tsToDss call with a non-null
     * data manager, so the global DSS message level is taken from the system property once per
     * class load.
     */
    public static boolean      setDssMessageLevel = true;
    // for synchronization
    public static TsTranslator _app               = new TsTranslator();

    // Static methods

    public static DescriptionTx dssPathToTsDescription(HecDataManager dataManager,
                                                       String dssPath)
    {
        // A path that does not resolve to a time series record yields null before any record info
        // is read.
        HecTimeSeries ts = getTimeSeries(dataManager, dssPath);
        if (ts == null)
        {
            return null;
        }
        HecTime start = new HecTime();
        HecTime end = new HecTime();
        stringContainer units = new stringContainer();
        stringContainer type = new stringContainer();
        // The start, end and units containers are filled but only the DSS data type (for example
        // PER-AVER) is passed on, to choose the parameter type.
        ts.getTSRecordInfo(start, end, units, type);
        return dssPathToTsDescription(dssPath, type.string);
    }

    /**
     * Maps the path parts to a description: A and B joined by "-" form the location, C the
     * parameter, E both the interval and the duration, F the version; D is not used. For example
     * "/BASIN/LOC1/FLOW/01JAN2000/1HOUR/OBS/" with type "INST-VAL" gives location "BASIN-LOC1",
     * type "Inst" and duration "0". It returns null when the parameter or type is rejected; any
     * other exception prints the parts built so far and also returns null.
     */
    public static DescriptionTx dssPathToTsDescription(String dssPath,
            String dssType)
    {

        LocationID wcdsId = null;
        Parameter parameter = null;
        ParameterType type = null;
        Interval interval = null;
        Duration duration = null;
        Version version = null;
        DescriptionTx tsdesc = null;
        String[] path = null;
        try
        {
            // parseDssPath returns null on a malformed path, so reading path[0] then throws and
            // lands in the outer catch, which prints an empty split.
            path = parseDssPath(dssPath);
            String aPart = path[0];
            String bPart = path[1];
            String cPart = path[2];
            String dPart = path[3];
            String ePart = path[4];
            String fPart = path[5];

            StringBuffer sbWcdsId = new StringBuffer();
            // The dash is added only when both A and B are non-empty, so A "" with B "LOC1" gives
            // "LOC1", not "-LOC1".
            if (!aPart.equals(""))
            {
                sbWcdsId.append(aPart);
            }
            if (!aPart.equals("") && !bPart.equals(""))
                sbWcdsId.append("-");
            if (!bPart.equals(""))
                sbWcdsId.append(bPart);
            String strWcdsId = null;
            // Truncate the location id to 16 characters
            if (sbWcdsId.length() > 16)
                sbWcdsId.setLength(16);
            // The id has been cut to 16 characters, so "BASIN-RIVERGAUGE1" (17 characters) keeps
            // only "BASIN-RIVERGAUGE".
            strWcdsId = sbWcdsId.toString();
            wcdsId = new LocationID(strWcdsId);
            try
            {
                parameter = new Parameter(cPart);
            }

            catch (Exception e)
            {
                return null;
            }
            // DSS types with no mapping pass through unchanged, and if ParameterType rejects them
            // a diagnostic is printed and null returned.
            String strType = matchDssTypeTsParameterType(dssType);
            try
            {
                type = new ParameterType(strType);
            }
            catch (Exception e)
            {
                System.out.println("\n**  INVALID TS PARAMETER TYPE :" + strType + "\n**                   DSS TYPE :" + dssType + "\n**  DSS PATH :"+dssPath);
                return null;
            }
            // The E part is used twice, once as the interval and once as the duration.
            interval = new Interval(ePart);
            duration = new Duration(ePart);
            // Instantaneous values have no accumulation period, so their duration is forced to "0"
            // whatever the E part says.
            if (type.toString().equals("Inst"))
            {
                duration = new Duration("0");
            }
            version = new Version(fPart);
            tsdesc = new DescriptionTx(wcdsId, parameter, type,
                                                      interval, duration,
                                                      version);
        }
        catch (Exception e)
        {
            // Rebuilds the split as "{a,b,c,d,e,f}" by appending a comma after each part and then
            // overwriting the last comma with a closing brace.
            StringBuffer pathEnum = new StringBuffer();
            if (path != null)
            {
                pathEnum.append("{");
                for (int ii = 0; ii < path.length; ii++)
                {
                    pathEnum.append(path[ii]);
                    pathEnum.append(",");
                }
                pathEnum.setCharAt(pathEnum.length() - 1, '}');
            }
            System.out.println("Error creating hec.data.tx.DescriptionTx.\n"+
                               "DSS Path: " + dssPath +
                             "\nSplit:    " + pathEnum.toString()+
                             "\nWCDS Id:  " + wcdsId +
                             "\nParam:    " + parameter + 
                             "\nParamType " + type +
                             "\nInterval: " + interval+
                             "\nDuration: " + duration +
                             "\nVersion:  " + version +
                             "\n" + e);
        }
        return tsdesc;
    }

    /**
     * Fills the caller's containers with the record's units and type; when the path is not a time
     * series the containers are left untouched.
     */
    public static void dssPathUnitsAndType(stringContainer unitsCont,
                                           stringContainer typeCont, HecDataManager dataManager,
                                           String dssPath)
    {
        HecTimeSeries ts = getTimeSeries(dataManager, dssPath);
        if (ts == null)
        {
            return;
        }

        HecTime start = new HecTime();
        HecTime end = new HecTime();
        ts.getTSRecordInfo(start, end, unitsCont, typeCont);
    }

    /**
     * Get start and end times for a series.
     * @param dataManager the HECDataManager containnig the dss dss file.
     * @param dssPath the dss Path.
     * @return long[] first element of is the start time, followed by the end time in millis.
     */
    public static long[] getDssStartAndEndTime(HecDataManager dataManager,
                                               String dssPath)
    {
        // Both entries start as Long.MIN_VALUE, which callers see unchanged when the path cannot
        // be parsed or is not a time series.
        long[] times = new long[2];
        times[0] = Long.MIN_VALUE;
        times[1] = Long.MIN_VALUE;

        String pathparts[] = parseDssPath(dssPath);
        if (pathparts == null)
        {
            return times;
        }
        // An empty D part is replaced by "01JAN1970", and the six parts are rejoined with slashes
        // so that the path given to getTimeSeries carries a date part.
        if (pathparts[3].equals(""))
        {
            pathparts[3] = "01JAN1970";
            StringBuffer sb = new StringBuffer("/");
            sb.append(pathparts[0]);
            sb.append("/");
            sb.append(pathparts[1]);
            sb.append("/");
            sb.append(pathparts[2]);
            sb.append("/");
            sb.append(pathparts[3]);
            sb.append("/");
            sb.append(pathparts[4]);
            sb.append("/");
            sb.append(pathparts[5]);
            sb.append("/");
            dssPath = sb.toString();
        }


        HecTimeSeries ts = getTimeSeries(dataManager, dssPath);
        if (ts == null)
        {
            return times;
        }

        HecTime start = new HecTime();
        HecTime end = new HecTime();
        // The record's full time range is written into start and end, then converted to epoch
        // milliseconds.
        ts.getSeriesTimeRange(start, end, 10);
        times[0] = start.getTimeInMillis();
        times[1] = end.getTimeInMillis();
        return times;
    }

    /**
     * Builds "//location/parameter/type/interval/version/", leaving A and D empty and mapping the
     * parameter type to its DSS name. The duration is not written to the path; an irregular
     * interval is written as "IR-MONTH".
     */
    public static String tsDescriptionToDssPath(DescriptionTx tsdesc)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("//");
        buf.append(tsdesc.getLocationID().toString());
        buf.append("/");
        buf.append(tsdesc.getParameter().toString());
        buf.append("/");
        String type = matchTsParameterTypeDssType(tsdesc.
                                                  getParameterType());
        buf.append(type);
        buf.append("/");
        // An interval of zero minutes is written as "IR-MONTH"; any other interval is written as
        // its toString form.
        buf.append(tsdesc.getInterval().getMinutes() == 0 ? "IR-MONTH" : tsdesc.getInterval().toString());
        buf.append("/");
        buf.append(tsdesc.getVersion().toString());
        buf.append("/");
        return buf.toString();

    }

    /**
     * Parses the textual description first; a parse failure is printed with its stack trace and
     * gives null instead of a path.
     */
    public static String tsDescriptionToDssPath(String strTsdesc)
    {
        DescriptionTx tsdesc = null;
        try
        {
            tsdesc = new DescriptionTx(strTsdesc);
        }

        catch (Exception e)
        {
            System.out.println(e);
            e.printStackTrace();
            return null;
        }

        return tsDescriptionToDssPath(tsdesc);
    }

    /**
     * The comparison is trimmed and case-insensitive, so " per-aver " gives "Ave". Unknown types,
     * including PER-MAX and PER-MIN, are returned untrimmed as given.
     */
    public static String matchDssTypeTsParameterType(String dssType)
    {
        if (dssType.trim().equalsIgnoreCase("PER-CUM"))
            return "Total";
        if (dssType.trim().equalsIgnoreCase("PER-AVER"))
            return "Ave";
        if (dssType.trim().equalsIgnoreCase("INST-VAL"))
            return "Inst";
        return dssType;
    }

    /**
     * Inverse of the DSS-to-parameter-type mapping, also case-insensitive, with Max and Min added;
     * any other type is returned as its own string.
     */
    public static String matchTsParameterTypeDssType(ParameterType tsType)
    {
        if (tsType.toString().equalsIgnoreCase("Inst"))
            return "INST-VAL";
        if (tsType.toString().equalsIgnoreCase("Total"))
            return "PER-CUM";
        if (tsType.toString().equalsIgnoreCase("Ave"))
            return "PER-AVER";
        if (tsType.toString().equalsIgnoreCase("Max"))
            return "PER-MAX";
        if (tsType.toString().equalsIgnoreCase("Min"))
            return "PER-MIN";
        return tsType.toString();
    }

    /**
     * Each pass drops everything through the next slash and takes the text up to the following
     * slash. Tracing "/A/B/C/D/E/F/" gives {"A","B","C","D","E","F"}. A path with fewer than six
     * parts or no trailing slash makes substring(0, -1) throw, so null is returned. A path with no
     * slash at all skips the loop and returns six null entries.
     */
    public static String[] parseDssPath(String path)
    {
        String pathParts[] = new String[6];
        try
        {
            int idx = path.indexOf("/");
            for (int arrayIndex = 0; (idx > -1) && (arrayIndex < 6);
                                     arrayIndex++)
            {
                path = path.substring(idx + 1, path.length());
                idx = path.indexOf("/");
                pathParts[arrayIndex] = path.substring(0, idx);
            }
            return pathParts;
        }

        catch (Exception e)
        {
            System.out.println("Error parsing DSS Path:\nDSS Path  :" + path +
                               "\nParse     :" + pathParts);
            return null;
        }
    }

    /**
     * Null F part, version and time window mean the record is read as stored over its full time
     * range.
     */
    public static DataSetTx dssToTs(String translationTableFilePath, String dssFilePath,
                                   String dssPath)
            throws Exception
    {
        return dssToTs(translationTableFilePath, dssFilePath, dssPath, null,
                       null, null);
    }

    public static DataSetTx dssToTs(String translationTableFilePath, String dssFilePath,
                                   String dssPath,
                                   long startTime, long endTime)
            throws Exception
    {
        // Packs the two millisecond bounds into the window array that the deeper overloads expect.
        long[] timewindow = new long[2];
        timewindow[0] = startTime;
        timewindow[1] = endTime;
        return dssToTs(translationTableFilePath, dssFilePath, dssPath, null,
                       null,
                       timewindow);
    }

    public static DataSetTx dssToTs(String translationTableFilePath, String dssFilePath,
                                   String dssPath,
                                   String fpart, String version,
                                   long startTime, long endTime)
            throws Exception
    {
        long[] timewindow = new long[2];
        timewindow[0] = startTime;
        timewindow[1] = endTime;
        return dssToTs(translationTableFilePath, dssFilePath, dssPath, fpart,
                       version,
                       timewindow);
    }

    public static DataSetTx dssToTs(String translationTableFilePath, String dssFilePath,
                                   String dssPath,
                                   String fpart, String version,
                                   long[] timewindow)
            throws Exception
    {
        Properties dssToTsProp = null;
        // Loads the table through the shared cache, so repeated calls with an unchanged file reuse
        // one parsed instance.
        dssToTsProp = getListProperties(translationTableFilePath);
        return dssToTs(dssToTsProp, dssFilePath, dssPath, fpart,
                       version, timewindow);
    }

    public static DataSetTx dssToTs(Properties dssToTsProp, String dssFilePath,
                                   String dssPath,
                                   String fpart, String version,
                                   long[] timewindow)
            throws Exception
    {
        // A new data manager is pointed at the DSS file for each call.
        HecDataManager dataManager = new HecDataManager();
        dataManager.setDSSFileName(dssFilePath);
        return dssToTs(dssToTsProp, dataManager,
                       dssPath, fpart, version,
                       timewindow);
    }

    /**
     * Core read: it resolves the record and sets the read window, then finds the description
     * string stored under the exact DSS path and reads the values. Unit text from the record
     * becomes Units, and a regular or irregular DataSetTx is built. It returns null when the path
     * is not a time series, the description cannot be built, or nothing is read.
     */
    public static DataSetTx dssToTs(Properties dssToTsProp,
                                   HecDataManager dataManager,
                                   String dssPath, String fpart, String version,
                                   long[] timewindow)
            throws Exception
    {

        DataSetTx tsds = null;
        HecTimeSeries ts = getTimeSeries(dataManager, dssPath);
        if (ts == null)
        {
            return null;
        }

        if (fpart != null)
        {
            // Replaces the F part of the record's path before reading, so a different version of
            // the same series can be read with the same table key.
            ts.setFPart(fpart);
        }
        if (timewindow == null)
        {
            // With no window given, the record's own range is used; if that lookup fails both
            // bounds are Long.MIN_VALUE.
            timewindow = getDssStartAndEndTime(dataManager, dssPath);
        }

        HecTime startTime = new HecTime();
        HecTime endTime = new HecTime();
        startTime.setTimeInMillis(timewindow[0]);
        endTime.setTimeInMillis(timewindow[1]);
        ts.setStartTime(startTime);
        ts.setEndTime(endTime);
        // Properties lookup here is exact and case-sensitive on the DSS path as passed in, before
        // any F part change.
        String tsdescString = dssToTsProp.getProperty(dssPath);
        DescriptionTx tsdesc = null;
        try
        {
            tsdesc = new DescriptionTx(tsdescString);
        }

        catch (Exception e)
        {
            System.out.println("Error with time series description  " + e);
            return null;
        }
        if (version != null)
        {
            // The version override changes only the description attached to the result, not which
            // DSS record was read.
            tsdesc.getVersion().setVersion(version);
        }

        HecTimeArray timeCont = new HecTimeArray();
        doubleArrayContainer doubleCont = new doubleArrayContainer();
        ts.read(timeCont, doubleCont);
        int numRead = doubleCont.length;

        // An empty read gives null instead of an empty data set.
        if (numRead < 1)
        {
            return null;
        }

        long[] times = new long[numRead];
        // The values are taken from the container's array, while times are converted one by one to
        // epoch milliseconds.
        double[] vals = doubleCont.array;
        for (int jj = 0; jj < numRead; jj++)
        {
            times[jj] = timeCont.element(jj).getTimeInMillis();
        }

        stringContainer unitsCont = new stringContainer();
        stringContainer typeCont = new stringContainer();
        // startTime and endTime are reused here as output containers; only the units string is
        // used afterwards.
        ts.getTSRecordInfo(startTime, endTime, unitsCont, typeCont);

        Units unit = null;
        // Null or blank units fall back to a default Units instance.
        if (unitsCont.string != null && unitsCont.string.trim().length() > 0)
        {
            unit = new Units(unitsCont.string);
        }
        else
        {
            unit = new Units();
        }

        QualityTx q = null;

        // A regular interval needs only the first time, since later times follow from the step; an
        // irregular one keeps every time. No quality is attached.
        if (tsdesc.getInterval().isRegular())
        {
            tsds = new DataSetTx(tsdesc, times[0], vals, unit, q);
        }
        else
        {
            tsds = new DataSetTx(tsdesc, times, vals, unit, q);
        }

        return tsds;
    }

    public static int tsToDss(String translationTableFilePath, String dssFilePath,
                             DataSetTx tsds)
    {
        Properties lookupTable = null;
        lookupTable = getListProperties(translationTableFilePath);
        // Long.MIN_VALUE bounds and a null step make the core method skip resampling and write the
        // data set as it is.
        return tsToDss(lookupTable, dssFilePath, null, Long.MIN_VALUE,
                       Long.
                       MIN_VALUE, tsds);
    }

    public static int tsToDss(Properties lookupTable, String dssFilePath,
                             DataSetTx tsds)
    {
        // The data set's own range is passed, but with a null step resampling is still skipped.
        long startTime = tsds.getStartTime();
        long endTime = tsds.getEndTime();
        return tsToDss(lookupTable, dssFilePath, null, startTime, endTime, tsds);
    }

    public static int tsToDss(Properties lookupTable, String dssFilePath,
                             String timeStep, long startTime, long endTime,
                             DataSetTx tsds)
    {
        // Opens the DSS file through a fresh data manager for this write.
        HecDataManager dataManager = new HecDataManager();
        dataManager.setDSSFileName(dssFilePath);
        return tsToDss(lookupTable, dataManager,  timeStep, startTime, endTime, tsds);
    }


    /**
     * Translate a DataSet to a dss record.
     * @param dataManager the HecDataManagger that manages the file located in the lookup table.
     * @param timeStep ie "1Day","1Hour"
     * @param startTime inclusive of startTime in millis
     * @param endTime inclusive of end Time in millis
     * @param tsds the DataSe to extract from
     */
    public static int tsToDss(Properties lookupTable,
                             HecDataManager dataManager,
                             String timeStep, long startTime, long endTime,
                             DataSetTx tsds)
    {
        if(setDssMessageLevel && dataManager != null)
        {
            // The level comes from the "dss.message.level" system property with default "4". A
            // result of Integer.MIN_VALUE from RMAIO.parseInt is treated as unparseable and
            // replaced by 4.
            int level = RMAIO.parseInt(System.getProperty("dss.message.level", "4"));
            if(level == Integer.MIN_VALUE)
            {
                level = 4;
            }
            if(dataManager != null)
            {
                HecDataManager.setMessageLevel(level);
            }
            setDssMessageLevel = false;

        }

        // The key is the data set description's string form. An exact lookup comes first; for a
        // ListFileProperties table a case-insensitive lookup through its upper-cased copy follows.
        String keyCIS = tsds.getDescriptionTx().toString();
        String pathnamePlus = lookupTable.getProperty(keyCIS);
        if (pathnamePlus == null)
        {
            if(lookupTable instanceof ListFileProperties)
            {
                pathnamePlus = ((ListFileProperties)lookupTable).getCaseInsensitiveProperty( keyCIS );
            }
        }

        // A description with no table entry writes nothing and returns -1.
        if (pathnamePlus == null)
        {
            return -1;
        }
        // The entry value has the form "pathname;units=cfs;type=INST-VAL": the first token is the
        // DSS path and the rest are key=value options. An empty value has no tokens and returns
        // -1.
        StringTokenizer st = new StringTokenizer(pathnamePlus, ";");
        if (st.countTokens() < 1) return -1;
        String pathname = st.nextToken();
        String dssUnits = null;
        String dssType = null;

        // Only "units" and "type" options are used, matched case-insensitively; other keys are
        // ignored, and a repeated key keeps its last value.
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            String type = RMAIO.getType(token, "=");
            String param = RMAIO.getParam(token, "=");
            if (type.equalsIgnoreCase("units"))
                dssUnits = param;

            else if (type.equalsIgnoreCase("type"))
                dssType = param;
        }

        // The target path must resolve to a time series record, otherwise -1 is returned.
        HecTimeSeries ts = getTimeSeries(dataManager, pathname);
        if (ts == null)
        {
            return -1;
        }
        if (dssUnits != null)
        {
            ts.setUnits(dssUnits);
        }

        if (dssType != null)
        {
            ts.setType(dssType);
        }
        boolean interpolationErr = false;
        boolean shiftErr = false;
        // Resampling runs only when a step and both bounds are given; the target path's E part is
        // changed to the step first.
        if (timeStep != null&&startTime!=Long.MIN_VALUE&&endTime!=Long.MIN_VALUE)
        {
            ts.setEPart(timeStep);

            // A second description is built from the data set's description, and its interval is
            // set to the step to form the template for resampling.
            DescriptionTx interpTsdesc = new DescriptionTx(tsds.getDescriptionTx());
            try
            {
                // An invalid step string writes nothing and returns -2.
                interpTsdesc.getInterval().setInterval(timeStep);
            }
            catch(Exception e)
            {
                return -2;
            }
            Units unit = tsds.getUnits();
            DataSetTxTemplate interpTsds = null;
            try
            {
                // Any failure while resampling writes nothing and returns -2.
                interpTsds = new DataSetTxTemplate(interpTsdesc,
                                                        startTime, endTime,
                                                        unit);
                // The write below reads its start, end, times and values from tsds after this
                // call.
                tsds.derive(interpTsds);

            }
            catch (Exception e)
            {
                return -2;
            }
        }

        HecTime startHecTime = new HecTime();
        startHecTime.setTimeInMillis(tsds.getStartTime());
        HecTime endHecTime = new HecTime();
        endHecTime.setTimeInMillis(tsds.getEndTime());
        // The record's window is set from the data set's own first and last times.
        ts.setStartTime(startHecTime);
        ts.setEndTime(endHecTime);
        double[] values = tsds.getValues();
        // A data set without values writes nothing and returns 0.
        if (values == null)
            return 0;
        long[] times = tsds.getTimes();
        int[] intArray = new int[times.length];
        HecTime hecTime = new HecTime();
        // One HecTime is reused to turn each millisecond time into the integer time value DSS
        // stores.
        for (int ii = 0; ii < times.length; ii++)
        {
            hecTime.setTimeInMillis(times[ii]);
            intArray[ii] = hecTime.value();
        }
        ts.setData(values);
        ts.setTimes(intArray);
        // The write's own result is returned when no error code applies.
        int numWrote = ts.write();
        // These flags are never set in this method, so these -2 and -3 returns are not reached;
        // a step or resampling failure returns -2 above.
        if (interpolationErr)
        {
            return -2;
        }
        if (shiftErr)
        {
            return -3;
        }

        return numWrote;
    }

    /**
     * Get a HecTimeSeries from a HecDataManager and dss path
     * @param dataManager the data Manager.
     * @param dssPath the dss path of the record.
     */
    static public HecTimeSeries getTimeSeries(HecDataManager dataManager,
                                              String dssPath)
    {
        // Same one-time message-level setup as in tsToDss, so whichever of the two runs first sets
        // the level.
        if(setDssMessageLevel && dataManager != null)
        {
            int level = RMAIO.parseInt(System.getProperty("dss.message.level", "4"));
            if(level == Integer.MIN_VALUE)
            {
                level = 4;
            }
            if(dataManager != null)
            {
                HecDataManager.setMessageLevel(level);
            }
            setDssMessageLevel = false;
        }

        // Whatever object the manager creates for the path is checked; anything that is not a
        // HecTimeSeries, including null, gives null.
        Object dssDataSet = dataManager.createObject(dssPath);

        if (! (dssDataSet instanceof HecTimeSeries))
            return null;
        return (HecTimeSeries) dssDataSet;
    }

    /**
     * ListFileProperties is a Properties filled from a FileInputStream.
     * It remembers the file path and the file modification time so a
     * cached lookup table can be compared against the file.
     */
    public static class ListFileProperties extends Properties
    {
        /**
         * The path is compared by getListProperties to decide whether the cached table still
         * matches the requested file.
         */
        String          _filepath     = null;
        /**
         * Opened in the constructor and consumed and closed by load; null if the open failed.
         */
        InputStream     _in           = null;
        /**
         * Stays Long.MIN_VALUE when the file could not be opened, so the file's time (0 when
         * missing) always compares newer and the table reloads on every request.
         */
        long            _lastModified = Long.MIN_VALUE;
        /**
         * Upper-cased copy of the table built by initCaseInsensitive; null until that runs.
         */
        Properties      _upperProp    = null;

        /**
         * Constructor.
         *
         * @param filepath the path of the lookup table file
         */
        public ListFileProperties (String filepath)
        {
            _filepath = filepath;
            java.io.File file = new java.io.File(_filepath);
            try
            {
                // The stream opens here and is read and closed only by load(). If it fails to open,
                // _in stays null and load() will throw.
                _in = new java.io.FileInputStream(file);
                _lastModified = file.lastModified();
            }
            catch (Exception e)
            {
                System.out
                        .println("Could not load Extract lookup table "
                                 + _filepath + "  " + e);
                e.printStackTrace();
            }
        }

        public long lastModified ()
        {
            return _lastModified;
        }

        public String getFilepath ()
        {
            return _filepath;
        }

        /**
         * Must run after load, since it copies only the keys present at that moment. Keys that
         * differ only in case collapse into one entry, and which value survives depends on
         * enumeration order.
         */
        public void initCaseInsensitive ()
        {
            _upperProp = new Properties();
            Enumeration keys = keys();
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement()
                        .toString();
                _upperProp.put(key.toUpperCase(), getProperty(key));
            }
        }

        /**
         * Requires initCaseInsensitive to have run; the lookup key is upper-cased to match the
         * copy.
         */
        public String getCaseInsensitiveProperty (String key)
        {
            return _upperProp.getProperty(key.toUpperCase());
        }


        /**
         * Parses the file line by line: leading whitespace is skipped, and lines starting with '!'
         * or '#' are comments. A key runs up to '=', ':', a tab or a line end, and the value runs
         * to the line end with backslash escapes processed. Each pair is put into this table, and
         * a later duplicate key replaces an earlier one.
         */
        public void load ()
                throws IOException
        {

            int ch = _in.read();

            while (true)
            {
                switch (ch)
                {
                    case -1:
                        // The stream is closed only when end of file is reached.
                        _in.close();
                        return;

                    case '\t':
                    case '\n':
                    case '\r':
                    case ' ':
                        ch = _in.read();
                        break;

                    // comments
                    case '!':
                    case '#':
                        // A comment marker counts only where a key would start; the rest of the
                        // line is skipped up to the line break, which the whitespace case then
                        // consumes.
                        do
                        {
                            ch = _in.read();
                        } while ((ch >= 0) && (ch != '\n')
                                 && (ch != '\r'));
                        break;

                    default:

                        // Spaces do not end a key, so "LOC A = x" yields the key "LOC A" once the
                        // trailing space is trimmed at put.
                        StringBuffer key = new StringBuffer();
                        while ((ch >= 0) && (ch != '=')
                               && (ch != ':') && (ch != '\t')
                               && (ch != '\n') && (ch != '\r'))
                        {
                            key.append((char) ch);
                            ch = _in.read();
                        }

                        // Whitespace before and after the separator is dropped (spaces that end
                        // the key are trimmed at put). A key with no separator gets an empty value.
                        while ((ch == ' ') || (ch == '\t'))
                        {
                            ch = _in.read();
                        }

                        if ((ch == '=') || (ch == ':'))
                        {
                            ch = _in.read();
                        }

                        while ((ch == ' ') || (ch == '\t'))
                        {
                            ch = _in.read();
                        }

                        // next holds the character after the one being appended, so escape
                        // handling can replace ch while keeping the read position.
                        StringBuffer val = new StringBuffer();
                        while ((ch >= 0) && (ch != '\n') && (ch != '\r'))
                        {
                            int next = 0;
                            switch ((char) ch)
                            {
                                case '\\':
                                    switch (ch = _in.read())
                                    {
                                        // A backslash and carriage return followed by a character
                                        // other than line feed, space or tab drop both and
                                        // continue with that character; otherwise the value
                                        // continues after the next line's leading whitespace.
                                        case '\r':
                                            if (((ch = _in.read()) != '\n')
                                                && (ch != ' ') && (ch != '\t'))
                                                continue;
                                            // escaped line break: skip the leading whitespace of the next line
                                            while (((ch = _in.read()) == ' ') || (ch == '\t'))
                                            {
                                            }
                                            continue;

                                        case '\n':
                                            while (((ch = _in.read()) == ' ') || (ch == '\t'))
                                            {
                                            }
                                            continue;

                                        // Backslash n, r and t become the matching control
                                        // characters in the value.
                                        case 'n':
                                            ch = '\n';
                                            next = _in.read();
                                            break;

                                        case 'r':
                                            ch = '\r';
                                            next = _in.read();
                                            break;

                                        case 't':
                                            ch = '\t';
                                            next = _in.read();
                                            break;

                                        case 'u':

                                            while ((ch = _in.read()) == 'u')
                                            {
                                            }
                                        int d = 0;
                                        L:
                                        for (int i = 0; i < 4; ++i)
                                        {
                                            next = _in.read();
                                            switch ((char) ch)
                                            {
                                                case '0':
                                                case '1':
                                                case '2':
                                                case '3':
                                                case '4':
                                                case '5':
                                                case '6':
                                                case '7':
                                                case '8':
                                                case '9':
                                                    d = (d << 4) + ch -
                                                        '0';
                                                    break;

                                                case 'a':
                                                case 'b':
                                                case 'c':
                                                case 'd':
                                                case 'e':
                                                case 'f':
                                                    d = (d << 4) + 10 + ch -
                                                        'a';
                                                    break;

                                                case 'A':
                                                case 'B':
                                                case 'C':
                                                case 'D':
                                                case 'E':
                                                case 'F':
                                                    d = (d << 4) + 10 + ch -
                                                        'A';
                                                    break;

                                                default:
                                                    break L;
                                            }
                                            ch = next;
                                        }
                                            ch = d;
                                            break;

                                        // Any other escaped character is kept without its
                                        // backslash, so "\=" puts a literal '=' into the value.
                                        default:
                                            next = _in.read();
                                            break;
                                    }
                                    break;

                                default:
                                    next = _in.read();
                                    break;
                            }
                            val.append((char) ch);
                            ch = next;
                        }
                        // Only the key is trimmed; trailing spaces in the value are kept.
                        put(key.toString().trim(), val.toString());
                }
            }
        }
    }

    /**
     * Returns the shared cached table, reloading it when there is none yet, when a different path
     * is asked for, or when the file's modification time is newer than the cached one. All of this
     * happens while holding the lock on _app.
     */
    public static Properties getListProperties (String filepath)
    {
        java.io.File file = new java.io.File(filepath);
        Properties prop = null;

        synchronized (_app)
        {
            if (_lookupTable == null ||
                !_lookupTable.getFilepath()
                .equals(filepath) ||
                file.lastModified() > _lookupTable.lastModified())
            {
                // Opening the file happens in the constructor, before load reads it.
                _lookupTable = new ListFileProperties(filepath);
                try
                {
                    // A load failure is printed, but the partly filled or empty table is still
                    // cached and returned.
                    _lookupTable.load();
                }
                catch (Exception e)
                {
                    System.out.println("Could not load Extract lookup table " +
                            filepath + "  " + e);
                    e.printStackTrace();
                }
                // Built after load so that case-insensitive lookups in tsToDss see every loaded
                // key.
                _lookupTable.initCaseInsensitive();
                prop = _lookupTable;
            }
            else
            {
                prop = _lookupTable;
            }

            // Waiting threads on _app are woken while the lock is still held.
            _app.notifyAll();
        }

        return prop;
    }

}
