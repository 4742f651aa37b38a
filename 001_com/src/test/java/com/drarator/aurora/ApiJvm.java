package com.drarator.aurora;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;

/**
 * Runs the API side of a test in a JVM of its own (the API keeps the application's singletons): the
 * test method calls {@link #run} with its folder and class, and the class's main hands its work to
 * {@link #main}.
 */
public final class ApiJvm {

	/** The work of the API side, done with the started API in the test's folder. */
	public interface Work {
		void run(AuroraInterfaceImpl aurora) throws Exception;
	}

	private ApiJvm() {
	}

	/** Writes api.ini into root, runs the main of testClass there and fails with its output unless it exits with 0. */
	public static void run(File root, Class<?> testClass) throws Exception {
		// The runtime config folder is written with forward slashes whatever the platform's
		// separator.
		Files.write(new File(root, "api.ini").toPath(), Arrays.asList(
				"ServerLoader=com.drarator.boeing.BoeingLoaderCore",
				"ClientLoader=com.drarator.aurora.domain.api.boeing.BoeingApiLoaderUI",
				"AuroraLibrary=None", "UsingDb=false", "DurationUnits=days", "LogVerbosity=WARN",
				"RuntimeConfigDir=" + new File("config/runtime").getAbsolutePath().replace('\\', '/')));
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// The same java and class path as this JVM, run in root, so the api.ini read is the one
		// written there.
		Process api = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				testClass.getName()).directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "api.log")).start();
		// The API side gets 150 seconds; its log becomes the assertion's message.
		if (!api.waitFor(150, TimeUnit.SECONDS)) {
			api.destroyForcibly();
		}
		assertEquals(new String(Files.readAllBytes(new File(root, "api.log").toPath())), 0, api.exitValue());
	}

	/** Starts the API from the api.ini of the working folder, does the work, stops the API and exits: 0 if the work succeeded. */
	public static void main(Work work) {
		AuroraInterfaceImpl aurora = AuroraInterfaceImpl.getInstance("", "api.ini", BuildType.RELEASE);
		aurora.start();
		// Stays 1 unless the work returns normally; a throwable is printed into the log.
		int status = 1;
		try {
			work.run(aurora);
			status = 0;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		} finally {
			aurora.terminate(false);
			// Exits in finally, so the JVM ends even if threads of the API remain.
			System.exit(status);
		}
	}
}
