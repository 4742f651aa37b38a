/*
 * Flow tree hierarchy for the data model: a flexible activity hierarchy rooted at the given node,
 * passing an empty list to the base.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("rawtypes")
public class BoeingFlowTreeData extends FlexibleActivityHierarchy
{
	// Constructors and Initialization

	public BoeingFlowTreeData(BoeingGuiDataModel dataModel, DefaultMutableTreeNode flowRoot)
	{
		super(dataModel, flowRoot, new ArrayList(0));
	}
}
