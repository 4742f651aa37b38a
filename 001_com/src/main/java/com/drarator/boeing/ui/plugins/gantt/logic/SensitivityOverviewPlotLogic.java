package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Logic of the sensitivity overview plot: a gantt whose sections act as buckets of jobs (the first
 * one holding the jobs of least slack), and which can tell how many jobs each bucket holds.
 */
public class SensitivityOverviewPlotLogic extends BoeingGanttPlotLogic
{
	public SensitivityOverviewPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic,
			SchedulingPlotDisplayLogic displayLogic, boolean showAllJobsByDefault, PlotEventHandler eventHandler)
	{
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, showAllJobsByDefault, eventHandler);
	}

	/**
	 * Returns the number of jobs the section shows. The configured sections are classified in their
	 * order first, so (unless duplicates are allowed) a job already claimed by an earlier section is
	 * not counted again.
	 */
	public int getJobCount(PlotSectionDescriptor section)
	{
		// Collects, across the loop, the entities that earlier sections have claimed.
		Set<PlotEntity> classified = new HashSet<>();
		List<? extends PlotSectionDescriptor> sections = getConfiguration().getSections();
		if (sections != null)
		{
			for (PlotSectionDescriptor configured : sections)
			{
				// Each section before the requested one has to run, even though its count is
				// discarded, so that it claims its jobs.
				List<PlotEntity> included = getIncludedEntities(configured, classified);
				// Sections are matched with equals, not by identity.
				if (configured.equals(section))
				{
					// Returns at the first match; later sections are not classified.
					return included.size();
				}
			}
		}
		// a section that is not configured: counted against what the configured ones left
		List<PlotEntity> included = getIncludedEntities(section, classified);
		return included.size();
	}
}
