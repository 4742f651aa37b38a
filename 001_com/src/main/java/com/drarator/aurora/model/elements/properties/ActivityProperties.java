/*
 * Defines the string keys under which activity properties are looked up, adding to the task keys
 * it inherits. ActivityPropertyMap uses several of them as the names in its @IngrainedProperty
 * annotations and in its flagset lookups. The five boolean keys (critical path, critical chain,
 * loop, active loop and intermediate layer representative) are also written out as literal strings
 * in ActivityPropertyMap.BOOL_PROP_NAMES. Changing one of those values here therefore also means
 * changing the matching literal there.
 */
package com.drarator.aurora.model.elements.properties;

public interface ActivityProperties
        extends TaskProperties
{
    public static final String FLOW = "flow";

    /** Part of the critical chain? **/
    public static final String CRITICAL_CHAIN_ELEMENT = "critical chain element";

    /** Part of a critical path? (does not preclude being part of a critical chain) **/
    public static final String CRITICAL_PATH_ELEMENT = "critical path element";

    /**
     * The value "loop el", not the constant name, is what BOOL_PROP_NAMES repeats, and what
     * getIsLoopElement and setIsLoopElement pass to the flagset lookup.
     */
    public static final String LOOPY = "loop el";
    public static final String SINGLE_LOOP_SUBJECT = "active loop el";
    public static final String IS_INTERMEDIATE_LAYER_REP = "is intermediate layer representative";
    public static final String INTERMEDIATE_LAYER_PROPERTY = "intermediate layer property";
    public static final String INTERMEDIATE_LAYER_PROPERTY_VAL = "intermediate layer property value";
    public static final String INTERMEDIATE_LAYER_DIRECT_SCHED = "intermediate layer is scheduled directly";
    public static final String FLAG = "flag";
    public static final String START_DRIVERS = "start time drivers";
    public static final String SCHED_DURATION = "scheduled duration";
    public static final String JOB_STATUS = "job status";
    public static final String ACTUAL_START = "actual start";
    public static final String ACTUAL_END = "actual end";
    public static final String ACTUAL_START_SET = "actual start set";
    public static final String ACTUAL_END_SET = "actual end set";
    public static final String REMAINING_DURATION = "remaining duration";

    public static final String LOCKED_START = "locked start date";
    public static final String LOCKED_END = "locked end date";
    public static final String LOCKED_RESOURCE_ASSIGNMENTS = "locked resource assignments";
    /**
     * ActivityPropertyMap.writeExternal writes this property through getPropToSave(IP_NUMBER), not
     * by reading its _ipNumber field directly.
     */
    public static final String IP_NUMBER = "IP Number";
    public static final String RISK = "risk";
    public static final String SCHEDULED_ORDER = "scheduled order";
    public static final String RESTRICTING_RESOURCE = "restricting resource";
}
