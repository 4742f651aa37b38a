package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

/**
 * Axis 0 places levels vertically and spreads nodes along x, while axis 1 does the opposite.
 */
public interface GraphNodeLocator {
	public double fromParents(DirectedGraphNode v);

	public double fromChildren(DirectedGraphNode v);
	/**
	 * getter for axis
	 * @return the layout axis, 0 or 1
	 */
	public int getAxis();
}
