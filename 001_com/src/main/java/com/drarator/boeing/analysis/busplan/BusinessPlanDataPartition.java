/*
 * Wraps one BPTemporalDataCoordinator that records assignments in whole-day slices from the given
 * start time, each day created by a helper holding the per-shift lengths. Assignments are
 * forwarded unchanged, and only the coordinator is externalized.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BusinessPlanDataPartition implements Externalizable {
	private static final long serialVersionUID = 9030733431151659950L;
	
	public BusinessPlanDataPartition() {
	}
	
	public BusinessPlanDataPartition(ShaiCalendar startTime, long[] dailyDurationsSecs) {
		// The coordinator's period is one 86400-second day; startTime is both the first slice
		// start and the minimum time, so assignments that began earlier count from the first day,
		// and the null maximum lets slices be added later without limit.
		long[] dayDuration = {86400};
		_dailyData = new BPTemporalDataCoordinator(startTime, startTime, null, dayDuration,
												   new DaySliceCreationHelper(dailyDurationsSecs));
	}

	protected void updateData(ResourceAssignment assignment) {
		_dailyData.updateMatchingSlices(assignment);
	}
	
	/**
	 * This little guy manages the creation of a single day.
	 * 
	 */
	protected class DaySliceCreationHelper extends BPNestedSliceData.BPNestedSliceCreationHelper {
		public DaySliceCreationHelper(long[] dailyDurationsSecs) {
			super(dailyDurationsSecs);
		}
	}
	
	public String toString() {
		return _dailyData.toString();
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_dailyData = (BPTemporalDataCoordinator) in.readObject();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_dailyData);
	}
	
	protected BPTemporalDataCoordinator _dailyData;

}
