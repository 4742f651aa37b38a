/*
 * Shows resource sets as a Swing tree, with resource instances as leaves under their set and child
 * sets nested under their parent, and turns user actions into AuroraMessages sent through
 * GuiFacade's dispatcher. Inserting a set registers this object as a DataChangeListener on that
 * set and on each resource added under it, so changedState can refresh labels and rebuild a set's
 * subtree when the model reports a change. dataSelected stores the current selection in
 * _selectedElements and _selectedNodes, enables or disables the four actions and announces the
 * selection. The button actions, the Delete key and drops all read that stored selection and send
 * messages rather than editing the tree themselves. The actions are created by createButtonPanel,
 * so the action fields stay null until getButtonPanel has been called.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDragHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDropHandler;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ResourceSetTreeData extends SchedTreeData implements DataChangeListener {

  /**
   * Holds the tree nodes of the current selection in the same order as _selectedElements.
   * dataSelected replaces the whole list on every call, and it starts empty, so onDelete does
   * nothing before the first selection.
   */
  protected ImmutableList<DefaultMutableTreeNode> _selectedNodes = ImmutableList.of();
  
  protected AbstractAction _copyAction;
  protected AbstractAction _newAction;
  protected AbstractAction _deleteAction;
  protected AbstractAction _addAction;
  
  protected AbstractEditorPanel _resourceSetPanel;
  /**
   * Returned as is by getLookupTypes.
   */
  private static final Collection<String> LOOKUP_TYPES = Arrays.asList("resource_set", "resource instance"); 
  /**
   * Minimum role for deleting, checked both for the Delete button and for the Delete key in
   * handleKeyPress.
   */
  private static final UserAuthority.UserLevel USER_LEVEL_FOR_DELETING = UserAuthority.UserLevel.REGULAR_USER;
  
  @Override
  public ResourceSetTreeData createNewInstance() {
    // The new instance gets the same data model and the very same root node object, so both
    // instances start from one root rather than from a copy of the tree.
    return new ResourceSetTreeData(_dataModel, (DefaultMutableTreeNode)_treeModel.getRoot());
  }
  
  public ResourceSetTreeData(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root) {
    super("Resource Sets", dataModel, root);
    _primElType = "resource_set";
    // Registering the root lets findNode resolve the root set's identifier, which addChildren
    // needs when it looks up a parent node.
    rememberNode(root);
  }
  
  @Override
  protected boolean showTypeSpecification() {
    return false;
  }
  
  @Override
  public Icon getIcon() {
    return SchedulingGuiUtil.RESOURCE_SET_ICON;
  }
  
  
  @Override
  public JComponent getButtonPanel(TreePanel treePanel) {
    return createButtonPanel();
  }

  @Override
  public boolean hasTypes() {
    return false;
  }

  @Override
  public void handleKeyPress(KeyEvent e) {
    // The key path skips the button's enabled state and checks only the role. This has the same
    // effect, because delete is enabled exactly when something is selected, and onDelete does
    // nothing on an empty selection.
    if (e.getKeyCode() == KeyEvent.VK_DELETE && RoleManager.getInstance().isOfLevel(USER_LEVEL_FOR_DELETING)) {
      onDelete(e.getComponent());
    }
  }
  
  protected JPanel createButtonPanel() {
    //Create the ResourceSet action button objects
    RoleManager roleMan = RoleManager.getInstance();
    // A new set is always requested under the root set, whatever is selected. Clearing the
    // selection afterwards disables copy and add until the user picks a set again.
    _newAction = new AbstractAction(getNewButtonString(), SchedulingGuiUtil.RESOURCE_SET_ICON) {
      private static final long serialVersionUID = 3474280584970135019L;

      @Override
      public void actionPerformed(ActionEvent e) {
        Map<String, Object> data = new HashMap<String, Object>();
        ResourceSetWrapper root = (ResourceSetWrapper)
          ((DefaultMutableTreeNode)_treeModel.getRoot()).getUserObject();
        data.put("root", root.getUniqueName());
        AuroraMessage createMessage = new AuroraMessage("GuiCreateResourceSet", data);
        GuiFacade.getDispatcher().sendMessage(createMessage);
        // reset the selection
        dataSelected(null, null);
      }
    };
    // Not made conditionally enabled, so it is available whenever the user's role allows it.
    roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _newAction);
    String newTip = getNewButtonTooltip();

    _copyAction = new AbstractAction(getCopyButtonString(), SchedulingGuiUtil.COPY_RESOURCE_SET_ICON) {
      private static final long serialVersionUID = 2022064485257379460L;

      @Override
      public void actionPerformed(ActionEvent e) {
        // Copy works on exactly one selected element. The action is only enabled in the one-set
        // case, so that element is a set.
        if (_selectedElements.size() != 1)
          return;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("orig", _selectedElements.get(0).getUniqueName());
        AuroraMessage createCopyMessage = new AuroraMessage("GuiCopyResourceSet", data);
        GuiFacade.getDispatcher().sendMessage(createCopyMessage);
        // reset the selection
        dataSelected(null, null);
      }
    };
    roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _copyAction);
    // Starts disabled, and only dataSelected turns it on. The same holds for delete and add below.
    roleMan.setConditionallyEnabled(_copyAction, false);
    String copyTip = getCopyButtonTooltip();
    //Create the delete button object
    _deleteAction = new AbstractAction("Delete", GuiUtil.DELETE_ICON) {
      private static final long serialVersionUID = -7414928327705554534L;

      @Override
      public void actionPerformed(ActionEvent e) {
        onDelete((Component)e.getSource());
      }
    };
    roleMan.registerAction(USER_LEVEL_FOR_DELETING, _deleteAction);
    roleMan.setConditionallyEnabled(_deleteAction, false);
    // The tooltip mentions resources because onDelete also removes selected resource leaves from
    // their sets.
    String deleteTip = getDeleteButtonTooltip() +
    " or remove a resource from its set";
    _addAction = new AddResourceAction();
    roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _addAction);
    roleMan.setConditionallyEnabled(_addAction, false);
    String addTip = "Select resources to add to this resource set";
    // Actions and tips are matched by position, so both arrays must keep the same order.
    Action[] actions = new Action[] { _newAction, _copyAction, _addAction, _deleteAction };
    String[] tips = new String[] { newTip, copyTip, addTip, deleteTip };
    return GuiUtil.createButtonPanel(actions, tips);
  }
  
  @Override
  public JComponent getSecondaryPanel() {
    // The editor is created lazily on first request. Until then dataSelected skips changeElement
    // because the panel is null.
    if (_resourceSetPanel == null)
      _resourceSetPanel = new AbstractEditorPanel(_dataModel, "ResourceSetEditor", UserAuthority.UserLevel.REGULAR_USER, false);
    return _resourceSetPanel;
  }
  
  @Override
  public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent /*IGNORED*/) {
    List<AuroraMessage> messages = Lists.newArrayList();
    
    RoleManager roleMan = RoleManager.getInstance();
    
    // granularity is 
    // 1,0 - 1 selected resourceSet & 0 selected resource instances
    // 0,1 - 0 selected resourceSets & 1 selected resource instance
    // anything else - no selection, or several resourceSets and/or resource instances
    //An immutable list to hold the selected elements.
    ImmutableList.Builder<GuiModelElementWrapper> elementBuilder = ImmutableList.builder();
    ImmutableList.Builder<DefaultMutableTreeNode> nodeBuilder = ImmutableList.builder();
    List<ResourceSetWrapper> resourceSets = Lists.newArrayList();
    List<ResourceWrapper> resources = Lists.newArrayList();
    
    //If nodes are actually selected...
    if (selPaths != null) {
      //Then loop through the selections, adding nodes/elements to the
      //immutable lists as needed.
      for (TreePath selPath : selPaths) {
        // Every node is assumed to hold a GuiModelElementWrapper. The root holds a
        // ResourceSetWrapper, so selecting the root counts as selecting a set.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        GuiModelElementWrapper element = (GuiModelElementWrapper)node.getUserObject();
        nodeBuilder.add(node);
        elementBuilder.add(element);
        //Add it to the relevant list according to its type.
        if (element instanceof ResourceWrapper) {
          resources.add((ResourceWrapper)element);
        } else if (element instanceof ResourceSetWrapper) {
          resourceSets.add((ResourceSetWrapper)element);
        }
      }
    }
    
    // Both lists are rebuilt together, so index i in one matches index i in the other.
    _selectedElements = elementBuilder.build();
    _selectedNodes = nodeBuilder.build();
    
    // Copy and add apply only when exactly one set and no resources are selected; the editor shows
    // that set and the set's identifier is sent as the name.
    if ((resourceSets.size() == 1) && (resources.size() == 0)) {
      //Granularity is 1,0
      //Set the enabled states of the buttons as needed.
      GuiModelElementWrapper resourceSet = resourceSets.get(0);
      //The copy/delete/add buttons are enabled when exactly one resourceSet is selected

      roleMan.setConditionallyEnabled(_copyAction, true);
      roleMan.setConditionallyEnabled(_deleteAction, true);
      roleMan.setConditionallyEnabled(_addAction, true);

      //Set the editor panel to the resourceSet.
      if (_resourceSetPanel != null)
        _resourceSetPanel.changeElement(resourceSet);

      AuroraMessage message = new AuroraMessage("GuiSelectResourceSet");
      message.setField("name", resourceSet.getUniqueName());
      messages.add(message);
    } else if ((resourceSets.size() == 0) && (resources.size() == 1)) {
      //Granularity is 0,1
      //Set the enabled states of the buttons as needed.
      ResourceWrapper resource = resources.get(0);
      // addResourceInstances puts resource leaves directly under their set node, so the node's
      // parent is the set that contains the resource.
      DefaultMutableTreeNode resourceNode = _selectedNodes.get(0);
      DefaultMutableTreeNode resourceSetNode = (DefaultMutableTreeNode)resourceNode.getParent();
      ResourceSetWrapper resourceSet = (ResourceSetWrapper)resourceSetNode.getUserObject();
      //The delete button is enabled when exactly one resource is selected
      roleMan.setConditionallyEnabled(_deleteAction, true);
      //Disable the copy and add buttons in case they were previously enabled.
      roleMan.setConditionallyEnabled(_copyAction, false);
      roleMan.setConditionallyEnabled(_addAction, false);
      if (_resourceSetPanel != null)
        _resourceSetPanel.changeElement(resource);

      // The containing set is announced first, then the resource within it.
      AuroraMessage selectSet = new AuroraMessage("GuiSelectResourceSet");
      selectSet.setField("name", resourceSet.getUniqueName());
      messages.add(selectSet);
      AuroraMessage select = new AuroraMessage("GuiSelectResource");
      select.setField("name", resource.getUniqueName());
      messages.add(select);
    } else {

      //Unset the enabled buttons, since the selection types/number are unknown.
      roleMan.setConditionallyEnabled(_copyAction, false);
      //The delete button is enabled iff >0 different nodes are selected
      roleMan.setConditionallyEnabled(_deleteAction, !_selectedElements.isEmpty());
      roleMan.setConditionallyEnabled(_addAction, false);

      AuroraMessage selectSet = new AuroraMessage("GuiSelectResourceSet");
      // A null name tells listeners that no single set is selected.
      selectSet.setField("name", null);
      messages.add(selectSet);
    }

    // Messages go out only after the buttons and editor have been updated, in the order they were
    // queued.
    for (final AuroraMessage message : messages) {
      GuiFacade.getDispatcher().sendMessage(message);
    }
  }

  /**
   * Public entry point that places a set at the top level, directly under the root.
   */
  public void insertResourceSet(ResourceSetWrapper resourceSet) {
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)_treeModel.getRoot();
    insertResourceSet(resourceSet, parent);
    
  }
  
  protected void insertResourceSet(ResourceSetWrapper resourceSet, DefaultMutableTreeNode parent) {
    // Skips placing a set under a node that already holds that same set, for example when the
    // root's own set is passed in.
    if (parent.getUserObject().equals(resourceSet)) { return; }
    super.insert(resourceSet, parent);
    addResourceInstances(resourceSet);
    // addResourceInstances finds the new node with findNode, so it must run after super.insert. It
    // also clears all children, so addChildren must run after it to re-nest the child sets.
    addChildren(resourceSet);

    resourceSet.getChangeHandler().addDataChangeListener(this);
  }
  
  public void removeResourceSet(Identifier id) {
    // Unknown identifiers are ignored.
    DefaultMutableTreeNode resourceSetNode = findNode(id);
    if (resourceSetNode == null)
      return;
    ResourceSetWrapper resourceSet = (ResourceSetWrapper) resourceSetNode.getUserObject();
    resourceSet.getChangeHandler().removeDataChangeListener(this);
    forgetNode(id);
    // Clears the selection if the removed node was part of it, so the actions and onDelete never
    // work on a node that is no longer in the tree.
    if (_selectedNodes.contains(resourceSetNode))
      // reset the selection
      dataSelected(null, null);
    // The parent is read before removal, because removing a node from its parent sets its parent
    // to null.
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) resourceSetNode.getParent();
    _treeModel.removeNodeFromParent(resourceSetNode);
    _treeModel.reload(parentNode);

    // remove the dataChangeListener from the object
    resourceSet.getChangeHandler().removeDataChangeListener(this);
  }

  @Override
  public void changedState(DataChangeEvent dce) {
    // Sets and resource leaves both register this listener, so the event source is one of their
    // change handlers.
    ModelElementChangeHandler eventSource = (ModelElementChangeHandler) dce.getSource();
    GuiModelElementWrapper element = eventSource.getClient();
    DefaultMutableTreeNode node = findNode(element.getUniqueName());

    if (node != null) {
      // Repaints the node so a changed name or icon is shown. A node that is not in the tree is
      // skipped.
      _treeModel.nodeChanged(node);
    }

    if (element instanceof ResourceSetWrapper) {
      ResourceSetWrapper resourceSet = (ResourceSetWrapper) element;
      // For a set, the whole subtree is rebuilt from the model: resources first, then child sets.
      addResourceInstances(resourceSet);
      addChildren(resourceSet);
    }
  }
  
  /**
   * Replaces every child of the set's node, including nested child sets, with one leaf per
   * resource identifier, in the order getResources returns them. For example, ids a, b, c where b
   * cannot be resolved produce leaves a and c, and a console line about b.
   */
  protected void addResourceInstances(ResourceSetWrapper resourceSet) {
    Identifier[] resourceIds = resourceSet.getResources();
    DefaultMutableTreeNode resourceSetNode = findNode(resourceSet.getUniqueName());
    // Forgets the old child nodes before detaching them, so findNode stops returning stale nodes.
    forgetChildrenNodes(resourceSetNode);
    resourceSetNode.removeAllChildren();
    for (int i = 0; i < resourceIds.length; i++) {
      ResourceWrapper resource = _dataModel.getResource(resourceIds[i]);
      if (resource == null) {
        System.out.println("Could not add " + resourceIds[i] + " to " + resourceSet.getDescriptiveName());
        continue;
      }
      resource.getChangeHandler().addDataChangeListener(this);
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(resource);
      // Each leaf is appended at the current child count, which keeps the identifier order.
      _treeModel.insertNodeInto(node, resourceSetNode, resourceSetNode.getChildCount());
      rememberNode(node);
    }
    _treeModel.reload(resourceSetNode);
  }
  
  /**
   * Reads the set's "children" property as a list of identifiers. Each child set that can be
   * resolved is removed from wherever it sits now and inserted again under this set's node. That
   * insert recursively rebuilds the child's own resources and children, so a moved set appears
   * only once.
   */
  private void addChildren(ResourceSetWrapper resourceSet) {
    List<Identifier> childIdList = (List<Identifier>) resourceSet.getPropertyValue("children");
    
    if (childIdList != null) {
      for (Identifier childId : childIdList) {
        ResourceSetWrapper childSet = _dataModel.getResourceSet(childId);
        
        if (childSet != null) {
          // The parent node is looked up on every pass, because the remove and insert calls can
          // change the tree.
          DefaultMutableTreeNode parent = findNode(resourceSet.getUniqueName());
          // removeResourceSet also clears the selection if the child's node was selected.
          removeResourceSet(childId);
          insertResourceSet(childSet, parent);
        }
      }
    }
  }
  
  
  /**
   * Merges the resources picked in a selection window into the selected set's resource list and
   * sends the full list back as one GuiEditResourceSet change. For example, a set holding r1 and
   * r2 with r2 and r3 picked sends r1, r2, r3.
   */
  private class AddResourceAction extends AbstractAction {
    private static final long serialVersionUID = 212148844133002778L;

    private AddResourceAction() {
      super("Resource", SchedulingGuiUtil.RESOURCE_INSTANCE_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Enabled only when a single set is selected. This guard also keeps the get(0) calls below
      // in range.
      if (_selectedElements.size() != 1) { return; }

      List<ResourceWrapper> selectedResourceInstances = createResourceSelectionWindow();
      
      // A null result sends nothing.
      if (selectedResourceInstances == null) { return; }
      
      ResourceSetWrapper resourceSet = (ResourceSetWrapper) _selectedElements.get(0);
      ArrayList<Identifier> resourceIds = Lists.newArrayList(Arrays.asList(resourceSet.getResources()));
      
      // figure out which resources to add based on the selection
      for (int i = 0; i < selectedResourceInstances.size(); i++) {
        ResourceWrapper resource = selectedResourceInstances.get(i);

        // Resources already in the set are not added twice. Identifiers are compared with equals.
        if (!resourceIds.contains(resource.getUniqueName())) {
          resourceIds.add(resource.getUniqueName());
        }
        
      }
      
      AuroraMessage addResourceMessage = new AuroraMessage("GuiEditResourceSet");
      addResourceMessage.setField("name", resourceSet.getUniqueName());
      // The whole new list is sent as the "resources" slot, not just the additions.
      addResourceMessage.setField("slotsChangedArray", ImmutableList.of(new AttributeValue("resources", resourceIds)));

      GuiFacade.getDispatcher().sendMessage(addResourceMessage);
    }
    
  }
  
  /**
   * Wraps the model's resource tree data in a SelectableTreeData built over it.
   */
  protected SelectableTreeData getSelectableTreeData() {
      ResourceTreeData resourceData  = _dataModel.getResourceTreeData();
      SelectableTreeData treeData = new SelectableTreeData(resourceData);
      return treeData;
  }
  
  /**
   * Opens the selection window for the currently selected set and returns its result. The result
   * is read before any warning dialog, which is parented to the window containing the editor
   * panel.
   */
  protected List<ResourceWrapper> createResourceSelectionWindow() {
    
    ResourceSetWrapper resourceSet = (ResourceSetWrapper) _selectedElements.get(0);
    ResourceSetTreeSelectionWindow selectionWindow =  new ResourceSetTreeSelectionWindow(_dataModel, resourceSet);
    List<ResourceWrapper> selection = selectionWindow.showResourceSelectionWindow();
    Window parent = SwingUtilities.getWindowAncestor(_resourceSetPanel);
    selectionWindow.maybeShowSelectionWarningDialog(parent);
   
    return selection;
  }

  @Override
  public AuroraDragHandler getDragHandler() {
    return new IdentifierAuroraDragHandler();
  }
  
  @Override
  public AuroraDropHandler getDropHandler() {
    return new IdentifierAuroraDropHandler(this);
  }

  /**
   * Only resource instances may be dropped. They are rejected when dropped on the root set or on
   * another instance. Otherwise a GuiChangeResourceSetParent is sent with the instance as name,
   * the target as newSet and its current tree parent as oldSet. For example, dropping instance r
   * from set A onto set B sends name=r, newSet=B, oldSet=A.
   */
  @Override
  public void receiveDroppedObject(Object dropped, Object droppedOn) {
    // Stays null when the dropped element is not a resource, so the drop is ignored.
    Boolean isInstance = null;
    // get the dropped object
    GuiModelElementWrapper droppedElem = _dataModel.getElement((Identifier) dropped);
    if(droppedElem instanceof ResourceWrapper) {
      ResourceWrapper droppedResource = (ResourceWrapper)droppedElem;
      isInstance = droppedResource.isInstance();
    }
    if (isInstance != null && isInstance) {
      // get the droppedOn object
      if (((GuiModelElementWrapper) ((DefaultMutableTreeNode) getTreeModel().getRoot()).getUserObject()).getUniqueName().equals(droppedOn)) {
        System.out.println("Can't drop an instance on the root!");
        return;
      }
      // Reset so the same flag can test the drop target.
      isInstance = null;
      GuiModelElementWrapper droppedOnElem = _dataModel.getElement((Identifier) droppedOn);
      if(droppedOnElem instanceof ResourceWrapper) {
        ResourceWrapper droppedOnResource = (ResourceWrapper)droppedOnElem;
        isInstance = droppedOnResource.isInstance();
      }
      if (isInstance != null && isInstance) {
        return;
      }
      // The old set comes from the dropped node's parent in this tree, not from the model.
      Identifier containingSet = 
        ((GuiModelElementWrapper) ((DefaultMutableTreeNode)
            findNode((Identifier) dropped).getParent()).getUserObject()).getUniqueName();
      Map<String, Object> data = new HashMap<String,Object>();
      data.put("name", dropped);
      data.put("newSet", droppedOn);
      data.put("oldSet", containingSet);
      AuroraMessage editMessage = new AuroraMessage("GuiChangeResourceSetParent", data);
      GuiFacade.getDispatcher().sendMessage(editMessage);
    }
  }

  @Override
  public Collection<String> getLookupTypes() {
    return LOOKUP_TYPES;
  }

  /**
   * Handles resource leaves and set nodes separately. Resource leaves are removed from their sets
   * without confirmation. Set nodes are destroyed only after a yes in a confirmation dialog. Other
   * node types are ignored.
   */
  private void onDelete(Component c) {
    List<DefaultMutableTreeNode> resourceNodes = Lists.newArrayList();
    List<DefaultMutableTreeNode> resourceSetNodes = Lists.newArrayList();
    for (DefaultMutableTreeNode node : _selectedNodes) {
      if (node.getUserObject() instanceof ResourceWrapper) {
        resourceNodes.add(node);
      } else if (node.getUserObject() instanceof ResourceSetWrapper) {
        resourceSetNodes.add(node);
      }
    }
    if (!resourceNodes.isEmpty()) {
      // Groups removals by containing set, so several resources taken from one set produce one
      // message.
      Map<Identifier, List<Identifier>> setToResources = Maps.newHashMap();
      for (DefaultMutableTreeNode resourceNode : resourceNodes) {
        DefaultMutableTreeNode resourceSetNode = (DefaultMutableTreeNode) resourceNode.getParent();
        ResourceSetWrapper rs = (ResourceSetWrapper) resourceSetNode.getUserObject();
        ResourceWrapper resource = (ResourceWrapper) resourceNode.getUserObject();
        List<Identifier> resourceIds = setToResources.get(rs.getUniqueName());
        if (resourceIds == null) {
          // Starts from a mutable copy of the set's current resources the first time a set is
          // seen. Later removals from the same set edit that same list.
          resourceIds = Lists.newArrayList(Arrays.asList(rs.getResources()));
          setToResources.put(rs.getUniqueName(), resourceIds);
        }
        // For example, removing r1 and r2 from a set holding r1, r2, r3 leaves r3 in the list that
        // gets sent.
        resourceIds.remove(resource.getUniqueName());
      }
      for (Map.Entry<Identifier, List<Identifier>> entry : setToResources.entrySet()) {
        Identifier resourceSetId = entry.getKey();
        List<Identifier> newResourceIds = entry.getValue();
        AuroraMessage addResourceMessage = new AuroraMessage("GuiEditResourceSet");
        addResourceMessage.setField("name", resourceSetId);
        // The reduced list replaces the set's whole "resources" slot.
        addResourceMessage.setField("slotsChangedArray", ImmutableList.of(new AttributeValue("resources", newResourceIds)));
        GuiFacade.getDispatcher().sendMessage(addResourceMessage);
      }
    }
    if (!resourceSetNodes.isEmpty()) {
      // The wording switches between singular and plural by the number of selected sets.
      int result = JOptionPane.showConfirmDialog(
        SwingUtilities.getRootPane(c),
        "Are you sure you want to delete " + 
          (resourceSetNodes.size() == 1 ? "this resource set?" : "these resource sets?"),
        "Confirm Delete", JOptionPane.YES_NO_OPTION);
      // Answering no or closing the dialog sends nothing and keeps the selection.
      if (result == JOptionPane.YES_OPTION) {
        for (DefaultMutableTreeNode resourceSetNode : resourceSetNodes) {
          ResourceSetWrapper resourceSet = (ResourceSetWrapper) resourceSetNode.getUserObject();
          AuroraMessage destroyFlowMessage = new AuroraMessage("GuiDestroyResourceSet");
          destroyFlowMessage.setField("name", resourceSet.getUniqueName());
          GuiFacade.getDispatcher().sendMessage(destroyFlowMessage);
        }
        // reset the selection
        dataSelected(null, null);
      }
    }
  }

}
