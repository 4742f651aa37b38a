/*
 * Backs an activity tree panel: holds the current selection, a lazily built editor panel and the
 * new/copy/delete actions. User actions do not change the tree directly; they send
 * "GuiCreateActivityInTree", "GuiCopyActivity", "GuiDestroyActivity" or "GuiChangeActivityParent"
 * messages through the GuiFacade dispatcher. The tree itself is changed through insertActivity and
 * removeActivity, which also keep the inherited name-to-node map and the change-listener
 * registrations in step. changedState repaints a node whenever its activity's change handler
 * fires. Each selection change updates the editor, enables or disables the actions by selection
 * size and broadcasts "GuiSelectActivity".
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDragHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDropHandler;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ActivityTreeData extends SchedTreeData implements DataChangeListener {

	/**
	 * Kept in the same order as _selectedElements; both lists are replaced together, never edited
	 * in place.
	 */
	protected ImmutableList<DefaultMutableTreeNode> _selectedNodes = ImmutableList.of();


	protected AbstractEditorPanel _activityPanel;
	private AbstractAction _copyAction;
	private AbstractAction _newAction;
	private AbstractAction _deleteAction;
	
	/**
	 * A fixed answer for getLookupTypes, used instead of the inherited walk over the tree.
	 */
	private static final Collection<String> LOOKUP_TYPES = Arrays.asList(new String[] {"activity type",
																					   "activity instance"});
	/**
	 * The same level gates the delete button and the Delete key in handleKeyPress.
	 */
	private static final UserAuthority.UserLevel USER_LEVEL_FOR_DELETING = UserAuthority.UserLevel.REGULAR_USER;
	
	@Override
	public ActivityTreeData createNewInstance() {
		// The new instance uses the same data model and this tree's current root node.
		return new ActivityTreeData(_dataModel, (DefaultMutableTreeNode)_treeModel.getRoot());
	}

	public ActivityTreeData(SchedulingGuiDataModel dm, DefaultMutableTreeNode root) {
		super("Activities", dm, root);
		_primElType = "activity";
		// Registering the root lets findNode resolve the root's name, which insertActivity and the
		// new action use as a parent.
		rememberNode(root);
	}
	
	@Override
	public String getTitle() {
		TerminologyManager termMgr = GuiFacade.getTerminologyManager();
		return termMgr.getTranslatedTypeName("activity", false) + " Types";
	}
	@Override
	public Icon getIcon() {
		return SchedulingGuiUtil.ACTIVITY_ICON;
	}
	
	@Override
	public SchedTreeData.TreeModel getTreeModel() { return _treeModel; }
	
	@Override
	public JComponent getSecondaryPanel() {
		// Built on first request; until then dataSelected skips updating it, and refreshSelection
		// needs it to exist.
		if (_activityPanel == null) {
			_activityPanel = new AbstractEditorPanel(_dataModel, "ActivityEditor", UserAuthority.UserLevel.REGULAR_USER, false);
		}
		return _activityPanel;
	}
	
	@Override
	public JComponent getButtonPanel(TreePanel treePanel) {
		// Selection tree panels get no buttons.
		if (treePanel instanceof SelectionTreePanel) return null;
		return createButtonPanel();
	}
	
	/**
	 * Each call replaces the three action fields. Copy and delete start disabled until
	 * dataSelected enables them, while new starts enabled.
	 */
	private JPanel createButtonPanel() {
		RoleManager roleMan = RoleManager.getInstance();
		_newAction = new AbstractAction(getNewButtonString(), SchedulingGuiUtil.ACTIVITY_ICON) {
			private static final long serialVersionUID = 1741128014697314782L;
			@Override
			public void actionPerformed(ActionEvent e) {
				ActivityWrapper activity;
				// With nothing selected, the new activity goes under the root's activity, so the
				// root's user object must be an ActivityWrapper; otherwise it goes under the first
				// selected element.
				if (_selectedElements.isEmpty()) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)_treeModel.getRoot();
					activity = (ActivityWrapper)parentNode.getUserObject();
				} else {
					activity = (ActivityWrapper)_selectedElements.get(0);
				}
				addActivity(activity.getUniqueName());
			}
			
		};
		roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _newAction);
		String newTip = getNewButtonTooltip();
		
		_copyAction = new AbstractAction(getCopyButtonString(), SchedulingGuiUtil.COPY_ACTIVITY_ICON) {
			private static final long serialVersionUID = 4343745458554165274L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the first selected element; dataSelected enables this action only when
				// exactly one element is selected.
				addActivityCopy(_selectedElements.get(0).getUniqueName());
			}
			
		}; 
		roleMan.registerAction(UserAuthority.UserLevel.REGULAR_USER, _copyAction);
		roleMan.setConditionallyEnabled(_copyAction, false);
		String copyTip = getCopyButtonTooltip() + " type";
		
		_deleteAction = new AbstractAction(getDeleteButtonString(), GuiUtil.DELETE_ICON) {
			private static final long serialVersionUID = 2299827998735612070L;
			@Override
			public void actionPerformed(ActionEvent e) {
				onDelete();
			}	
		}; 
		roleMan.registerAction(USER_LEVEL_FOR_DELETING, _deleteAction);
		roleMan.setConditionallyEnabled(_deleteAction, false);
		String deleteTip = getDeleteButtonTooltip() + " type";
	
		AbstractAction[] actions = new AbstractAction[] { _newAction, _copyAction, _deleteAction };
		String[] tips = new String[] { newTip, copyTip, deleteTip };
		return GuiUtil.createButtonPanel(actions, tips);
	}
	
	/**
	 * Unlike dataSelected, this only replaces the two selection lists: the editor, the actions and
	 * the selection message are left as they are.
	 */
	protected void setSelectedNode(ActivityWrapper act) {
		if (act == null) {
			_selectedNodes = ImmutableList.of();
			_selectedElements = ImmutableList.of();
		} else {
			DefaultMutableTreeNode node = findNode(act.getUniqueName());
			_selectedElements = ImmutableList.of((GuiModelElementWrapper)act);
			_selectedNodes = ImmutableList.of(node);
		}
	}
	
	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent) {
		assert(selPaths != null);
		ImmutableList.Builder<GuiModelElementWrapper> elementBuilder = ImmutableList.builder();
		ImmutableList.Builder<DefaultMutableTreeNode> nodeBuilder = ImmutableList.builder();
		if (selPaths != null) {
			for (TreePath selPath : selPaths) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				// ImmutableList rejects nulls, so every selected node must carry an activity.
				ActivityWrapper element = (ActivityWrapper)node.getUserObject();
				nodeBuilder.add(node);
				elementBuilder.add(element);
			}
		}
		_selectedElements = elementBuilder.build();
		_selectedNodes = nodeBuilder.build();
		
		// The editor shows an element only when exactly one is selected; selecting two, for
		// example, passes null.
		if (_activityPanel != null) _activityPanel.changeElement(_selectedElements.size() == 1 ? _selectedElements.get(0) : null);
		
		RoleManager roleMan = RoleManager.getInstance();
		// Copy needs exactly one selection, delete at least one, and new at most one.
		if (_copyAction != null) roleMan.setConditionallyEnabled(_copyAction, _selectedElements.size() == 1);
		if (_deleteAction != null) roleMan.setConditionallyEnabled(_deleteAction, !_selectedElements.isEmpty());
		if (_newAction != null) roleMan.setConditionallyEnabled(_newAction, _selectedElements.size() <= 1);
		AuroraMessage selectMsg = new AuroraMessage("GuiSelectActivity");
		// The message carries the unique names under "name"; clearing the selection sends an empty
		// list.
		List<Identifier> selectedIds = Lists.newArrayList(Iterables.transform(_selectedElements, GuiModelElementWrapper.GetUniqueName()));
		selectMsg.setField("name", selectedIds);
		GuiFacade.getDispatcher().sendMessage(selectMsg);
	}
	
	public void refreshSelection() {
		GuiModelElementWrapper currEl = _activityPanel.getCurrentElement();
		if (currEl != null) {
			// Clearing and then restoring the same element makes the panel reload it.
			_activityPanel.changeElement(null);
			_activityPanel.changeElement(currEl);
		}
	}

	/**
	 * Inserts <tt>activity</tt> under the node of its parent and listens for its changes.
	 * @param activity
	 * @param parentUniqueName Name of the parent node.
	 */
	public void insertActivity(ActivityWrapper activity, Identifier parentUniqueName) {
		// The parent must already be remembered. The listener is added after insertion so that
		// later edits reach changedState.
		DefaultMutableTreeNode parentNode = findNode(parentUniqueName);
		super.insert(activity, parentNode);
		activity.getChangeHandler().addDataChangeListener(this);
	}
	
	public void removeActivity(Identifier uniqueName) {
		DefaultMutableTreeNode activityNode = findNode(uniqueName);
		ActivityWrapper activity = (ActivityWrapper) activityNode.getUserObject();
		// The name must be registered: forgetNode throws for an unknown id, and a null node fails
		// at getUserObject above.
		forgetNode(uniqueName);
		
		if (_selectedNodes.contains(activityNode)) {
		}
		// The selection is always cleared, which disables copy and delete and broadcasts an empty
		// selection.
		dataSelected(new TreePath[0], null);
		
		// The parent is read before removeNodeFromParent detaches the node.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)activityNode.getParent();
		_treeModel.removeNodeFromParent(activityNode);
		_treeModel.reload(parentNode);
		// Descendant entries are dropped after the node is detached; forgetChildrenNodes skips the
		// node itself, which was already forgotten above.
		forgetChildrenNodes(activityNode);
		
		activity.getChangeHandler().removeDataChangeListener(this);
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		// The event source must be a ModelElementChangeHandler whose client is an activity held in
		// this tree.
		ActivityWrapper element = (ActivityWrapper)((ModelElementChangeHandler)dce.getSource()).getClient();
		DefaultMutableTreeNode node = findNode(element.getUniqueName());
		_treeModel.nodeChanged(node);
	}
	 
	
	@Override
	public void removeAll() {
		super.removeAll();
	}

	/**
	 * Only sends a request; the tree changes later, when insertActivity is called.
	 */
	protected void addActivity(Identifier parentName) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("activityParent", parentName);
		AuroraMessage createActivityMessage = new AuroraMessage("GuiCreateActivityInTree", data);
		GuiFacade.getDispatcher().sendMessage(createActivityMessage);
	}
		
	protected void addActivityCopy(Identifier activityName) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orig", activityName);
		data.put("flow", null);
		AuroraMessage createActivityCopyMessage = new AuroraMessage("GuiCopyActivity", data);
		GuiFacade.getDispatcher().sendMessage(createActivityCopyMessage);
	}

	protected void deleteActivity(Identifier activityName) {
		// The selection is cleared before the destroy request goes out.
		dataSelected(new TreePath[0], null);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", activityName);
		AuroraMessage destroyActivityMessage = new AuroraMessage("GuiDestroyActivity", data);
		GuiFacade.getDispatcher().sendMessage(destroyActivityMessage);	
	}
	
	@Override
	public AuroraDragHandler getDragHandler() { return new IdentifierAuroraDragHandler(); }

	@Override
	public AuroraDropHandler getDropHandler() { return new IdentifierAuroraDropHandler(this); }
	
	@Override
	public void receiveDroppedObject(Object dropped, Object droppedOn) { // dropped and droppedOn should both be Identifiers
		DefaultMutableTreeNode childNode = this.findNode((Identifier)dropped);
		DefaultMutableTreeNode parentNode = this.findNode((Identifier)droppedOn);
		// Dropping a node onto itself or onto one of its own descendants is ignored; for example,
		// dragging A onto A's child would otherwise make A its own ancestor.
		if (childNode.isNodeDescendant(parentNode)) return;
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", dropped);
		data.put("newParent", droppedOn);
		AuroraMessage editMessage = new AuroraMessage("GuiChangeActivityParent", data);
		GuiFacade.getDispatcher().sendMessage(editMessage);
	}
	
	@Override
	public Collection<String> getLookupTypes() { return LOOKUP_TYPES; }

	@Override
	public void handleKeyPress(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DELETE && RoleManager.getInstance().isOfLevel(USER_LEVEL_FOR_DELETING))
			onDelete();
	}

	private void onDelete() {
		String confirmText;
		// One confirmation covers the whole selection. The loop iterates over the list that was
		// current when it started, so the dataSelected call inside deleteActivity does not cut it
		// short, and every selected activity is deleted.
		if (_selectedElements.size() <= 1) {
			confirmText = "Are you sure you want to delete this activity?";
		} else {
			confirmText = "Are you sure you want to delete these activities?";
		}
		if (JOptionPane.showConfirmDialog(null, confirmText, "Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for (GuiModelElementWrapper el : _selectedElements) {
				deleteActivity(el.getUniqueName());
			}
		}
	}
}
