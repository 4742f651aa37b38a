package com.drarator.aurora.ui.plugins.gantt.config;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;

import java.util.List;

/**
 * Section of a Gantt plot that keeps its own list of summary bars.
 */
public interface I_GanttSectionDescriptor {
	
	/**
	 * Remove the summary bars from this section descriptor
	 */
	public void clearSummaryEntities();
	
	/**
	 * Add a summary bar to this section descriptor
	 */
	public void addSummaryEntity(GanttSummaryEntity entity);
	
	/**
	 * Get the summary bars associated with this section descriptor
	 */
	public List<GanttSummaryEntity> getSummaryEntities();


	/**
	 * Replaces all summary bars of this section with the given list.
	 */
	public void setSummaryEntities(List<GanttSummaryEntity> summaryEntities);
}
