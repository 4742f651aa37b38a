/*
 * Lists the string keys of scheduling-wide settings kept on the global info element. These include
 * time bounds, root element identifiers, schedule settings, snapshot names, external identifier
 * maps, and the times of the last save and schedule.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.GlobalInfoProperties;

//======================================================================================================================
/**
 * An interface for defining scheduling-specific global properties, in the GlobalInfo element.
 */
public interface SchedulingGlobalInfoProperties extends GlobalInfoProperties {
    /**
     * The string values, not the constant names, are the keys, and they mix snake_case, camelCase
     * and spaced words: START_OF_TIME is "start_of_time", ROOT_ACTIVITY_ID is "rootActivityId" and
     * CLUSTER_LAYERS is "cluster layers".
     */
    public static final String START_OF_TIME = "start_of_time";
    public static final String END_OF_TIME = "end_of_time";
    public static final String RESOURCE_SET_SUFFIX = "resourceSetSuffix";
    public static final String ROOT_ACTIVITY_ID = "rootActivityId";
    public static final String ROOT_FLOW_ID = "rootFlowId";
    /**
     * Root identifiers are named for activity, flow, calendar, resource and resource set, five
     * keys in all.
     */
    public static final String ROOT_CALENDAR_ID = "rootCalendarId";
    public static final String ROOT_RESOURCE_ID = "rootResourceId";
    public static final String ROOT_RESOURCE_SET_ID = "rootResourceSetId";
    public static final String CLUSTER_LAYERS = "cluster layers";
    public static final String SCHEDULE_SETTINGS = "scheduleSettings";
    public static final String SNAPSHOT_NAMES = "snapshotNames";
    public static final String NOW = "now";
    public static final String CALENDAR_BASELINE = "calendarBaseline";
    public static final String CONFIGURABLE_MAPPINGS = "configurable terminology mappings";
    public static final String CACHED_CONFLICTS = "cached conflicts";
    public static final String NON_US_DATE_FORMAT = "non-US date format";
    public static final String LAST_SAVE_TIME = "last saved";
    public static final String LAST_SCHED_TIME = "last scheduled";
    public static final String IMPORT_STATS = "importStats";
    /**
     * Five external identifier map keys follow, one each for flows, activities, resources,
     * calendars and constraints, all in camelCase.
     */
    public static final String EXTERNAL_FLOW_ID_MAP = "externalFlowIdMap";
    public static final String EXTERNAL_ACTIVITY_ID_MAP = "externalActivityIdMap";
    public static final String EXTERNAL_RESOURCE_ID_MAP = "externalResourceIdMap";
    public static final String EXTERNAL_CALENDAR_ID_MAP = "externalCalendarIdMap";
    public static final String EXTERNAL_CONSTRAINT_ID_MAP = "externalConstraintIdMap";
    public static final String VERSION_INFO = "version info";
    public static final String USER_ATTRIBUTES_BY_TYPE = "user attributes by type";
    public static final String IS_SCHEDULE_STALE = "is_schedule_stale";
    public static final String LAST_SCHED_MODE = "last schedule mode";
    public static final String FILE_INFO = "file info";
}
