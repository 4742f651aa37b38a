package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

public class GraphNodeData {
	public int level = -1;
	protected int level_aux = -1;
	public boolean dummy = false;
	public boolean markedForRemoval = false;
	protected double order_row, order_col; //ordering in a layer
	public double barycentres_upper, barycentres_lower;
	/**
	 * Set again by FastCoordinateAssigner before it uses it, and it matches the order of the
	 * layer's node list.
	 */
	public int index; // position within the node's layer
}
