/*
 * Contract for one test step: a command runs against the core, the test being run and its
 * executor, and it returns a result of type R or throws a framework exception.
 */
package com.drarator.aurora.testframework.commands;

import com.drarator.aurora.testframework.FrameworkAssertionFailedException;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestExecutor;
import com.drarator.aurora.testframework.TestFrameworkCore;
import com.drarator.aurora.testframework.TestFrameworkException;

public interface TestFrameworkCommand<R> {
	R execute(TestFrameworkCore core, TestDefinition test, TestExecutor executor) throws FrameworkAssertionFailedException, TestFrameworkException;
}
