package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Commitment data for a single slice of time
 */
public class BPSimpleSliceData extends BPTemporalSliceData {
	private static final long serialVersionUID = -501503312456185845L;
	protected double _sumOfHours;

	/**
	 * Empty constructor for serializing
	 */
	public BPSimpleSliceData() {
	}
	
	
	/**
	 * Constructor taking slice start and end
	 * @param sliceStart Slice start
	 * @param sliceEnd Slice end
	 */
	public BPSimpleSliceData(ShaiCalendar sliceStart, ShaiCalendar sliceEnd) {
		super(sliceStart, sliceEnd);		
	}
	

	/**
	 * Update this slice's information with the input assignment
	 */
	protected void updateSliceData(ResourceAssignment assignment) {
		// Hours are quantity times the overlap in hours; for example, a quantity of 2 over a
		// 1.5-day overlap gives 72.
		double assHrContribution = assignment.getQuantity() * getValidHoursDuration(assignment);		
		_sumOfHours+=assHrContribution;
	}
		
	
	/**
	 * Returns the part of the assignment's life time that is valid within the slice
	 * @param assignment Assignment to compute the valid work hours for
	 * @return the difference between the max(assignment's start, slice start) and min(assignment's end, slice end)
	 */
	protected double getValidHoursDuration(ResourceAssignment assignment) {
		ShaiCalendar assStart = assignment.getStartDate();
		ShaiCalendar assEnd = assignment.getEndDate();
		
		// Clipping the assignment to the slice means only the overlapping part is counted.
		ShaiCalendar lateStart = assStart.after(_sliceStart)? assStart : _sliceStart;
		ShaiCalendar earlyEnd = assEnd.before(_sliceEnd)? assEnd : _sliceEnd;
		
		// An assignment that does not overlap the slice yields a negative difference, which would
		// reduce the sum.
		double dayDiff =earlyEnd.getDayDifference(lateStart);
		return dayDiff * 24;
	}
	
	
	/**
	 * Class that allows the BPTemporalDataCoordinator to create simple slices
	 */
	protected static class BPSimpleSliceCreationHelper implements BPSliceCreationHelper {
		public BPTemporalSliceData createSlice(ShaiCalendar start, ShaiCalendar end) {
			return new BPSimpleSliceData(start, end);
		}		
	}
	
	public String toString() {
		String string= super.toString()+" "+_sumOfHours;
		return string;					
	}
	

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// The sum is read after the superclass fields, matching the order it is written.
		_sumOfHours = in.readDouble();
	}

	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeDouble(_sumOfHours);				
	}

}
