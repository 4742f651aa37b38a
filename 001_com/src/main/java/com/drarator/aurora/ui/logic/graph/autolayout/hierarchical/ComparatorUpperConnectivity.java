/*
 * Orders the nodes of one layer by how they connect upwards. The layout's down-position priority
 * comparator decides first when set, then dummy nodes come before real ones, and otherwise nodes
 * with more parents come first. Two dummies, or two real nodes with one parent each, that share
 * their first parent are ordered by closeness to the middle of that parent's children.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

import java.util.Comparator;
import java.util.Iterator;

class ComparatorUpperConnectivity implements Comparator<DirectedGraphNode>
{
	private HierarchyLayer layer;

	public ComparatorUpperConnectivity(HierarchyLayer aLayer)
	{
		layer = aLayer;
	}

	@Override
	public int compare(DirectedGraphNode node1, DirectedGraphNode node2)
	{
		Comparator<DirectedGraphNode> comp = layer.getHierarchy().getLayout().getDownPositionPriorityComparator();
		if (comp != null)
		{
			int ret = comp.compare(node1, node2);
			if (ret != 0)
				return ret;
		}

		GraphNodeData ds0 = (GraphNodeData) node1.ds, ds1 = (GraphNodeData) node2.ds;
		if (ds0.dummy && ds1.dummy)
		{
			if (!node1.getParents().get(0).equals(node2.getParents().get(0)))
				return 0;

			// node1 and node2 share the same parent
			DirectedGraphNode parent = node1.getParents().get(0);
			// For a parent with 4 children mid is 1, so a child at index 1 (distance 0) sorts
			// before one at index 3 (distance 2).
			int mid = (parent.getChildren().size() - 1) / 2;
			int d0 = Math.abs(getChildIndex(parent, node1) - mid);
			int d1 = Math.abs(getChildIndex(parent, node2) - mid);
			return d0 - d1;
		}
		else if (ds0.dummy)
			return -1;
		else if (ds1.dummy)
			return 1;
		else if (node1.getParents().size() == 1 && node2.getParents().size() == 1)
		{
			if (!node1.getParents().get(0).equals(node2.getParents().get(0)))
				return 0;
			DirectedGraphNode parent = node1.getParents().get(0);
			int mid = (parent.getChildren().size() - 1) / 2;
			int d0 = Math.abs(getChildIndex(parent, node1) - mid);
			int d1 = Math.abs(getChildIndex(parent, node2) - mid);
			return d0 - d1;
		}
		return -(node1.getParents().size() - node2.getParents().size());
	}

	/**
	 * Counts the parent's children that come before child in the layer's node order; if child is
	 * not in the layer, every child of the parent found there is counted.
	 */
	private int getChildIndex(DirectedGraphNode parent, DirectedGraphNode child)
	{
		int index = 0;
		Iterator<DirectedGraphNode> iter = layer.getNodes().iterator();

		while (iter.hasNext())
		{
			DirectedGraphNode node = iter.next();
			if (child.equals(node))
				break;
			if (parent.getChildren().contains(node))
				index++;
		}

		return index;
	}
}
