package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.compound;

import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.CoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.FastCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeLocator;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.ProperHierarchy;
import com.drarator.aurora.ui.view.arrangement.Arranger;
import com.drarator.aurora.ui.view.arrangement.GroupBorderEntity;

/**
 * Assigns coordinates with a base coordinate assigner and then restores the configuration of the groups.
 */
public class CompoundCoordinateAssigner implements CoordinateAssigner {
    /**
     * The base assigner works on the flat graph; group borders are then restored from the nesting
     * tree.
     */
    CoordinateAssigner _baseCoordinateAssigner;
    CompoundLayout _layoutManager;

    public CompoundCoordinateAssigner(Arranger arranger, CompoundLayout layoutManager) {
	this._baseCoordinateAssigner = new FastCoordinateAssigner(arranger);
	this._layoutManager = layoutManager;
    }

    @Override
    public void assignCoordinate(ProperHierarchy properHierarchy, GraphNodeLocator graphNodeLocator) {
	// The base assignment must run first, because restoring the groups reads the coordinates it
	// produces.
	_baseCoordinateAssigner.assignCoordinate(properHierarchy, graphNodeLocator);
	restoreGroupConfigurations();
    }

    private void restoreGroupConfigurations() {
	// Set the locations of the compound leaves:
	for (DirectedGraphNode node : _layoutManager.getNestingTree().getNodes()) {
	    // Only leaves of the nesting tree match nodes of the layout graph.
	    if (node.isLeaf() == false) {
		// node is not a leaf so it is not part of the graph!
		continue;
	    }
	    DirectedGraphNode baseNode = _layoutManager.getBaseNode(node.getUserObject());
	    if (baseNode == null) {
		// no such matching node (in the layout map)
		continue;
	    }
	    // Leaf tree nodes are first updated from their layout positions, before the groups are
	    // restored.
	    node.setLocation(baseNode.getX(), baseNode.getY());
	}
	// restore the configuration of the top-level groups:
	for (DirectedGraphNode borderNode : _layoutManager.getNestingTree().getRoot().getChildren()) {
	    if (borderNode.isLeaf()) {
		continue;
	    }
	    // Top-level children that are not leaves are taken to be group nodes; a different user
	    // object would throw ClassCastException.
	    GroupBorderEntity borderData = (GroupBorderEntity) borderNode.getUserObject();
	    borderData.restoreConfiguration();
	}

	// update the locations of the leaves:
	for (DirectedGraphNode treeNode : _layoutManager.getNestingTree().getNodes()) {
	    if (!treeNode.isLeaf()) {
		continue;
	    }
	    // Once the groups have been restored, the leaf positions are copied back into the layout
	    // graph's nodes.
	    if (_layoutManager != null && treeNode != null && treeNode.getUserObject() != null && _layoutManager.getBaseNode(treeNode.getUserObject()) != null) {
		_layoutManager.getBaseNode(treeNode.getUserObject()).setLocation(treeNode.getX(), treeNode.getY());
	    }
	}
    }
}
