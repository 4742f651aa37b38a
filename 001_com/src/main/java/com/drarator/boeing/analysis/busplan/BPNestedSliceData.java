package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Commitment data for a slice of time that breaks the slice down into sub-slices, using a BPTemporalDataCoordinator for
 * the sub-slices (in this case, these can handle sub-slices that are month "slices", but with changing numbers
 * of hours in each slice)
 */
public class BPNestedSliceData extends BPTemporalSliceData {
	private static final long serialVersionUID = -6747538299310748859L;
	protected BPTemporalDataCoordinator _subSliceCoordinator;

	/**
	 * Empty constructor for deserializing
	 */
	public BPNestedSliceData() {
	}
	
	
	/**
	 * Constructor taking the start and end of the slice, and the sub slice durations that should be used for
	 * the internal BPTemporalDataCoordinator that handles data for the sub-slices
	 * @param sliceStart Slice start
	 * @param sliceEnd Slice end 
	 * @param subSliceDurationsSeconds Sub slice durations for the internal BPTemporalDataCoordinator
	 */
	public BPNestedSliceData(ShaiCalendar sliceStart, ShaiCalendar sliceEnd, long[] subSliceDurationsSeconds) {
		super(sliceStart, sliceEnd);
		// The slice start is passed twice, so the sub-slices start at the start of this slice.
		_subSliceCoordinator = new BPTemporalDataCoordinator(sliceStart, sliceStart, sliceEnd, 
				subSliceDurationsSeconds, new BPSimpleSliceData.BPSimpleSliceCreationHelper());
	}
	
	
	/**
	 * Update this slice and its sub-slices with the input assignment's data
	 */
	protected void updateSliceData(ResourceAssignment assignment) {
		// Only the sub-slices are updated; this slice keeps no total of its own.
		_subSliceCoordinator.updateMatchingSlices(assignment);
	}

	

	/**
	 * Class that helps the BPTemporalDataCoordinator create slices for itself
	 */
	protected static class BPNestedSliceCreationHelper implements BPSliceCreationHelper {

		long[] _subSliceDurationsSeconds;
		public BPNestedSliceCreationHelper(long[] subSliceDurationsSeconds) {
			_subSliceDurationsSeconds = subSliceDurationsSeconds;
		}
		public BPTemporalSliceData createSlice(ShaiCalendar start, ShaiCalendar end) {
			return new BPNestedSliceData(start, end, _subSliceDurationsSeconds);
		}
	}

	

	public String toString() {
		String string= super.toString()+" "+_subSliceCoordinator.toString();
		return string;					
	}

	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// The coordinator is read after the superclass fields, matching the order writeExternal
		// writes them.
		_subSliceCoordinator = (BPTemporalDataCoordinator) in.readObject();
		System.out.println("Read: -- ");
		System.out.println(toString());
	}

	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_subSliceCoordinator);
	}

}
