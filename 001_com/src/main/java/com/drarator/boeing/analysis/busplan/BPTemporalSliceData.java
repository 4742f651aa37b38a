/*
 * Abstract base for one time slice in the ordered list kept by BPTemporalDataCoordinator: it holds
 * a start and an end instant, tells whether an assignment's start or end falls inside it, and
 * leaves recording an assignment to subclasses through updateSliceData. The coordinator uses
 * startsInSlice to find the first slice to update and endsInSlice to know when to stop. Only the
 * two bounds are written and read here, so subclass data is not part of this externalized form.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The base class of temporal slice data objects to be used with BPTemporalDataCoordinator.   One or
 * more BPTemporalSliceData objects are found in the ordered list of slice data objects that TSDC
 * maintains.
 * 
 */
public abstract class BPTemporalSliceData implements Externalizable {

	public BPTemporalSliceData() {
	}
	
	public BPTemporalSliceData(ShaiCalendar sliceStart, ShaiCalendar sliceEnd) {
		_sliceStart = sliceStart;
		_sliceEnd = sliceEnd;
	}
	
	/**
	 * Half-open test [start, end): a start exactly on _sliceEnd belongs to the following slice,
	 * and since adjacent slices share that instant, only one of them claims it.
	 */
	protected boolean startsInSlice(ShaiCalendar assignmentStart) {
		if (assignmentStart.before(_sliceEnd) &&
			(assignmentStart.after(_sliceStart) ||
			 assignmentStart.equals(_sliceStart))) {
			return true;
		}
		return false;
	}

	/**
	 * Half-open the other way, (start, end]: an end exactly on _sliceStart belongs to the previous
	 * slice, so an assignment ending on a day boundary stops in the earlier day.
	 */
	protected boolean endsInSlice(ShaiCalendar assignmentEnd) {
		if (assignmentEnd.after(_sliceStart) &&
			(assignmentEnd.before(_sliceEnd) ||
			 assignmentEnd.equals(_sliceEnd))) {
			return true;
		}
		return false;
	}

	protected abstract void updateSliceData(ResourceAssignment assignment);

	public String toString() {
		return "[" + _sliceStart + "-" +  _sliceEnd + "]";
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_sliceStart = (ShaiCalendar) in.readObject();
		_sliceEnd = (ShaiCalendar) in.readObject();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_sliceStart);
		out.writeObject(_sliceEnd);
	}
	
	protected ShaiCalendar _sliceStart;
	protected ShaiCalendar _sliceEnd;
}
