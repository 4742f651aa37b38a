/*
 * Builds a flow with two buffer incursion points through the API in a child JVM, renders its
 * FeverChartPanel, and writes the chart's series as text to series.txt for the test to compare.
 * writeSeriesOfFlowWithJob imports the flow, sets the points and reads the chart, either with or
 * without scheduled dates on the job. series turns each non-empty series into one line. The
 * harness test instead runs FeverChartPanel.main in a child JVM and prints the same lines for each
 * open frame.
 */
package com.drarator.aurora.ui.plugins.feverchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.ApiJvm;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;

/**
 * The fever chart of a flow plots its buffer incursion data: the progress line through every
 * point and the current (last) point. The model is made through the API, which runs in a JVM of
 * its own (it keeps the application's singletons), started by this class's main.
 */
public class FeverChartPanelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 180000)
	public void chartPlotsTheBufferIncursionOfTheFlow() throws Exception {
		File root = dir.getRoot();
		// The child runs this class's main with the temporary folder as its directory, which is
		// where series.txt is written.
		ApiJvm.run(root, FeverChartPanelTest.class);
		// The current point is the last one, and the progress line goes through both points in
		// order.
		assertEquals(Arrays.asList("curr: (40.0,35.0)", "progress: (10.0,20.0) (40.0,35.0)"),
				Files.readAllLines(new File(root, "series.txt").toPath()));
	}

	/** The API side: a flow with two incursion points; writes the chart's flow series. */
	public static void main(String[] args) {
		writeSeriesOfFlowWithJob(",'scheduledStart':'2027-01-11T00:00:00Z','scheduledEnd':'2027-01-13T00:00:00Z'");
	}

	/** Imports Flow 1 with its job, whose JSON ends with the given text, and writes the chart's flow series. */
	private static void writeSeriesOfFlowWithJob(String jobDates) {
		ApiJvm.main(aurora -> {
			// The JSON is written with single quotes that are turned into double quotes, so the
			// job text must hold no apostrophe of its own.
			aurora.getModuleHelper().getImportModule().importFromJSONString(("{'flows':[{'id':'F1','name':'Flow 1',"
					+ "'earlyStart':'2027-01-10T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':[{'id':'T1','name':'Weld',"
					+ "'duration':2.0,'earlyStart':'2027-01-10T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'"
					+ jobDates + "}]}]}").replace('\'', '"'));
			// The imported flow is looked up by the id F1 given in the JSON.
			Identifier flow = aurora.getIdentifier("flow", "F1");
			// this edit gets no reply here, so it is not waited for long
			aurora.setProperties(flow, Collections.singletonList(new PropValPair("buffer incursion data", Arrays.asList(
					new BufferIncursionDataPoint(10, 20, new GregorianCalendar(2027, 0, 12)),
					new BufferIncursionDataPoint(40, 35, new GregorianCalendar(2027, 0, 20))))), 1000L);
			// The panel reads the flow and its points from the GUI's data model, where the import
			// and the edit above put them.
			FeverChartPanel panel = new FeverChartPanel(GuiFacade.getGuiDataModel(), flow, 15, 30, 75, 90);
			// initAllDataPoints fills the datasets before series reads them.
			panel.initAllDataPoints();
			// The path is relative, so the file lands in the child's working directory.
			Files.write(new File("series.txt").toPath(), series(panel, flow));
		});
	}

	/** A flow whose job is not yet scheduled has no dates: its chart still shows its points. */
	@Test(timeout = 180000)
	public void chartOfAFlowWithoutDatesPlotsItsBufferIncursion() throws Exception {
		File root = dir.getRoot();
		ApiJvm.run(root, UndatedFlowSide.class);
		assertEquals(Arrays.asList("curr: (40.0,35.0)", "progress: (10.0,20.0) (40.0,35.0)"),
				Files.readAllLines(new File(root, "series.txt").toPath()));
	}

	/** The API side: a flow whose only job has no scheduled dates, with two incursion points. */
	public static class UndatedFlowSide {
		public static void main(String[] args) {
			// An empty suffix leaves the job's JSON without scheduledStart and scheduledEnd.
			writeSeriesOfFlowWithJob("");
		}
	}

	/** The harness main shows its flow's chart with the flow's two points. */
	@Test(timeout = 120000)
	public void mainShowsTheChartOfItsFlow() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		File log = dir.newFile("main.log");
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), HarnessSide.class.getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		// waitFor has no limit here; the child's System.exit ends it, and the test's timeout
		// covers a hang.
		process.waitFor();
		String output = new String(Files.readAllBytes(log.toPath()));
		// The printed line is the list's toString, which gives the brackets and the comma.
		assertTrue(output, output.contains("[curr: (40.0,35.0), progress: (10.0,20.0) (40.0,35.0)]"));
	}

	/** Runs the harness main in a JVM of its own (it makes the GUI's singletons) and prints its chart's series. */
	public static class HarnessSide {
		public static void main(String[] args) {
			// main opens the frames; each is then taken as a JFrame whose first content component
			// is the FeverChartPanel.
			FeverChartPanel.main(args);
			for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
				FeverChartPanel panel = (FeverChartPanel) ((javax.swing.JFrame) frame).getContentPane().getComponent(0);
				System.out.println(series(panel, panel._flowId));
			}
			// System.exit ends the JVM even though the GUI's threads are still running.
			System.exit(0);
		}
	}

	private static List<String> series(FeverChartPanel panel, Identifier flow) {
		// Component 1 of the panel is the ChartPanel, and dataset 0 of its XY plot holds the
		// series being compared.
		XYDataset series = ((ChartPanel) panel.getComponent(1)).getChart().getXYPlot().getDataset(0);
		List<String> lines = new ArrayList<String>();
		for (int s = 0; s < series.getSeriesCount(); s++) {
			// Series keys contain the flow's id; replacing it with a colon gives names that do not
			// depend on the id, such as "curr:".
			StringBuilder line = new StringBuilder(String.valueOf(series.getSeriesKey(s)).replace(flow.toString(), ":"));
			for (int i = 0; i < series.getItemCount(s); i++) {
				line.append(" (").append(series.getXValue(s, i)).append(',').append(series.getYValue(s, i)).append(')');
			}
			// Series with no items are left out, so only series that have points appear.
			if (series.getItemCount(s) > 0) {
				lines.add(line.toString());
			}
		}
		return lines;
	}
}
