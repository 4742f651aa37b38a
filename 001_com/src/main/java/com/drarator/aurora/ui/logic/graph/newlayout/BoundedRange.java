/*
 * Counts integers from a start toward a finish by a fixed step, built on the start, step and
 * nextIndex of UnboundedRange. The instance is its own iterator.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import java.util.Iterator;

public class BoundedRange extends UnboundedRange {
    
	private int _finish;
   
	protected BoundedRange() {
        this(0, 0, 1);
    }
    
	public BoundedRange(int start, int finish) {
        reset(start, finish);
    }
    
	public BoundedRange(int start, int finish, int step) {
        reset(start, finish, step);
    }

	@Override
	public void reset(int start, int finish) {
        // The direction comes from the bounds: reset(2, 5) steps by +1 and reset(5, 2) by -1.
        reset(start, finish, (start < finish) ? +1 : -1);
    }
	
    public void reset(int start, int finish, int step) {
        super.reset(start, step);
        this._finish = finish;
    }

    public int getFinish() {
        return _finish;
    }

    @Override
	public Iterator<Integer> iterator() { return this; }

    @Override
	public boolean hasNext() {
	// The next value is start + nextIndex()*step; it is allowed while it has not passed finish, so
	// finish itself is included when the step lands on it.
	if (getStep() > 0) {
	    return getStart() + nextIndex()*getStep() <= _finish;
	} else {
	    return getStart() + nextIndex()*getStep() >= _finish;
	}
   }
}
