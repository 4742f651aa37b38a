/*
 * Tags each JSON object with the kind of model element it represents.
 */
package com.drarator.aurora.model.json;

public enum AuroraJSONType {

    MODEL, FLOW, TASK, RESOURCE, CALENDAR, RESOURCE_REQUIREMENT, TEMPORAL_CONSTRAINT,
    CAPACITY_ROUTINE, DAILY_ROUTINE, CALENDAR_EXCEPTION, SHIFT, CONFLICT

}
