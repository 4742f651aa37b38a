/*
 * Shows a tree with an "and" node holding one condition and inserts a second condition through the
 * model. It then checks that the new child component is laid out at its preferred height.
 */
package com.drarator.aurora.ui.view.logictree;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class LogicTreeTest {

	@Test(timeout = 60000)
	public void aConditionAddedToAShownTreeIsLaidOut() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("and");
		root.add(new DefaultMutableTreeNode("a = 1"));
		DefaultTreeModel model = new DefaultTreeModel(root);
		LogicTree tree = new LogicTree();
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				tree.setModel(model);
				frame.add(new JScrollPane(tree));
				frame.setSize(300, 200);
				frame.setVisible(true);
			});
			// The insertion runs on the event thread, as a change to a shown tree's model must.
			SwingUtilities.invokeAndWait(() -> model.insertNodeInto(new DefaultMutableTreeNode("a = 2"), root, 1));
			// the layout that the change asks for runs on the event thread after it
			SwingUtilities.invokeAndWait(() -> { });
			// Child component 2 is read as the one for the added condition; its height matches its
			// preferred height only after the layout has run.
			Component added = tree.getComponent(2);
			assertEquals(added.getPreferredSize().height, added.getHeight());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
