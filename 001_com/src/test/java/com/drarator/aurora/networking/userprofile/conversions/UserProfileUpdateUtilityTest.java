package com.drarator.aurora.networking.userprofile.conversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update utility runs from its main on the user_profiles file of its working directory; where there
 * is none yet, it updates the empty list and writes the file. It runs in a JVM of its own, in a folder
 * of the test's.
 */
public class UserProfileUpdateUtilityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 60000)
	public void runsWithoutAUserProfilesFile() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		File log = new File(dir.getRoot(), "update.log");
		// The working directory is the empty test folder, so no user_profiles file exists at the
		// start.
		Process update = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), UserProfileUpdateUtility.class.getName())
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		// If the process is still running after 50 s, exitValue below throws
		// IllegalThreadStateException and the test fails.
		update.waitFor(50, TimeUnit.SECONDS);
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertEquals(out, 0, update.exitValue());
		// File.length is 0 for a missing file, so this checks that the file exists and is not
		// empty.
		assertTrue(out, out.trim().endsWith("Done") && new File(dir.getRoot(), "user_profiles").length() > 0);
	}
}
