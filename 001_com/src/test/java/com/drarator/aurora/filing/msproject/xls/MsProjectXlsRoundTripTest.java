/*
 * Drives both converters end to end, each in a separate JVM through its main. AuroraToProjectXLS
 * turns a tab-separated jobs file and a resources file into an XLS workbook, and
 * ProjectXLSToAurora reads that workbook back and writes plan_jobs.txt and plan_resources.txt
 * beside it. The tests compare those files line by line after their header. The temporary folder
 * is the only state the steps share, so each converter must finish before the next step reads its
 * output. The third test writes a task row into the workbook over JDBC between the two runs.
 */
package com.drarator.aurora.filing.msproject.xls;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two converters from their mains, in the module's folder (where the templates are), through the
 * stand-in Excel driver: jobs and resources exported as text go into an MS Project workbook and come
 * back as the jobs and resources files to import, with each job's labor, predecessors and successors.
 */
public class MsProjectXlsRoundTripTest {

	/**
	 * A fresh folder per test holds the inputs, the workbook, the outputs and the converters'
	 * logs, and is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 120000)
	public void jobsAndResourcesComeBackFromTheProjectWorkbook() throws Exception {
		// Three jobs: A2 follows A1 and A3 follows both; the Labor column holds a total followed
		// by each resource with its quantity.
		File jobs = write("jobs.txt", "ID\tTask Description\tDuration\tStart Time\tEnd Time\tPredecessors\tLabor",
				"A1\tWeld frame\t36 hrs\t01/10/2027 08:00\t01/11/2027 20:00\t\t8.0 (1.0-Welder 0.5-Inspector)",
				"A2\tPaint frame\t12 hrs\t01/11/2027 20:00\t01/12/2027 08:00\tA1\t4.0 (2.0-Painter)",
				"A3\tFinal check\t6 hrs\t01/12/2027 08:00\t01/12/2027 14:00\tA1*x,A2\t2.0 (1.0-Inspector)");
		File resources = write("resources.txt", "Resource Name\tQty 1st", "Welder\t2", "Painter\t2", "Inspector\t1");
		String plan = new File(dir.getRoot(), "plan.xls").getPath();
		run(AuroraToProjectXLS.class, jobs.getPath(), resources.getPath(), plan);
		// The assertions read plan_jobs.txt and plan_resources.txt from the folder, not a file
		// named after this second argument.
		run(ProjectXLSToAurora.class, plan, plan + ".out");

		// Traced expectations: the jobs are numbered 10001, 20001 and 30001 in row order, and
		// names gain "-1". "36 hrs" becomes "36.0 hrs" in three columns. The labor loses its
		// leading total and is written under <AND>, with 0.5 as .5. A3's predecessors "A1*x,A2"
		// come back as "10001, 20001" without the "*x", and successors are derived, so A1 lists
		// 20001,30001.
		assertEquals(Arrays.asList(
				"10001\t10001\tWeld frame-1\t\t\t36.0 hrs\t36.0 hrs\t36.0 hrs\t<AND>(1.0-Welder .5-Inspector)\t\t20001,30001\t\t\t\t\t\t\t\t01/10/2027 08:00\t01/11/2027 20:00\t\t",
				"20001\t20001\tPaint frame-1\t\t\t12.0 hrs\t12.0 hrs\t12.0 hrs\t<AND>(2.0-Painter)\t\t30001\t10001\t\t\t\t\t\t\t01/11/2027 20:00\t01/12/2027 08:00\t\t",
				"30001\t30001\tFinal check-1\t\t\t6.0 hrs\t6.0 hrs\t6.0 hrs\t<AND>(1.0-Inspector)\t\t\t10001, 20001\t\t\t\t\t\t\t01/12/2027 08:00\t01/12/2027 14:00\t\t"),
				lines("plan_jobs.txt"));
		// Each resource keeps its name, is typed Labor, and its quantity appears three times.
		assertEquals(Arrays.asList("RESOURCE\tWelder\tLabor\t2\t2\t2\t\t", "RESOURCE\tPainter\tLabor\t2\t2\t2\t\t",
				"RESOURCE\tInspector\tLabor\t1\t1\t1\t\t"), lines("plan_resources.txt"));
	}

	@Test(timeout = 120000)
	public void aJobWithoutLaborGoesIntoTheProjectWorkbook() throws Exception {
		// The Labor column is empty, so the job must still go through and come back with an empty
		// <AND>().
		File jobs = write("jobs.txt", "ID\tTask Description\tDuration\tStart Time\tEnd Time\tPredecessors\tLabor",
				"A1\tWeld frame\t36 hrs\t01/10/2027 08:00\t01/11/2027 20:00\t\t");
		File resources = write("resources.txt", "Resource Name\tQty 1st", "Welder\t2");
		String plan = new File(dir.getRoot(), "plan.xls").getPath();
		run(AuroraToProjectXLS.class, jobs.getPath(), resources.getPath(), plan);
		run(ProjectXLSToAurora.class, plan, plan + ".out");

		assertEquals(Arrays.asList(
				"10001\t10001\tWeld frame-1\t\t\t36.0 hrs\t36.0 hrs\t36.0 hrs\t<AND>()\t\t\t\t\t\t\t\t\t\t01/10/2027 08:00\t01/11/2027 20:00\t\t"),
				lines("plan_jobs.txt"));
	}

	@Test(timeout = 120000)
	public void durationsInDaysComeBackFromAProjectWorkbook() throws Exception {
		// Only a header line, so the workbook gets its task sheet but no task rows, which leaves
		// room for the row inserted below.
		File jobs = write("jobs.txt", "ID\tTask Description\tDuration\tStart Time\tEnd Time\tPredecessors\tLabor");
		File resources = write("resources.txt", "Resource Name\tQty 1st", "Welder\t2");
		String plan = new File(dir.getRoot(), "plan.xls").getPath();
		run(AuroraToProjectXLS.class, jobs.getPath(), resources.getPath(), plan);
		// a task as MS Project writes it, its duration in days
		java.sql.Connection workbook = JDBCUtil.getExcelConnection(plan);
		// The value array and the SQL type array pair up by position; the duration is given as
		// text in days.
		JDBCUtil.executeUpdate(workbook, "INSERT INTO [Task_Table$] (ID,Name,Duration,Start,Finish,Predecessors,\"Outline Level\") VALUES (?,?,?,?,?,?,?)",
				new Object[] {1, "Weld frame", "2 days", "01/10/2027 08:00", "01/12/2027 08:00", "", 1},
				new int[] {java.sql.Types.INTEGER, java.sql.Types.CHAR, java.sql.Types.CHAR, java.sql.Types.CHAR, java.sql.Types.CHAR, java.sql.Types.CHAR, java.sql.Types.INTEGER});
		// The connection is closed before the second converter opens the same file in its own JVM.
		workbook.close();
		run(ProjectXLSToAurora.class, plan, plan + ".out");

		// "2 days" comes back as 48.0 hrs, so each day is counted as 24 hours.
		assertEquals(Arrays.asList(
				"10001\t10001\tWeld frame-1\t\t\t48.0 hrs\t48.0 hrs\t48.0 hrs\t<AND>()\t\t\t\t\t\t\t\t\t\t01/10/2027 08:00\t01/12/2027 08:00\t\t"),
				lines("plan_jobs.txt"));
	}

	/**
	 * Files.write puts each line in UTF-8 followed by the line separator, so the inputs are plain
	 * tab-separated text.
	 */
	private File write(String name, String... lines) throws Exception {
		File file = new File(dir.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/** The lines of an output file after its header line. */
	private java.util.List<String> lines(String name) throws Exception {
		java.util.List<String> lines = Files.readAllLines(new File(dir.getRoot(), name).toPath());
		// Drops the header line; an empty output file makes subList(1, 0) throw, which fails the
		// test.
		return lines.subList(1, lines.size());
	}

	/** Runs the main (which ends with System.exit) in a JVM of its own in this folder. */
	private void run(Class<?> main, String... args) throws Exception {
		// The child uses the same java binary and class path as the test JVM, so it finds the
		// converter classes.
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		java.util.List<String> command = new java.util.ArrayList<String>(Arrays.asList(java, "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		File log = new File(dir.getRoot(), main.getSimpleName() + ".log");
		// No directory is set, so the child runs in the test JVM's working directory, while every
		// path it is given points into the temporary folder.
		int status = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		// A non-zero exit fails the test, with the converter's whole log as the message.
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, status);
	}
}
