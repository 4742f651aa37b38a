/*
 * Directed graph node for one Arrangeable, adding nothing beyond handing it to DirectedGraphNode.
 */
package com.drarator.aurora.ui.view.arrangement;

import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;

public class ArrangerGraphNode extends DirectedGraphNode {

	public ArrangerGraphNode(Arrangeable element) {
		super(element);
	}

}
