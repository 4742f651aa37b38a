// The functions a test's script commands call, evaluated by TestFrameworkCore.executeRuby before each
// script, with testCore, currentTest, currentExecutor and currentCommand bound; print writes to the
// executor's output.
var Severity = Java.type("com.drarator.aurora.testframework.TestDefinition$Severity");
var FrameworkAssertionFailedException = Java.type("com.drarator.aurora.testframework.FrameworkAssertionFailedException");

// Reports the assertion to the executor; a failed one stops the script and the test.
function assert(condition, text) {
	testCore.testAssertion(currentTest, currentExecutor, currentCommand, text, Severity.ERROR, !!condition);
	if (!condition) {
		throw new FrameworkAssertionFailedException(text);
	}
}

// Reports the allegation to the executor as a warning; the script goes on either way.
function allege(condition, text) {
	testCore.testAssertion(currentTest, currentExecutor, currentCommand, text, Severity.WARNING, !!condition);
}
