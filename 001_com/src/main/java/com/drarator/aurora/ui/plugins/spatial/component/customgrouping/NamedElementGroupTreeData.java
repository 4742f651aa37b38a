/*
 * Adapts the generic list tree data to NamedElementGroup items and supplies the renderer that
 * draws them.
 */
package com.drarator.aurora.ui.plugins.spatial.component.customgrouping;

import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;

public class NamedElementGroupTreeData extends ListTreePanelData<NamedElementGroup> {
	
	public NamedElementGroupTreeData() {
		super();
	}
	
	public NamedElementGroupTreeData(List<NamedElementGroup> resources) {
		super(resources);		
	}
	
	public NamedElementGroupTreeData(List<NamedElementGroup> resources, String rootName) {
		super(resources, rootName);
	}
	
	@Override
	public TreePanelData createNewInstance() {
		// The new instance is built with a null list, so what it holds depends on how the
		// superclass handles null.
		return new NamedElementGroupTreeData(null);
	}
	
	@Override
	public TreeCellRenderer getTreeCellRenderer() {
		// A new renderer is created on every call, not shared.
		return new NamedElementGroupTreeCellRenderer();
	}
}
