/*
 * Shared string keys for reading and writing element properties through the API, grouped by
 * prefix: T_ for tasks, R_ for resources, RS_ for resource sets, TC_, SRC_ and CCC_ for kinds of
 * constraint, and UI_ for display values. As interface fields they are implicitly public, static
 * and final. Many keys in different groups share one value, so a map keyed by these strings cannot
 * tell which group a key came from.
 */
package com.drarator.aurora.domain.api;

public interface AuroraProperties {
    String T_NAME = "name";
    String T_START_DATE = "start date";
    String T_END_DATE = "end date";
    String T_TARGET_START_DATE = "target start date";
    String T_EARLY_START_DATE = "early start date";
    String T_LATE_END_DATE = "late end date";
    String T_DURATION = "duration";
    String T_MIN_DUR = "minimum task duration";
    String T_SCHED_DUR = "scheduled duration";
    String T_IS_FROZEN = "is frozen";
    String T_SUBTASKS = "subtasks";
    String T_SCHEDULE_METHOD = "schedule method";
    String T_KEY_TASK = "key task";
    String T_RESOURCE_ASSIGNMENTS = "resource assignments";
    String T_IMPORTANCE = "importance";
    String T_INTERRUPTIBLE = "interruptible";
    String T_MIN_CHUNK_DUR = "minimum duration";
    String T_INACTIVE_DATES = "inactive dates";
    String T_USE_CONSTRAINT_OPTIONS = "constraint option active";
    String T_SOFTENED_CONSTRAINTS = "constraints softened";
    String T_CALENDAR = "calendar";


    // ------------------ Resource property attributes --------------------------

    String R_NAME = "name";
    /**
     * Resource keys reuse the task values; R_START_DATE equals T_START_DATE and R_CALENDAR equals
     * T_CALENDAR.
     */
    String R_START_DATE = "start date";
    String R_END_DATE = "end date";
    String R_QUANTITY = "quantity";
    String R_CONSUMABLE = "consumable";
    String R_TRACKING = "tracking resource";
    String R_CALENDAR = "calendar";

    // ------------------- Resource set property attributes ---------------------
    String RS_NAME = "name"; // same as for resource
    String RS_RESOURCES = "resources";

    // ------------------- Constraint Attributes --------------------------------
    String TC_SCHEDULABLE_1 = "schedulable 1";
    /**
     * The two constrained elements; the SRC_ and CCC_ groups use the same strings for theirs.
     */
    String TC_SCHEDULABLE_2 = "schedulable 2";

    String TC_RELATION = "relation";

    String TC_QUALIFIER = "qualifier";

    String TC_OFFSET = "offset";
    String TC_IMPORTANCE = "importance";


    // ----------------- Sequential Resource Constraint -----------------

    String SRC_SCHEDULABLE_1 = "schedulable 1";
    String SRC_SCHEDULABLE_2 = "schedulable 2";
    /**
     * The resource sets on each side of a sequential resource constraint.
     */
    String SRC_RESOURCE_SET_1 = "resource set 1";
    String SRC_RESOURCE_SET_2 = "resource set 2";
    String SRC_IMPORTANCE = "importance";

    // ------------------- Constant Count Constraint ------------------
    String CCC_SCHEDULABLE_1 = "schedulable 1";
    String CCC_SCHEDULABLE_2 = "schedulable 2";
    String CCC_QUANTITY = "quantity";
    /**
     * Same value as TC_RELATION, and CCC_IMPORTANCE matches the other importance keys.
     */
    String CCC_RELATION = "relation";
    String CCC_IMPORTANCE = "importance";

    // ------------------ Custom attributes used for display as needed in the UI ------------------

    String UI_START_DATE = "start date";
    String UI_END_DATE = "end date";
    String UI_DURATION = "duration";
    String UI_IS_SCHEDULED = "is scheduled";
    String UI_EXPLANATION = "explanation";
    String UI_RESOURCE_ASSIGNMENTS = "resource assignments";
    /**
     * Keys inside a single resource assignment entry; UI_RA_QUANTITY shares its value with
     * R_QUANTITY and CCC_QUANTITY.
     */
    String UI_RA_RESOURCE_ID = "resource id";
    String UI_RA_QUANTITY = "quantity";
    String UI_RA_START_DATE = "start date";
    String UI_RA_END_DATE = "end date";

    /*
     * Key used to set/get the inactive date list.
     */
    Object UI_INACTIVE_DATES = "inactive dates";
}
