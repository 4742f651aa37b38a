/*
 * Turns mouse events on a JTree into three hooks: double clicks, single left clicks, and popup
 * requests, which build a menu for the node under the cursor through the abstract buildPopup.
 * Popup handling checks both press and release because platforms differ in which one reports the
 * popup trigger. Looking up the node also selects it, so the tree's selection follows the popup.
 */
package com.dordelio.swingutils.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeMouseAdapter extends MouseAdapter {
	protected TreeMouseAdapter() {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			myPopupEvent(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			myPopupEvent(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int clickCount = e.getClickCount();
		// Any count above one goes to the double-click hook, so a triple click fires it again, and
		// the single-click hook is skipped for that event.
		if (clickCount > 1) {
			doOnDoubleClick(e);
			return;
		}
		if (clickCount == 1 && e.getButton() == MouseEvent.BUTTON1) {
			mySingleClickEvent(e);
		}
	}

	protected void doOnDoubleClick(MouseEvent e) {
		// Override in subclasses.
	}

	protected void mySingleClickEvent(MouseEvent e) {
		// Override in subclasses.
	}

	protected void myPopupEvent(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		DefaultMutableTreeNode node = getNodeForMouseEvent(e);
		Object userData = findClickObject(e);
		// A click on empty space yields no user object, so no popup appears; a node whose user
		// object is null is skipped the same way.
		if (userData == null) {
			return;
		}
		JPopupMenu popup = buildPopup(userData, e.getLocationOnScreen(), node);
		if (popup == null) {
			return;
		}
		JTree tree = (JTree) e.getSource();
		popup.show(tree, x, y);
	}

	protected abstract JPopupMenu buildPopup(Object l, Point p, DefaultMutableTreeNode node);

	/**
	 * Returns the user object of the tree node under the mouse, selecting that
	 * node, or null if there is no node at the mouse location.
	 */
	protected Object findClickObject(MouseEvent e) {
		DefaultMutableTreeNode node = getNodeForMouseEvent(e);
		Object ret = null;
		if (node != null) {
			ret = node.getUserObject();
		}
		return ret;
	}

	protected DefaultMutableTreeNode getNodeForMouseEvent(MouseEvent e) {
		// The listener must be registered on a JTree, since the event source is cast to one.
		JTree tree = (JTree) e.getSource();
		int x = e.getX();
		int y = e.getY();

		TreePath path = tree.getPathForLocation(x, y);
		DefaultMutableTreeNode node = null;
		if (path != null) {
			tree.setSelectionPath(path);
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
		}
		
		return node;
	}
}
