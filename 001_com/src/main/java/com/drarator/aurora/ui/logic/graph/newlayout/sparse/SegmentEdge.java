package com.drarator.aurora.ui.logic.graph.newlayout.sparse;

import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;
import com.drarator.aurora.ui.logic.graph.newlayout.NewEdge;
import com.drarator.aurora.ui.logic.graph.newlayout.NewGraphException;

/**
 * Sub-class of {@link NewEdge} that represents a vertical "segment" of a higher-level edge pair that may be
 * added to a layout graph as an intermediate vertex.
 * <p>
 * The line segment represented by a {@code SegmentEdge} vertical dependency drawn from the tail of
 * an edge pair to the head nodes of the same edge pair.
 * <p>
 * The {@code Edge} must have a source vertex of type {@link ArrangeableNode.Type#P P} and a destination vertex
 * of type {@link ArrangeableNode.Type#Q Q}.
 */
public class SegmentEdge extends NewEdge<ArrangeableNode> implements Compactible
{
	/**
	 * Creates a new segment edge composed of the given P and Q nodes.
	 * @param predecessor - the predecessor node in the top layer of the segement
	 * @param successor - the successor node in the bottom layer of the segment
	 */
	public SegmentEdge(ArrangeableNode predecessor, ArrangeableNode successor)
	{
	    // The edge is built before the type check, so an invalid pair throws only after the
	    // superclass constructor has run.
	    super(predecessor, successor);
		// Segments run from a P node to a Q node; any other pair of types throws
		// NewGraphException.
		if (predecessor.getType() == ArrangeableNode.Type.P  &&
				successor.getType() == ArrangeableNode.Type.Q) return;
		throw new NewGraphException("Can only create graph segment between P and Q nodes");
	}

	public ArrangeableNode getP()
	{
	    return getFirst();
	}
	public ArrangeableNode getQ()
	{
	    return getSecond();
	}

	/**
	 * Returns the position of the enclosed P vertex.
	 */
	@Override
	public int getPosition()
	{
		// The Q node is not read, so the position is correct only while setPosition keeps P and Q
		// equal.
		return getP().getPosition();
	}
	
	/**
	 * Sets both the P and the Q vertex to the given position.
	 */
	@Override
	public void setPosition(int position)
	{
		// Both ends share one position so the segment stays vertical.
		getP().setPosition(position);
		getQ().setPosition(position);
	}
	
	@Override
	public String toString()
	{
	    return String.format("%s%s", getFirst().getUserObject(), getSecond().getUserObject());
	}
}
