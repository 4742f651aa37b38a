/*
 * Menu action that deletes a fixed set of wrapped model elements by handing them to the flow tree
 * data of the current GUI data model. The collection is stored as given, so changes the caller
 * makes to it afterwards show up when the action runs.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.trees.GuiTree;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeleteActivityAction extends AbstractAction {

	private static final long serialVersionUID = 5514357638576903109L;
	
	/**
	 * Elements to delete, held by reference from the constructor rather than copied.
	 */
	private final Collection<GuiModelElementWrapper> _gmElements;

	public DeleteActivityAction(final String title, final Collection<GuiModelElementWrapper> gmElements) {
		super(title);
		_gmElements = gmElements;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		// The flow tree data is fetched at the moment of the click, not at construction, so it
		// reflects the model loaded then.
		FlowTreeData flowTreeData = GuiFacade.getGuiDataModel().getFlowTreeData();
		// Without loaded flow tree data the action does nothing.
		if (flowTreeData != null) {
			Object source = e.getSource();
			// The event source is passed on as the parent component when it is one; any other
			// source sends null instead of failing on a cast.
			flowTreeData.performDeletion(source instanceof Component ? (Component) source : null, _gmElements);
		}
	}

	@SuppressWarnings("unused")
	private void selectRootNode() {
		Component firstComponent = GuiFacade.getMainTabs().getComponent(0);
		if (!(firstComponent instanceof MainSchedulingTab)) {
			return;
		}
		
		MainSchedulingTab msTab = (MainSchedulingTab) firstComponent;
		TreeAndEditorPane taePane = (TreeAndEditorPane) msTab.getEditorTabs().getComponent(0);
		GuiTree tree = (GuiTree) taePane.getTreePanel().getTree();
		if (tree != null) {
			GuiModelElementWrapper firstElement = _gmElements.iterator().next();
			DefaultMutableTreeNode activityNode = (DefaultMutableTreeNode) tree.findNode(firstElement.getUniqueName());
			if (activityNode != null) {
				DefaultMutableTreeNode flowNode = (DefaultMutableTreeNode) activityNode.getParent();
				tree.setSelectedElement((GuiModelElementWrapper) flowNode.getUserObject(), false);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void sendDeleteMessages() {
		for (GuiModelElementWrapper gmElement : _gmElements) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("name", gmElement.getUniqueName());
			AuroraMessage destroyActivityMessage = new AuroraMessage("GuiDestroyActivity", data);
			GuiFacade.getDispatcher().sendMessage(destroyActivityMessage);
		}
	}
}
