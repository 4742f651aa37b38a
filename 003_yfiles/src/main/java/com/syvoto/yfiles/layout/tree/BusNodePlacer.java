/*
 * Lays out a node's children on both sides of a bus that starts at the parent, within the
 * row/column system given by the matrix handed to the base class. determineChildConnectors gives
 * each child a connector direction: south for the first half of the out-edges and north for the
 * rest. placeSubtree splits the same out-edges into four lists and attaches each child's subtree
 * shape to the parent's shape. Every edge in those lists is routed through one shared anchor
 * point. arrangeParentPorts finishes a shape by setting ports from the parent direction and the
 * node's port constraint.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Node placer that splits the children of a node into groups and places them on both sides of a bus
 * starting at the parent node.
 */
public class BusNodePlacer extends AbstractRotatableNodePlacer 
{
	/**
	 * Instantiates a new BusNodePlacer instance using the default matrix.
	 */
	public BusNodePlacer()
	{
		super(Matrix.DEFAULT);
	}

	/**
	 * Instantiates a new BusNodePlacer instance.
	 *
	 * @param matrix specifies the orientation of the depicted row/column system,
	 * see {@link AbstractRotatableNodePlacer} for complete reference
	 */
	public BusNodePlacer( @Nonnull final Matrix matrix)
	{
		super(matrix);
	}

	@Override
	@Nonnull
	protected ParentConnectorDirection determineChildConnector(final Node child)
	{
		// This placer assigns directions in bulk through determineChildConnectors, so any
		// per-child call fails with IllegalStateException.
		throw new IllegalStateException("Should not reach");
	}

