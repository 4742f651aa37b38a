/*
 * Orders the nodes of one layer by how they connect downwards. The layout's up-position priority
 * comparator decides first when set, then dummy nodes come before real ones, and otherwise nodes
 * with more children come first. Two dummies, or two real nodes with one child each, that share
 * their first child are ordered by closeness to the middle of that child's parents.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

import java.util.Comparator;
import java.util.Iterator;

class ComparatorLowerConnectivity implements Comparator<DirectedGraphNode>
{
	private HierarchyLayer layer;

	public ComparatorLowerConnectivity(HierarchyLayer aLayer)
	{
		layer = aLayer;
	}

	@Override
	public int compare(DirectedGraphNode node1, DirectedGraphNode node2)
	{
		Comparator<DirectedGraphNode> comp = layer.getHierarchy().getLayout().getUpPositionPriorityComparator();
		if (comp != null)
		{
			int ret = comp.compare(node1, node2);
			if (ret != 0)
				return ret;
		}

		GraphNodeData ds0 = (GraphNodeData) node1.ds, ds1 = (GraphNodeData) node2.ds;
		if (ds0.dummy && ds1.dummy)
		{
			if (!node1.getChildren().get(0).equals(node2.getChildren().get(0)))
				return 0;

			// node1 and node2 share the same child
			DirectedGraphNode child = node1.getChildren().get(0);
			// For a child with 5 parents mid is 2, so a parent at index 2 (distance 0) sorts
			// before one at index 0 (distance 2).
			int mid = (child.getParents().size() - 1) / 2;
			int d0 = Math.abs(getParentIndex(child, node1) - mid);
			int d1 = Math.abs(getParentIndex(child, node2) - mid);
			return d0 - d1;
		}
		else if (ds0.dummy)
			return -1;
		else if (ds1.dummy)
			return 1;
		else if (node1.getChildren().size() == 1 && node2.getChildren().size() == 1)
		{
			if (!node1.getChildren().get(0).equals(node2.getChildren().get(0)))
				return 0;
			DirectedGraphNode child = node1.getChildren().get(0);
			int mid = (child.getParents().size() - 1) / 2;
			int d0 = Math.abs(getParentIndex(child, node1) - mid);
			int d1 = Math.abs(getParentIndex(child, node2) - mid);
			return d0 - d1;
		}
		return -(node1.getChildren().size() - node2.getChildren().size());
	}

	/**
	 * Counts the child's parents that come before parent in the layer's node order; if parent is
	 * not in the layer, every parent of the child found there is counted.
	 */
	private int getParentIndex(DirectedGraphNode child, DirectedGraphNode parent)
	{
		int index = 0;
		Iterator<DirectedGraphNode> iter = layer.getNodes().iterator();

		while (iter.hasNext())
		{
			DirectedGraphNode node = iter.next();
			if (parent.equals(node))
				break;
			if (child.getParents().contains(node))
				index++;
		}

		return index;
	}
}
