package com.drarator.aurora.model.json;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.ApiJvm;
import com.google.gson.Gson;

/**
 * The API's import module reads a model from JSON and its export writes the model back: calendar,
 * resource, flow, tasks with their dates, requirement and constraint must come out as they went in. The
 * API runs in a JVM of its own (it keeps the application's singletons), started by this class's main.
 */
public class JSONImportTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The shift's start and duration are seconds into the day: 28800 to 28800 + 28800 = 57600.
	 */
	private static final String MODEL = "{'calendars':[{'id':'C1','name':'Day shift','standardRoutines':"
			+ "[{'name':'MONDAY','shifts':[{'start':28800,'duration':28800}]}]}],"
			+ "'resources':[{'id':'R1','name':'Crane','quantity':2.0,'calendarId':'C1'}],"
			+ "'flows':[{'id':'F1','name':'Flow 1','earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':["
			+ "{'id':'T1','name':'Weld','calendarId':'C1','duration':2.0,'earlyStart':'2027-01-04T00:00:00Z',"
			+ "'lateEnd':'2027-02-04T00:00:00Z','resourceRequirements':[{'resourceId':'R1','quantity':1.0}],"
			+ "'constraints':[{'otherTaskId':'T2','direction':'FORWARD','relation':'FS','qualifier':'LEQ'}]},"
			+ "{'id':'T2','name':'Paint','calendarId':'C1','duration':1.0,'earlyStart':'2027-01-04T00:00:00Z',"
			+ "'lateEnd':'2027-02-04T00:00:00Z'}]}]}";

	@Test(timeout = 180000)
	public void exportGivesBackTheImportedModel() throws Exception {
		File root = dir.getRoot();
		// Single quotes become double for valid JSON, so no value here may hold an apostrophe.
		Files.write(new File(root, "in.json").toPath(), MODEL.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// main opens in.json and out.json by relative path, so the child has to run in root.
		ApiJvm.run(root, JSONImportTest.class);

		AuroraJSONModel out = new Gson().fromJson(new String(Files.readAllBytes(new File(root, "out.json").toPath()),
				StandardCharsets.UTF_8), AuroraJSONModel.class);
		// Tasks are taken by position, so export must keep them in import order.
		AuroraJSONTask weld = out.getFlows().get(0).getTasks().get(0);
		AuroraJSONTask paint = out.getFlows().get(0).getTasks().get(1);
		assertEquals("Flow 1", out.getFlows().get(0).getName());
		assertEquals(Arrays.asList("Weld", 2.0, "Day shift"), Arrays.asList(weld.getName(), weld.getDuration(), weld.getCalendarName()));
		assertEquals(Arrays.asList("Paint", 1.0), Arrays.asList(paint.getName(), paint.getDuration()));
		// the dates are written in UTC, as their 'Z' says, and so come back as the same instants
		assertEquals(Instant.parse("2027-01-04T00:00:00Z"), weld.getEarlyStart().toInstant());
		assertEquals(Instant.parse("2027-02-04T00:00:00Z"), out.getFlows().get(0).getLateEnd().toInstant());
		// The export adds the resource's name to the requirement, found from R1.
		assertEquals(Arrays.asList("R1", "Crane", 1.0), Arrays.asList(weld.getResourceRequirements().get(0).getResourceId(),
				weld.getResourceRequirements().get(0).getResourceName(), weld.getResourceRequirements().get(0).getQuantity()));
		AuroraJSONTemporalConstraint forward = weld.getConstraints().get(0);
		assertEquals(Arrays.asList("T2", AuroraJSONTemporalConstraint.Direction.FORWARD, AuroraJSONTemporalConstraint.ConstraintRelation.FS),
				Arrays.asList(forward.getOtherTaskId(), forward.getDirection(), forward.getRelation()));
		// The constraint given only on Weld is exported on Paint as well, with REVERSE direction.
		assertEquals(AuroraJSONTemporalConstraint.Direction.REVERSE, paint.getConstraints().get(0).getDirection());
		assertEquals(Arrays.asList("Crane", 2.0, "C1"), Arrays.asList(out.getResources().get(0).getName(),
				out.getResources().get(0).getQuantity(), out.getResources().get(0).getCalendarId()));
		// MONDAY is second in the exported routines, though it was the only one imported.
		AuroraJSONDailyRoutine monday = out.getCalendars().get(0).getStandardRoutines().get(1);
		// The exported shift has an end instead of a duration: 28800 + 28800 = 57600.
		assertEquals(Arrays.asList("MONDAY", 28800.0, 57600.0), Arrays.asList(monday.getName(),
				monday.getShifts().get(0).getStart(), monday.getShifts().get(0).getEnd()));
	}

	/** The API side: imports in.json of the working directory and exports out.json. */
	public static void main(String[] args) {
		ApiJvm.main(aurora -> {
			aurora.getModuleHelper().getImportModule().importFromJSONFile(new File("in.json"));
			aurora.getModuleHelper().getImportModule().exportToJSONFile(new File("out.json"), true);
		});
	}
}
