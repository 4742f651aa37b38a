package com.drarator.aurora.ui.logic.trees;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDragHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDropHandler;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ResourceTreeData extends SchedTreeData implements DataChangeListener
{
	/** Nodes that are selected. */
	protected ImmutableList<DefaultMutableTreeNode> _selectedNodes = ImmutableList.of();
	
	/** Panel to display the selected entity's data items. */
	protected AbstractEditorPanel _resourcePanel;
	
	/** "Copy" button's action. */
	protected AbstractAction _copyAction;
	
	/** "New" button's action. */
	protected AbstractAction _newAction;
	/** "Delete" button's action. */
	protected AbstractAction _deleteAction;
	/** "New Instance" button's action. */
	protected AbstractAction _createInstance;
	
	/** Lookup type strings. */
	private static final Collection<String> LOOKUP_TYPES = 
		Arrays.asList("resource type", "resource instance");
	
	/** The user level for which delete operations are allowed. */
	private static final UserAuthority.UserLevel USER_LEVEL_FOR_DELETING = UserAuthority.UserLevel.REGULAR_USER;
	
	/** Make a new instance of ResourceTreeData on the same root. */
	@Override
	public ResourceTreeData createNewInstance()
	{
		// The new instance shares the root node with this one, not a copy of it.
		return new ResourceTreeData(_dataModel, (DefaultMutableTreeNode) _treeModel.getRoot());
	}
	
	/**
	 * Create a resource data model from an existing node. This node can be the root node.
	 */
	public ResourceTreeData(SchedulingGuiDataModel dm, DefaultMutableTreeNode root)
	{
		super("Resources", dm, root);
		_primElType = "resource";
		// The root is registered so findNode can resolve it, for example as a parent name or drop
		// target.
		rememberNode(root);
	}
	
	/** Get the parent icon for resource nodes. */
	@Override
	public Icon getIcon()
	{
		return SchedulingGuiUtil.RESOURCE_ICON;
	}
	
	/** Create buttons for manipulating a resource data model tree. */
	@Override
	public JComponent getButtonPanel(final TreePanel treePanel)
	{
		return createButtonPanel();
	}
	
	/** Create buttons for manipulating a resource data model tree. */
	protected JPanel createButtonPanel()
	{
		RoleManager roleMan = RoleManager.getInstance();
		
		_newAction = new AbstractAction(getNewButtonString(), SchedulingGuiUtil.RESOURCE_ICON)
		{
			private static final long serialVersionUID = -799868910204713747L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Get the parent element
				ResourceWrapper resource = null;
				// With zero or several elements selected, the new resource goes under the root's
				// element.
				if(_selectedElements.size() == 1) {
					resource = (ResourceWrapper) _selectedElements.get(0);
				} else {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) _treeModel.getRoot();
					resource = (ResourceWrapper) parentNode.getUserObject();
				}
				// A type selection passes false, a new type; an instance selection passes true,
				// though dataSelected disables this action whenever an instance is selected.
				addResource(resource.getUniqueName(), resource.isInstance());
			}
		};
		roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _newAction);
		String newTip = getNewButtonTooltip();
		
		_createInstance = new AbstractAction("New " + getPrimaryElName() + " Instance", SchedulingGuiUtil.RESOURCE_INSTANCE_ICON)
		{
			private static final long serialVersionUID = -878164595671441152L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Get the parent element
				ResourceWrapper resource = null;
				if(_selectedElements.size() == 1) {
					resource = (ResourceWrapper) _selectedElements.get(0);
				} else {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) _treeModel.getRoot();
					resource = (ResourceWrapper) parentNode.getUserObject();
				}
				// Always requests an instance, whatever kind the parent is.
				addResource(resource.getUniqueName(), true);
			}
		};
		roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _createInstance);
		String instanceTip = getInstanceButtonTooltip();
		
		_copyAction = new AbstractAction(getCopyButtonString(), SchedulingGuiUtil.COPY_RESOURCE_ICON)
		{
			private static final long serialVersionUID = -6799981387158757151L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copying works on a single selection only; with none or several the action does
				// nothing, matching dataSelected disabling it.
				if(_selectedElements.size() == 1) {
					// Source of the copy
					ResourceWrapper resource = (ResourceWrapper) _selectedElements.get(0);
					addResourceCopy(resource.getUniqueName(), resource.isInstance());
				}
			}
		};
		roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _copyAction);
		// Copy and delete start disabled because nothing is selected yet.
		roleMan.setConditionallyEnabled(_copyAction, false);
		String copyTip = getCopyButtonTooltip();
		
		_deleteAction = new AbstractAction(getDeleteButtonString(), GuiUtil.DELETE_ICON)
		{
			private static final long serialVersionUID = -1084355098729395110L;
			@Override
			public void actionPerformed(ActionEvent e) {
				onDelete();
			}
		};
		roleMan.registerAction(USER_LEVEL_FOR_DELETING, _deleteAction);
		roleMan.setConditionallyEnabled(_deleteAction, false);
		String deleteTip = getDeleteButtonTooltip();
		
		Action[] actions = { _newAction, _createInstance, _copyAction, _deleteAction };
		String[] tips = { newTip, instanceTip, copyTip, deleteTip };
		return GuiUtil.createButtonPanel(actions, tips);
	}
	
	/**
	 * Called when a data item is selected in a tree. Sets the current element. Changes
	 * the icon of the copy button, disables the copy button if there is no single selection.
	 */
	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent)
	{
		RoleManager roleMan = RoleManager.getInstance();
		ImmutableList.Builder<GuiModelElementWrapper> elementBuilder = ImmutableList.builder();
		ImmutableList.Builder<DefaultMutableTreeNode> nodeBuilder = ImmutableList.builder();
		// A null paths array, as passed by the reset and removal callers, counts as an empty
		// selection and drops through to the none-selected branch.
		if(selPaths != null)
		{
			for(TreePath selPath : selPaths)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
				GuiModelElementWrapper element = (GuiModelElementWrapper) node.getUserObject();
				nodeBuilder.add(node);
				elementBuilder.add(element);
			}
		}
		
		_selectedElements = elementBuilder.build();
		_selectedNodes = nodeBuilder.build();
		// One selection: copy and delete are allowed; New and New Instance only when the element
		// is a type, since instances take no children here.
		if(_selectedElements.size() == 1)
		{
			ResourceWrapper selectedElement = (ResourceWrapper) _selectedElements.get(0);
			boolean instance = selectedElement.isInstance();
			
			if(_resourcePanel != null)
				_resourcePanel.setEnabled(true);
			
			_copyAction.putValue(Action.SMALL_ICON, 
					selectedElement.isInstance() ?
							SchedulingGuiUtil.COPY_RESOURCE_INSTANCE_ICON :
							SchedulingGuiUtil.COPY_RESOURCE_ICON); 
			roleMan.setConditionallyEnabled(_copyAction, true);
			roleMan.setConditionallyEnabled(_deleteAction, true);
			roleMan.setConditionallyEnabled(_createInstance, !instance);
			roleMan.setConditionallyEnabled(_newAction, !instance);

			if(_resourcePanel != null)
				_resourcePanel.changeElement(selectedElement);
		}
		else if(_selectedElements.size() > 1)
		{
			_copyAction.putValue(Action.SMALL_ICON, SchedulingGuiUtil.COPY_RESOURCE_ICON);
			roleMan.setConditionallyEnabled(_copyAction, false);
			roleMan.setConditionallyEnabled(_deleteAction, true);
			roleMan.setConditionallyEnabled(_createInstance, false);
			roleMan.setConditionallyEnabled(_newAction, false);
			if(_resourcePanel != null)
				_resourcePanel.changeElement(null);
		}
		else // gone to none selected
		{
			_copyAction.putValue(Action.SMALL_ICON, SchedulingGuiUtil.COPY_RESOURCE_ICON);
			roleMan.setConditionallyEnabled(_copyAction, false);
			roleMan.setConditionallyEnabled(_deleteAction, false);
			roleMan.setConditionallyEnabled(_createInstance, true);
			roleMan.setConditionallyEnabled(_newAction, true);
			if(_resourcePanel != null)
				_resourcePanel.changeElement(null);
		}
		
		// The selection message goes out on every call, including an empty list when the selection
		// is cleared.
		AuroraMessage message = new AuroraMessage("GuiSelectResource");
		List<Identifier> selectedIds = Lists.newArrayList(
				Iterables.transform(_selectedElements, GuiModelElementWrapper.GetUniqueName()));
		message.setField("name", selectedIds);
		
		GuiFacade.getDispatcher().sendMessage(message);
	}
	
	/** Get the panel to edit the selected resource. */
	@Override
	public JComponent getSecondaryPanel()
	{
		// The editor panel is created lazily once, so it stays null, and is skipped in
		// dataSelected, until this is first called.
		if(_resourcePanel == null)
			_resourcePanel = new AbstractEditorPanel(_dataModel, "ResourceEditor",
					UserAuthority.UserLevel.REGULAR_USER, false);
		
		return _resourcePanel;
	}
	
	/** Add a resource to the tree under the given parent and listen for its changes. */
	public void insertResource(ResourceWrapper resource, Identifier parentUniqueName)
	{
		DefaultMutableTreeNode parentNode = findNode(parentUniqueName);
		super.insert(resource, parentNode);
		// Registering here lets changedState refresh this node when the resource's data changes.
		resource.getChangeHandler().addDataChangeListener(this);
	}
	
	/** Remove the node for a resource from the tree and stop listening for its changes. */
	public void removeResource(Identifier uniqueName)
	{
		DefaultMutableTreeNode resourceNode = findNode(uniqueName);
		ResourceWrapper resource = (ResourceWrapper) resourceNode.getUserObject();
		
		// The node is forgotten and any selection holding it cleared before it leaves the model,
		// so stale selections never point at a detached node.
		forgetNode(uniqueName);
		if(_selectedNodes.contains(resourceNode))
			dataSelected(null, null);
		
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) resourceNode.getParent();
		// The parent is read first because removeNodeFromParent detaches the node and nulls its
		// parent.
		_treeModel.removeNodeFromParent(resourceNode);
		_treeModel.reload(parentNode);
		
		resource.getChangeHandler().removeDataChangeListener(this);
		// Descendants are forgotten after removal so lookups by their names no longer find the
		// detached subtree.
		forgetChildrenNodes(resourceNode);
	}
	
	/** Update the changed element's cell in the tree model. */
	@Override
	public void changedState(DataChangeEvent dce)
	{
		// The event source must be a ModelElementChangeHandler, as registered in insertResource.
		GuiModelElementWrapper element = ((ModelElementChangeHandler) dce.getSource()).getClient();
		DefaultMutableTreeNode node = findNode(element.getUniqueName());
		_treeModel.nodeChanged(node);
	}
	
	/**
	 * Send a message to add a new resource.
	 * @param parentName Name of the parent resource.
	 */
	protected void addResource(Identifier parentName, boolean isInstance)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("parent", parentName);
		data.put("isInstance", isInstance);
		AuroraMessage createResourceMessage = new AuroraMessage("GuiCreateResource", data);
		GuiFacade.getDispatcher().sendMessage(createResourceMessage);
	}
	
	/**
	 * Send a message to copy a resource.
	 * 
	 * @param origName Name of resource whose data will be copied
	 * @param isInstance Whether the newly-created resource is a resource instance
	 */
	protected void addResourceCopy(Identifier origName, boolean isInstance)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orig", origName);
		data.put("isInstance", isInstance);
		AuroraMessage createResourceCopyMessage = 
			new AuroraMessage("GuiCopyResource", data);
		GuiFacade.getDispatcher().sendMessage(createResourceCopyMessage);
	}
	
	/**
	 * Sends a message when a user tries to delete an resource item.
	 * @param resourceName Name of the resource to delete. 
	 */
	protected void deleteResource(Identifier resourceName)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", resourceName);
		AuroraMessage destroyResourceMessage = 
			new AuroraMessage("GuiDestroyResource", data);
		GuiFacade.getDispatcher().sendMessage(destroyResourceMessage);
	}

	@Override
	public AuroraDragHandler getDragHandler() {
		return new IdentifierAuroraDragHandler();
	}
	
	@Override
	public AuroraDropHandler getDropHandler() {
		return new IdentifierAuroraDropHandler(this);
	}
	
	@Override
	public void receiveDroppedObject(Object dropped, Object droppedOn) {
		
		DefaultMutableTreeNode childNode = findNode((Identifier)dropped);
		DefaultMutableTreeNode parentNode = findNode((Identifier)droppedOn);
		
		// Rejects a drop onto the dragged node itself or any node beneath it; it also stops a node
		// from being moved under its own subtree.
		if(childNode.isNodeDescendant(parentNode)) {
			return;
		}
		
		// Unboxed with no null check, so the dragged element must carry an isInstance value.
		Boolean isInstance = (Boolean) _dataModel.getElement((Identifier)dropped).getPropertyValue("isInstance");
		// The compare uses equals, so an equal Identifier for the root matches too.
		if(isInstance && 
				((GuiModelElementWrapper) ((DefaultMutableTreeNode) getTreeModel().getRoot()).getUserObject()).getUniqueName()
				.equals(droppedOn)) {
			
			System.out.println("Can't drop an instance on the root!");
			return;
		}
		
		isInstance = (Boolean) _dataModel.getElement((Identifier)droppedOn).getPropertyValue("isInstance");
		// The null check lets a target with no isInstance value, such as the root, accept drops.
		if(isInstance!=null && isInstance) {
			System.out.println("Cannot drop onto a resource instance!");
			return;
		}
			
		// The tree is not changed here; a parent change is only requested via message and applied
		// when the resulting update arrives.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", dropped);
		data.put("newParent", droppedOn);
		AuroraMessage editMessage = new AuroraMessage("GuiChangeResourceParent", data);
		GuiFacade.getDispatcher().sendMessage(editMessage);
	}

	@Override
	public Collection<String> getLookupTypes() {
		return LOOKUP_TYPES;
	}
	
	@Override
	public void handleKeyPress(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			// The Delete key applies the same user level that gates the Delete button.
			if(RoleManager.getInstance().isOfLevel(USER_LEVEL_FOR_DELETING)) {
				onDelete();
			}
		}
	}
	
	/** The default type/instance filter, showing both types and instances. */
	@Override
	public TreePanelData.TypeInstanceFilter getDefaultTypeInstanceFilter() {
		return TreePanelData.TypeInstanceFilter.ALL;
	}

	/** Asks for confirmation and sends delete messages for the selected items. */
	private void onDelete() {
		// Every deletion is confirmed first; answering No or closing the dialog deletes nothing.
		if(JOptionPane.showConfirmDialog(null, "Are you sure you want to delete " + (_selectedElements.size()==1?"this resource?":"these resources?"), "Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for(GuiModelElementWrapper selectedElement : _selectedElements) {
				deleteResource(selectedElement.getUniqueName());
			}
			// The selection is cleared straight after the delete messages are sent, without
			// waiting for the nodes to be removed.
			dataSelected(new TreePath[0], null);
		}
	}
}
