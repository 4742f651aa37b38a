/*
 * Shared string constants naming kinds of change. They cover add and remove pairs for each kind of
 * item, bulk removals, a conflicts change and three keys for the current flow, activity and
 * constraint.
 */
package com.drarator.aurora.util.datachange;

public interface DataChangeProperties {

    public static final String ADD_ELEMENT = "add element";
    public static final String REMOVE_ELEMENT = "remove element";

    public static final String ADD_PROPERTY = "add property";
    public static final String REMOVE_PROPERTY = "remove property";

    public static final String ADD_FLOW = "add flow";
    public static final String REMOVE_FLOW = "remove flow";
    /**
     * SCHEDULE_FLOW is the only flow name that is neither an add nor a remove.
     */
    public static final String SCHEDULE_FLOW = "schedule flow";
    /**
     * The REMOVE_ALL names have no ADD_ALL counterpart, and elements and properties have no bulk
     * removal at all.
     */
    public static final String REMOVE_ALL_FLOWS = "remove all flows";

    public static final String ADD_ACTIVITY = "add activity";
    public static final String REMOVE_ACTIVITY = "remove activity";
    public static final String REMOVE_ALL_ACTIVITIES = "remove all activities";

    public static final String ADD_RESOURCE = "add resource";
    public static final String REMOVE_RESOURCE = "remove resource";
    public static final String REMOVE_ALL_RESOURCES = "remove all resources";

    public static final String ADD_RESOURCE_SET = "add resource set";
    public static final String REMOVE_RESOURCE_SET = "remove resource set";
    public static final String REMOVE_ALL_RESOURCE_SETS = "remove all resource sets";

    public static final String ADD_CALENDAR = "add calendar";
    public static final String REMOVE_CALENDAR = "remove calendar";
    public static final String REMOVE_ALL_CALENDARS = "remove all calendars";

    public static final String ADD_HOLIDAY = "add holiday";
    public static final String REMOVE_HOLIDAY = "remove holiday";
    public static final String REMOVE_ALL_HOLIDAYS = "remove all holidays";

    /**
     * A standalone name with no add or remove partner.
     */
    public static final String CONFLICTS_CHANGED = "conflicts changed";

    /**
     * These three values are camel case with no spaces, unlike every other constant here, so they
     * must be matched exactly as written.
     */
    public static final String CURRENT_FLOW = "CurrentFlow";
    public static final String CURRENT_ACTIVITY = "CurrentActivity";
    public static final String CURRENT_CONSTRAINT = "CurrentConstraint";
}
