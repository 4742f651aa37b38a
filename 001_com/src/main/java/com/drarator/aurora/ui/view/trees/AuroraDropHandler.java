package com.drarator.aurora.ui.view.trees;

import java.awt.datatransfer.DataFlavor;

/**
 * Accepts objects dropped onto a tree (or graph) node.
 */
public interface AuroraDropHandler {

	/**
	 * The flavors this handler accepts, in order of preference.
	 */
	DataFlavor[] getDataFlavors();

	/**
	 * Handles the dropped object (the transfer data) dropped on the given target.
	 */
	void receiveDroppedObject(Object dropped, Object droppedOn);
}
