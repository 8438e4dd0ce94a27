/*
 * Tests the translation between DSS pathnames and dotted time-series ids, both as pure string
 * conversion and through a translation table file. Each table line maps one form to the other, and
 * the part after the pathname can add units and a data type. The tests write a data set to a DSS
 * file in a temporary folder through the table, read it back by pathname, and compare the times,
 * values, units and type. They also check the return codes for a step that cannot be applied (-2)
 * and for a missing table (-1), and that a key written as "key = value" still matches.
 */
package hec.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsTranslatorTest {

  private static final long T0 = 1136073600000L; // 2006-01-01 00:00 UTC
  private static final long HOUR = 3600000L;
  /**
   * Both the A and D parts are empty; the same string serves as a table key and as the record's
   * pathname.
   */
  private static final String PATH = "//Loc/Flow//1HOUR/Raw/";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void parsesPathnames() {
    // The empty D part stays as "" in its slot, so the array always has six entries; a pathname
    // with too few parts gives null.
    assertArrayEquals(new String[]{"A", "B", "C", "", "E", "F"}, TsTranslator.parseDssPath("/A/B/C//E/F/"));
    assertNull(TsTranslator.parseDssPath("/A/B"));
  }

  @Test
  public void translatesPathnamesAndDescriptions() {
    // The A part "Grp" and the B part "Loc" join as the location "Grp-Loc", and PER-AVER becomes
    // "Ave" with a duration equal to the 1Hour interval. The reverse step puts the whole location
    // in B and leaves A empty, so the round trip does not restore the original pathname.
    DescriptionTx desc = TsTranslator.dssPathToTsDescription("/Grp/Loc/Flow//1HOUR/Raw/", "PER-AVER");
    assertEquals("Grp-Loc.Flow.Ave.1Hour.1Hour.Raw", desc.toString());
    assertEquals("//Grp-Loc/Flow/PER-AVER/1Hour/Raw/", TsTranslator.tsDescriptionToDssPath(desc));

    // An interval and duration of 0 mark irregular data, which maps to the IR-MONTH block and the
    // INST-VAL type; reading with INST-VAL gives the same id back.
    String irregular = TsTranslator.tsDescriptionToDssPath("Loc.Stage.Inst.0.0.Raw");
    assertEquals("//Loc/Stage/INST-VAL/IR-MONTH/Raw/", irregular);
    assertEquals("Loc.Stage.Inst.0.0.Raw",
        TsTranslator.dssPathToTsDescription(irregular, "INST-VAL").toString());
  }

  @Test
  public void writesAndReadsThroughATranslationTable() throws Exception {
    File table = folder.newFile("table.txt");
    // The first key is upper case while the written id is not, and it carries units and type after
    // semicolons. The reverse entry maps to Loc-North, so the read below shows which entry was
    // used.
    Files.write(table.toPath(), ("# both kinds of entry\n"
        + "LOC.FLOW.INST.1HOUR.0.RAW=" + PATH + ";units=cfs;type=INST-VAL\n"
        + PATH + "=Loc-North.Flow.Inst.1Hour.0.Raw\n").getBytes("UTF-8"));
    String records = new File(folder.getRoot(), "records.dss").getPath();
    DataSetTx written = new DataSetTx(new DescriptionTx("Loc.Flow.Inst.1Hour.0.Raw"), T0,
        new double[]{1, 2, 3}, new Units("cfs"), null);

    // The result is the number of values written, here 3.
    assertEquals(3, TsTranslator.tsToDss(table.getPath(), records, written));
    DataSetTx read = TsTranslator.dssToTs(table.getPath(), records, PATH);
    assertEquals("Loc-North.Flow.Inst.1Hour.0.Raw", read.getDescriptionTx().toString());
    assertArrayEquals(written.getTimes(), read.getTimes());
    assertArrayEquals(written.getValues(), read.getValues(), 0.0);

    HecDataManager dataManager = new HecDataManager();
    dataManager.setDSSFileName(records);
    stringContainer units = new stringContainer();
    stringContainer type = new stringContainer();
    // Units and type stored with the record come from the ";units=cfs;type=INST-VAL" options of
    // the table entry.
    TsTranslator.dssPathUnitsAndType(units, type, dataManager, PATH);
    assertEquals("cfs", units.string);
    assertEquals("INST-VAL", type.string);
    // The start and end are the first and last of the three hourly times: T0 and T0 + 2 hours.
    assertArrayEquals(new long[]{T0, T0 + 2 * HOUR}, TsTranslator.getDssStartAndEndTime(dataManager, PATH));
    // The stream kept by the loaded properties must already be closed, so a read throws
    // IOException.
    try {
      ((TsTranslator.ListFileProperties) TsTranslator.getListProperties(table.getPath()))._in.read();
      fail("the table file is closed once loaded");
    } catch (IOException expected) {
    }
  }

  @Test
  public void aStepThatCannotBeAppliedWritesNothing() throws Exception {
    File table = folder.newFile("step.txt");
    Files.write(table.toPath(), ("Loc.Flow.Inst.1Hour.0.Raw=" + PATH + "\n").getBytes("UTF-8"));
    Properties lookup = TsTranslator.getListProperties(table.getPath());
    String records = new File(folder.getRoot(), "records.dss").getPath();
    DataSetTx data = new DataSetTx(new DescriptionTx("Loc.Flow.Inst.1Hour.0.Raw"), T0,
        new double[]{1, 2, 3}, new Units("cfs"), null);
    // The start passed (T0 + 2h) lies after the end (T0); the call gives -2 and no DSS file is
    // created.
    assertEquals(-2, TsTranslator.tsToDss(lookup, records, "1Hour", T0 + 2 * HOUR, T0, data));
    assertFalse(new File(records).exists());
  }

  @Test
  public void readsATableWrittenKeySpaceEqualsValue() throws Exception {
    File table = folder.newFile("spaced.txt");
    // Spaces around "=" must not become part of the key or value, or neither lookup would match.
    Files.write(table.toPath(), ("LOC.FLOW.INST.1HOUR.0.RAW = " + PATH + "\n"
        + PATH + " = Loc.Flow.Inst.1Hour.0.Raw\n").getBytes("UTF-8"));
    String records = new File(folder.getRoot(), "records.dss").getPath();
    DataSetTx written = new DataSetTx(new DescriptionTx("Loc.Flow.Inst.1Hour.0.Raw"), T0,
        new double[]{1, 2}, new Units("cfs"), null);
    assertEquals(2, TsTranslator.tsToDss(table.getPath(), records, written));
    assertEquals("Loc.Flow.Inst.1Hour.0.Raw",
        TsTranslator.dssToTs(table.getPath(), records, PATH).getDescriptionTx().toString());
  }

  @Test
  public void aMissingTableGivesNoResult() throws Exception {
    String missing = new File(folder.getRoot(), "missing.txt").getPath();
    String records = new File(folder.getRoot(), "records.dss").getPath();
    DataSetTx data = new DataSetTx(new DescriptionTx("Loc.Flow.Inst.1Hour.0.Raw"), T0,
        new double[]{1}, new Units("cfs"), null);
    // A missing table gives -1 from tsToDss and null from dssToTs rather than an exception.
    assertEquals(-1, TsTranslator.tsToDss(missing, records, data));
    assertNull(TsTranslator.dssToTs(missing, records, PATH));
  }
}
