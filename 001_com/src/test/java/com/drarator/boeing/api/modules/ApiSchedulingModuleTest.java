package com.drarator.boeing.api.modules;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.ApiJvm;
import com.drarator.boeing.api.csharp.AccessibleArrayArray;

/**
 * The API's logic checks (the checks run before scheduling) report a job whose dates lie outside
 * its flow's. The API runs in a JVM of its own (it keeps the application's singletons), started by
 * this class's main, which writes one line per reported row.
 */
public class ApiSchedulingModuleTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 180000)
	public void flowDateCheckReportsAJobStartingBeforeItsFlow() throws Exception {
		File root = dir.getRoot();
		// main writes checks.txt to its working directory, and the file is read here from root.
		ApiJvm.run(root, ApiSchedulingModuleTest.class);
		assertEquals(Collections.singletonList("Flow Date Check: Weld; Flow 1; Early start is before the flow's early start"),
				Files.readAllLines(new File(root, "checks.txt").toPath()));
	}

	/** The API side: imports a flow whose first job starts before it, runs the logic checks. */
	public static void main(String[] args) {
		ApiJvm.main(aurora -> {
			// The JSON uses single quotes that are turned to double quotes before import. Any
			// apostrophe in a value would change too. Weld starts before its flow and Paint after
			// it, so only Weld is reported.
			aurora.getModuleHelper().getImportModule().importFromJSONString(("{'flows':[{'id':'F1','name':'Flow 1',"
					+ "'earlyStart':'2027-01-10T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':["
					+ "{'id':'T1','name':'Weld','duration':2.0,'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'},"
					+ "{'id':'T2','name':'Paint','duration':1.0,'earlyStart':'2027-01-12T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'}]}]}")
					.replace('\'', '"'));
			Object results = aurora.getModuleHelper().getSchedulingModule().runLogicChecks(false).getResult();
			Map<String, AccessibleArrayArray<String>> tables =
					ApiSchedulingModule.convertResultsToMap(false, Collections.singletonList((com.drarator.aurora.util.Pair) results));
			List<String> lines = new ArrayList<String>();
			for (Map.Entry<String, AccessibleArrayArray<String>> table : tables.entrySet()) {
				String[][] rows = table.getValue().getArray();
				// Row 0 is the header, so reading starts at row 1. Only columns 1 to 3 are joined;
				// column 0 is left out.
				for (int row = 1; row < rows.length; row++) {
					lines.add(table.getKey() + ": " + String.join("; ", Arrays.asList(rows[row]).subList(1, 4)));
				}
			}
			Files.write(new File("checks.txt").toPath(), lines);
		});
	}
}
