/*
 * Renders each tree node whose user object is a NamedElementGroup. The superclass call sets up the
 * default look first, and then only the text and icon are changed: an empty label for a node with
 * no group, "[Separator]" with no icon for the shared separator, and otherwise the group name with
 * the first element's icon.
 */
package com.drarator.aurora.ui.plugins.spatial.component.customgrouping;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NamedElementGroupTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public NamedElementGroupTreeCellRenderer() {
		super();
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		// Assumes every node is a DefaultMutableTreeNode holding a group; any other value fails
		// the cast.
		NamedElementGroup group = (NamedElementGroup)((DefaultMutableTreeNode)value).getUserObject();
		
		String text = "";
		Icon icon = super.getIcon();
		
		if (group == null) {
			text = "";
			icon = super.getIcon();
		} else if (group == NamedElementGroup.SEPARATOR) {
			text = "[Separator]";
			icon = null;			
		} else {
			text = group.getName();
			List<GuiModelElementWrapper> elements = group.getElements();
			// An empty group keeps the default icon that the superclass chose for this node.
			icon = (elements.size() > 0 ? elements.get(0).getIcon() : super.getIcon());
		}
		
		setText(text);
		setIcon(icon);

		return this;		
	}
}
