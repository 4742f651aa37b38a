/*
 * Adds task property names to the schedulable ones. PLOT_NAME and MANUAL_SCHED_EDITS match the
 * names TaskPropertyMap gives its annotated getters.
 */
package com.drarator.aurora.model.elements.properties;

//======================================================================================================================
/**
 * An interface for defining Task-specific property names.
 */
public interface TaskProperties extends SchedulableProperties {
    public static final String PLOT_NAME = "plot name";
    public static final String SNAPSHOTS = "snapshots";
    public static final String ACTIVE_CONSTRAINT_OPTIONS = "constraint option active";
    public static final String SOFTENED_CONSTRAINTS = "constraints softened";
    public static final String MANUAL_SCHED_EDITS = "manual sched edits";
}
