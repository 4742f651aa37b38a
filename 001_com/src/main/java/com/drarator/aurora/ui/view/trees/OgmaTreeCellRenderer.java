/*
 * Renders tree rows without the default folder and leaf icons. A node holding a
 * GuiModelElementWrapper shows the wrapper's text and its own icon, and is drawn disabled when the
 * node is a FilteredTreeNode reporting isVisibleAsParent. Any other node gets the stock rendering.
 */
package com.drarator.aurora.ui.view.trees;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.query.FilteredTreeNode;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class OgmaTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long	serialVersionUID	= 8120159567616982178L;

	/**
	 * Clears the default icons
	 */
	public OgmaTreeCellRenderer() {

		super();

		// With all four default icons null, a row whose user object is not a wrapper gets no icon
		// from the superclass.
		setLeafIcon(null);
		setClosedIcon(null);
		setIcon(null);
		setOpenIcon(null);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		Object obj = treeNode.getUserObject();

		if (obj == null)
			return super.getTreeCellRendererComponent(tree, "", selected, expanded, leaf, row, hasFocus);

		if (!(obj instanceof GuiModelElementWrapper))
			return super.getTreeCellRendererComponent(tree, obj, selected, expanded, leaf, row, hasFocus);

		GuiModelElementWrapper f = (GuiModelElementWrapper) obj;

		JLabel finished = (JLabel) super.getTreeCellRendererComponent(tree, f.toString(), selected, expanded, leaf, row,
				hasFocus);

		Icon icon = f.getIcon();
		boolean disabled = treeNode instanceof FilteredTreeNode && ((FilteredTreeNode) treeNode).isVisibleAsParent();

		// The icon and enabled state are set on every wrapper row because the superclass returns
		// the same label for each row.
		finished.setIcon(icon);
		finished.setEnabled(!disabled);

		return finished;
	}
}
