/*
 * Checks that a node refusing deactivation cannot be left. Asking the tree to move from that node
 * to a sibling keeps both the current location and the tree's selection on the first node.
 */
package com.drarator.aurora.ui.view.navtree;

import static org.junit.Assert.assertSame;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class NavTreeTest {

	@Test(timeout = 60000)
	public void aNodeThatRefusesToBeLeftStaysTheCurrentLocation() throws Exception {
		NavTreeNode editing = new NavTreeNode("editing");
		NavTreeNode other = new NavTreeNode("other");
		NavTreeNode root = new NavTreeNode("root").addChild(editing).addChild(other);
		editing.setDefaultSelection(true);
		// This action returns false, refusing every attempt to leave the node.
		editing.addDectivationAction(() -> false);
		NavTree[] tree = new NavTree[1];
		SwingUtilities.invokeAndWait(() -> {
			tree[0] = new NavTree(new JPanel(), root);
			tree[0].setSelectedLocation(other);
		});
		assertSame(editing, tree[0].getCurrentLocation());
		assertSame(editing, tree[0].getTree().getSelectionPath().getLastPathComponent());
	}
}
