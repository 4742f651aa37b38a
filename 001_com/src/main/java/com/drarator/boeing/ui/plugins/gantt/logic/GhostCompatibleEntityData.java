package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

/**
 * Defines functionality that data provided to construct a {@link GanttGhostEntity} must have.
 */
public interface GhostCompatibleEntityData {
    /**
     * Read by the plot logic for display range, sorting and bar placement; may be null, which the
     * sort comparator orders first.
     */
    ShaiCalendar getStartDate();

    ShaiCalendar getEndDate();

    List<ShaiCalendar> getInactiveDates();
}
