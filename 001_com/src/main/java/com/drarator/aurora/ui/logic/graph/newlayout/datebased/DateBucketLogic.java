/*
 * Turns the display calendar's workdays between a start day and an end day into a sorted list of
 * buckets, one for each workday that has shifts, and maps any date to a bucket index plus a
 * fractional offset inside that bucket so it can be placed on the plot's X axis. Each bucket runs
 * from that day's first shift start to its last shift end. The object registers itself with the
 * calendar provider, the flow tree and each flow instance's change handler. Flow additions, start
 * or end date changes and calendar switches rebuild the buckets through reinit, which then posts
 * an X-axis reinit event. closing must be called to detach those listeners.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.element.TaskWrapper;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotRepaintEvent;
import com.drarator.aurora.ui.plugins.plot.logic.CalendarProvider;
import com.drarator.aurora.ui.plugins.plot.logic.CalendarProviderListener;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object helps you translate a date into a percentage for display along an axis
 */
public class DateBucketLogic implements DataChangeListener, CalendarProviderListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(DateBucketLogic.class);
    /**
     * First day of the bucket range; buildBucketList walks from here one day at a time and also
     * takes the work routine from this day.
     */
    private Calendar _startDay;

    /**
     * Last day of the range, inclusive: a day equal to it still gets a bucket if it is a workday
     * with shifts.
     */
    private Calendar _end;
    private final SchedulingGuiDataModel _dataModel;
    private final CalendarProvider _calendarProvider;
    /**
     * Width handed to the plot through getBucketWidth; changing it only posts an axis reinit and
     * leaves the bucket list as it is.
     */
    private double _bucketWidth;
    /**
     * Kept in ascending start order because buildBucketList appends days in calendar order; the
     * binary search in getBucketIndex relies on that order.
     */
    private final List<DateBucket> _bucketList = new ArrayList<DateBucket>();
    private final PlotEventHandler _eventHandler;
    static Logger logger = LoggerFactory.getLogger(DateBucketLogic.class);

    /**
     * One workday span. Ordering looks only at the start, and a null start sorts first, while
     * equals and hashCode compare both start and end, so two buckets can compare as 0 yet be
     * unequal; getBucketIndex depends on the start-only ordering.
     */
    private static class DateBucket implements Comparable<DateBucket>{
        private final Calendar _start;
        private final Calendar _end;

        public DateBucket(Calendar start, Calendar end) {
            _start = start;
            _end = end;
        }

        public Calendar getStart() {
            return _start;
        }

        public Calendar getEnd() {
            return _end;
        }

        public int compareTo(DateBucket o) {
            if ( _start == null && o._start == null )
                return 0;
            if ( _start == null )
                return -1;
            if ( o._start == null )
                return 1;
            return _start.compareTo( o._start );
        }


        @Override
        public boolean equals( Object o ) {
            if ( o instanceof DateBucket ) {
                DateBucket b = (DateBucket) o;
                if ( _start.equals( b._start ) && _end.equals( b._end ) )
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return _start.hashCode() + _end.hashCode();
        }
    }

    /**
     * Listeners are registered first, then the bounds are stored, and the closing reinit builds
     * the first bucket list and posts an axis reinit, so buckets exist as soon as construction
     * returns; addFlowListener attaches only to flows that are instances.
     */
    public DateBucketLogic( SchedulingGuiDataModel dataModel, CalendarProvider calendarProvider, PlotEventHandler eventHandler, Calendar startbound, Calendar endBound ){

        //For listening to when flows are added/removed
        _dataModel = dataModel;
        _eventHandler = eventHandler;
        //For listening to when displayed calendar changes
        _calendarProvider = calendarProvider;
        _calendarProvider.addCalendarProviderListener(this);

        //When a flow is created or removed
        _dataModel.getFlowTreeData().addDataChangeListener(this);
        //Kind of important. Listen to start and end date of all the currently defined flows
        for ( Identifier flowId : _dataModel.getFlowInstanceList() ) {
            addFlowListener( flowId );
        }
        _startDay = startbound;
        _end = endBound;
        _bucketWidth = 100;
        reinit();
    }

    public DateBucketLogic( SchedulingGuiDataModel dataModel, CalendarProvider calendarProvider, PlotEventHandler eventHandler) {
        // Both bounds come from ShaiCalendar.getStartOfCurrentDay, so until the bounds are changed
        // and reinit is called, the buckets cover just that one day.
        this(dataModel, calendarProvider, eventHandler, ShaiCalendar.getStartOfCurrentDay(), ShaiCalendar.getStartOfCurrentDay() );
    }

    /**
     * A null handler is allowed; events are then simply dropped.
     */
    public void postEvent( PlotEvent ev ) {
        if ( _eventHandler != null ) {
            _eventHandler.postEvent( ev );
        }
    }

    /**
     * Rebuilds buckets from the current _startDay and _end, then tells the X axis to reinitialise;
     * call it after setStartBound or setEndBound, which only store the new value.
     */
    public void reinit() {
        buildBucketList();
        postEvent( new AxisReinitEvent( PlotConfigEvent.WhichAxis.X ) );
    }

    /**
     * Undoes the constructor's registrations, removing per-flow listeners for the flows in the
     * current instance list.
     */
    public void closing() {
        for ( Identifier flowId : _dataModel.getFlowInstanceList() ) {
            removeFlowListener( flowId );
        }
        _dataModel.getFlowTreeData().removeDataChangeListener(this);
        _calendarProvider.removeCalendarProviderListener(this);
    }

    public void setStartBound( Calendar startBound ) {
        _startDay = startBound;
    }

    public void setEndBound( Calendar endBound ) {
        _end = endBound;
    }

    private Calendar getEarlierNonNull( Calendar d1, Calendar d2 ) {
        if ( d1 == null ) return d2;
        if ( d2 == null ) return d1;
        if ( d1.before( d2 ) ) return d1;
        else return d2;
    }

    private Calendar getLaterNonNull( Calendar d1, Calendar d2 ) {
        if ( d1 == null ) return d2;
        if ( d2 == null ) return d1;
        if ( d1.after( d2 ) ) return d1;
        else return d2;
    }

    private Pair<Calendar, Calendar> getBoundaryDates( List<Identifier> ids ) {
        Calendar firstFlowStart = null, lastFlowEnd = null, firstEarlyStart = null, lastLateEnd = null;
        //First iterate the flows to get the proper bounds
        for ( Identifier flowId : ids ) {
            TaskWrapper flow = (TaskWrapper) _dataModel.getElement( flowId );
            firstFlowStart = getEarlierNonNull( firstFlowStart, flow.getStartDate() );
            lastFlowEnd = getLaterNonNull( lastFlowEnd, flow.getEndDate() );
            firstEarlyStart = getEarlierNonNull( firstEarlyStart, flow.getEarlyStartDate() );
            lastLateEnd = getLaterNonNull( lastLateEnd, flow.getLateEndDate() );
        }
        if ( firstFlowStart != null && lastFlowEnd != null )
            return new Pair<Calendar, Calendar>( firstFlowStart, lastFlowEnd );
        else if ( firstEarlyStart != null && lastLateEnd != null )
            return new Pair<Calendar, Calendar>( firstEarlyStart, lastLateEnd );
        else
            return null;
    }

    private void reinitDates() {
        Pair<Calendar, Calendar> boundaryDates = getBoundaryDates( _dataModel.getFlowInstanceList() );
        if ( boundaryDates == null )
            boundaryDates = getBoundaryDates( _dataModel.getAllActivityIds(true) );
        Calendar firstFlowStart = null, lastFlowEnd= null;
        if ( boundaryDates != null ) {
            firstFlowStart = boundaryDates.getFirst();
            lastFlowEnd = boundaryDates.getSecond();
        }
        if ( firstFlowStart == null )
            firstFlowStart = Calendar.getInstance();
        if ( lastFlowEnd == null )
            lastFlowEnd = Calendar.getInstance();

        _startDay = roundToDayStart( firstFlowStart );
        _end = roundToDayStart( lastFlowEnd );

        _end.add( Calendar.DATE, 1 );
    }

    private Calendar roundToDayStart( Calendar in ) {
        Calendar out = (Calendar) in.clone();
        out.set( Calendar.MILLISECOND, 0 );
        out.set( Calendar.SECOND, 0 );
        out.set( Calendar.MINUTE, 0 );
        out.set( Calendar.HOUR_OF_DAY, 0 );
        return out;
    }

    public void setBucketWidth( double bucketWidth ) {
        _bucketWidth = bucketWidth;
        postEvent( new AxisReinitEvent( PlotConfigEvent.WhichAxis.X ) );
    }

    public double getBucketWidth() {
        return _bucketWidth;
    }

    public Calendar getStart() {
        return _startDay;
    }

    /**
     * Binary search on start times. An exact start match returns its index; otherwise binarySearch
     * gives -(insertionPoint)-1, and -index-2 is insertionPoint-1, the last bucket starting before
     * when. Example: with buckets starting Mon 08:00 and Tue 08:00, Tue 12:00 gives -3, then 3-2 =
     * 1, Tuesday's bucket. Dates before the first bucket clamp to 0, and so does an empty list (-1
     * becomes -1, then 0).
     */
    public int getBucketIndex( Calendar when ) {
        DateBucket target = new DateBucket( when, when );
        int index = Collections.binarySearch( _bucketList, target );
        if ( index < 0 )
            index = Math.max(0,-index -2);
        return index;
    }

    /**
     * Out-of-range indexes, including 0 on an empty list, return null rather than throwing;
     * getOffsetInBucket turns that null into an offset of 0.
     */
    public Calendar getBucketStart( int index ) {
        if ( 0 <= index && index < _bucketList.size() ) {
            DateBucket dateBucket = _bucketList.get( index );
            return dateBucket.getStart();
        } else {
            return null;
        }
    }

    /**
     * Same bounds check as getBucketStart, returning null outside the list.
     */
    public Calendar getBucketEnd( int index ) {
        if ( 0 <= index && index < _bucketList.size() ) {
            DateBucket dateBucket = _bucketList.get( index );
            return dateBucket.getEnd();
        } else {
            return null;
        }
    }

    /**
     * Fraction of the bucket elapsed. It exceeds 1 past the last shift end, and is negative before
     * the first bucket. With no buckets this returns 0. For a 08:00 to 16:00
     * bucket, 12:00 gives 0.5.
     */
    public double getOffsetInBucket( Calendar when ) {
        if ( when == null ) return 0;
        // A time between two buckets, such as an evening or a non-work day, lands in the earlier
        // bucket, so its offset is above 1 there as well: for an 08:00 to 16:00 bucket, 20:00 the
        // same day gives 1.5.
        int bucketIndex = getBucketIndex( when );
        Calendar start = getBucketStart( bucketIndex );
        Calendar end = getBucketEnd( bucketIndex );
        if ( start == null || end == null ) return 0;
        // Plain millisecond ratio with no clamping, so callers get the raw fraction.
        double offset = (when.getTimeInMillis() - start.getTimeInMillis()) / (double)( end.getTimeInMillis() - start.getTimeInMillis() );
        return offset;
    }

    private void buildBucketList() {
        _bucketList.clear();

        SchedulingCalendarWrapper calendar = _calendarProvider.getCalendar();
        if ( calendar == null ) {
            // Leaves the list empty; getOffsetInBucket will then return 0.
            LOGGER.warn( "No calendar found for DateBucketLogic, probably due to an earlier error." );
            return;
        }
        // The routine is looked up once for the start day and reused for every later day in the
        // range.
        Routine routine = calendar.getRoutine( _startDay );
        ShaiCalendar currDay = new ShaiCalendar(_startDay.getTime());
        // Inclusive loop: it stops only once currDay is after _end.
        while ( !currDay.after( _end ) ) {
            // Non-workdays and workdays with an empty shift list add no bucket, which leaves gaps
            // that getBucketIndex folds into the preceding bucket.
            if ( calendar.isActualWorkday( currDay ) ) {
                DailyRoutine daily = routine.getDailyRoutine( currDay );
                if ( !daily.getShifts().isEmpty() ) {
                    DailyRoutine.Shift firstShift = daily.getShifts().get( 0 );
                    // The bucket spans the whole working day, from the first shift's start to the
                    // last shift's start plus its duration, ignoring breaks between shifts; both
                    // bounds are set on clones so currDay itself is not moved.
                    DailyRoutine.Shift lastShift = daily.getShifts().get( daily.getNumberShifts() - 1 );
                    ShaiCalendar bucketStart = currDay.clone();
                    ShaiCalendar bucketEnd = currDay.clone();
                    bucketStart.setHours(firstShift.getStart() );
                    bucketEnd.setHours( lastShift.getStart() + lastShift.getDuration() );
                    DateBucket bucket = new DateBucket( bucketStart, bucketEnd );
                    _bucketList.add( bucket );
                }
            }
            currDay.add( Calendar.DATE, 1 );
        }
    }


    /**
     * Dispatches on the property name. An added flow gets a listener and a rebuild, a removed flow
     * is only detached without a rebuild, and a start or end date change triggers a rebuild.
     */
    public void changedState( DataChangeEvent change ) {
        //React to flows being added or removed and to start/end date changes
        if ( "add flow".equals( change.getPropertyName() ) ) {
            // For both add and remove, the flow identifier arrives as the event's new value.
            Identifier flowId = (Identifier) change.getNewValue();
            addFlowListener( flowId );
            reinit();
        } else if ( "remove flow".equals( change.getPropertyName() ) ) {
            Identifier flowId = (Identifier) change.getNewValue();
            removeFlowListener( flowId );
        } else if ( "start date".equals( change.getPropertyName() ) ||
                    "end date".equals( change.getPropertyName() ) ) {
            reinit();
        }
    }

    /**
     * Listens only to existing flow instances; an unknown id or a flow that is not an instance is
     * skipped.
     */
    private void addFlowListener( Identifier id ) {
        FlowWrapper flow = _dataModel.getFlow( id );
        if ( flow != null && flow.isInstance() ) {
            flow.getChangeHandler().addDataChangeListener(this);
        }
    }

    private void removeFlowListener( Identifier id ) {
        // Checks hasElement first, so a flow already gone from the model is skipped instead of
        // being looked up.
        if ( _dataModel.hasElement( id ) ) {
            FlowWrapper flow = _dataModel.getFlow( id );
            if ( flow != null )
                flow.getChangeHandler().removeDataChangeListener(this);
        }
    }

    /**
     * Called by the calendar provider when the displayed calendar changes: rebuilds the buckets
     * against the new calendar, then asks for a full plot repaint.
     */
    public void displayCalendarChanged() {
        reinit();
        postEvent( new PlotRepaintEvent( PlotRepaintEvent.RepaintTarget.PLOT ) );
    }
}
