/*
 * A combined plot section that also holds the summary entities attached to it. These entities are
 * finalized together with the section after a load.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.util.ArrayList;
import java.util.List;

public class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements I_GanttSectionDescriptor
{
	private static final long serialVersionUID = 38903803L;
	
	/**
	 * Marked transient, so the summary entities are left out of serialization.
	 */
	private final transient List<GanttSummaryEntity> _summaryEntities = new ArrayList<GanttSummaryEntity>();
	
	public GanttCombinedSectionDescriptor()
	{
		super();
	}

	public GanttCombinedSectionDescriptor(String sectionHeader)
	{
		super(sectionHeader);
	}

	@Override
	protected PlotSectionDescriptor createInstance()
	{
		// The new copy has no header and no summary entities.
		return new GanttCombinedSectionDescriptor();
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
		// Returns a copy, so changes a caller makes to the list do not reach this section.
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
		// The section is finalized before its summary entities, each with the same filtration
		// context.
		for (GanttSummaryEntity gse : _summaryEntities)
			gse.finalizeLoad(filtrationContext);
	}

	
}