	@Override
	public void determineChildConnectors(@Nonnull final Node parent, @Nonnull final IDataMap directions)
	{
		// Integer halving puts the smaller half first. With 5 out-edges left is 2, so edges 0 and
		// 1 get SOUTH and edges 2 to 4 get NORTH.
		final int left = parent.outDegree() / 2;
		final boolean rerunNeeded = AbstractRotatableNodePlacer.b();
		// The inherited graph field is set only while the loop runs and is reset to null on both
		// the normal and the exception path.
		graph = (LayoutGraph) parent.getGraph();
		try
		{
			int count = 0;
			for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge())
			{
				final Node child = edge.target();
				byte direction;
				if (rerunNeeded)
				{
					// When the flag is set, the method returns before any direction is written.
					return;
				}
				if (count < left)
				{
					direction = (byte) ParentConnectorDirection.SOUTH.value();
				}
				else
				{
					direction = (byte) ParentConnectorDirection.NORTH.value();
				}
				if (rerunNeeded)
				{
					direction = (byte) ParentConnectorDirection.NORTH.value();
				}
				// The logical direction is translated through the matrix before it is stored for
				// the child.
				directions.setInt(
						child,
						translateDirectionToReal(ParentConnectorDirection.fromOrdinal(direction)));
				count++;
			}
		}
		catch (Throwable e)
		{
			graph = null;
			throw e;
		}
		graph = null;
	}

	@Override
	@Nonnull
	protected RotatedSubtreeShape placeSubtree(@Nonnull final Node node,
										  @Nonnull final ParentConnectorDirection parentDirection)
	{
		final boolean rerunNeeded = AbstractRotatableNodePlacer.b();
		final RotatedSubtreeShape nodeShape = getNodeShape(node);

		// A leaf has no bus, so only its parent ports are arranged and its own node shape is
		// returned.
		if (node.outDegree() == 0)
		{
			arrangeParentPorts(node, parentDirection, nodeShape);
			return nodeShape;
		}

		// create bus lines
		final BorderLine topLine = new BorderLine(nodeShape.n());
		// allTopLine lies two gaps beyond nodeShape.n(). The right-side loops pass it to k(),
		// while the left-side loops pass topLine to f().
		final BorderLine allTopLine = new BorderLine(nodeShape.n() + spacing + spacing);
		final BorderLine westLine = new BorderLine(nodeShape.g());
		final BorderLine eastLine = new BorderLine(nodeShape.c());
		// The two inner lines straddle k() by half a gap each, which is also the x of the shared
		// anchor. With spacing = 10 they lie at k() - 5 and k() + 5, one gap apart.
		final BorderLine innerWestLine = new BorderLine(nodeShape.k() - spacing / 2.0);
		final BorderLine innerEastLine = new BorderLine(nodeShape.k() + spacing / 2.0);

		final PortConstraint portConstraint = getPortConstraint(node);
		// An east or south port constraint moves westLine one gap inward, and a west constraint
		// moves eastLine one gap back.
		if (portConstraint.isAtEast() || portConstraint.isAtSouth())
		{
			westLine.addValueOffset(spacing);
		}
		if (portConstraint.isAtWest())
		{
			eastLine.addValueOffset(-spacing);
		}

		// create anchor point
		final c._d anchor = new c._d(
				new YPoint(nodeShape.k(), nodeShape.n() + spacing));

		// distribution to links and rechts
		final int leftEdges = node.outDegree() / 2;
		// When the count is odd, the right side takes the extra edge.
		final int rightEdges = node.outDegree() - leftEdges;

		// distribute links and rechts to the lines
		final int leftOuter = leftEdges / 2;
		final int rightOuter = rightEdges / 2;

		final EdgeList leftOuterChildren = new EdgeList();
		final EdgeList leftInnerChildren = new EdgeList();
		final EdgeList rightInnerChildren = new EdgeList();
		final EdgeList rightOuterChildren = new EdgeList();
		// With 5 out-edges, leftEdges = 2, rightEdges = 3 and leftOuter = rightOuter = 1. Edge 0
		// goes to leftOuterChildren and edge 1 to leftInnerChildren. Edge 2 (a < 3) goes to
		// rightInnerChildren, and edges 3 and 4 go to rightOuterChildren.
		int a = 0;
		for (final IEdgeCursor cursor = node.getOutEdgeCursor((Edge) null); cursor.ok(); cursor.next())
		{
			final Edge edge = cursor.edge();
			// with the flag set, an edge is also added to every following list
			boolean fallThrough = false;
			if (a < leftEdges)
			{
				if (a < leftOuter)
				{
					leftOuterChildren.add(edge);
					fallThrough = rerunNeeded;
				}
				if (a >= leftOuter || fallThrough)
				{
					leftInnerChildren.add(edge);
					fallThrough = rerunNeeded;
				}
			}
			if (a >= leftEdges || fallThrough)
			{
				if (a < leftEdges + rightOuter)
				{
					rightInnerChildren.add(edge);
					fallThrough = rerunNeeded;
				}
				if (a >= leftEdges + rightOuter || fallThrough)
				{
					rightOuterChildren.add(edge);
				}
			}
			a++;
			if (rerunNeeded)
			{
				break;
			}
		}

		// align left inner children
		RotatedSubtreeShape lastRight = null;
		RotatedSubtreeShape lastLeft = null;
		IEdgeCursor ec = leftInnerChildren.edges();
		boolean leftInterrupted = false;
		while (ec.ok())
		{
			final Edge edge = ec.edge();
			final RotatedSubtreeShape subtreeShape = getSubtreeShape(edge.target());
			final c._b edgeShape = d(edge, subtreeShape);
			edgeShape.d(anchor);
			subtreeShape.f(topLine);
			subtreeShape.h(edgeShape.f(1));
			final BorderLine line = westLine.createCopy(false,
					false);
			// grow works on a copy, so westLine itself is not widened. The grown copy goes to e
			// with the gap, and the unchanged westLine goes to j.
			line.grow(spacing, spacing, true);
			subtreeShape.e(line, spacing);
			subtreeShape.j(westLine);
			edgeShape.c(1);
			edgeShape.e(0);
			edgeShape.f();
			lastRight = subtreeShape;
			subtreeShape.o();
			// Each child is merged into the parent shape right after it is set up, so the next
			// child is laid out against the updated lines.
			nodeShape.b(subtreeShape);
			ec.next();
			if (rerunNeeded)
			{
				leftInterrupted = true;
				break;
			}
		}

		if (!leftInterrupted)
		{
			// align left outer children
			for (IEdgeCursor ec2 = leftOuterChildren.edges(); ec2.ok(); ec2.next())
			{
				final Edge edge = ec2.edge();
				final RotatedSubtreeShape subtreeShape = getSubtreeShape(edge.target());
				final c._b edgeShape = d(edge, subtreeShape);
				edgeShape.d(anchor);
				subtreeShape.f(topLine);
				subtreeShape.h(edgeShape.f(1));
				final BorderLine line = eastLine.createCopy(false,
						false);
				// The outer children mirror the inner ones: they use eastLine, grow with the
				// opposite flag, and call d and i instead of e and j.
				line.grow(spacing, spacing, false);
				subtreeShape.d(line, spacing);
				subtreeShape.i(eastLine);
				edgeShape.c(1);
				edgeShape.e(0);
				edgeShape.f();
				lastLeft = subtreeShape;
				subtreeShape.o();
				nodeShape.b(subtreeShape);
				if (rerunNeeded)
				{
					break;
				}
			}

			// align top smoothly
			if (!rerunNeeded && lastLeft != null && lastRight != null && lastLeft != lastRight)
			{
				final double left0 = lastLeft.g();
				final double right0 = lastRight.c();
				if (left0 < right0)
				{
					nodeShape.e(new BorderLine(left0, right0, topLine.getMaxValue() +
							spacing));
				}
			}

			// lastRight is cleared so that the second smoothing step pairs only right-side shapes.
			// ec is switched to the right outer list.
			lastRight = null;
			ec = rightOuterChildren.edges();
		}

		// align right outer children
		for (; ec.ok(); ec.next())
		{
			final Edge edge = ec.edge();
			final RotatedSubtreeShape subtreeShape = getSubtreeShape(edge.target());
			final c._b edgeShape = d(edge, subtreeShape);
			edgeShape.d(anchor);
			// The right-side children use allTopLine and the edge shape's g(1)/h(1) calls, where
			// the left side uses topLine and f(1)/c(1).
			subtreeShape.k(allTopLine);
			subtreeShape.h(edgeShape.g(1));
			// The right outer children are laid out against innerWestLine, half a gap west of the
			// anchor. The right inner children below use innerEastLine, half a gap east of it.
			final BorderLine line = innerWestLine.createCopy(false, false);
			line.grow(spacing, spacing, true);
			subtreeShape.e(line, spacing);
			subtreeShape.j(innerWestLine);
			edgeShape.h(1);
			edgeShape.e(0);
			edgeShape.f();
			lastRight = subtreeShape;
			subtreeShape.o();
			nodeShape.b(subtreeShape);
			if (rerunNeeded)
			{
				break;
			}
		}

		// align right inner children
		lastLeft = null;
		for (final IEdgeCursor cursor2 = rightInnerChildren.edges(); cursor2.ok(); cursor2.next())
		{
			final Edge edge = cursor2.edge();
			final RotatedSubtreeShape subtreeShape = getSubtreeShape(edge.target());
			final c._b edgeShape = d(edge, subtreeShape);
			edgeShape.d(anchor);
			subtreeShape.k(allTopLine);
			subtreeShape.h(edgeShape.g(1));
			final BorderLine line = innerEastLine.createCopy(false, false);
			line.grow(spacing, spacing, false);
			subtreeShape.d(line, spacing);
			subtreeShape.i(innerEastLine);
			edgeShape.h(1);
			edgeShape.e(0);
			edgeShape.f();
			lastLeft = subtreeShape;
			subtreeShape.o();
			nodeShape.b(subtreeShape);
			a--;
			if (rerunNeeded)
			{
				return nodeShape;
			}
		}

		// align top smoothly
		if (lastLeft != null && lastRight != null && lastLeft != lastRight)
		{
			final double left0 = lastLeft.g();
			final double right0 = lastRight.c();
			if (left0 < right0)
			{
				nodeShape.e(new BorderLine(left0, right0, topLine.getMaxValue() +
						spacing));
			}
		}

		// Ports are arranged only after every child has been merged into the shape.
		arrangeParentPorts(node, parentDirection, nodeShape);
		return nodeShape;
	}

	private void arrangeParentPorts(final Node node,
									final ParentConnectorDirection parentDirection,
									final RotatedSubtreeShape shape)
	{
		// shape.o() is called before the ports are set and again at the end. A node without an
		// in-edge gets only the first call.
		final c._c nodeShape = d(node, shape);
		final boolean rerunNeeded = AbstractRotatableNodePlacer.c();
		shape.o();

		// A node with no incoming edge has no parent edge to attach ports to.
		if (node.firstInEdge() == null)
		{
			return;
		}

		final PortConstraint portConstraint = getPortConstraint(node);
		// without the flag, each case continues into the following one
		switch (parentDirection)
		{
			// Trace for NORTH with a default-side constraint and the flag clear: the inner EAST,
			// WEST and SOUTH calls run, then h(1). Control then continues through the outer EAST,
			// SOUTH and WEST cases up to the final break. With the flag set, only the matching
			// inner case runs, followed by that direction's single trailing call, such as h(1).
			case NORTH:
				switch (portConstraint.getSide())
				{
					default:
						if (rerunNeeded)
						{
							break;
						}
					case EAST:
						nodeShape.d(0, true);
						if (rerunNeeded)
						{
							break;
						}
					case WEST:
						nodeShape.b(0, true);
						if (rerunNeeded)
						{
							break;
						}
					case SOUTH:
						nodeShape.f(0, true);
						nodeShape.d(0, true);
				}
				nodeShape.h(1);
				if (rerunNeeded)
				{
					break;
				}
			case EAST:
				switch (portConstraint.getSide())
				{
					default:
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case SOUTH:
						nodeShape.f(0, true);
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case EAST:
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case WEST:
						nodeShape.b(0, true);
						nodeShape.e(1, true);
				}
				nodeShape.b(1);
				if (rerunNeeded)
				{
					break;
				}
			case SOUTH:
				switch (portConstraint.getSide())
				{
					default:
						nodeShape.e(1, true);
						nodeShape.b(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case EAST:
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						nodeShape.d(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case SOUTH:
						nodeShape.f(0, true);
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						nodeShape.d(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case WEST:
						nodeShape.b(0, true);
						nodeShape.e(1, true);
						nodeShape.b(1, true);
				}
				nodeShape.c(1);
				if (rerunNeeded)
				{
					break;
				}
			// WEST is the last direction and ends with an unconditional break, so any fall-through
			// from the cases above stops here.
			case WEST:
				switch (portConstraint.getSide())
				{
					default:
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case EAST:
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case SOUTH:
						nodeShape.f(0, true);
						nodeShape.d(0, true);
						nodeShape.e(1, true);
						if (rerunNeeded)
						{
							break;
						}
					case WEST:
						nodeShape.b(0, true);
						nodeShape.e(1, true);
				}
				nodeShape.e(1);
				break;
		}
		shape.o();
	}

	/**
	 * Returns null, so this placer provides no comparator for the children.
	 */
	@Override
	@Nullable
    public Comparator<Object> createComparator()
	{
		return null;
	}
}
