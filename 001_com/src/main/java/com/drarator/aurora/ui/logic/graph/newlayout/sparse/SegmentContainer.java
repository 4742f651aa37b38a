package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import java.util.Iterator;

/**
 * Interface to a container for {@link SegmentEdge task segments} that may be placed in
 * a layered graph.
 */
interface SegmentContainer extends Iterable<SegmentEdge>, SparseLayerComponent
{
	/**
	 * Returns a new empty container of the same kind, used as the target of a split.
	 */
	public SegmentContainer create();

	public void append(SegmentEdge segment);

	/** Appends another container to this container */
	public void join(SegmentContainer container);
	/** Removes segments to a new container, starting with the segment pointed to by the iterator */
	public SegmentContainer split(Iterator<SegmentEdge> it);
	/** removes segments to a new container starting with the specified index */
	public SegmentContainer split(int index);

	public int size();

	public SegmentEdge getFirst();
	public SegmentEdge getLast();
}
