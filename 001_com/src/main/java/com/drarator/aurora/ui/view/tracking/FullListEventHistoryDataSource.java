package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.events.EditEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple implementation of {@link EventHistoryDataSource} that just contains a list of all events
 * and provides no capabilities of random access.
 */
public class FullListEventHistoryDataSource extends EventHistoryDataSource {
    //-------------
    //
    // PUBLIC
    // 
    //-------------
    
    /**
     * Constructor
     */
    public FullListEventHistoryDataSource() {
        // 500 is handed to the EventHistoryDataSource constructor unchanged.
        super(500);
    }

    //---------------------------------------
    //
    // Overridden EventHistoryDataSource methods
    // 
    //---------------------------------------
    @Override
    public List<String> getPossibleUserNames() {
        if (_activeEventHistory == null) {
            return new ArrayList<String>(0);
        }
        Collection<String> possibleUserNames = new HashSet<String>();
        for (TrackableEvent tEvent : _activeEventHistory) {
            // A set drops repeated names; the list is sorted so the combo box order is stable.
            possibleUserNames.add(tEvent.getUsername());
        }

        List<String> punList = new ArrayList<String>(possibleUserNames);
        Collections.sort(punList);
        return punList;
    }

    @Override
    public List<String> getPossiblePropNames() {
        if (_activeEventHistory == null) {
            return new ArrayList<String>(0);
        }
        Collection<String> possibleProps = new HashSet<String>();
        for (TrackableEvent tEvent : _activeEventHistory) {
            // Only EditEvent instances carry a property name; other event types add nothing.
            if (tEvent instanceof EditEvent) {
                possibleProps.add(((EditEvent) tEvent).getPropName());
            }
        }

        List<String> ppList = new ArrayList<String>(possibleProps);
        Collections.sort(ppList);
        return ppList;
    }

    /**
     * Checks through all the events in {@link #_activeEventHistory} to determine the earliest
     * event's timestamp and the latest event's timestamp.
     * 
     * @return a <code>ShaiCalendar</code> array of size two, containing the following items:
     *         0 - the earliest date that an event occurred, as determined by finding out what the
     *             earliest event timestamp is. If {@link #_activeEventHistory} is null or empty,
     *             then <code>null</code> is returned.
     *         1 - the latest date that an event occurred, as determined by finding out what the
     *             latest event timestamp is. If {@link #_activeEventHistory} is null or empty,
     *             then <code>null</code> is returned.
     */
    protected ShaiCalendar[] getEarliestAndLatestDates() {
        ShaiCalendar earliestDate = null;
        ShaiCalendar latestDate = null;

        if (_activeEventHistory != null) {
            for (TrackableEvent tEvent : _activeEventHistory) {
                ShaiCalendar tEventDate = tEvent.getTimestamp();
                // Each timestamp is compared with both running bounds, so one event becomes both
                // earliest and latest; both stay null when the history is null or empty.
                if ((earliestDate == null) || (tEventDate.before(earliestDate))) {
                    earliestDate = tEventDate;
                }
                if ((latestDate == null) || (tEventDate.after(latestDate))) {
                    latestDate = tEventDate;
                }
            }// end for
        }

        return new ShaiCalendar[] { earliestDate, latestDate };
    }

    @Override
    public ShaiCalendar getEarliestStartDate() {
        // Each getter walks the whole history again, so asking for both dates costs two full
        // passes.
        ShaiCalendar[] dates = getEarliestAndLatestDates();
        return dates[0];
    }

    @Override
    public ShaiCalendar getLatestEndDate() {
        ShaiCalendar[] dates = getEarliestAndLatestDates();
        return dates[1];
    }

    @Override
    public List<TrackableEvent> getFilteredHistory(EventFilter currentFilter, int startIndex,
            int endIndex) {
        // Unlike the other getters this method does not check for a null history and will throw if
        // it is null.
        List<TrackableEvent> filteredEventHistory =
                new ArrayList<TrackableEvent>(_activeEventHistory.size());
        if (currentFilter != null) {
            int addCount = 0;
            LinkedList<TrackableEvent> events = new LinkedList<TrackableEvent>();
            // Walk from the newest event backwards, counting only events that pass the filter
            for (int ii = _activeEventHistory.size() - 1; ii >= 0; ii--) {
                TrackableEvent event = _activeEventHistory.get(ii);
                if (currentFilter.passesFilter(event)) {
                    // Indexes count matching events from the newest one, and the range is
                    // inclusive: 0 to 2 returns the three newest matches.
                    if (addCount > endIndex)
                        break;

                    if (addCount >= startIndex) {
                        // Adding to the front puts the result back in oldest-first order.
                        events.addFirst(event);
                    }

                    addCount++;
                }
            }

            filteredEventHistory.addAll(events);
        } else {
            // Index 0 refers to the newest event, so each index is counted from the end of the list.
            for (int ii = endIndex; ii >= startIndex; ii--) {
                // Example: with 10 events, index 0 maps to list position 9 and index 2 to position
                // 7; positions outside the list are skipped.
                int targetIndex = _activeEventHistory.size() - 1 - ii;
                if ((targetIndex >= 0) && (targetIndex < _activeEventHistory.size())) {
                    filteredEventHistory.add(_activeEventHistory.get(targetIndex));
                }
            }// end for

        }

        return filteredEventHistory;
    }

    @Override
    public boolean hasEvents(EventFilter currentFilter, int startIndex,
            RandomAccessEventHistoryDataSource.SearchDir dir) {
        // Searching back, startIndex and the index after it are checked; searching forward, only
        // the newer index just before startIndex. Any event found there counts.
        List<TrackableEvent> filteredResultList =
                getFilteredHistory(currentFilter,
                        dir.equals(RandomAccessEventHistoryDataSource.SearchDir.BACK) ?
                        startIndex : startIndex - 1,
                        dir.equals(RandomAccessEventHistoryDataSource.SearchDir.BACK) ?
                        startIndex + 1 : startIndex - 1);

        if (filteredResultList.size() > 0) {
            return true;
        }
        return false;
    }
}
