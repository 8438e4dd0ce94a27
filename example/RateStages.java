import hec.data.usgsRating.StreamRating;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads the stream rating (XML) named on the command line, prints the flow for each stage given
 * and the stage that the flow gives back, with the shift in force now.
 *
 *     mvn -B -q compile && java -cp target/classes example/RateStages.java example/stream-rating.xml 2.5 3.5
 */
public class RateStages {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java -cp target/classes example/RateStages.java RATING.xml STAGE...");
			// Exit status 2 marks wrong usage, before any file is read.
			System.exit(2);
		}
		// Files.readString reads the file as UTF-8.
		StreamRating rating = StreamRating.createStreamRatingFromXML(Files.readString(Path.of(args[0])));
		// The shift used is the one in force at this moment.
		rating.setDataTime(System.currentTimeMillis());
		String stageUnits = rating.getMeasuredUnitsName();
		String flowUnits = rating.getRatedUnitsName();
		for (int i = 1; i < args.length; ++i) {
			// A stage that is not a number throws NumberFormatException and ends the run.
			double stage = Double.parseDouble(args[i]);
			double flow = rating.getFlowFromStage(stage);
			System.out.printf("stage %.2f %s -> flow %.1f %s -> stage %.2f %s%n",
				stage, stageUnits, flow, flowUnits, rating.getStageFromFlow(flow), stageUnits);
		}
	}
}
