/*
 * Checks that the execution controller passes the database password to the automated client it
 * spawns, but not in the client's command-line arguments. The test points the global output folder
 * at a fresh temporary folder and sets known database settings on CoreFacade. It builds a
 * controller that subscribes to nothing and launches ReportingClient, then polls the first log
 * file until the client's report appears. The finally block terminates the controller and restores
 * the saved folder and database settings, so tests that run later see the globals unchanged.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.util.ConfigObject;

/**
 * The execution controller spawns its automated client with the controller's database settings; here the client
 * (a JVM of its own, its output in the controller's log folder) reports what it was given instead of connecting.
 */
public class ExecutionControllerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 120000)
	public void theSpawnedClientGetsTheDatabasePasswordButNotOnItsCommandLine() throws Exception {
		// Saves the static folder and database values first, because the test overwrites these
		// process-wide globals and restores them in the finally block.
		String folder = LevelLoadingHelper.OUTPUT_FOLDER;
		String[] database = {CoreFacade.getDatabaseUsername(), CoreFacade.getDatabasePassword(), CoreFacade.getDatabaseUrl()};
		LevelLoadingHelper.OUTPUT_FOLDER = dir.getRoot().getPath();
		CoreFacade.setDatabaseUsername("aurora");
		CoreFacade.setDatabasePassword("password-of-the-test");
		CoreFacade.setDatabaseUrl("jdbc:mariadb://localhost:3307/aurora");
		ExecutionController controller = new ExecutionController(new ConfigObject(), "64m", null, new MetaServer()) {
			@Override
			protected void initializeCommunications() {
				// no broker: the client is only spawned
				_autoExecComm = new AutoClientSubscriber() {
					@Override
					protected void subscribe() {
					}
				};
			}

			@Override
			protected Class<?> getAutomatedClientClass() {
				return ReportingClient.class;
			}
		};
		try {
			// The report can only show up in the temporary folder because OUTPUT_FOLDER was
			// redirected before this call.
			controller.startAutoClientProcess(null, 7);
			String out = "";
			// The loop has no exit of its own if the report never arrives; the 120-second test
			// timeout is what ends it.
			while (!out.contains("Database password: ")) {
				Thread.sleep(200);
				File[] logs = dir.getRoot().listFiles();
				// Reading logs[0] relies on the fresh temporary folder holding only the spawned
				// client's log.
				out = logs.length == 0 ? "" : new String(Files.readAllBytes(logs[0].toPath()));
			}
			assertTrue(out, out.contains("Database password: password-of-the-test\n"));
			// Keeps only the line printed by ReportingClient.main. Arrays.toString joins with ",
			// ", so a flag and its value read as, for example, "-dbUsername, aurora".
			String arguments = out.substring(out.indexOf("Arguments: ")).split("\n")[0];
			assertTrue(out, arguments.contains("-dbUsername, aurora"));
			assertFalse(arguments, arguments.contains("password-of-the-test"));
		} finally {
			// Runs even when an assertion fails, so the spawned client is always told to stop.
			controller.terminate();
			LevelLoadingHelper.OUTPUT_FOLDER = folder;
			CoreFacade.setDatabaseUsername(database[0]);
			CoreFacade.setDatabasePassword(database[1]);
			CoreFacade.setDatabaseUrl(database[2]);
		}
	}

	/** An automated client that prints its arguments and the database password it gets, and ends. */
	public static class ReportingClient extends AutomatedClient {
		/**
		 * Prints the raw arguments before the constructor handles them, so the command line is
		 * recorded exactly as it was received.
		 */
		public static void main(String[] args) throws Exception {
			System.out.println("Arguments: " + Arrays.toString(args));
			new ReportingClient(args);
		}

		protected ReportingClient(String[] args) throws Exception {
			super(args);
		}

		@Override
		protected void init(int id, String pathToConfigDir, InputStream configInputStream, String serverUrl,
				String dbUsername, String dbPassword, String dbURL, String sessionModelId, String sessionName,
				boolean isHighMemory, Map<String, String> additionalParams) {
			// Replaces the real startup, so the client reports the password it resolved instead of
			// connecting with it.
			System.out.println("Database password: " + dbPassword);
		}
	}
}
