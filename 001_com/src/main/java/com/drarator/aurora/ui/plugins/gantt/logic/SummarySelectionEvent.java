package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;

import java.util.Collection;

public class SummarySelectionEvent extends ElementSelectionEvent
{
	private final Collection<GanttSummaryElement> _changingSummaries;
	
	private final Collection<GanttSummaryElement> _selectedSummaries;
	
	public SummarySelectionEvent(SelectionType type, boolean direct)
	{
		// Both summary collections are null with this constructor.
		this(type, null, null, direct);
	}

	public SummarySelectionEvent(SelectionType type, 
			Collection<GanttSummaryElement> changingSummaries, 
			Collection<GanttSummaryElement> selectedSummaries, 
			boolean direct)
	{
		// Element and other base arguments are passed as null; the summary collections carry the
		// selection instead.
		super(type, null, null, direct);
		_changingSummaries = changingSummaries;
		_selectedSummaries = selectedSummaries;
	}
	
	/**
	 * The summaries that have changed selection
	 * 
	 * @return a collection of changing summaries, or null if none were given
	 */
	public Collection<GanttSummaryElement> getChangingSummaries()
	{
		return _changingSummaries;
	}
	
	/**
	 * The summaries that are input or removed from selection, as defined
	 * by the selection type
	 */
	public Collection<GanttSummaryElement> getSelectedSummaries()
	{
		return _selectedSummaries;
	}
}
