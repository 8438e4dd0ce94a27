/*
 * Tests a series of stream ratings read from the stream-rating-series.xml resource, rating stage
 * to flow and flow to stage at a given time. Before the first effective time and after the last,
 * the end ratings rate alone. Between them the series' interpolation behavior chooses or blends
 * ratings in time. Tests also cover data times, round trips through XML and a data container,
 * rating a whole stage time series with unratable values marked, the printed expanded table, and
 * the error for XML missing the series' interpolation behavior.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.lang.Const;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A series of two stream ratings, effective 2005-10-01 (Stage 1..5 ft to Flow 0, 100, 300, 600,
 * 1000 cfs) and 2006-10-01 (Flow 0, 200, 450, 700, 1000 cfs), each failing outside its stages.
 */
public class StreamRatingSeriesTest {

  private static final double MISSING = Const.UNDEFINED_DOUBLE;
  private static final String BEFORE = "2005-01-01T00:00:00Z";
  private static final String FIFTH_WAY = "2005-12-13T00:00:00Z"; // 73 of the 365 days between
  /**
   * Nearer the second rating's effective time than the first, so NEAREST picks the second here.
   */
  private static final String NEAR_NEXT = "2006-09-01T00:00:00Z";
  private static final String AFTER = "2007-01-01T00:00:00Z";

