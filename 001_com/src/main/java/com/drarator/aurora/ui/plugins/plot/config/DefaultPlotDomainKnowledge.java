/*
 * Gets a resource's capacity routines for plots. It returns either the resource's default capacity
 * plan or the plan built from routine identifiers stored under a named property.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class DefaultPlotDomainKnowledge implements PlotDomainKnowledge
{

	@Override
	public List<CapacityRoutineWrapper> extractCapacityRoutine(ResourceWrapper resource,
		SchedulingGuiDataModel dataModel)
	{
		return resource.getCapacityPlan(dataModel);
	}

	@Override
	public List<CapacityRoutineWrapper> extractCapacityRoutine(ResourceWrapper resource, String propName,
		SchedulingGuiDataModel dataModel)
	{
		// The property's value must be a list of identifiers; the cast is unchecked.
		List<Identifier> routines = (List<Identifier>) resource.getPropertyValue(propName);
		return resource.getCapacityPlan(dataModel, routines);
	}

}
