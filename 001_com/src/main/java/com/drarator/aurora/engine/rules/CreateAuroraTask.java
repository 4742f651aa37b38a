package com.drarator.aurora.engine.rules;

import java.util.Arrays;
import java.util.Set;

public class CreateAuroraTask extends CreateAuroraSchedulable
{
    /**
     * Removed on every task message, including creates.
     */
    public static final String ALL_TASK_SKIP_SET[] =   //hardcoded way of deciding which fields to send to engine
            {
                "resource assignments",
                "hideConflictsWith"
            };

    /**
     * Removed only when a task is created.
     */
    public static final String CREATE_TASK_SKIP_SET[] =   //hardcoded way of deciding which fields to send to engine during create message
            {
                "resource requirement",
                "start date",
                "end date",
                "constraints"
            };

    public CreateAuroraTask(String msg)
    { super(msg); }

    @Override
    protected AuroraEnginePropertyManipulator createPropertyManipulator()
    { return new AuroraTaskPropertyManipulator(getSkipSet());    }

    @Override
    protected Set<String> getSkipSet()
    {
        // Adds to the parent's skip set, so the entries from every level are combined.
        Set<String> skipSet = super.getSkipSet();
        skipSet.addAll(Arrays.asList(ALL_TASK_SKIP_SET));
        skipSet.addAll(Arrays.asList(CREATE_TASK_SKIP_SET));
        return skipSet;
    }

    @Override
    protected String getType() { return "Task"; }
}
