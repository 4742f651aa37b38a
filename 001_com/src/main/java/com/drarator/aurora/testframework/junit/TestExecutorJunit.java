/*
 * Executor for JUnit tests. It gives each assertion result to the base executor and then turns a
 * failed one into a JUnit failure that carries the assertion text. Ruby output lines go to
 * standard output.
 */
package com.drarator.aurora.testframework.junit;

import com.drarator.aurora.testframework.AssertionResult;
import com.drarator.aurora.testframework.FrameworkAssertionFailedException;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestExecutor;
import com.drarator.aurora.testframework.TestFrameworkCore;

import org.junit.Assert;

/**
 * Executes a test and adds test-specific considerations to the default {@link TestExecutor} executor
 */
public class TestExecutorJunit extends TestExecutor {
	public TestExecutorJunit(TestFrameworkCore core, TestDefinition test) {
		super(core, test);
	}

	@Override
	public void testAssertion(AssertionResult result) throws FrameworkAssertionFailedException {
		// The base handling runs first because Assert.assertTrue throws AssertionError on a failed
		// result, and nothing after it would run.
		super.testAssertion(result);
		Assert.assertTrue(result.getAssertText(), result.isPassed());
	}

	@Override
	public void handleRubyOutput(String line, String type) {
		// The output type is ignored, so every line is printed the same way.
		System.out.println(line);
	}
}