  private static String xml() throws Exception {
    // The relative name resolves in this class's package, and try-with-resources closes the stream
    // after it is read.
    try (InputStream in = StreamRatingSeriesTest.class.getResourceAsStream("stream-rating-series.xml")) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static double flowUnder(StreamRatingSeries srs, String behavior, String time) throws Exception {
    // The behavior is set on the series itself, so it stays in force for every later call on that
    // series, not just this one.
    srs.setInterpolateBehavior(RatingInformation.getBehavior(behavior));
    return srs.getFlowFromStage(2.0, time);
  }

  @Test
  public void ratesStagesAndFlowsBeforeBetweenAndAfterTheRatings() throws Exception {
    StreamRatingSeries srs = StreamRatingSeries.createStreamRatingSeriesFromXML(xml());
    // CLOSEST_END: the first rating before the series, the last after it
    assertEquals(100.0, srs.getFlowFromStage(2.0, BEFORE), 1e-9);
    assertEquals(200.0, srs.getFlowFromStage(2.0, AFTER), 1e-9);
    // Rating back through the second rating alone: 200 cfs is its point at stage 2.
    assertEquals(2.0, srs.getStageFromFlow(200.0, AFTER), 1e-9);
    // between: LINEAR blends the two ratings in time, 1/5 of the way from 100 to 200
    assertEquals(120.0, srs.getFlowFromStage(2.0, FIFTH_WAY), 1e-6);
    // and back: stages 2.1 and 1.6 for 120 cfs, blended the same way
    assertEquals(2.0, srs.getStageFromFlow(120.0, FIFTH_WAY), 1e-6);

    // PREVIOUS and PREVIOUS_RATING keep the earlier rating (100) and NEXT takes the later one
    // (200), while NEAREST picks by distance in time: a fifth of the way is nearer the first,
    // September 1 nearer the second.
    assertEquals(100.0, flowUnder(srs, "PREVIOUS", FIFTH_WAY), 1e-9);
    assertEquals(100.0, flowUnder(srs, "PREVIOUS_RATING", NEAR_NEXT), 1e-9);
    assertEquals(200.0, flowUnder(srs, "NEXT", FIFTH_WAY), 1e-9);
    assertEquals(100.0, flowUnder(srs, "NEAREST", FIFTH_WAY), 1e-9);
    assertEquals(200.0, flowUnder(srs, "NEAREST", NEAR_NEXT), 1e-9);
    // exactly at the last rating's effective time, PREVIOUS rates with that rating
    String last = "2006-10-01T00:00:00Z";
    assertEquals(200.0, flowUnder(srs, "PREVIOUS", last), 1e-9);
    // The series still carries PREVIOUS from flowUnder, so this reverse rating also uses the
    // second rating alone.
    assertEquals(2.0, srs.getStageFromFlow(200.0, last), 1e-9);
  }

  @Test
  public void onceTheDataTimeIsUnsetEachValueIsRatedAtItsOwnTime() throws Exception {
    // one rating, its shift of +0.5 in force from 2005-11-01
    StreamRatingSeries srs = new StreamRatingSeries(new StreamRating[] {StreamRatingTest.load()});
    // The data time is set and then unset, so the call below must rate the value at its own time.
    srs.setDataTime("2005-10-15T00:00:00Z");
    srs.unsetDataTime();
    Object[] flows = srs.getFlowsFromStages(new double[] {2.5}, new String[] {"2005-11-15T00:00:00Z"});
    // At 2005-11-15 the +0.5 shift applies, so 10 × (2.5 + 0.5 − 1)^2 = 40; at the old data time,
    // before any shift, 2.5 would rate 22.5.
    assertEquals(40.0, ((double[]) flows[0])[0], 1e-9);
  }

  @Test
  public void aSeriesFromItsContainerRatesAsTheSeriesDoes() throws Exception {
    // the first rating's second shift is activated only after the next rating took effect
    StreamRatingSeries srs = StreamRatingSeries.createStreamRatingSeriesFromXML(xml().replaceFirst("</baseRating>",
        "</baseRating><streamRatingShiftArray><interpolationBehavior>PREVIOUS</interpolationBehavior>"
        + "<underflowBehavior>UNSHIFTED</underflowBehavior><overflowBehavior>CLOSEST_END</overflowBehavior>"
        + "<streamRatingShift effectiveTime=\"2005-10-15T00:00:00Z\"><constantShift>0.2</constantShift></streamRatingShift>"
        + "<streamRatingShift effectiveTime=\"2005-11-01T00:00:00Z\" activatedTime=\"2006-11-01T00:00:00Z\">"
        + "<constantShift>0.5</constantShift></streamRatingShift></streamRatingShiftArray>"));
    // The series rebuilt from the container that getData returns must rate stage 2 at FIFTH_WAY
    // exactly as the original does, whose first rating now carries the two shifts the XML edit
    // added.
    StreamRatingSeries back = StreamRatingSeries.createStreamRatingSeriesFromContainer(srs.getData());
    assertEquals(srs.getFlowFromStage(2.0, FIFTH_WAY), back.getFlowFromStage(2.0, FIFTH_WAY), 1e-9);
  }

  @Test
  public void ratesAStageSeriesInMetresToFlowsMarkingWhatCannotBeRated() throws Exception {
    StreamRatingSeries srs = StreamRatingSeries.createStreamRatingSeriesFromXML(xml());
    DescriptionTx desc = new DescriptionTx("S1.Stage.Inst.1Hour.0.Raw");
    // The stages start at AFTER, so both rate through the second rating alone.
    long start = RatingInformation.getCalendarFromDateTimeString(AFTER).getTimeInMillis();
    // 2 ft, then 3 m (above the ratings' 5 ft)
    DataSetTx stages = new DataSetTx(desc, start, new double[]{0.6096, 3.0}, new Units("m"), null);

    // 0.6096 m is 2 ft and rates to 200 cfs; 3 m is about 9.84 ft, above the 5 ft top, so it comes
    // back as the missing value with a not-okay quality, and the call does not throw.
    DataSetTx flows = srs.rate(stages);
    // The output keeps the stage record's other description parts but names Flow, and its values
    // are in cfs.
    assertEquals("S1.Flow.Inst.1Hour.0.Raw", flows.getDescriptionTx().toString());
    assertEquals("cfs", flows.getUnits().toString());
    assertEquals(Arrays.toString(stages.getTimes()), Arrays.toString(flows.getTimes()));
    assertEquals(200.0, flows.getValues()[0], 1e-6);
    assertTrue(flows.getQualityTx().isOkay(0));
    assertEquals(MISSING, flows.getValues()[1], 0.0);
    assertFalse(flows.getQualityTx().isOkay(1));
    // a missing stage rated through offsets comes back missing without an exception
    srs = new StreamRatingSeries(new StreamRating[] {StreamRatingTest.load()});
    flows = srs.rate(new DataSetTx(desc, start, new double[]{2.5, MISSING}, new Units("ft"), null));
    assertTrue(flows.getQualityTx().isOkay(0));
    assertFalse(flows.getQualityTx().isOkay(1));
  }

  @Test
  public void printsTheExpandedTable() throws Exception {
    StreamRatingSeries srs = StreamRatingSeries.createStreamRatingSeriesFromXML(xml());
    // at the first rating's effective time: its flows for each hundredth of stage, its base points starred
    List<String> table = Arrays.asList(srs.getExpandedTable("2005-10-01T00:00:00Z"));
    // Row 2.1 starts at 100 + 0.1 × 200 = 120 and steps 2 cfs per hundredth, since the first
    // rating climbs 200 cfs from stage 2 to 3; row 3.0 steps 3 from its starred 300 base point,
    // since flow climbs 300 cfs to stage 4.
    assertTrue(table.contains("Computed For : 2005-10-01T00:00:00Z"));
    assertTrue(table.contains("    2.1    120.000    122.000    124.000    126.000    128.000"
        + "    130.000    132.000    134.000    136.000    138.000"));
    assertTrue(table.contains("    3.0    300.000*   303.000    306.000    309.000    312.000"
        + "    315.000    318.000    321.000    324.000    327.000"));
    // The table runs past one page, and its last line holds only stage 5.0, the top base point.
    assertTrue(table.contains("Page 2"));
    assertEquals("    5.0   1000.000*", table.get(table.size() - 1));
  }

  @Test
  public void writesXmlAndContainersThatReadBackEqual() throws Exception {
    StreamRatingSeries srs = StreamRatingSeries.createStreamRatingSeriesFromXML(xml());
    // Both readers must give a series whose XML is identical to what was written, so each path
    // must keep everything the XML holds.
    String written = srs.toXMLString();
    assertEquals(written, StreamRatingSeries.createStreamRatingSeriesFromXML(written).toXMLString());
    assertEquals(written, StreamRatingSeries.createStreamRatingSeriesFromContainer(srs.getData()).toXMLString());
  }

  @Test
  public void rejectsXmlWithoutInterpolationBehavior() throws Exception {
    // replaceFirst drops only the first, tab-indented interpolationBehavior line, which the
    // expected message ties to the streamRatingSeries element.
    String xml = xml().replaceFirst("\t<interpolationBehavior>LINEAR</interpolationBehavior>\n", "");
    try {
      StreamRatingSeries.createStreamRatingSeriesFromXML(xml);
      fail("the series' interpolationBehavior is required");
    }
    catch (RatingException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("streamRatingSeries requires exactly 1 interpolationBehavior"));
    }
  }
}
