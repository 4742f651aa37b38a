package com.drarator.aurora.domain.api.helpers;

/**
 * Represents how changes in capacity must be considered in context of starting or ending times for tasks
 *
 */
public enum CapacityChangeRelation
{
    // capacity change will take effect at the start of a task
    CHANGE_AT_START,
    // capacity change will take effect at point when task ends
    CHANGE_AT_END
}
