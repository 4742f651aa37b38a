package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an ordered, contiguous list of time slices and grows it at either end on demand so every
 * assignment it sees falls inside some slice.
 */
public class BPTemporalDataCoordinator implements Externalizable {
	private static final long serialVersionUID = -6620194586752052531L;
	
	protected static final int EARLIER = -1;
	protected static final int LATER = 1;

	public BPTemporalDataCoordinator() {
	}
	
	/**
	 * minTime and maxTime may be null, meaning no lower or upper clamp; the list starts with one
	 * full period of slices beginning at startTime.
	 */
	public BPTemporalDataCoordinator(ShaiCalendar startTime, ShaiCalendar minTime, ShaiCalendar maxTime,
			long[] sliceDurationsSeconds, BPSliceCreationHelper sliceCreator) {
		_minTime = minTime;
		_maxTime = maxTime;
		// Slice durations must be set before generating slices, because the period length and
		// per-slice durations come from them.
		setSliceDurations(sliceDurationsSeconds);
		_sliceCreator = sliceCreator;
		_orderedSlices = generatePeriodSlices(startTime);
	}

	protected void updateMatchingSlices(ResourceAssignment assignment) {
		ShaiCalendar assignmentStart = assignment.getStartDate();
		ShaiCalendar assignmentEnd = assignment.getEndDate();
		// Assignments ending before minTime are dropped entirely and touch no slice.
		if (_minTime != null && assignmentEnd.before(_minTime)) {
			// This is a "completed" assignment.  We aren't interested in the deliverables production
			// of completed work - so we bail out!
			return;
		}
		
		// If necessary: the first assignment in self planepart is _before_ the
		// absolute beginning of our data's existence.  In self case, the business data
		// start marker will be after the time of the first assignment.  When self happens, we
		// _synthetically_ prevent the assignment from having taken place before the
		// business data existence (i.e., by posing it as taking place right after the
		// point where the business data starts).
		// NOTE: we should not have self "clamping-issue" for the end of the assignment, since
		// we know (by the above conditional, which returns) that the assignment extends to after
		// the business data's start marker.
		boolean foundStartSlice = _minTime != null && assignmentStart.before(_minTime);
		
		// As an additional precaution, in case there are unforseen parameters, we will generate
		// periods to cover the entire period of the assignment.
		checkSliceBounds(assignmentStart, assignmentEnd);

		// Now we can enter the "loop".  Basically, all slices starting at the first
		// slice containing the assignment's start through the last slice containing 
		// the assignment's end produce some of our final output data:
		for (BPTemporalSliceData slice : _orderedSlices) {
			// Confirm slice is somewhere near our assignment:
			if (!foundStartSlice) {
				// Slices are checked in list order, so the start slice is the first one whose
				// half-open range [start, end) holds the assignment start.
				foundStartSlice = slice.startsInSlice(assignmentStart);
			}
			if (!foundStartSlice) {
				// This slice lies before the assignment's start; skip it.
				continue;
			}

			// Update day data:
			slice.updateSliceData(assignment);

			// Have we reached the last slice?
			if (slice.endsInSlice(assignmentEnd)) {
				// We have finished with the assignment:
				break;
			}
		}
	}

	/**
	 * Grows the slice list so [start, end], clamped to minTime and maxTime, is covered; does
	 * nothing on null dates or an empty list.
	 */
	protected void checkSliceBounds(ShaiCalendar start, ShaiCalendar end) {
		if (start == null || end == null) {
			// Deadly check!
			return;
		}
		if (_orderedSlices == null || _orderedSlices.size() == 0) {
			return;
		}
		if (_minTime != null && start.before(_minTime)) {
			start = _minTime;
		}
		if (_maxTime != null && end.after(_maxTime)) {
			end = _maxTime;
		}
		// Filler is added in whole periods, so the list may extend past the requested bound.
		if (start.before(_orderedSlices.get(0)._sliceStart)) {
			insertFillerSlices(start, _orderedSlices.get(0)._sliceStart, EARLIER);
		}
		// Note the argument order: the out-of-bounds date comes first and the current list end
		// second.
		if (end.after(_orderedSlices.get(_orderedSlices.size()-1)._sliceEnd)) {
			insertFillerSlices(end, _orderedSlices.get(_orderedSlices.size()-1)._sliceEnd, LATER);
		}
	}

	/**
	 * Adds whole periods between refDate and outOfBoundsDate, prepending for EARLIER and appending
	 * for LATER, keeping the list in time order.
	 */
	protected void insertFillerSlices(ShaiCalendar outOfBoundsDate, ShaiCalendar refDate, int direction) {
		// Generate _all_ slices that need to be added to bridge the gap
		// from refDate to outOfBoundsDate:
		int numSlicesToAdd = findNumSlices(refDate, outOfBoundsDate);
		// Example: a 86400 s period and a gap of 1.5 days gives 2 periods, so the bound is refDate
		// plus or minus 172800000 ms.
		ShaiCalendar fillToDate = determineFillBound(refDate, numSlicesToAdd, direction);
		
		// Rewrite fillStart,End in case we are filling into the past (inserting)
		// at the beginning of the list:
		ShaiCalendar fillStart = fillToDate.before(refDate) ? fillToDate : refDate;
		// Reference comparison: fillStart is fillToDate only when the fill goes into the past.
		ShaiCalendar fillEnd = (fillStart == fillToDate) ? refDate : fillToDate;
		
		List<BPTemporalSliceData> newSlices = generateSlices(fillStart, fillEnd);
		
		// Determine where to start filling (with the output of generateSlices)
		// depending on whether we are inserting into the past, or adding to the future:
		// For now, newSlices.get(x) properly corresponds to fillBaseline+x:
		int fillBaseline = (direction == EARLIER) ? 0 : _orderedSlices.size();
		for (int i = 0; i < newSlices.size(); i++) {
			_orderedSlices.add(fillBaseline+i, newSlices.get(i));
		}
	}
	
