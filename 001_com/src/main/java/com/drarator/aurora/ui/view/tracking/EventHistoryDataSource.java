package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores a list of events and provides access to the events with filtration.
 * To get events, use the <code>elements</code> method, which returns an 
 * <code>EventHistoryDataEnumeration</code> object.  The filter provided this
 * method determines which events are returned by the enumeration.
 * 
 * 
 *
 */
public abstract class EventHistoryDataSource 
{
	protected LinkedList<TrackableEvent> _activeEventHistory;
	protected int _numActiveEventsToKeep;
	
	protected int _numFilteredEventsToKeep = 500;
	protected int _filteredToKeepMargin = 100;
	
	public EventHistoryDataSource(int numEventsToKeepActive)
	{
		_activeEventHistory = new LinkedList<TrackableEvent>();
		_numActiveEventsToKeep = numEventsToKeepActive;
	}
	
	/**
	 * Returns the filtered list to use from now on, which may be a new, trimmed list, so callers
	 * must keep the returned value.
	 */
	public List<TrackableEvent> addChange(EventFilter currentFilter, 
			List<TrackableEvent> filteredHist, TrackableEvent event)
	{
		_activeEventHistory.add(event);
		// Only one event is added per call, so removing a single oldest entry keeps the active
		// history at the limit.
		if(_activeEventHistory.size() > _numActiveEventsToKeep)
			_activeEventHistory.removeFirst();
		
		if(currentFilter == null || currentFilter.passesFilter(event)) // update filtered
		{
			filteredHist.add(event);
			// Trimming waits for a margin of 100 past the 500 limit so the copy happens only about
			// once every 100 added events.
			if(filteredHist.size() > _numFilteredEventsToKeep + _filteredToKeepMargin)
			{
				List<TrackableEvent> replacement = new ArrayList<TrackableEvent>(_numFilteredEventsToKeep);
				// Copies the newest entries: at size 601 this starts at index 100 and keeps 501
				// events, one over the limit.
				for(int ii = filteredHist.size()-1-_numFilteredEventsToKeep; ii < filteredHist.size(); ++ii)
					replacement.add(filteredHist.get(ii));
				filteredHist = replacement;
			}
		}
		
		return filteredHist;
	}
	
	/**
	 * Only the active history is cleared; filtered lists held by callers are untouched.
	 */
	public void clearChanges()
	{
		_activeEventHistory.clear();
	}
	
	public EventHistoryDataEnumeration elements(EventFilter filter)
	{
		return new EventHistoryDataEnumeration(this, filter);
	}
	
	public abstract List<String> getPossibleUserNames();
	public abstract List<String> getPossiblePropNames();
	
	public abstract ShaiCalendar getEarliestStartDate();
	public abstract ShaiCalendar getLatestEndDate();
	
	// if 'filter' is null, match all filters
	public abstract List<TrackableEvent> getFilteredHistory(EventFilter filter, 
				int startIndex, int endIndex);
	public abstract boolean hasEvents(EventFilter filter, int startIndex, RandomAccessEventHistoryDataSource.SearchDir dir);
}
