package com.drarator.aurora;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.util.ConfigObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The desktop program started with UsingDb=false uses no database, though one is configured and running (the
 * stand-in database of build/db.sh). It starts in a JVM of its own, as the program keeps its singletons.
 */
public class AuroraEntryUsingDbTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 300000)
	public void hasNoDatabaseInterfaceWhenUsingDbIsFalse() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "../build/db.sh").inheritIO().start().waitFor());
		File log = dir.newFile("entry.log");
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		Process entry = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		// A program still running after 240 seconds is killed, which keeps the test inside its
		// 300-second timeout.
		if (!entry.waitFor(240, TimeUnit.SECONDS)) {
			entry.destroyForcibly();
		}
		// The program's whole output, errors included, is the failure message, so a nonzero exit
		// shows why.
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, entry.exitValue());
	}

	/** Starts the program from config/aurora.ini with the database configured but UsingDb=false: 0 if it has no database interface. */
	public static void main(String[] args) {
		ConfigObject config = AuroraEntry.parseCommandLine(new String[0]);
		config.setParam("UsingDb", "false");
		config.setParam("DatabaseUrl", "jdbc:mariadb://localhost:" + System.getenv().getOrDefault("AURORA_DB_PORT", "3307") + "/"
				+ System.getenv().getOrDefault("AURORA_DB_NAME", "aurora"));
		config.setParam("DatabaseUser", "aurora");
		config.setParam("DatabasePassword", "aurora");
		AuroraEntry.initLogging(config);
		new AuroraEntry().initialize(config);
		// Exit status 0 only when initialisation made no database interface; the test reads
		// nothing else.
		System.exit(CoreFacade.getDatabaseInterface() == null ? 0 : 1);
	}
}
