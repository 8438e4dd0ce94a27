/*
 * Writes regular and irregular data sets to a DSS file in a temporary folder through DSSTimeSeries
 * and reads them back. Each read is compared on description, times, values and each quality flag.
 * Other tests cover local-regular daily data in a non-UTC zone, unit conversion on read, and the
 * exceptions for reads with no data, mismatched descriptions and a discarded value. The last test
 * builds default pathnames and descriptions and lists how two descriptions differ.
 */
package hec.data.tx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.Units;

import java.io.File;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DSSTimeSeriesTest {

  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
  private static final long T0 = 1136073600000L; // 2006-01-01 00:00 UTC
  private static final long HOUR = 3600000L;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * setUp points this at a new file for each test, so no test sees another's records.
   */
  private DSSTimeSeries dts;
  private DataSetTx regular;
  private DataSetTx irregular;

  @Before
  public void setUp() throws Exception {
    dts = new DSSTimeSeries();
    dts.setDSSFileName(new File(folder.getRoot(), "records.dss").getPath());
    regular = new DataSetTx(new DescriptionTx("Loc-Sub.Flow.Inst.1Hour.0.Raw"), T0,
        new double[]{10, 20, 30}, new Units("cfs"), quality(0, 4, 1));
    // The values fall at 0, 7 and 95 minutes, all inside the two-hour read windows used below.
    irregular = new DataSetTx(new DescriptionTx("Loc.Stage.Inst.0.0.Raw"),
        new long[]{T0, T0 + 7 * 60000L, T0 + 95 * 60000L}, new double[]{1.5, 2.5, 3.5},
        new Units("ft"), quality(1, 0, 4));
  }

  /**
   * Builds one integer flag per value, in argument order.
   */
  private static QualityTx quality(int... flags) {
    QualityTx quality = new QualityTx(flags.length);
    for (int i = 0; i < flags.length; i++) {
      quality.setIntegerAt(flags[i], i);
    }
    return quality;
  }

  /**
   * Quality is compared flag by flag over the expected values only.
   */
  private static void assertSameData(DataSetTx expected, DataSetTx actual) {
    assertEquals(expected.getDescriptionTx(), actual.getDescriptionTx());
    assertArrayEquals(expected.getTimes(), actual.getTimes());
    assertArrayEquals(expected.getValues(), actual.getValues(), 0.0);
    for (int i = 0; i < expected.getNumberValues(); i++) {
      assertEquals(expected.getQualityTx().getIntegerAt(i), actual.getQualityTx().getIntegerAt(i));
    }
  }

  @Test
  public void writesAndReadsBackRegularAndIrregularData() throws Exception {
    dts.write(regular, UTC);
    String regularPath = dts.pathname();
    // The pathname used for the write puts "Flow--Inst" in the C part, while getDefaultPathname
    // gives plain "Flow" for the same data.
    assertEquals("//Loc-Sub/Flow--Inst//1HOUR/Raw/", regularPath);
    String irregularPath = DSSTimeSeries.getDefaultPathname(irregular);
    dts.write(irregular, UTC, irregularPath);

    // The window T0 to T0 + 2h covers all three hourly values.
    assertSameData(regular, dts.read(regularPath, T0, T0 + 2 * HOUR, UTC));
    DataSetTx read = dts.read(irregularPath, irregular.getDescriptionTx(), T0, T0 + 2 * HOUR, UTC);
    assertSameData(irregular, read);
    assertEquals("ft", read.getUnits().toString());

    DataSetTxTemplate inCms = new DataSetTxTemplate(regular.getDescriptionTx(), T0, T0 + 2 * HOUR,
        new Units("cms"));
    // Each flow in cfs is multiplied by 0.028316846592 to give cms, so 10 becomes 0.28316846592.
    assertArrayEquals(new double[]{0.28316846592, 0.56633693184, 0.84950539776},
        dts.readAndChangeUnits(inCms, UTC).getValues(), 1e-9);

    try {
      // The irregular stage description does not match the hourly record, so the read fails and
      // the message names the interval.
      dts.read(regularPath, irregular.getDescriptionTx(), T0, T0 + 2 * HOUR, UTC);
      fail("hourly flow is not described by an irregular stage id");
    } catch (DataSetTxException expected) {
      assertTrue(expected.getMessage().contains("Intervals not equal: 1Hour"));
    }
  }

  @Test
  public void writesAndReadsBackLocalRegularDataEitherWay() throws Exception {
    TimeZone chicago = TimeZone.getTimeZone("America/Chicago");
    DescriptionTx daily = new DescriptionTx("Loc.Flow.Ave.~1Day.1Day.Raw");
    daily.setLocalRegularTimeZone("America/Chicago");
    long start = T0 + 6 * HOUR; // 2006-01-01 00:00 in Chicago
    DataSetTx local = new DataSetTx(daily, start, new double[]{4, 5, 6}, new Units("cfs"), quality(0, 4, 1));
    // The data is written once under the default pathname and once under a given pathname with the
    // PER-AVER type; both reads must give the same data back.
    dts.write(local, chicago);
    assertSameData(local, dts.read(dts.pathname(), daily, start, start + 48 * HOUR, chicago));
    dts.write(local, chicago, "//Loc/Flow--Ave//~1DAY/Raw/", "PER-AVER");
    assertSameData(local, dts.read(dts.pathname(), daily, start, start + 48 * HOUR, chicago));
  }

  @Test
  public void readsOfNoDataThrow() throws Exception {
    dts.write(regular, UTC);
    try {
      // The last stored value is at T0 + 2h, so a window at hours 5 to 6 has nothing in it.
      dts.read(dts.pathname(), T0 + 5 * HOUR, T0 + 6 * HOUR, UTC);
      fail("nothing is stored after the third hour");
    } catch (DSSTimeSeriesNoDataFoundException expected) {
    }
    DataSetTxTemplate template = new DataSetTxTemplate(regular.getDescriptionTx(), T0, T0 + HOUR,
        new Units("cfs"));
    try {
      // The pathname given here has version Rev, which was never written.
      dts.readAndChangeUnits(template, UTC, null, "//Loc-Sub/Flow--Inst//1HOUR/Rev/");
      fail("no record has version Rev");
    } catch (DataSetTxEmptyException expected) {
    }
  }

  @Test
  public void valuesInOneMinuteMergeToTheBestWithItsFlag() throws Exception {
    // Both times fall in one minute. The write throws, yet one value is still stored: value 1 with
    // flag 0 is kept over value 2 with flag 4.
    DataSetTx sameMinute = new DataSetTx(irregular.getDescriptionTx(),
        new long[]{T0, T0 + 30000L}, new double[]{1, 2}, new Units("ft"), quality(0, 4));
    try {
      dts.write(sameMinute, UTC);
      fail("one of two values in a minute is discarded");
    } catch (DSSTimeSeriesWriteException expected) {
    }
    DataSetTx read = dts.read(dts.pathname(), T0, T0 + HOUR, UTC);
    assertArrayEquals(new double[]{1}, read.getValues(), 0.0);
    assertEquals(0, read.getQualityTx().getIntegerAt(0));
  }

  @Test
  public void makesPathnamesAndDescriptionsAndComparesThem() throws Exception {
    assertEquals("//Loc-Sub/Flow//1HOUR/Raw/", DSSTimeSeries.getDefaultPathname(regular));
    assertEquals("//Loc/Stage//IR-MONTH/Raw/", DSSTimeSeries.getDefaultPathname(irregular));

    // The string is 32 characters long.
    String sub32 = "S234567890123456789012345678901X";
    DescriptionTx made = DSSTimeSeries.getDefaultDescription(
        "/A/Base567890123456x-" + sub32 + "y/Flow--Ave/01JAN2006/1DAY/Raw.1/", null, null);
    assertEquals("Base567890123456-x-" + sub32.substring(0, 29) + ".Flow.Ave.1Day.1Day.Raw_1",
        made.toString());
    // With no type in the pathname, PER-AVER supplies "Ave". The full sub32 survives in both the
    // location and the parameter, and each trailing "y" is dropped.
    made = DSSTimeSeries.getDefaultDescription("//Gage-" + sub32 + "y/Flow-" + sub32 + "y//1DAY/Raw/",
        "PER-AVER", null);
    assertEquals("Gage-" + sub32 + ".Flow-" + sub32 + ".Ave.1Day.1Day.Raw", made.toString());

    // Null means no reported difference, even though the location, sub-parameter and version all
    // differ.
    assertNull(DSSTimeSeries.getDescriptionDifferences(regular.getDescriptionTx(),
        new DescriptionTx("Other.Flow-In.Inst.1Hour.0.Rev")));
    // Each differing field gets its own line, showing both values.
    String differences = DSSTimeSeries.getDescriptionDifferences(regular.getDescriptionTx(),
        new DescriptionTx("Loc-Sub.Flow.Ave.1Day.1Day.Raw")).toString();
    assertTrue(differences.contains("Parameter types not equal: Inst != Ave"));
    assertTrue(differences.contains("Intervals not equal: 1Hour != 1Day"));
    assertTrue(differences.contains("Durations not equal: 0 != 1Day"));
  }
}
