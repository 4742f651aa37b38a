/*
 * Holds the outcome of one assertion: the script command that raised it, the assertion text, its
 * severity and whether it passed. All four fields are final and set once in the constructor, and
 * each getter returns its field unchanged.
 */
package com.drarator.aurora.testframework;

import com.drarator.aurora.testframework.commands.ScriptCommand;

public class AssertionResult 
{

	private final ScriptCommand command;
	private final String assertText;
    private final TestDefinition.Severity severity;
    private final boolean passed;

    public AssertionResult(ScriptCommand command, String assertText, TestDefinition.Severity severity, boolean passed) 
    {
            this.command = command;
            this.assertText = assertText;
            this.severity = severity;
            this.passed = passed;
    }

    public ScriptCommand getCommand() 
    {
            return command;
    }

    public String getAssertText() 
    {
            return assertText;
    }

    public TestDefinition.Severity getSeverity() 
    {
            return severity;
    }
    
    public boolean isPassed() 
    {
            return passed;
    }
}
