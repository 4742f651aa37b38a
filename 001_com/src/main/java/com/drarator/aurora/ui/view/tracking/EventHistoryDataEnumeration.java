package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.Enumeration;
import java.util.List;

/**
 * Enumeration that returns filtered elements from an EventHistoryDataSource.</br></br>
 * 
 * Keeps an internal cache of a specified number (e.g. 100) of events at a time.
 * 
 *
 */
public class EventHistoryDataEnumeration implements Enumeration<TrackableEvent> 
{
	private EventHistoryDataSource _dataSource;
	private EventFilter _filter;
	private List<TrackableEvent> _eventCacheList;
	private int _cacheIndex;	
	private int _dataIndex;
	
	private static final int WINDOW_SIZE = 100;
	
	public EventHistoryDataEnumeration(EventHistoryDataSource data, EventFilter filter)
	{
		_dataSource = data;
		_filter = filter;
		
		// fill event cache
		_dataIndex = 0;
		updateEventCache();		
	}
	
	/**
	 * Loads the next block of WINDOW_SIZE events, for example indices 0 to 99 and then 100 to 199.
	 */
	private void updateEventCache()
	{
		// fetch events to store in the cache
		_eventCacheList = _dataSource.getFilteredHistory(_filter, _dataIndex, _dataIndex + WINDOW_SIZE - 1);

		// advance data index
		_dataIndex += WINDOW_SIZE;

		// reset cache index
		_cacheIndex = _eventCacheList.size() - 1;
	}

	@Override
	public boolean hasMoreElements() 
	{	
		// An empty fetch ends the enumeration, even if later indices could still hold events.
		if(_eventCacheList.size() == 0)
		{
			return false;
		}
		
		if(_cacheIndex < 0) // if no events left in the cache
		{
			updateEventCache(); // then update cache with more events
			// Recursion continues until a block has events or a fetch comes back empty.
			return hasMoreElements(); // and see if the cache is now populated
		}
		
		return true;
	}

	@Override
	public TrackableEvent nextElement() 
	{
		// Returns null rather than throwing when nothing is left; ChangeEventExporter stops when
		// it sees null.
		if(_eventCacheList.size() == 0)
		{
			return null;
		}

		if (_cacheIndex < 0) // if no events left in the cache
		{
			updateEventCache(); // then update cache with more events
			return nextElement(); // and return the next element in the cache
		}
		else
		{
			return _eventCacheList.get(_cacheIndex--); // decrement the cache index
		}
	}

}
