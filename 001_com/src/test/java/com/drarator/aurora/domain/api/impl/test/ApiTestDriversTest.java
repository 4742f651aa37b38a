package com.drarator.aurora.domain.api.impl.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;

/**
 * The API test drivers start the API from runtime\boeing\api.ini, load the model typed in and print its
 * jobs (and, for the report driver, the reports). Each runs from its main in a JVM of its own (they end
 * with System.exit), in 001_com/, on a model that this class's main builds and saves. Needs a display
 * (the reports build their tables).
 */
public class ApiTestDriversTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 240000)
	public void interfaceTestPrintsTheJobsOfTheLoadedModel() throws Exception {
		String out = drive(AuroraInterfaceTestAbstract.class);
		assertTrue(out, out.contains("Complete load") && out.contains("Weld: duration=2.0") && out.contains("Test complete"));
	}

	@Test(timeout = 240000)
	public void reportTestPrintsTheReportsOfTheLoadedModel() throws Exception {
		String out = drive(AuroraInterfaceReportTest.class);
		assertTrue(out, out.contains("Maximum Duration, 48 hours") && out.contains("Total Pure Hours, 72:00")
				&& out.contains("Test complete"));
		// run again (Y to its question): the three resource reports, without resources picked, warn of it once each time
		assertEquals(out, 6, out.split("\nGot warnings: No resources selected for report generation\\.\n", -1).length - 1);
	}

	/** Builds the model in one JVM, then runs the driver, answering its questions as a user would. */
	private String drive(Class<?> driver) throws Exception {
		File model = new File(dir.getRoot(), "model.cmp");
		// The model is built and saved in a JVM of its own first; the driver then loads it from
		// the path it is given.
		assertTrue(run(ApiTestDriversTest.class, model.getPath()).contains("Saved"));
		return run(driver, model.getPath());
	}

	private String run(Class<?> main, String model) throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// No working directory is set, so the child runs in this JVM's, which must be 001_com/ for
		// runtime\boeing\api.ini to be found.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main.getName(), model)
				.redirectErrorStream(true).start();
		// Daemon timer: kills the child after 200 s, inside the test's 240 s, so readLine returns
		// null and the loop ends.
		Timer watchdog = new Timer(true);
		watchdog.schedule(new TimerTask() {
			@Override
			public void run() {
				p.destroyForcibly();
			}
		}, 200000);
		StringBuilder out = new StringBuilder();
		// Only the first "Do you want" is answered Y, so the reports run twice: three resource
		// reports warn once per run, six warnings in all.
		boolean again = true;
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
				Writer answers = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				out.append(line).append('\n');
				// Answers by the prompt's first words: the model path, an empty line for return, Y
				// or N for the question; other lines get no answer.
				String answer = line.startsWith("Enter model") ? model
						: line.startsWith("Hit return") || line.startsWith("API test complete") ? ""
						: line.startsWith("Do you want") ? (again ? "Y" : "N") : null;
				// Cleared after the first question so every later one gets N; otherwise the driver
				// would run again forever.
				again &= !line.startsWith("Do you want");
				if (answer != null) {
					answers.write(answer + "\n");
					// Flushed at once, as the driver is blocked reading this answer.
					answers.flush();
				}
			}
		} finally {
			watchdog.cancel();
			// Also on a normal end, so a driver that never exits does not outlive the test.
			p.destroyForcibly();
		}
		return out.toString();
	}

	/** Builds a flow of two jobs through the API started from the drivers' config and saves it as args[0]. */
	public static void main(String[] args) {
		// Relative Windows path, resolved against the working directory.
		AuroraInterfaceImpl aurora = AuroraInterfaceImpl.getInstance("", "runtime\\boeing\\api.ini", BuildType.RELEASE);
		aurora.start();
		// The single quotes become double quotes for valid JSON, so no value here may hold an
		// apostrophe.
		aurora.getModuleHelper().getImportModule().importFromJSONString(("{'flows':[{'id':'F1','name':'Flow 1',"
				+ "'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':["
				+ "{'id':'T1','name':'Weld','duration':2.0,'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'},"
				+ "{'id':'T2','name':'Paint','duration':1.0,'earlyStart':'2027-01-12T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'}]}]}")
				.replace('\'', '"'));
		// drive checks for "Saved" before running the driver.
		System.out.println(aurora.save(args[0]) ? "Saved" : "Not saved");
		aurora.terminate(false);
		System.exit(0);
	}
}
