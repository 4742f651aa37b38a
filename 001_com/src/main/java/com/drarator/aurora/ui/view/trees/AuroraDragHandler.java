package com.drarator.aurora.ui.view.trees;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.tree.TreePath;

/**
 * Decides what a drag started on a tree node carries.
 */
public interface AuroraDragHandler {

	/**
	 * The data for a drag of the node at the end of the path.
	 */
	Transferable getTransferable(TreePath path);

	/**
	 * The flavors the transferables of this handler offer.
	 */
	DataFlavor[] getDataFlavors();
}
