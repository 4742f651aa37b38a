package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the displays and directs the resource selection user interface.
 */
public class ResourceSetTreeSelectionWindow extends HighlightedDialog 
{
	private static final long serialVersionUID = 4714052977489117610L;
	
	/**
	 * Model of all data in the display.
	 */
	private final SchedulingGuiDataModel _dataModel;
	
	/**
	 * Action to perform when the user presses Ok.
	 */
	private final GuiUtil.OkAction _okAction;

	/**
	 * Data for the "By Resource" tab.
	 */
	private final SelectableTreeData _resourceData;
	
	/**
	 * Data for the "By Resource Set" tab.
	 */
	private final SelectableTreeData _resourceSetData;
	
	/**
	 * Tabbed pane that holds the two tabs: "By Resource" and "By ResourceSet".
	 */
	private final JTabbedPane _tabbedPane;
	
	/**
	 * Element that was selected when this window was opened. Its node is left
	 * out of the "By Resource Set" tab.
	 */
	private final GuiModelElementWrapper _selectedElement;
	
	/**
	 * Whether the last selection resulted in no selected resource instances, when
	 * some resource types <em>were</em> selected. This results in a user message
	 * from maybeShowSelectionWarningDialog.
	 */
	private boolean _onlyChildlessResourceTypesWereSelected;
	
	/** Create a resource selection window. */
	public ResourceSetTreeSelectionWindow(SchedulingGuiDataModel dataModel, GuiModelElementWrapper selectedElement)
	{
		super(GuiFacade.getMainWindow(), "Select", true);
		_dataModel = dataModel;
		_selectedElement = selectedElement;
		
		setSize(250, 400);
		getContentPane().setLayout(new BorderLayout());
		
		_tabbedPane = new JTabbedPane();
		
		_okAction = new GuiUtil.OkAction(this);
		
		_resourceData = addByResourceTab(_tabbedPane, _okAction);
		_resourceSetData = addByResourceSetTab(_tabbedPane, _okAction);
		
		getContentPane().add(_tabbedPane, BorderLayout.CENTER);
		
		addButtonPanel(_okAction);
	}
	
	/**
	 * Display and control the window.
	 * 
	 * @return Empty list if the user hit cancel, the selected resources otherwise
	 */
	@SuppressWarnings("unchecked")
	public List<ResourceWrapper> showResourceSelectionWindow()
	{
		highlightContents();
		setLocationRelativeTo(GuiFacade.getMainWindow());
		setVisible(true);
		
		// The dialog is modal, so setVisible(true) above blocks until Ok or Cancel closes it; only
		// then is the Ok state read.
		boolean okWasClicked = _okAction.pressedOk();
		
		// Only the tab showing when the dialog closed supplies the result; selections left in the
		// other tab are ignored.
		SelectionTreePanel<ResourceWrapper> stPanel = 
			(SelectionTreePanel<ResourceWrapper>) _tabbedPane.getSelectedComponent();
		
		List<ResourceWrapper> results;
		if(okWasClicked)
			results = stPanel.getSelectedInstances();
		else
			results = new ArrayList<ResourceWrapper>();
		
		// Remember whether the user selected something, but none of it yielded
		// any resource instances.
		_onlyChildlessResourceTypesWereSelected = okWasClicked && results.isEmpty() 
				&& !stPanel.getSelectedAll().isEmpty();
		
		// Clear the selections and reload both trees.
		_resourceData.dataSelected(null, null);
		_resourceData.getTreeModel().reload();
		_resourceSetData.dataSelected(null, null);
		_resourceSetData.getTreeModel().reload();
		
		return results;
	}
	
	/**
	 * When no resource instances were selected (but some resource types were), shows
	 * a warning message to the user.
	 */
	public void maybeShowSelectionWarningDialog(Window parent)
	{
		// Reflects only the most recent showResourceSelectionWindow call; before the first call it
		// is false and nothing is shown.
		if(_onlyChildlessResourceTypesWereSelected)
		{
			String message = 
				"<html>No instances were available through the selection.<br>" +
				"Please select an instance or a type that has instances under it.</html>";
			String title = "Selection Error";
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Add the "By Resource" tab.
	 * @param tabbedPane The parent tabbed pane
	 * @param okAction Action to take on double-click
	 * @return The tree data that was added
	 */
	private SelectableTreeData addByResourceTab(JTabbedPane tabbedPane, GuiUtil.OkAction okAction)
	{
		ResourceTreeData resourceData = _dataModel.getResourceTreeData();
		// The tab works on a SelectableTreeData built over the shared resource tree's root, and
		// that is what gets returned and later cleared.
		SelectableTreeData selectableData = new SelectableTreeData(
				(DefaultMutableTreeNode) resourceData.getTreeModel().getRoot(), "");
		SelectionTreePanel<ResourceWrapper> selPanel = 
			SelectionTreePanel.builder(selectableData, ResourceWrapper.class)
				.setSingleSelection(false)
				.setSortAlpha(true)
				.setFilter(true)
				.build();
		selPanel.setDoubleClickAction(okAction);
		
		tabbedPane.addTab("By Resource", selPanel);
		return selectableData;
	}
	
	/**
	 * Add the "By Resource Set" tab, leaving out the node of the selected resource set.
	 * @param tabbedPane The parent tabbed pane
	 * @param okAction Action to take on double-click
	 * @return The tree data that was added
	 */
	private SelectableTreeData addByResourceSetTab(JTabbedPane tabbedPane, GuiUtil.OkAction okAction)
	{
		ResourceSetTreeData resourceSetData = _dataModel.getResourceSetTreeData();
		SelectableTreeData selectableData = new SelectableTreeData(
				(DefaultMutableTreeNode) resourceSetData.getTreeModel().getRoot(), "");

		// Remove the selected resource set, which would be a child of the root.
		Identifier selectedID = _selectedElement.getUniqueName();
		DefaultMutableTreeNode realNode = resourceSetData.findNode(selectedID);
		DefaultTreeModel resourceSetTM = resourceSetData.getTreeModel();
		// The index comes from the shared model and is applied to the copy's root, so both roots
		// must list their children in the same order.
		int selectedIndex = resourceSetTM.getIndexOfChild(resourceSetTM.getRoot(), realNode);
		// Only the copy's root loses the child; the shared resource set tree keeps its node.
		DefaultMutableTreeNode rootCopy = (DefaultMutableTreeNode) selectableData.getTreeModel().getRoot();
		// Remove without firing a treeNodesRemoved() event.
		rootCopy.remove(selectedIndex);
		
		SelectionTreePanel<ResourceWrapper> selPanel = 
			SelectionTreePanel.builder(selectableData, ResourceWrapper.class)
				.setSingleSelection(false)
				.setSortAlpha(true)
				.setFilter(true)
				.build();
		selPanel.setDoubleClickAction(okAction);
		
		tabbedPane.addTab("By Resource Set", selPanel);
		return selectableData;
	}
	
	/**
	 * Add a panel with Ok and Cancel buttons.
	 */
	private void addButtonPanel(GuiUtil.OkAction okAction)
	{		
		JButton okButton = new JButton(okAction);
		
		CancelAction cancelAction = new CancelAction(this);
		JButton cancelButton = new JButton(cancelAction);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
}
