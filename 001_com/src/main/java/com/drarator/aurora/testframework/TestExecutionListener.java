package com.drarator.aurora.testframework;

import com.drarator.aurora.testframework.commands.TestFrameworkCommand;

/**
 * Callbacks fired by TestExecutor while it runs or steps through a test.
 */
public interface TestExecutionListener {

    /**
     * Informs the listener that the program counter has changed to a new value.
     * Be aware that program counter values may not be contiguous. For example,
     * the program counter may be set to the value of 8 without reporting values
     * 1-7, if a jump or break point has been added.
     * 
     * @param programCounter
     *            the new program counter
     */
    void programCounterUpdated(TestDefinition test, int programCounter);

    void executionStarted(TestDefinition test);

    void executionCompleted(TestDefinition test);

    /**
     * The program counter given is the index of the command just run, before it is advanced.
     */
    void commandExecuted(TestDefinition test, TestFrameworkCommand<?> command, int programCounter);

    void assertionTested(TestDefinition test, AssertionResult result);
}
