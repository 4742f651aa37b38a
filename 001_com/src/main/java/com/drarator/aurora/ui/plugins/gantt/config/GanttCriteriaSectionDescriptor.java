/*
 * A criteria-based plot section that also holds summary entities. It manages and finalizes them
 * the same way as the combined Gantt section.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.ArrayList;
import java.util.List;

public class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements I_GanttSectionDescriptor
{
	private static final long serialVersionUID = 890389308390L;
	
	/**
	 * Marked transient, so the summary entities are left out of serialization.
	 */
	private final transient List<GanttSummaryEntity> _summaryEntities = new ArrayList<GanttSummaryEntity>();

	@Override
	protected PlotSectionDescriptor createInstance()
	{
		// The new copy starts with an empty list of summary entities.
		return new GanttCriteriaSectionDescriptor();
	}

	@Override
	public void clearSummaryEntities() 
	{
		_summaryEntities.clear();
	}

	@Override
	public void addSummaryEntity(GanttSummaryEntity summaryEntity)
	{
		_summaryEntities.add(summaryEntity);
	}

	@Override
	public List<GanttSummaryEntity> getSummaryEntities() 
	{
		// Returns a copy, so callers cannot change the stored list.
		return new ArrayList<GanttSummaryEntity>(_summaryEntities);
	}

	@Override
	public void setSummaryEntities(List<GanttSummaryEntity> summaryEntities) 
	{
		// A null list just clears the current entities.
		_summaryEntities.clear();
		if (summaryEntities != null)
			_summaryEntities.addAll(summaryEntities);
	}
	
	@Override
	public void finalizeLoad(FiltrationContext filtrationContext)
	{
		super.finalizeLoad(filtrationContext);
		// The base section is finalized first, then each summary entity.
		for (GanttSummaryEntity gse : _summaryEntities)
			gse.finalizeLoad(filtrationContext);
	}
}
