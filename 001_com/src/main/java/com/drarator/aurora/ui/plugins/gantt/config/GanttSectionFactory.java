/*
 * Creates the Gantt section descriptors, so every section it builds can hold summary entities.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;

public class GanttSectionFactory extends PlotSectionFactory
{
	@Override
	public PlotSectionDescriptor createCombinedSection()
	{
		// The combined and uncategorized sections are the same class; only the header differs.
		return new GanttCombinedSectionDescriptor("Combined");
	}

	@Override
	public PlotSectionDescriptor createUncategorizedSection()
	{
		return new GanttCombinedSectionDescriptor("Uncategorized");
	}

	@Override
	public CriteriaSectionDescriptor createCriteriaSection() 
	{
		// The criteria section is created without a header argument.
		return new GanttCriteriaSectionDescriptor();
	}
	
	
}
