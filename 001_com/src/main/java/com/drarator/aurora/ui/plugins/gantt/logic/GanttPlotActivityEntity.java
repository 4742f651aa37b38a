/*
 * Builds the Gantt bars for one activity and reacts to changes in its data. createAndAddElements
 * adds bars only when the activity overlaps the visible date range, is marked to schedule and
 * passes the plot filters. It adds one bar per section, plus a second snapshot bar when the plot
 * logic has a snapshot selected and the activity holds that snapshot. A change to the start date
 * is answered with a re-sort and a Y rescale, and recreating the elements also rebuilds every
 * summary element.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.TimeSpanOverlapChecker;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.plot.criteria.PlotEntityCriteriaContext;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.util.Date;
import java.util.List;

public class GanttPlotActivityEntity extends GanttPlotEntity
{	
	public GanttPlotActivityEntity(GuiModelElementWrapper el,
			GanttPlotLogic logic) {
		super(el, logic);
	}
	
	@Override
	public void createAndAddElements() 
	{				
		GanttPlotLogic logic = (GanttPlotLogic)_logic;				
		Date plotStart = logic.getXAxisLogic().getStartDate();
		Date plotEnd = logic.getXAxisLogic().getEndDate();
		
		// These properties are cast straight to ShaiCalendar, so values of another type raise a
		// ClassCastException.
		ShaiCalendar elStart = (ShaiCalendar)this.getGuiModelElement().getPropertyValue("start date");
		ShaiCalendar elEnd = (ShaiCalendar)this.getGuiModelElement().getPropertyValue("end date");
		
		if(
				TimeSpanOverlapChecker.includeElementInPlot(plotStart,plotEnd,elStart,elEnd) &&
				markedToSchedule() && 
				logic.passesFilters(getGuiModelElement(), new PlotEntityCriteriaContext(this))
		)
		{	
			List<? extends PlotSectionDescriptor> sections = getSections();
			// The loop index doubles as the stripe index given to each element. For example, three
			// sections with a matching snapshot yield six elements, two per stripe.
			for(int stripeIndex = 0; stripeIndex < sections.size(); stripeIndex++)
			{
				PlotSectionDescriptor section = sections.get(stripeIndex);
				GanttPlotElement el = createPlotElement(section,stripeIndex,SnapshotName.NULL_ID);
				addElement(el);				
				String snapshotName = logic.getSnapshotId();
				// The snapshot id is compared by reference against NULL_ID, so only that exact
				// constant disables snapshot bars.
				if(snapshotName != SnapshotName.NULL_ID && getGuiModelElement() instanceof ActivityWrapper)
				{
					ActivityWrapper activity = (ActivityWrapper)getGuiModelElement();
					Snapshot snapshot = activity.getSnapshot(snapshotName);
					if(snapshot != null)
					{
						el = createPlotElement(section,stripeIndex,snapshotName);
						addElement(el);
					}
				}
			}			
		}		
		// The superclass step runs even when the activity was excluded and no bars were added.
		super.createAndAddElements();
	}
	
	/**
	 * Returns false only when the element is an intermediate layer representative and its "to
	 * schedule" property is explicitly false; a null value counts as scheduled.
	 */
	protected boolean markedToSchedule()
	{
		Boolean isCluster = _element.getPropertyValue("is intermediate layer representative",Boolean.FALSE);
		if(isCluster != null && isCluster)
		{
			Boolean isDirectSched = (Boolean)_element.getPropertyValue("to schedule");
			if(isDirectSched != null && !isDirectSched) return false;
		}
		return true;
	}
	
	protected GanttPlotElement createPlotElement(PlotSectionDescriptor section, int stripeIndex, String snapshotName)
	{
		return new GanttPlotElement(this,section,stripeIndex,snapshotName);
	}	
	

	@Override
	public void changedState(DataChangeEvent ev)
	{
		// During scheduling, start date changes fall through to the superclass, which handles them
		// as ordinary property changes.
		if(
				!_logic.isScheduling() &&
				"start date".equals(ev.getPropertyName())
		)
		{
			// This branch does not call super.changedState, so the section membership check in
			// GanttPlotEntity is skipped for start date changes.
			getPlotLogic().markNeedsSort();
			_logic.postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y,false));
		}		
		else
		{
			super.changedState(ev);
		}
	}

	@Override
	public void recreateElements() {
		super.recreateElements();
		this.getPlotLogic().recreateAllSummaryElements();
		_logic.postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y,false));
	}
	
	
}
