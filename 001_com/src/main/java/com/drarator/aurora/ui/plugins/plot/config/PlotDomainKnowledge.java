/*
 * Declares two ways to obtain a list of CapacityRoutineWrapper entries for a resource from a
 * SchedulingGuiDataModel; the second also takes a resource type string.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;

import java.util.List;

public interface PlotDomainKnowledge {

    public List<CapacityRoutineWrapper> extractCapacityRoutine(
            ResourceWrapper resource,
            SchedulingGuiDataModel model);

    public List<CapacityRoutineWrapper> extractCapacityRoutine(
            ResourceWrapper resource,
            String resourceTypeString,
            SchedulingGuiDataModel model);
}
