/*
 * Tests single stream ratings loaded from the stream-rating.xml resource, whose base table and two
 * dated shifts the class comment describes. A selected shift index fixes the shift for calls made
 * without times, and the values here show -1 rating unshifted. Calls given times take the shift in
 * force at each time, subject to any computation time. Tests cover rating stage, elevation and
 * flow both ways, shift edits, XML and container round trips, copies, plot data, unit conversion,
 * off-table values and proxy listener events.
 */
package hec.data.usgsRating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.io.PairedDataContainer;
import hec.lang.Const;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * stream-rating.xml: flow = 10 * (stage + shift - 1)^2 (log-log table, constant offset 1), datum
 * 100 ft; shifts +0.5 from 2005-11-01 and 0.2 at stage 2 to 0.4 at stage 4 from 2005-12-01, each
 * in force until the next, none before the first.
 */
public class StreamRatingTest {

	private static final double MISSING = Const.UNDEFINED_DOUBLE;
	private static final double FT = 0.3048;

	/**
	 * Parses the resource anew on each call, so each test gets its own rating to change;
	 * StreamRatingSeriesTest uses it too.
	 */
	static StreamRating load() throws Exception {
		try (InputStream in = StreamRatingTest.class.getResourceAsStream("stream-rating.xml")) {
			return StreamRating.createStreamRatingFromXML(
				new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Rating calls return an Object array whose element 0 is the double[] of results and whose
	 * element 1 holds the exception for each value.
	 */
	private static double[] values(Object[] result) {
		return (double[]) result[0];
	}

	@Test
	public void ratesStagesAndElevationsBothWays() throws Exception {
		StreamRating sr = load();
		sr.setSelectedShift(-1);
		// With no shift, 10 × (2.5 − 1)^2 = 22.5 and 10 × (3.5 − 1)^2 = 62.5; elevation 103.5 is
		// stage 3.5 above the 100 ft datum.
		assertArrayEquals(new double[] {22.5, 62.5},
			values(sr.getFlowsFromStages(new double[] {2.5, 3.5})), 1e-9);
		assertEquals(62.5, sr.getFlowFromElevation(103.5), 1e-9);
		assertEquals(3.5, sr.getStageFromFlow(62.5), 1e-9);
		assertEquals(102.5, sr.getElevationFromFlow(22.5), 1e-9);
		// After reverse rating is switched to iteration, the stages must still come back within
		// 1e-6.
		sr.setIterateOnReverse(true);
		assertArrayEquals(new double[] {2.5, 3.5},
			values(sr.getStagesFromFlows(new double[] {22.5, 62.5})), 1e-6);
	}

	@Test
	public void eachValueGetsTheShiftInForceAtItsTime() throws Exception {
		StreamRating sr = load();
		String[] times = {"2005-10-15T00:00:00Z", "2005-11-15T00:00:00Z", "2005-12-15T00:00:00Z"};
		double[] stages = {2.5, 2.5, 2.5};
		// Before any shift 2.5 rates 22.5; with +0.5 it rates 10 × 2^2 = 40; the second shift at
		// stage 2.5 is 0.2 + 0.25 × 0.2 = 0.25, so 10 × 1.75^2 = 30.625.
		double[] flows = {22.5, 40.0, 30.625};
		assertArrayEquals(flows, values(sr.getFlowsFromStages(stages, times)), 1e-9);
		assertArrayEquals(stages, values(sr.getStagesFromFlows(flows, times)), 1e-9);
		// exactly at the second shift's effective time, both ways take that shift
		String second = "2005-12-01T00:00:00Z";
		assertEquals(5.0, sr.getStageFromFlow(sr.getFlowFromStage(5.0, second), second), 1e-9);
		// without offsets: each stage rates as its shifted stage does before the first shift
		sr.unsetOffsets();
		String[] before = {times[0], times[0], times[0]};
		flows = values(sr.getFlowsFromStages(stages, times));
		assertArrayEquals(values(sr.getFlowsFromStages(new double[] {2.5, 3.0, 2.75}, before)),
			flows, 1e-9);
		assertArrayEquals(stages, values(sr.getStagesFromFlows(flows, times)), 1e-9);
	}

	@Test
	public void insertsRemovesAndSelectsShifts() throws Exception {
		StreamRating sr = load();
		// Effective 2005-11-20, the new +1.0 shift sorts between the two loaded shifts as index 1,
		// and stage 2.5 + 1 rates 10 × 2.5^2 = 62.5.
		sr.insertConstantShift(Instant.parse("2005-11-20T00:00:00Z").toEpochMilli(), Long.MIN_VALUE, 1.0);
		assertEquals(3, sr.getShiftCount());
		sr.setSelectedShift(1);
		assertEquals(62.5, sr.getFlowFromStage(2.5), 1e-9);
		// Removing index 0 moves the +1.0 shift to index 0 and the variable shift to index 1.
		sr.removeShift(0);
		sr.setSelectedShift(0);
		assertEquals(62.5, sr.getFlowFromStage(2.5), 1e-9);
		sr.setSelectedShift(1);
		assertEquals(30.625, sr.getFlowFromStage(2.5), 1e-9);
		sr.setSelectedShift(-1);
		assertEquals(22.5, sr.getFlowFromStage(2.5), 1e-9);
	}

	@Test
	public void firstShiftAddedToARatingWithoutShiftsRatesAsOfTheComputationTime() throws Exception {
		// The DOTALL, greedy pattern cuts the whole shift array, line breaks included, leaving a
		// rating with no shifts.
		String unshifted = load().toXMLString()
			.replaceAll("(?s)<streamRatingShiftArray>.*</streamRatingShiftArray>", "");
		StreamRating sr = StreamRating.createStreamRatingFromXML(unshifted);
		sr.insertConstantShift(Instant.parse("2021-01-01T00:00:00Z").toEpochMilli(), Long.MIN_VALUE, 1.0);
		sr.setComputationTime("2022-01-01T00:00:00Z");
		assertTrue(sr.computationTimeIsSet());
		// Stage 3 with the +1.0 shift rates 10 × 3^2 = 90.
		assertEquals(90.0, sr.getFlowFromStage(3, "2022-01-01T00:00:00Z"), 1e-9);
		// shifts set as a whole: the second, activated 2005-12-02, is not yet in force
		sr = StreamRating.createStreamRatingFromXML(unshifted);
		sr.setShifts(load().getShifts());
		sr.setComputationTime("2005-12-01T12:00:00Z");
		// At the 12:00 computation time only the +0.5 shift is in force, so 2.5 rates 10 × 2^2 =
		// 40 rather than the second shift's 30.625.
		assertEquals(40.0, sr.getFlowFromStage(2.5, "2005-12-15T00:00:00Z"), 1e-9);
	}

	@Test
	public void xmlAndContainerReadBackEqual() throws Exception {
		StreamRating sr = load();
		StreamRating fromXml = StreamRating.createStreamRatingFromXML(sr.toXMLString());
		assertEquals(sr, fromXml);
		assertEquals(sr.toXMLString(), fromXml.toXMLString());
		// The container from getData must rebuild an equal rating.
		assertEquals(sr, StreamRating.createStreamRatingFromContainer(sr.getData()));
		// an unset offset stays unset in a copy
		sr.unsetOffsets();
		StreamRating copy = (StreamRating) sr.clone();
		assertFalse(copy.usesOffsets());
		assertEquals(sr, copy);
	}

	@Test
	public void plotDataFollowsTheSelectedShift() throws Exception {
		StreamRating sr = load();
		sr.setSelectedShift(0);
		PairedDataContainer pdc = sr.getPlotData();
		// Shift 0 (+0.5) maps stage 1.5 to 10 × (1.5 + 0.5 − 1)^2 = 10 on the flow (x) axis, and
		// every point must keep x = 10 × (y − 0.5)^2 with y the stage.
		assertEquals(10.0, pdc.xOrdinates[0], 1e-9);
		assertEquals(1.5, pdc.yOrdinates[0][0], 1e-9);
		assertEquals(640.0, pdc.xOrdinates[pdc.numberOrdinates - 1], 1e-9);
		for (int i = 0; i < pdc.numberOrdinates; ++i) {
			assertEquals(10 * Math.pow(pdc.yOrdinates[0][i] - 0.5, 2), pdc.xOrdinates[i], 1e-6);
		}
		assertTrue(pdc.labels[0], pdc.labels[0].endsWith("(shift = 0000 01Nov2005)"));
	}

	@Test
	public void convertMeasured1UnitsConvertsDatumOffsetsAndShifts() throws Exception {
		StreamRating variable = load();
		// Variable offsets of 1 at stages 2 and 9; both this rating and the constant-offset one
		// are checked against the same numbers after conversion.
		variable.setVariableOffsets(new double[] {2, 9}, new double[] {1, 1});
		for (StreamRating sr : new StreamRating[] {load(), variable}) {
			sr.convertMeasured1Units("m");
			sr.setSelectedShift(-1);
			// After conversion to metres, inputs scaled by 0.3048 must rate as the feet values
			// did, so the datum (103.5 ft elevation) and shift 1 (30.625) must be converted too.
			assertEquals(22.5, sr.getFlowFromStage(2.5 * FT), 1e-9);
			assertEquals(62.5, sr.getFlowFromElevation(103.5 * FT), 1e-9);
			sr.setSelectedShift(1);
			assertEquals(30.625, sr.getFlowFromStage(2.5 * FT), 1e-9);
		}
	}

	@Test
	public void valuesOffTheTableGiveMissingAndTheirException() throws Exception {
		StreamRating sr = load();
		sr.setSelectedShift(-1);
		// Stage 1.5 lies below the table and gets the missing value with its own exception; 2.5
		// rates 22.5 with a null exception.
		Object[] flows = sr.getFlowsFromStages(new double[] {1.5, 2.5});
		assertArrayEquals(new double[] {MISSING, 22.5}, values(flows), 1e-9);
		assertNotNull(((RatingException[]) flows[1])[0]);
		assertNull(((RatingException[]) flows[1])[1]);
		double[] given = {5.0, 22.5};
		Object[] stages = sr.getStagesFromFlows(given);
		assertArrayEquals(new double[] {MISSING, 2.5}, values(stages), 1e-9);
		assertNotNull(((RatingException[]) stages[1])[0]);
		// The reverse rating leaves the caller's flow array unchanged.
		assertEquals(5.0, given[0], 0);
		try {
			// The single-value call throws instead of returning the missing value.
			sr.getFlowFromStage(1.5);
			fail("a stage below the table rated");
		}
		catch (RatingException expected) {
		}
	}

	@Test
	public void proxyListenersHearShiftsAddedAndDeleted() throws Exception {
		StreamRatingProxy proxy = new StreamRatingProxy(load());
		List<String> heard = new ArrayList<>();
		StreamRatingListener listener = new StreamRatingListener() {
			public void shiftAdded(StreamRatingProxy p) {
				// Listeners are called after the change, so the count heard is the count left: 1
				// after the delete, 2 after the re-insert.
				heard.add("added " + p.getRating().getShiftCount());
			}

			public void shiftDeleted(StreamRatingProxy p) {
				heard.add("deleted " + p.getRating().getShiftCount());
			}
		};
		proxy.addStreamRatingListener(listener);
		SimpleRating shift = proxy.getRating().getShift(1);
		proxy.removeShift(1);
		proxy.insertShift(shift);
		assertEquals(Arrays.asList("deleted 1", "added 2"), heard);
		proxy.removeStreamRatingListener(listener);
		// With the listener removed, this deletion is not heard.
		proxy.removeShift(0);
		assertEquals(2, heard.size());
	}
}
