/*
 * Creates flows under the root of the flow tree. prepareToBuildMessages records the root flow's
 * unique name and the state of the editor's instance checkbox. buildMessage then puts both into a
 * GuiCreateFlow request with a null manifest.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.tree.DefaultMutableTreeNode;

public class FlowCreationHelper extends ElementCreationHelper
{
	private Identifier _parentName;
	private Boolean _isInstance;
	
	public FlowCreationHelper(TabularEditor tabularEditor)
	{
		super("flow", tabularEditor);
	}
	
	// INHERITED
	public void prepareToBuildMessages()
	{
		FlowTreeData flowTreeData = _tabularEditor.getDataModel().getFlowTreeData();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)flowTreeData.getTreeModel().getRoot();
		// The tree root's user object must be a FlowWrapper, or this cast throws.
		FlowWrapper flow = (FlowWrapper)root.getUserObject();
		_parentName = flow.getUniqueName();
		_isInstance = _tabularEditor.getInstanceBox().isSelected();
	}
	
	/**
	 * Must follow prepareToBuildMessages; before that, both fields are null.
	 */
	public AuroraMessage buildMessage()
	{
		AuroraMessage createFlowMessage = new AuroraMessage("GuiCreateFlow");
		createFlowMessage.setField("parent", _parentName);
		createFlowMessage.setField("isInstance", _isInstance);
		createFlowMessage.setField("manifest", null);
		return createFlowMessage;
	}
}
