/*
 * Holds one resource's business plan data, split into partitions keyed by what a
 * PartitionSelectionCriteria returns for an activity. The constructor first turns the resource's
 * scheduling calendar into shift lengths in seconds; each new partition gets those lengths plus
 * the data start date, and assignments reach a partition through updateMatchingPartition, which
 * creates the partition on first use. Only the start date, resource id and partition map are
 * externalized, so after reading, _dailyDurationsSecs keeps the single 24-hour value set by the
 * no-argument constructor.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingActivity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public class BusinessPlanData implements Externalizable {
	
	public BusinessPlanData() {
		this(null, null, null);
	}

	public BusinessPlanData(Identifier clientResource, ShaiCalendar dataStart, SchedulingCalendar clientCal) {
		_clientResource = clientResource;
		_dataStart = dataStart;
		_partitionedBPD = new HashMap<Object, BusinessPlanDataPartition>();
		calculateDailyDurations(clientCal);
	}

	/**
	 * Each shift's length is the gap to the next shift's start, and the last shift runs until 24
	 * hours after the first shift starts, so the lengths add up to 24 hours. Example: starts 6.0,
	 * 14.0 and 22.0 give 8, 8 and 8 hours (28800 seconds each), the last ending at 30.0.
	 */
	protected void calculateDailyDurations(SchedulingCalendar clientCal) {
		if (clientCal == null) {
			// We "arbitrarily" choose a single 24-hour shift to be used:
			long[] defaultVal = {86400};
			_dailyDurationsSecs = defaultVal;
			return;
		}
		// Uses the routine in effect on the data start date; if that date's daily routine is
		// missing or has no shifts, the first workday routine is taken so partitions still get
		// shift lengths.
		Routine activeRoutine = clientCal.getRoutine(_dataStart);
		DailyRoutine dailyRoutine = activeRoutine.getDailyRoutine(_dataStart);
		if (dailyRoutine == null || dailyRoutine.getNumberShifts() == 0) {
			dailyRoutine = activeRoutine.getFirstWorkdayRoutine();
		}
		
		// We have the routine.  Convert it to specific durations
		// in seconds (since we know the dailyRoutine uses 24-hour-day
		// hours):
		int numShifts = dailyRoutine.getNumberShifts();
		_dailyDurationsSecs = new long[numShifts];
		// If the chosen routine has no shifts the loop never runs and the array is empty.
		double finalShiftEnd = 0;
		for (int i=0; i < numShifts; i++) {
			double currShiftStart = dailyRoutine.getShiftStart(i);
			if (i == 0) {
				// Refine "finalShiftEnd" var based on finding first shift start:
				finalShiftEnd = currShiftStart + 24.0;
			}
			double nextShiftStart = ((i == numShifts-1) ? finalShiftEnd : dailyRoutine.getShiftStart(i+1));
			double hourDiff = nextShiftStart - currShiftStart;
			// Shift starts are hours of a 24-hour day, so hours times 3600 gives seconds; any
			// fraction of a second is dropped by the cast.
			long shiftDurationSecs = (long) (hourDiff * 60.0 * 60.0);
			_dailyDurationsSecs[i] = shiftDurationSecs;
		}
	}

	protected void updateMatchingPartition(BoeingActivity activity, ResourceAssignment assignment, PartitionSelectionCriteria criteria) {
		BusinessPlanDataPartition partition = getMatchingPartition(activity, criteria);
		partition.updateData(assignment);
	}
	
	/**
	 * The criteria receives the current partition map along with the activity; an unseen key gets
	 * a new empty partition stored under it, so later assignments with the same key accumulate
	 * there.
	 */
	protected BusinessPlanDataPartition getMatchingPartition(BoeingActivity activity, PartitionSelectionCriteria criteria) {
		Object key = criteria.getPartitionKey(activity, _partitionedBPD);
		BusinessPlanDataPartition partition = _partitionedBPD.get(key);

		if (partition == null) {
			partition = createDataPartition();	
			_partitionedBPD.put(key, partition);
		}
		return partition;
	}
		
	protected BusinessPlanDataPartition createDataPartition() {
		return new BusinessPlanDataPartition(_dataStart, _dailyDurationsSecs);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Object key : _partitionedBPD.keySet()) {
			sb.append(key);
			sb.append(": ");
			sb.append("{ ");
			sb.append(_partitionedBPD.get(key).toString());
			sb.append(" }");
		}
		return sb.toString();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_dataStart);
		out.writeObject(_clientResource);
		out.writeObject(_partitionedBPD);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_dataStart = (ShaiCalendar) in.readObject();
		_clientResource = (Identifier) in.readObject();
		_partitionedBPD = (HashMap<Object,BusinessPlanDataPartition>) in.readObject();
	}

	protected long[] _dailyDurationsSecs;
	protected ShaiCalendar _dataStart;
	protected Identifier _clientResource;
	protected HashMap<Object, BusinessPlanDataPartition> _partitionedBPD;
}
