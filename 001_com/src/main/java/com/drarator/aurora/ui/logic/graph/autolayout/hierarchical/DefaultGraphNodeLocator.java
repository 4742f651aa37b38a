/*
 * Estimates a node's coordinate on one axis as the mean X or Y of its parents or of its children;
 * any axis value other than X_AXIS reads Y.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

public class DefaultGraphNodeLocator implements GraphNodeLocator
{
	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;

	private int axis;

	public DefaultGraphNodeLocator(int axis)
	{
		this.axis = axis;
	}

	@Override
	public double fromParents(DirectedGraphNode node)
	{
		int conn = node.getParents().size();
		// A node without parents keeps its own coordinate; otherwise, e.g., parents at x 10 and 30
		// give 20.
		if (conn == 0)
			return (axis == X_AXIS) ? node.getX() : node.getY();

		double numerator = 0.0;
		for (DirectedGraphNode parent : node.getParents())
		{
			numerator += (axis == X_AXIS) ? parent.getX() : parent.getY();
		}

		return numerator / (double) conn;
	}

	@Override
	public double fromChildren(DirectedGraphNode node)
	{
		int conn = node.getChildren().size();
		if (conn == 0)
			return (axis == X_AXIS) ? node.getX() : node.getY();

		double numerator = 0.0;
		for (DirectedGraphNode child : node.getChildren())
		{
			numerator += (axis == X_AXIS) ? child.getX() : child.getY();
		}

		return numerator / (double) conn;
	}

	@Override
	public int getAxis()
	{
		return axis;
	}
}
