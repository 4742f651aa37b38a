/*
 * Orders nodes for a row pass: higher getGroup() values come first, then the GraphNodeData
 * order_row value, with non-negative values ascending.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphNode;

import java.util.Comparator;

/**
 * Compare row order.
 */
class ComparatorRowOrder implements Comparator<GraphNode>
{
	@Override
	public int compare(GraphNode node1, GraphNode node2)
	{
		GraphNodeData d0 = (GraphNodeData) node1.ds, d1 = (GraphNodeData) node2.ds;
		int g0 = ((DirectedGraphNode) node1).getGroup(), g1 = ((DirectedGraphNode) node2).getGroup();
		if (g0 < g1)
		{
			return 1;
		}
		else if (g0 > g1)
		{
			return -1;
		}

		double v0 = d0.order_row, v1 = d1.order_row;
		if (v0 < v1)
		{
			// Negative values sort after every non-negative one and run descending among
			// themselves, e.g. 0, 2, -1, -3.
			return (v0 < 0) ? 1 : -1;
		}
		else if (v0 > v1)
		{
			return (v1 < 0) ? -1 : 1;
		}

		return 0;
	}
}
