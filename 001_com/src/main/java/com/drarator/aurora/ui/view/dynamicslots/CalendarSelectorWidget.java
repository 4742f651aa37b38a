/*
 * Presents the calendar tree as a one-level list for selection. getTreeData takes the data model's
 * calendar tree, builds a fresh instance of it, and replaces that instance's root with a flattened
 * copy. In the copy, every node of the original hangs directly under an empty root, in depth-first
 * preorder.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.CalendarTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class CalendarSelectorWidget extends ElementSelectorWidget {
	private static final long serialVersionUID = 3566948398101227626L;

	public CalendarSelectorWidget() {
		super(GuiFacade.getGuiDataModel().getCalendarTreeData(), GuiFacade.getGuiDataModel(), false, true);
	}
	
	@Override
	public void setConstraint(String constraint) {
		// no constraints on this widget
	}

	@Override
	protected TreePanelData getTreeData() {
		TreePanelData calData = _dataModel.getCalendarTreeData();
		calData = flattenTreeData(calData);
		return calData;
	}
	
	protected TreePanelData flattenTreeData(TreePanelData calTree) {
		// create a flat tree, using a new CalendarTreeData object for convenience (its root gets replaced)
		TreePanelData copy = ((CalendarTreeData)calTree).createNewInstance();
		DefaultMutableTreeNode origRootNode = (DefaultMutableTreeNode)calTree.getTreeModel().getRoot();
		// Passing a fresh node rather than null means the original root itself becomes one of the
		// flattened children, and the new root keeps no user object.
		DefaultMutableTreeNode rootNode = createFlattenedTree(origRootNode, new DefaultMutableTreeNode());
		copy.getTreeModel().setRoot(rootNode);
		return copy;
	}
	
	/**
	 * With a non-null newRoot, each visited node is copied and added straight under newRoot, then
	 * its children are visited with the same newRoot. For example, root R with children A (holding
	 * A1) and B yields an empty root over R, A, A1, B. With null, the copy of oldRoot becomes the
	 * root and the rest sit under it.
	 */
	protected DefaultMutableTreeNode createFlattenedTree(DefaultMutableTreeNode oldRoot, DefaultMutableTreeNode newRoot) {
		if(newRoot == null) {
			newRoot = new DefaultMutableTreeNode(oldRoot.getUserObject());
		}
		else {
			DefaultMutableTreeNode newEl = new DefaultMutableTreeNode(oldRoot.getUserObject());
			newRoot.add(newEl);
		}
		
		Enumeration<?> enumer = oldRoot.children();
		while(enumer.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)enumer.nextElement();
			createFlattenedTree(child, newRoot);
		}
		
		return newRoot;
	}
	
	@Override
	protected boolean showRootInDisplay() {
		return false; // root node is empty
	}
}
