package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.aurora.util.tracking.config.ChangeTrackingConfigurations;
import com.drarator.aurora.util.tracking.events.EventReader;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.tracking.io.RandomAccessChangeLogReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a change log by index, where index 0 is the most recent event and larger indices
 * are older. It remembers the file positions bounding the last filtered page, so an adjoining page
 * can resume from there instead of walking back from the end.
 */
public class RandomAccessEventHistoryDataSource extends EventHistoryDataSource {
	//Random-access reader that yields data from the file
	protected RandomAccessChangeLogReader _randomAccessReader;
	/**
	 * File position of the newest (later) edge of the last page, as the start of a backward read.
	 */
	protected long _lastFilteredStartPos;
	/**
	 * File position of the oldest edge of the last page. A further backward read resumes from
	 * here.
	 */
	protected long _lastFilteredEndPos;
	protected int _lastFilteredStartIndex;
	protected int _lastFilteredEndIndex;
	
	private EventFilter _lastEventFilter;
	
	//Configurations that specify any features enabled or disabled by the user
	protected ChangeTrackingConfigurations _configurations;
	
	/**
	 * Stays false until one full search has recorded a last range. Otherwise the zeroed last
	 * indices could look adjoining on the first call.
	 */
	private boolean _enableIncrementalSearch = false;
	
	protected enum SearchDir {
		FORE, BACK;
	}
	
	public RandomAccessEventHistoryDataSource(String filename, int numEventsToKeepActive, ChangeTrackingConfigurations configurations) {
		super(numEventsToKeepActive);
		_randomAccessReader = new RandomAccessChangeLogReader(filename);
		_configurations = configurations;
	}
	
	public RandomAccessEventHistoryDataSource(String filename, EventReader reader, int numEventsToKeepActive, 
			ChangeTrackingConfigurations configurations) {
		super(numEventsToKeepActive);
		_randomAccessReader = new RandomAccessChangeLogReader(filename, reader);
		_configurations = configurations;
	}

