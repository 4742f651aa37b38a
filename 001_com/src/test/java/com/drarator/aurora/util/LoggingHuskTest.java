package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.networking.metaserver.logmanager.LogManager;
import com.drarator.aurora.networking.metaserver.logmanager.ResultInfo;

/**
 * The logging husk (LoggingAuroraEntry, the client start) runs a program in a child JVM and copies
 * its output to a log file named after the child's nickname; a child JVM that cannot start tells
 * why, so the start can report it.
 */
public class LoggingHuskTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 60000)
	public void childOutputIsLoggedAndAFailedStartIsReported() throws Exception {
		String logs = new File(dir.getRoot(), "run_logs").getPath();
		// The nested Test class runs as the child's main. Its output is expected to include ">
		// Tests passed: true", which the log check below waits for.
		String program = "com.drarator.aurora.util.identifiers.Identifier$Test";
		// named as LoggingMetaServer names its child: the log manager and GetLoggedInUsers find its
		// log by the nickname
		Process child = LoggingHusk.startProcess(null, new String[0], program, "MS", logs, "metaserver", false);
		// A clean start exits with 0 and leaves no startup issue recorded.
		assertEquals(0, LoggingHusk.waitForProcessTermination(child));
		assertEquals(null, FileHelpers.getStartupIssue());
		File[] logFiles = new File(logs).listFiles();
		assertEquals(1, logFiles.length);
		// The log name begins with the nickname and " started ". ResultInfo reads the log type and
		// creation date back from that name.
		assertTrue(logFiles[0].getName(), logFiles[0].getName().startsWith("MS started "));
		ResultInfo asListed = new ResultInfo(logFiles[0]);
		assertEquals(LogManager.LogType.MetaServer, asListed.getType());
		assertTrue(asListed.getCreatedDate() != null);
		String logged = "";
		// The copied output can lag the child's exit, so the log is reread every 50 ms for up to
		// 100 × 50 ms = 5 s.
		for (int wait = 0; wait < 100 && !logged.contains("> Tests passed: true"); wait++) {
			Thread.sleep(50);
			logged = new String(Files.readAllBytes(logFiles[0].toPath()));
		}
		assertTrue(logged, logged.contains("> Tests passed: true"));

		// A 1 KB heap is too small for the JVM to start, so the child exits with 1. Its "Error
		// occurred during initialization of VM" message becomes the startup issue.
		Process failed = LoggingHusk.startProcess(new String[] { "-Xmx1k" }, new String[0], program, "failed", null, "failed", false);
		assertEquals(1, LoggingHusk.waitForProcessTermination(failed));
		String issue = FileHelpers.getStartupIssue();
		assertTrue(issue, issue != null && issue.contains("Error occurred during initialization of VM"));
	}

	@Test
	public void aJarRunsWithItsOwnMainClass() {
		// as the client launcher starts the client from the jar it got from the MetaServer
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// With "-jar" among the JVM arguments, the main class does not appear in the command. The
		// program arguments follow the jar.
		assertEquals(Arrays.asList(java, "-Xmx64m", "-jar", "client.jar", "-config", "client.ini"),
				LoggingHusk.getCommandList(new String[] { "-Xmx64m", "-jar", "client.jar" },
						new String[] { "-config", "client.ini" }, "com.drarator.aurora.networking.client.AuroraEntryClient", "Aurora"));
	}
}
