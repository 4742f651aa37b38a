package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Order in the list is the segment order; position and index are plain fields with no link to the
 * contents.
 */
class SegmentContainer_LinkedList extends LinkedList<SegmentEdge> implements SegmentContainer
{
	private static final long serialVersionUID = -1570980507896173423L;

	private int _index = 0;
	private int _position = 0;

	@Override
	public SegmentContainer_LinkedList create()
	{
		return new SegmentContainer_LinkedList();
	}

	@Override
	public void setPosition(int position)
	{
		_position = position;
	}

	@Override
	public int getPosition()
	{
		return _position;
	}
	
	@Override
	public void setIndex(int index)
	{
		_index = index;
	}
	
	@Override
	public int getIndex()
	{
		return _index;
	}

	@Override
	public void append(SegmentEdge s)
	{
		this.addLast(s);
	}

	@Override
	public void join(SegmentContainer S2)
	{
		// The argument must be a SegmentContainer_LinkedList, or the cast throws
		// ClassCastException.
		this.addAll((SegmentContainer_LinkedList) S2);
	}

	@Override
	public SegmentContainer split(Iterator<SegmentEdge> it)
	{
		SegmentContainer_LinkedList newContainer = create();
		// Removes the element the iterator last returned, so next() must have been called; that
		// element goes into neither container.
		it.remove();
		while (it.hasNext())
		{
			newContainer.add(it.next());
			it.remove();
		}
		return newContainer;
	}

	/** Note: O(n) time */
	public SegmentContainer split(SegmentEdge s)
	{
		SegmentContainer_LinkedList newContainer = create();
		boolean found = false;
		Iterator<SegmentEdge> it = iterator();
		while (it.hasNext())
		{
			SegmentEdge segment = it.next();
			// The matching segment itself is dropped, and only those after it move; if no segment
			// matches, nothing changes and the result is empty.
			if (segment.equals(s))
			{
				it.remove();
				found = true;
			}
			else if (found)
			{
				it.remove();
				newContainer.add(segment);
			}
		}
		return newContainer;
	}

	/**
	 * Splits the container into two containers, with the first being empty or containing
	 * segments up to but not including the index specified by {@code k} and the second
	 * containing the segment now at index {@code k}.
	 * <p>
	 * Note: O(n) time
	 */
	@Override
	public SegmentContainer split(int k)
	{
		SegmentContainer_LinkedList newContainer = create();
		Iterator<SegmentEdge> it = iterator();
		int i = 0;
		while (it.hasNext())
		{
			SegmentEdge segment = it.next();
			// Example: a list a, b, c, d split at 2 keeps a, b and returns c, d; a k past the end
			// returns an empty container.
			if (i >= k)
			{
				it.remove();
				newContainer.add(segment);
			}
			i++;
		}
		return newContainer;
	}
}
