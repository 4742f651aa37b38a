package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.trees.TreePanelData;

import java.awt.datatransfer.DataFlavor;

/**
 * Accepts dragged element identifiers and hands them to the tree data, which decides what the
 * drop means (for example moving an element under a new parent).
 */
public class IdentifierAuroraDropHandler implements AuroraDropHandler {

	private final TreePanelData _treeData;

	public IdentifierAuroraDropHandler(TreePanelData treeData) {
		_treeData = treeData;
	}

	@Override
	public DataFlavor[] getDataFlavors() {
		return new DataFlavor[] { IdentifierAuroraDragHandler.IDENTIFIER_FLAVOR };
	}

	@Override
	public void receiveDroppedObject(Object dropped, Object droppedOn) {
		// What the drop means is left to the tree data. droppedOn is null when the target node
		// holds no model element.
		_treeData.receiveDroppedObject(dropped, droppedOn);
	}
}