	/**
	 * If we're searching for a range directly adjoining the range we searched for
	 * last time (with the same filter), we pick up from where we left off.
	 */
	@Override
	public List<TrackableEvent> getFilteredHistory(EventFilter currentFilter, int startIndex, int endIndex) {
		// Returned as-is on negative indices or on any failure, so callers always get a list,
		// possibly empty.
		List<TrackableEvent> events = new ArrayList<TrackableEvent>(0);
		
		if (startIndex < 0 || endIndex < 0) {
			return events;
		}
		
		try {
			SearchDir searchDir;
			if (_enableIncrementalSearch && isAdjoiningSearch(currentFilter, startIndex, endIndex)) {
				searchDir = setPosAndGetDir(startIndex, endIndex);
			} else {
				searchDir = SearchDir.BACK;
				// Index N is reached by stepping back N events from the end of the log.
				// Those steps are not filtered, so they count raw events.
				_randomAccessReader.seekToEnd();
				if (startIndex != 0) {
					for (int i=startIndex; i>0; i--) {
						_randomAccessReader.getPrevEvent();
					}
				}
			}
			long searchStart = _randomAccessReader.getCurrentFilePos();
				
			// A range of 0..49 asks for 50 matching events. Fewer come back if the log runs out.
			events = getFilteredHistory(currentFilter, (endIndex-startIndex)+1, searchDir);
			if (searchDir.equals(SearchDir.FORE)) {
				// After a forward read the reader sits one past the last event read. Stepping back
				// one byte makes this the later edge for the next search.
				_randomAccessReader.setCurrentFilePos(_randomAccessReader.getCurrentFilePos() - 1);
			}
			_lastEventFilter = currentFilter;
			_lastFilteredStartIndex = startIndex;
			_lastFilteredEndIndex = endIndex;
			// A backward read ends at the older edge and a forward read ends at the newer edge, so
			// the stored start and end swap with the direction.
			_lastFilteredStartPos = (searchDir == SearchDir.BACK) ? searchStart : _randomAccessReader.getCurrentFilePos();
			_lastFilteredEndPos = (searchDir == SearchDir.BACK) ? _randomAccessReader.getCurrentFilePos() : searchStart;
			_enableIncrementalSearch = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return events;
	}
	
	/**
	 * Reads until numToFind events pass both the user-visibility configuration and the filter, or
	 * the log ends. Skipped events do not count. Backward results are prepended so the list always
	 * stays oldest-first.
	 */
	private List<TrackableEvent> getFilteredHistory(EventFilter currentFilter, int numToFind, SearchDir direction) throws IOException {
		List<TrackableEvent> events = new ArrayList<TrackableEvent>(numToFind);
		
		while (numToFind > 0) {
			TrackableEvent event;
			if (direction == SearchDir.FORE) event = _randomAccessReader.getNextEvent();
			else event = _randomAccessReader.getPrevEvent();
			
			if (event == null) {
				break;
			} else if (!ChangeTracker.reportEventToUser(event, _configurations) || 
					(currentFilter != null && !(currentFilter.passesFilter(event)))) 
			{
				continue;
			}
			if (direction == SearchDir.FORE) {
				events.add(event);
			} else {
				events.add(0, event);
			}
			numToFind--;
		}
		return events;
	}
	
	/**
	 * A null filter counts as matching the last one. The range adjoins if it ends just before the
	 * last start or begins just after the last end.
	 */
	protected boolean isAdjoiningSearch(EventFilter filter, int startIndex, int endIndex) {
		boolean filterValid = (filter == null || filter.equals(_lastEventFilter));
		if (filterValid && (_lastFilteredStartIndex == endIndex+1 || _lastFilteredEndIndex == startIndex-1)) {
			return true;
		}
		return false;
	}
	
	protected SearchDir setPosAndGetDir(int startIndex, int endIndex) throws IOException {
		//If the range ends right before the last one (more recent events),
		//read forward from the start of the last range
		if (_lastFilteredStartIndex == endIndex+1) {
			_randomAccessReader.setCurrentFilePos(_lastFilteredStartPos);
			return SearchDir.FORE;
		} 
		//else we're searching for older events, reading backward from the end of the last range
		else {
			_randomAccessReader.setCurrentFilePos(_lastFilteredEndPos);
			return SearchDir.BACK;
		}
	}
	
	@Override
	public ShaiCalendar getEarliestStartDate() {
		// TODO: implementation
		return new ShaiCalendar();
	}
	
	@Override
	public ShaiCalendar getLatestEndDate() {
		// TODO: implementation
		return new ShaiCalendar();
	}
	
	@Override
	public List<String> getPossiblePropNames() {
		// TODO: implementation
		return new ArrayList<String>(0);
	}
	
	@Override
	public List<String> getPossibleUserNames() {
		// TODO: implementation
		return new ArrayList<String>(0);
	}

	@Override
	public boolean hasEvents(EventFilter currentFilter, int startIndex, SearchDir dir) {
		if (dir.equals(SearchDir.FORE)) {
			//We auto-initialize the index to 0 (since there's no easy way to get the number of items) but really
			//we don't know if there are any events until we get there.
			//TODO: Create a special semantic for "unknown" size
			if (startIndex > 0) return true;
			else return false;
		}
		
		try {
			boolean retVal = false;
			long initialFilePos = _randomAccessReader.getCurrentFilePos();
			long lastFilteredStartPos = _lastFilteredStartPos;
			long lastFilteredEndPos = _lastFilteredEndPos;
			int lastFilteredStartIndex = _lastFilteredStartIndex;
			int lastFilteredEndIndex = _lastFilteredEndIndex;
			
			//SPECIAL CASE: if we are seeking from a range we've already seek before (but this hasn't been
			//dirtied since) try to take advantage of the performance benefits if we can
			if (startIndex == _lastFilteredEndIndex+1) {
				retVal = (_randomAccessReader.getPrevEvent() != null);
			} else {
				// A two-index probe also moves the reader and the last-range fields. The saved
				// values below are written back afterwards.
				retVal = (getFilteredHistory(currentFilter, startIndex, startIndex+1).size() > 0);
			}
			
			//Restore what the range we've seek forward and back already
			_lastFilteredStartPos = lastFilteredStartPos;
			_lastFilteredEndPos = lastFilteredEndPos;
			_lastFilteredStartIndex = lastFilteredStartIndex;
			_lastFilteredEndIndex = lastFilteredEndIndex;
			_randomAccessReader.setCurrentFilePos(initialFilePos);
			return retVal;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
