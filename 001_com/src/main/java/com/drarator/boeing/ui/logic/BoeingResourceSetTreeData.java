/*
 * Places resource sets in the tree so that a set whose "parent" property holds an identifier is
 * nested under that parent's node. A set with no parent goes through the base class's default
 * insertion.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.tree.DefaultMutableTreeNode;

public class BoeingResourceSetTreeData extends ResourceSetTreeData
{
	public BoeingResourceSetTreeData(SchedulingGuiDataModel dataModel,
			DefaultMutableTreeNode root)
	{
		super(dataModel, root);
	}

	@Override
	public void insertResourceSet(ResourceSetWrapper resourceSet)
	{
		final Identifier parentId = (Identifier)resourceSet.getPropertyValue("parent");
		// The parent's node is looked up by identifier, so the parent should already be in the
		// tree when its child is inserted.
		if (parentId != null)
			super.insertResourceSet(resourceSet, findNode(parentId));
		else
			super.insertResourceSet(resourceSet);
	}
}
