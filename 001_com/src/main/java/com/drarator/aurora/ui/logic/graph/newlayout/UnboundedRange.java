/*
 * Generates the integers start, start+step, start+2·step, … without end, and is its own iterator,
 * so one shared index records progress across iterator() calls until reset sets it back to 0. The
 * range can be walked back with previous, and any attempt to modify it throws
 * UnsupportedOperationException.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * An infinite arithmetic range that serves as its own iterator.
 */
public class UnboundedRange implements Iterable<Integer>, ListIterator<Integer>
{
    private int _start;
    private int _step;
    private int _index;

    /**
     * Protected default constructor for subclasses.
     */
    protected UnboundedRange()
    {
        this(0, 1);
    }

    public UnboundedRange(int start)
    {
        reset(start, 1);
    }

    public UnboundedRange(int start, int step)
    {
        reset(start, step);
    }

    public void reset(int start, int step)
    {
        _start = start;
        _step = step;
        _index = 0;
    }

    public int getStart()
    {
        return _start;
    }

    public int getStep()
    {
        return _step;
    }

    @Override
    public Iterator<Integer> iterator()
    {
        // Returning this means a second loop continues from where the first one stopped.
        return this;
    }

    @Override
    public boolean hasNext()
    {
        return true;
    }

    @Override
    public Integer next()
    {
        // Example: start 3, step 2 yields 3, 5, 7; int arithmetic wraps silently on overflow.
        int next = _start + _index * _step;
        _index++;
        return next;
    }

    @Override
    public boolean hasPrevious()
    {
        if (_step > 0)
        {
            // For a positive step this holds exactly when previousIndex() is at least 0, so
            // previous never steps back past start.
            return _start + previousIndex() * _step >= _start;
        } else
        {
            return _start + previousIndex() * _step <= _start;
        }
    }

    @Override
    public Integer previous()
    {
        _index--;
        int prev = _start + _index * _step;
        return prev;
    }

    @Override
    public int nextIndex()
    {
        return _index;
    }

    @Override
    public int previousIndex()
    {
        return _index - 1;
    }

    @Override
    public void set(Integer o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Integer o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
