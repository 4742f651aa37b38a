/*
 * Interface for turning a directed graph into a list of its nodes.
 */
package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

import java.util.List;

public interface HierarchyOrganizer {
	public List<DirectedGraphNode> organizeHierarchy(DirectedGraph graph);
}