	protected ShaiCalendar determineFillBound(ShaiCalendar refPt, int numSlices, int direction) {
		// If the period is 0, the bound equals refPt and no slices are generated.
		long fillDurSeconds = (numSlices * getSlicePeriod());
		long fillDurMilli = fillDurSeconds * 1000;
		
		// Negative when filling into the past:
		fillDurMilli *= direction;
		ShaiCalendar fillBound = refPt.getRelativeDayFromMilli(fillDurMilli, true);
		return fillBound;
	}

	/**
	 * Returns the number of whole periods needed to cover the gap, rounded up; the sign of the gap
	 * is ignored. A zero period divides by zero here.
	 */
	protected int findNumSlices(ShaiCalendar gapStart, ShaiCalendar gapEnd) {
		long secDiff = gapEnd.getMilliDifference(gapStart, true) / 1000;
		secDiff = Math.abs(secDiff);
		// Example: a 90000 s gap with an 86400 s period gives ceil(1.04) = 2.
		return (int) Math.ceil((double) secDiff / getSlicePeriod());
	}
	
	/**
	 * With no start time the list starts empty, and checkSliceBounds then never grows it.
	 */
	protected List<BPTemporalSliceData> generatePeriodSlices(ShaiCalendar startTime) {
		if (startTime == null) {
			return new ArrayList<BPTemporalSliceData>();
		}
		long milliToEnd = getSlicePeriod() * 1000;
		ShaiCalendar endTime = startTime.getRelativeDayFromMilli(milliToEnd, true);
		return generateSlices(startTime, endTime);
	}

	/**
	 * Slices cycle through the duration set from index 0, so every generated run starts with the
	 * first duration; the last slice may end after endSlice.
	 */
	protected List<BPTemporalSliceData> generateSlices(ShaiCalendar startSlice, ShaiCalendar endSlice) {
		List<BPTemporalSliceData> newSlices = new ArrayList<BPTemporalSliceData>();
		int sliceCounter = 0;
		BPTemporalSliceData newSlice;
		// Each slice starts where the previous one ended, so the slices never overlap or leave
		// gaps.
		for (ShaiCalendar currStart = startSlice; currStart.before(endSlice); currStart = newSlice._sliceEnd) {
			newSlice = createSlice(currStart, getSliceDuration(sliceCounter++));
			newSlices.add(newSlice);
		}
		return newSlices;
	}
	
	/**
	 * The period is the sum of all slice durations; for example {28800, 28800, 28800} gives 86400.
	 */
	protected void setSliceDurations(long[] sliceSetDurationsSeconds) {
		_sliceSetDurationsSeconds = sliceSetDurationsSeconds;
		_periodDurationSeconds = 0;
		for (long duration : sliceSetDurationsSeconds) {
			_periodDurationSeconds += duration;
		}
	}

	protected long getSlicePeriod() {
		return _periodDurationSeconds;
	}
	
	protected long getSliceDuration(int sliceCount) {
		// Modulo wraps the index so the duration pattern repeats for every period.
		return _sliceSetDurationsSeconds[sliceCount % _sliceSetDurationsSeconds.length];
	}
	
	protected void insertSliceAtStart(ShaiCalendar start, long sliceDuration) {
		BPTemporalSliceData newSlice = createSlice(start, sliceDuration);
		_orderedSlices.add(0, newSlice);
	}
	
	protected void insertSliceAtEnd(ShaiCalendar start, long sliceDuration) {
		BPTemporalSliceData newSlice = createSlice(start, sliceDuration);
		_orderedSlices.add(newSlice);
	}
	
	/**
	 * sliceDuration is in seconds and is converted to milliseconds for the calendar offset.
	 */
	protected BPTemporalSliceData createSlice(ShaiCalendar start, long sliceDuration) {
		// Expects sliceDuration w/in seconds
		ShaiCalendar end = start.getRelativeDayFromMilli(sliceDuration*1000, true);
		return createSlice(start, end);
	}
	
	protected BPTemporalSliceData createSlice(ShaiCalendar start, ShaiCalendar end) {
		return _sliceCreator.createSlice(start, end);
	}
	
	public String toString() {
		String result = "";
		for (BPTemporalSliceData slice : _orderedSlices) {
			result += "(" + slice.toString() + ")";
		}
		return result;
	}
	
	/**
	 * Only slices and bounds are stored; durations and the slice creator are not restored, so a
	 * deserialized object cannot create new slices.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_orderedSlices = (List<BPTemporalSliceData>) in.readObject();
		_minTime = (ShaiCalendar) in.readObject();
		_maxTime = (ShaiCalendar) in.readObject();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_orderedSlices);
		out.writeObject(_minTime);
		out.writeObject(_maxTime);
	}
	
	protected List<BPTemporalSliceData> _orderedSlices = new ArrayList<BPTemporalSliceData>();
	protected long[] _sliceSetDurationsSeconds;
	protected long _periodDurationSeconds;
	protected BPSliceCreationHelper _sliceCreator;
	
	// Dates!
	protected ShaiCalendar _minTime;
	protected ShaiCalendar _maxTime;

	
}
