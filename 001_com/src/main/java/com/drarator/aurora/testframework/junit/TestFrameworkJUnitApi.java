package com.drarator.aurora.testframework.junit;

import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestFrameworkLauncher;

import java.net.URL;

/**
 * A JUnit test-friendly entry point to load and run test files
 */
public class TestFrameworkJUnitApi extends TestFrameworkLauncher {

	/**
	 * Volatile is needed for double-checked locking, so no thread sees a half-built instance.
	 */
	private static volatile TestFrameworkJUnitApi SINGLETON = null;

	private TestDefinition currentTest;
	private TestExecutorJunit currentExecutor;

	public static TestFrameworkJUnitApi getSingleton(String[] config) {
		if (SINGLETON == null) {
			synchronized (TestFrameworkJUnitApi.class) {
				if (SINGLETON == null) {
					TestFrameworkJUnitApi instance = new TestFrameworkJUnitApi();
					// Config is used only when the instance is first created; arguments from later
					// calls are ignored.
					instance.launch(config);
					SINGLETON = instance;
				}
			}
		}
		return SINGLETON;
	}

	/**
	 * A blocking API to run a test and return
	 */
	public void runTest(URL url) throws Exception {
		// Replaces the current test and executor, so haltCurrentExecution always targets the
		// latest run.
		currentTest = core.loadTest(url);
		currentExecutor = new TestExecutorJunit(core, currentTest);
		currentExecutor.run();
	}

	/** If a test is currently running, halt it */
	public void haltCurrentExecution() {
		if (currentExecutor != null) {
			currentExecutor.halt();
		}
	}
}
