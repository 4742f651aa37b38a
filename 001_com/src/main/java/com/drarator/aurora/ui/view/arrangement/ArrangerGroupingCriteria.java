/*
 * Strategy for partitioning an arrangement: given all arrangeables and their graph nodes keyed by
 * identifier, implementations assign groups.
 */
package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

public interface ArrangerGroupingCriteria 
{

	public void assignGroups(List<Arrangeable> allArrangeables, Map<Identifier, DirectedGraphNode> graphNodes);
	
}
