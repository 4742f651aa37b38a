package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.util.ShaiCalendar;

/**
 * Interface to be implemented by helpers that create slices based on an input start and end date
 */
public interface BPSliceCreationHelper {
	/**
	 * Create a slice with the input start and end date
	 * @param start Slice start
	 * @param end Slice end 
	 * @return A new instance(s) of the slice type in the specific hierarchy, with the given start and end date, and 
	 * divided into the correct subslices if appropriate
	 */
	public BPTemporalSliceData createSlice(ShaiCalendar start, ShaiCalendar end);
}
