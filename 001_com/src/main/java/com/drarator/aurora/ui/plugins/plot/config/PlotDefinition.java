/*
 * Describes a plot's schedule definitions: its plot type, a body definition, and activity
 * definitions reachable singly, by key, or as a keyed map.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import java.util.Map;

    public interface PlotDefinition extends ScheduleDefinition {
        public PlotType getPlotType();
        public ScheduleDefinition getBodyDefinition();
        @Deprecated
        public Map<SchedulableMapKey, ScheduleDefinition> getActivityDefinitions();
        public ScheduleDefinition getActivityDefinition();
        public ScheduleDefinition getActivityDefinition(Object key);
    }
