/*
 * Checks that a six-part dotted id is parsed and printed back unchanged, and that copying,
 * comparing and filling a TimeSeriesContainer work. It also covers the check of a time against the
 * UTC interval offset and the rule that only some ids accept a local time zone. Last, it checks
 * that ids with five parts or an unknown interval are refused.
 */
package hec.data.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.DataSetIllegalArgumentException;
import hec.io.TimeSeriesContainer;

import org.junit.Test;

public class DescriptionTxTest {

  private static final String ID = "Loc-Sub.Flow-In.Ave.1Hour.1Hour.Raw";
  private static final long TEN_FIFTEEN_UTC = 1136110500000L; // 2006-01-01 10:15 UTC

  @Test
  public void parsesPrintsCopiesComparesAndFills() throws Exception {
    DescriptionTx desc = new DescriptionTx(ID);
    assertEquals(ID, desc.toString());
    assertEquals("Sub", desc.getLocationID().getSubLocation());
    assertEquals("Flow", desc.getParameter().getBaseParameter());
    assertEquals(60, desc.getMinutes());
    assertTrue(desc.isRegular());

    // The inactive flag must carry into the copy.
    desc.setActive(false);
    DescriptionTx copy = (DescriptionTx) desc.copy();
    assertEquals(desc, copy);
    assertFalse(copy.getActive());

    // describesSameDataAs ignores location, sub-parameter and version, but not interval or
    // duration.
    assertTrue(desc.describesSameDataAs(new DescriptionTx("Other.Flow-Out.Ave.1Hour.1Hour.Rev")));
    assertFalse(desc.describesSameDataAs(new DescriptionTx("Loc-Sub.Flow-In.Ave.1Day.1Day.Raw")));

    TimeSeriesContainer tsc = new TimeSeriesContainer();
    // The container gets the full id, the base location without its sub part, the sub-parameter
    // and the interval in minutes.
    desc.fillTimeSeriesContainer(tsc);
    assertEquals(ID, tsc.fullName);
    assertEquals("Loc", tsc.location);
    assertEquals("In", tsc.subParameter);
    assertEquals(60, tsc.interval);

    DescriptionTx.main(new String[0]);
  }

  @Test
  public void checksTheUtcIntervalOffsetAndLocalTimeZone() throws Exception {
    DescriptionTx desc = new DescriptionTx(ID);
    // An offset of 900 seconds is 15 minutes past the hour, so 10:15 fits and 10:20 does not.
    desc.setUtcIntervalOffset(900);
    desc.checkUtcIntervalOffset(TEN_FIFTEEN_UTC);
    try {
      desc.checkUtcIntervalOffset(TEN_FIFTEEN_UTC + 5 * 60000L);
      fail("10:20 does not fit a 15-minute offset");
    } catch (UtcIntervalOffsetMismatchException expected) {
    }
    try {
      desc.setLocalRegularTimeZone("America/Chicago");
      fail("an hourly id takes no local time zone");
    } catch (IllegalLocalRegularTimeZoneException expected) {
    }
    DescriptionTx daily = new DescriptionTx("Loc.Stage.Inst.1Day.0.Raw");
    daily.setLocalRegularTimeZone("America/Chicago");
    assertEquals("America/Chicago", daily.getLocalRegularTimeZone().getID());
    try {
      daily.setLocalRegularTimeZone("Nowhere/Zone");
      fail("an unknown zone is refused");
    } catch (IllegalLocalRegularTimeZoneException expected) {
    }
  }

  @Test
  public void rejectsFivePartsAndAnUnknownInterval() {
    // Each bad id must throw DataSetIllegalArgumentException.
    for (String bad : new String[]{"Loc.Flow.Ave.1Hour.1Hour", "Loc.Flow.Ave.1Fortnight.1Hour.Raw"}) {
      try {
        new DescriptionTx(bad);
        fail(bad);
      } catch (DataSetIllegalArgumentException expected) {
      }
    }
  }
}
