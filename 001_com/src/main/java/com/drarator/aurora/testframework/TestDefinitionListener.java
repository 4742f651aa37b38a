/*
 * Receives callbacks that TestDefinition sends after a rename or a change to its command list,
 * each passing the changed definition.
 */
package com.drarator.aurora.testframework;

import com.drarator.aurora.testframework.commands.TestFrameworkCommand;

public interface TestDefinitionListener {

    void nameChanged(TestDefinition test, String name);

    void commandAdded(TestDefinition test, TestFrameworkCommand<?> command, int index);

    void commandReplaced(TestDefinition test, TestFrameworkCommand<?> command, int index);

    void commandRemoved(TestDefinition test, TestFrameworkCommand<?> command, int index);

    /**
     * Sent instead of per-command removals when ten or more commands are removed at once, so no
     * indices are given.
     */
    void structureChanged(TestDefinition test);

}
