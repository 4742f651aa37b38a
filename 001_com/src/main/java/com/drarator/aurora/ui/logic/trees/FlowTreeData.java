package com.drarator.aurora.ui.logic.trees;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.GuiTree;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDragHandler;
import com.drarator.aurora.ui.view.trees.IdentifierAuroraDropHandler;
import com.drarator.aurora.ui.view.trees.OgmaTreeCellRenderer;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.EditActivity;

import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class FlowTreeData extends SchedTreeData implements DataChangeListener {

	boolean _changesOccurred = false;
	/**
	 * Tree nodes of the last selection, in the same order as _selectedElements; starts empty so
	 * that getSelectedNodes and the contains check in removeFlow work before anything is selected.
	 */
	protected ImmutableList<DefaultMutableTreeNode> _selectedNodes = ImmutableList.of();
	/**
	 * The five button actions are created and assigned by createButtonPanel and stay null until it
	 * runs.
	 */
	private AbstractAction _newAction;
	private AbstractAction _copyAction;
	private AbstractAction _createInstanceAction;
	private AbstractAction _deleteAction;
	private AbstractAction _addActivityAction;
	protected AbstractEditorPanel _editPanel;
	/**
	 * Actions that send a schedule or unschedule request for the flow last passed to setFlow; they
	 * are built in the constructor and are not placed on the button panel.
	 */
	protected FlowAction _scheduleAction;
	protected FlowAction _unscheduleAction;

	@Override
	public FlowTreeData createNewInstance() {
		// The new instance shares this instance's data model and the same root node object.
		return new FlowTreeData(_dataModel, (DefaultMutableTreeNode)_treeModel.getRoot());
	}

	public FlowTreeData(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root) {
		super("Flows", dataModel, root);
		_primElType = "flow";
		// The root is registered so that findNode can resolve it, for example when a new flow is
		// created with the root's flow as parent.
		rememberNode(root);
		_scheduleAction = new FlowAction("Schedule Flow") {
			private static final long serialVersionUID = -1599415662670530776L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends the unique name of the flow held by this action; true selects the
				// GuiScheduleFlow message.
				scheduleFlowMessage(getFlow().getUniqueName(), true);
			}
		};
		_unscheduleAction = new FlowAction("Unschedule Flow") {
			private static final long serialVersionUID = -2793494291040994189L;

			@Override
			public void actionPerformed(ActionEvent e) {
				scheduleFlowMessage(getFlow().getUniqueName(), false);
			}
		};

	}

	@Override
	public void handleKeyPress(KeyEvent e) {
		// The delete key acts on the current _selectedElements, and only when RoleManager reports
		// the user is of USER_LEVEL_FOR_DELETING; the pressed component parents the confirmation
		// dialog.
		if (e.getKeyCode() == KeyEvent.VK_DELETE && RoleManager.getInstance().isOfLevel(USER_LEVEL_FOR_DELETING)) {
			onDelete(e.getComponent());
		}
	}

	@Override
	public Icon getIcon() {
		return SchedulingGuiUtil.FLOW_ICON;
	}

	/**
	 * The message type is chosen by doSchedule: true gives GuiScheduleFlow, false gives
	 * GuiUnscheduleFlow, and both carry the flow's identifier under "name".
	 */
	public void scheduleFlowMessage(Identifier flowName, boolean doSchedule) {
		Map<String, Object> data = new HashMap<>();
		data.put("name", flowName);
		AuroraMessage createFlowCopyMessage = new AuroraMessage(doSchedule ? "GuiScheduleFlow" : "GuiUnscheduleFlow", data);
		GuiFacade.getDispatcher().sendMessage(createFlowCopyMessage);
	}

	@Override
	public boolean editData(TreePath selPath, MouseEvent e) {
		// Treats an edit request as a one-path selection so the editor panel and messages are
		// updated the same way; it always reports the edit as handled.
		dataSelected(new TreePath[] { selPath }, e);
		return true;
	}

	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent) {
		List<AuroraMessage> messages = Lists.newArrayList();

		processSelections(selPaths);
		manageButtonAvailability();

		if (_editPanel != null) {
			// The editor shows only a single non-dummy element; a dummy, several elements or none
			// leave it empty.
			if (_selectedElements.size() == 1) {
				GuiModelElementWrapper selected = _selectedElements.get(0);
				_editPanel.changeElement(selected.isDummy() ? null : selected);
			} else {
				_editPanel.changeElement(null);
			}
		}

		List<Identifier> flowIds = Lists.newArrayList();
		List<FlowWrapper> flows = Lists.newArrayList();
		List<Identifier> activityIds = Lists.newArrayList();
		List<ActivityWrapper> activities = Lists.newArrayList();

		// Each selected element adds one flow entry, and an activity also adds its owning flow, so
		// two activities of the same flow put that flow's id in flowIds twice.
		for (GuiModelElementWrapper selected : _selectedElements) {
			trackFlowAndActivity(selected, flowIds, flows, activityIds, activities);
		}

		// The data model is updated before the selection messages are sent.
		updateCurrentSelection(flows, activities);

		// Both messages are sent even when the lists are empty, so a cleared selection is also
		// announced, flow message first.
		AuroraMessage selectFlow = new AuroraMessage("GuiSelectFlow");
		selectFlow.setField("name", flowIds);
		messages.add(selectFlow);

		AuroraMessage selectActivity = new AuroraMessage("GuiSelectActivity");
		selectActivity.setField("name", activityIds);
		messages.add(selectActivity);

		for (AuroraMessage message : messages) {
			GuiFacade.getDispatcher().sendMessage(message);
		}
	}

	/**
	 * Rebuilds both selection lists from the last component of each path; a null array gives two
	 * empty lists.
	 */
	protected void processSelections(TreePath[] selPaths) {
		ImmutableList.Builder<GuiModelElementWrapper> elementBuilder = ImmutableList.builder();
		ImmutableList.Builder<DefaultMutableTreeNode> nodeBuilder = ImmutableList.builder();

		if (selPaths != null) {
			for (TreePath selPath : selPaths) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				GuiModelElementWrapper element = getElementForNode(node);
				nodeBuilder.add(node);
				elementBuilder.add(element);
			}
		}

		_selectedElements = elementBuilder.build();
		_selectedNodes = nodeBuilder.build();
	}

	/**
	 * Chooses a button layout by selection size: none, exactly one (activity or not), or several.
	 */
	protected void manageButtonAvailability() {
		RoleManager roleManager = RoleManager.getInstance();
		if (_selectedElements.isEmpty()) {
			setButtonsNothingSelected(roleManager);
		} else if (_selectedElements.size() == 1) {
			GuiModelElementWrapper selected = _selectedElements.get(0);
			if (selected instanceof ActivityWrapper) {
				ActivityWrapper selAct = (ActivityWrapper)selected;
				setButtonsActSelected(roleManager, selAct);
			} else {
				setButtonsNonActSelected(roleManager, selected);
			}
		} else {
			setButtonsMultiSelected(roleManager);
		}
	}

	/**
	 * With nothing selected, New and New Instance act on the root flow, so they are enabled while
	 * copy, delete and add-activity are not.
	 */
	protected void setButtonsNothingSelected(RoleManager roleManager) {
		roleManager.setConditionallyEnabled(_newAction, true);
		roleManager.setConditionallyEnabled(_createInstanceAction, true);
		roleManager.setConditionallyEnabled(_copyAction, false);
		roleManager.setConditionallyEnabled(_deleteAction, false);
		roleManager.setConditionallyEnabled(_addActivityAction, false);
	}

	/**
	 * Several selected items allow only copy and delete, which both loop over the whole selection.
	 */
	protected void setButtonsMultiSelected(RoleManager roleManager) {
		roleManager.setConditionallyEnabled(_newAction, false);
		roleManager.setConditionallyEnabled(_createInstanceAction, false);
		roleManager.setConditionallyEnabled(_copyAction, true);
		roleManager.setConditionallyEnabled(_deleteAction, true);
		roleManager.setConditionallyEnabled(_addActivityAction, false);
	}

	protected void setButtonsActSelected(RoleManager roleManager, ActivityWrapper selAct) {
		// The copy button shows the activity copy icon while an activity is selected;
		// setButtonsNonActSelected switches it back to the flow icon.
		_copyAction.putValue(Action.SMALL_ICON, SchedulingGuiUtil.COPY_ACTIVITY_ICON);

		roleManager.setConditionallyEnabled(_newAction, false);
		roleManager.setConditionallyEnabled(_createInstanceAction, false);
		roleManager.setConditionallyEnabled(_copyAction, true);
		roleManager.setConditionallyEnabled(_deleteAction, true);
		// Add-activity stays enabled for an activity because its action adds to that activity's
		// owning flow.
		roleManager.setConditionallyEnabled(_addActivityAction, true);
	}

	protected void setButtonsNonActSelected(RoleManager roleManager, GuiModelElementWrapper selected) {
		_copyAction.putValue(Action.SMALL_ICON, SchedulingGuiUtil.COPY_FLOW_ICON);
		boolean elIsDummy = selected.isDummy();
		// A selected element that is not an activity is cast to InheritableWrapper. For example a
		// non-dummy flow instance gives copy and delete on, New and New Instance off, and
		// add-activity on.
		boolean elIsInstance = ((InheritableWrapper)selected).isInstance();
		roleManager.setConditionallyEnabled(_copyAction, !elIsDummy);
		roleManager.setConditionallyEnabled(_deleteAction, !elIsDummy);

		roleManager.setConditionallyEnabled(_newAction, !elIsDummy && !elIsInstance);
		roleManager.setConditionallyEnabled(_createInstanceAction, !elIsDummy && !elIsInstance);
		roleManager.setConditionallyEnabled(_addActivityAction, true);
	}

	/**
	 * Setting the element to null and then back makes the editor reload the same element. This
	 * reads _editPanel, which exists only after getSecondaryPanel has been called.
	 */
	public void refreshSelection() {
		GuiModelElementWrapper currEl = _editPanel.getCurrentElement();
		if (currEl != null) {
			_editPanel.changeElement(null);
			_editPanel.changeElement(currEl);
		}
	}

	protected void trackFlowAndActivity(GuiModelElementWrapper el, List<Identifier> flowIds, List<FlowWrapper> flows,
			List<Identifier> activityIds, List<ActivityWrapper> activities) {
		if (el instanceof ActivityWrapper) {
			ActivityWrapper activity = (ActivityWrapper)el;
			// The owning flow is looked up in the data model by the activity's flow identifier,
			// and the flow and activity lists grow together.
			FlowWrapper flow = _dataModel.getFlow(activity.getFlow());
			activityIds.add(activity.getUniqueName());
			activities.add(activity);
			flowIds.add(activity.getFlow());
			flows.add(flow);
		} else {
			flowIds.add(el.getUniqueName());
			// Any element that is not an activity is cast to FlowWrapper here.
			flows.add((FlowWrapper)el);
		}
	}

	private void updateCurrentSelection(List<FlowWrapper> flows, List<ActivityWrapper> activities) {
		// Both change flags are computed against the lists as passed in, before null flows are
		// removed below.
		boolean flowChanged = !_dataModel.getCurrentFlows().equals(flows);
		boolean activityChanged = !_dataModel.getCurrentActivities().equals(activities);

		// List.remove(Object) drops only one occurrence, so the loop repeats until no null is
		// left.
		while (flows.contains(null)) {
			flows.remove(null);
		}
		_dataModel.setCurrentFlows(flows);
		_dataModel.setCurrentActivities(activities);

		// The CurrentFlow and CurrentActivity change events fire only when the data model's
		// earlier value differed.
		if (flowChanged) {
			dataChanged("CurrentFlow", flows);
		}
		if (activityChanged) {
			dataChanged("CurrentActivity", activities);
		}
	}

	@Override
	public JComponent getSecondaryPanel() {
		// The editor panel is created once, on first request, and the same instance is returned
		// afterwards.
		if (_editPanel == null) {
			_editPanel = new AbstractEditorPanel(_dataModel, "FlowEditor", UserLevel.REGULAR_USER, false);
		}
		return _editPanel;
	}

	@Override
	public JComponent getButtonPanel(TreePanel treePanel) {
		// Each call builds a new panel and new actions, which replace the actions held in the
		// fields.
		return createButtonPanel();

	}

	protected String getActivityTypeName() {
		// The translated singular name of the activity type, used in button labels and tooltips.
		return GuiFacade.getTerminologyManager().getTranslatedTypeName("activity");
	}

	private static final UserLevel USER_LEVEL_FOR_DELETING = UserLevel.REGULAR_USER;

	/**
	 * Creates the five actions, registers each with RoleManager at a user level and starts delete,
	 * add-activity and copy disabled. The actions and tooltips arrays are parallel, in panel
	 * order: New, New Instance, Add activity, Delete, Copy.
	 */
	protected JPanel createButtonPanel() {
		RoleManager roleMan = RoleManager.getInstance();
		_newAction = new AbstractAction(getNewButtonString(), SchedulingGuiUtil.FLOW_ICON) {
			private static final long serialVersionUID = -3534926481713681128L;

			@Override
			public void actionPerformed(ActionEvent e) {
				FlowWrapper flow;

				// With nothing selected the new flow's parent is the flow held by the root node;
				// otherwise the first selected element is cast to FlowWrapper.
				// manageButtonAvailability disables this action when an activity or several items
				// are selected.
				if (_selectedElements.isEmpty()) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)_treeModel.getRoot();
					flow = (FlowWrapper)parentNode.getUserObject();
				} else {
					flow = (FlowWrapper)_selectedElements.get(0);
				}
				// The new flow takes the parent's instance flag, so a child created under an
				// instance is also an instance.
				addFlow(flow.getUniqueName(), flow.isInstance());
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _newAction);
		String newTip = getNewButtonTooltip();
		_createInstanceAction = new AbstractAction("New " + getPrimaryElName() + " Instance", SchedulingGuiUtil.FLOW_INSTANCE_ICON) {
			private static final long serialVersionUID = -1066861918479116137L;

			@Override
			public void actionPerformed(ActionEvent e) {
				FlowWrapper flow;

				if (_selectedElements.isEmpty()) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)_treeModel.getRoot();
					flow = (FlowWrapper)parentNode.getUserObject();
				} else {
					flow = (FlowWrapper)_selectedElements.get(0);
				}
				// Unlike New, this always requests an instance, whatever the parent is.
				addFlow(flow.getUniqueName(), true);
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _createInstanceAction);
		String createTip = getInstanceButtonTooltip();
		_deleteAction = new AbstractAction("Delete", GuiUtil.DELETE_ICON) {

			private static final long serialVersionUID = -5737093170482704613L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The event source is cast to Component so the confirmation dialog can find its
				// root pane.
				onDelete((Component)e.getSource());
			}

		};
		roleMan.registerAction(USER_LEVEL_FOR_DELETING, _deleteAction);
		roleMan.setConditionallyEnabled(_deleteAction, false);
		// Tooltips join the base text with the lowercased translated activity name, for example
		// the delete tip followed by " or " and that name.
		String deleteTip = getDeleteButtonTooltip() + " or " + getActivityTypeName().toLowerCase();
		_addActivityAction = new AbstractAction("Add " + getActivityTypeName(), SchedulingGuiUtil.ACTIVITY_ICON) {
			private static final long serialVersionUID = 6452577703620288531L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty selection does nothing. Only the first selected element is used: a flow
				// receives the new activities itself, while an activity sends them to its owning
				// flow.
				if (_selectedElements.isEmpty()) {
					return;
				}
				GuiModelElementWrapper selectedElement = _selectedElements.get(0);
				if (selectedElement instanceof FlowWrapper) {
					addActivities(selectedElement.getUniqueName(), null);
				} else {
					ActivityWrapper activity = _dataModel.getActivity(selectedElement.getUniqueName());
					addActivities(activity.getFlow(), activity);
				}
			}

		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _addActivityAction);
		roleMan.setConditionallyEnabled(_addActivityAction, false);
		String addActivityTip = "Add a new " + getActivityTypeName().toLowerCase();

		_copyAction = new AbstractAction("Copy", SchedulingGuiUtil.COPY_FLOW_ICON) {
			private static final long serialVersionUID = -4532426255297096354L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_selectedElements.isEmpty()) {
					return;
				}
				// Copies every selected element: flows keep their instance flag, and activities
				// marked as intermediate layer representatives are skipped.
				for (GuiModelElementWrapper selectedElement : _selectedElements) {
					if (selectedElement instanceof FlowWrapper) {
						addFlowCopy(selectedElement.getUniqueName(), ((InheritableWrapper)selectedElement).isInstance());
					} else {
						// A missing property counts as false, so the activity is copied.
						Boolean isIntermediate = selectedElement.getPropertyValue("is intermediate layer representative", Boolean.FALSE);
						if (isIntermediate) {
							continue;
						}
						addActivityCopy(((ActivityWrapper)selectedElement).getUniqueName());
					}
				}
			}

		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _copyAction);
		roleMan.setConditionallyEnabled(_copyAction, false);
		String copyTip = getCopyButtonTooltip() + " or " + getActivityTypeName().toLowerCase();
		Action[] actions = new Action[] { _newAction, _createInstanceAction, _addActivityAction, _deleteAction, _copyAction };
		String[] tips = new String[] { newTip, createTip, addActivityTip, deleteTip, copyTip };
		return GuiUtil.createButtonPanel(actions, tips);
	}

	protected void onDelete(Component component) {
		performDeletion(component, _selectedElements);
	}

	/**
	 * Groups the elements by deletion type, asks for confirmation per group, then disables Delete
	 * whatever the user answered.
	 */
	public void performDeletion(Component component, Collection<? extends GuiModelElementWrapper> selectedElements) {
		Multimap<String, GuiModelElementWrapper> toDelete = ArrayListMultimap.create();

		for (GuiModelElementWrapper selectedElement : selectedElements) {

			addElToDelete(toDelete, selectedElement);

		}
		deleteOnConfirmation(component, toDelete);
		RoleManager.getInstance().setConditionallyEnabled(_deleteAction, false);
	}

	protected void addElToDelete(Multimap<String, GuiModelElementWrapper> toDelete, GuiModelElementWrapper selectedElement) {
		toDelete.put(getDeletionType(selectedElement), selectedElement);
	}

	/**
	 * Maps a wrapper to a group key; any other type falls back to its own element type after a
	 * warning, and deleteOnConfirmation here reads only the "activity" and "flow" keys.
	 */
	protected String getDeletionType(GuiModelElementWrapper element) {
		if (element instanceof ActivityWrapper) {
			return "activity";
		}
		if (element instanceof FlowWrapper) {
			return "flow";
		}
		System.out.println("WARNING: received unknown type in flow tree: " + element + ", deletion may fail");
		return element.getElementType();
	}

	protected void deleteOnConfirmation(Component component, Multimap<String, GuiModelElementWrapper> toDelete) {
		Collection<GuiModelElementWrapper> activities = toDelete.get("activity");
		// Dialogs are parented to the main window when no component is given, otherwise to the
		// component's root pane.
		Component parentComponent = component == null ? GuiFacade.getMainWindow() : SwingUtilities.getRootPane(component);
		if (!activities.isEmpty()) {

			// Activities are confirmed and deleted before flows, each group in its own dialog. The
			// text is singular for one item ("this" plus the type name) and uses the plural type
			// name for more, e.g. three flows give "these" plus the plural.
			if (JOptionPane.showConfirmDialog(parentComponent, "Are you sure you want to delete " + (activities.size() == 1 ? "this "
					+ GuiFacade.getTerminologyManager().getTranslatedTypeName("activity") + "?" : "these " + 
					GuiFacade.getTerminologyManager().getTranslatedTypeName("activity", true) + "?"),
					"Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				deleteActivities(activities);
			}
		}

		Collection<GuiModelElementWrapper> flows = toDelete.get("flow");
		if (!flows.isEmpty()) {
			if (JOptionPane.showConfirmDialog(parentComponent, "Are you sure you want to delete " + (flows.size() == 1 ? "this "
					+ GuiFacade.getTerminologyManager().getTranslatedTypeName("flow") + "?" : "these " + GuiFacade.getTerminologyManager().getTranslatedTypeName("flow", true) + "?"),
					"Confirm Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

				CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
				// All flow deletions sit in one compound edit, titled "Deleting flow" or "Deleting
				// flows", and the selection is cleared before the first destroy message.
				compoundEditHub.sendStartCompoundEditMessage("Deleting flow" + (flows.size() == 1 ? "" : "s"), false);
				dataSelected(new TreePath[0], null);
				for (GuiModelElementWrapper flow : flows) {
					deleteFlow(flow.getUniqueName());
				}
				compoundEditHub.sendCompleteCompoundEditMessage();
			}

		}
	}

	protected void deleteActivities(Collection<GuiModelElementWrapper> activities) {
		// A compound edit is opened only for more than one activity, so a single deletion sends no
		// start, update or complete messages.
		boolean batch = activities.size() > 1;
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		if (batch) {
			compoundEditHub.sendStartCompoundEditMessage("Deleting multiple activities", false);
		}

		int total = activities.size();
		int counter = 0;

		boolean isFirst = true;
		for (GuiModelElementWrapper activity : activities) {
			Identifier flowId = ((ActivityWrapper)activity).getFlow();
			FlowWrapper flow = _dataModel.getFlow(flowId);
			// For the first activity only, its owning flow is selected in the main scheduling
			// tab's selected tree, if that tab and tree exist.
			if (isFirst) {
				MainAuroraTab tab = GuiFacade.getGui().getMainTab();
				if (tab instanceof MainSchedulingTab) {
					MainSchedulingTab mainTab = (MainSchedulingTab)tab;
					GuiTree tree = mainTab.getSelectedTree();
					if (tree != null) {
						tree.setSelectedElement(flow, false);
					}
				}
				isFirst = false;
			}
			// The flow identifier is passed along, but the destroy message carries only the
			// activity name.
			deleteActivity(activity.getUniqueName(), flowId);
			counter++;
			// Progress is reported every tenth activity: 25 activities give updates at 10 and 20,
			// then the complete message.
			if (counter % 10 == 0 && batch) {
				compoundEditHub.sendUpdateCompoundEditMessage(counter, total, "Deleting multiple activities", false);
			}
		}
		// The selection is cleared after all destroy messages have been sent.
		dataSelected(new TreePath[0], null);
		if (batch) {
			compoundEditHub.sendCompleteCompoundEditMessage();
		}
	}

	protected void addFlow(Identifier parentName, boolean isInstance) {
		Map<String, Object> data = new HashMap<>();
		data.put("parent", parentName);
		data.put("isInstance", isInstance);
		// The create message always carries a null manifest alongside the parent and instance
		// flag.
		data.put("manifest", null);
		AuroraMessage createFlowMessage = new AuroraMessage("GuiCreateFlow", data);
		GuiFacade.getDispatcher().sendMessage(createFlowMessage);
	}

	protected void addFlowCopy(Identifier origName, boolean isInstance) {
		Map<String, Object> data = new HashMap<>();
		data.put("orig", origName);
		data.put("isInstance", isInstance);
		AuroraMessage createFlowCopyMessage = new AuroraMessage("GuiCopyFlow", data);
		GuiFacade.getDispatcher().sendMessage(createFlowCopyMessage);
	}

	protected void addActivityCopy(Identifier activityName) {
		Map<String, Object> data = new HashMap<>();
		data.put("orig", activityName);
		// The copy request names only the source activity and leaves the target flow null.
		data.put("flow", null);
		AuroraMessage createActivityCopyMessage = new AuroraMessage("GuiCopyActivity", data);
		GuiFacade.getDispatcher().sendMessage(createActivityCopyMessage);
	}

	protected void deleteFlow(Identifier flowId) {
		// clear current selection first
		dataSelected(null, null);
		Map<String, Object> data = new HashMap<>();
		data.put("name", flowId);
		AuroraMessage destroyFlowMessage = new AuroraMessage("GuiDestroyFlow", data);
		GuiFacade.getDispatcher().sendMessage(destroyFlowMessage);
	}

	protected void deleteActivity(Identifier activityId, Identifier flowId) {
		Map<String, Object> data = new HashMap<>();
		data.put("name", activityId);
		AuroraMessage destroyActivityMessage = new AuroraMessage("GuiDestroyActivity", data);
		GuiFacade.getDispatcher().sendMessage(destroyActivityMessage);
	}

	public void addActivities(Identifier parentFlow, ActivityWrapper context) {
		// The activity tree is shown with its root for the picker, then its previous setting is
		// restored; a null result from the picker stops without adding anything.
		ActivityTreeData treeData = _dataModel.getActivityTreeData();
		boolean defaultShowRoot = treeData._showRoot;
		treeData.setShowRoot(true);
		List<GuiModelElementWrapper> origs = GuiUtil.createTreeSelectionWindow("Select", treeData, false);
		treeData.setShowRoot(defaultShowRoot);
		if (origs == null) {
			return;
		}
		for (GuiModelElementWrapper orig : origs) {
			// Each picked activity is added to parentFlow by unique name, with no default property
			// values.
			addActivity(parentFlow, orig.getUniqueName(), null);
		}

	}

	protected void addActivity(Identifier parentFlow, Identifier origin, List<AttributeValue> defaultPropVals) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("activity", origin);
		data.put("flow", parentFlow);
		data.put("isChild", Boolean.TRUE);
		// Default property values, when given, are sent as changed slots together with the
		// pre-process edits flag.
		if (defaultPropVals != null) {
			data.put(EditActivity.SLOTS_CHANGED_PROP, defaultPropVals);
			data.put("pre-process edits", Boolean.TRUE);
		}
		AuroraMessage createActivityMessage = new AuroraMessage("GuiAddActivityToFlow", data);
		GuiFacade.getDispatcher().sendMessage(createActivityMessage);
	}

	public void insertFlow(FlowWrapper flow, Identifier parentUniqueName) {
		// The parent node is found by unique name; registering this as a listener lets
		// changedState refresh the flow's node when the wrapper changes.
		DefaultMutableTreeNode parent = findNode(parentUniqueName);
		super.insert(flow, parent);
		flow.getChangeHandler().addDataChangeListener(this);
	}

	public void rebuildTree() {
		// Listener notification is switched off while the tree is emptied and refilled, and
		// restored only if it was on before.
		boolean wasNotifying = _treeModel.isNotifyListeners();

		@SuppressWarnings("unused")
		ImmutableList<DefaultMutableTreeNode> prevSelectedNodes = getSelectedNodes();

		_treeModel.setNotifyListeners(false);
		removeAll();
		List<FlowWrapper> flows = _dataModel.getElementsOfType("flow");
		for (FlowWrapper flow : flows) {
			insertFlow(flow, (Identifier)flow.getPropertyValue("parent"));
		}
		// Activities are added after all flows because addActivityToFlow throws when the owning
		// flow's node is not found.
		List<ActivityWrapper> activities = _dataModel.getElementsOfType("activity");
		addActivitiesToTree(activities);
		// If notification was already off, neither the reload nor the cleared selection happens
		// here.
		if (wasNotifying) {
			_treeModel.setNotifyListeners(true);
			_treeModel.reload();
			dataSelected(null, null);
		}
	}

	protected void addActivitiesToTree(List<ActivityWrapper> activities) {
		for (ActivityWrapper act : activities) {
			Identifier flow = act.getFlow();
			// Activities without a flow identifier are left out of the tree.
			if (flow == null) {
				continue;
			}
			addActivityToFlow(_dataModel.getFlow(flow), null, act);
		}
	}

	/**
	 * An unknown name is ignored. Otherwise the flow's listener is removed, its node forgotten,
	 * the selection cleared if it contained that node, and the node removed before its descendants
	 * are forgotten.
	 */
	public void removeFlow(Identifier uniqueName) {
		DefaultMutableTreeNode flowNode = findNode(uniqueName);
		if (flowNode == null) {
			return;
		}
		FlowWrapper flow = (FlowWrapper)flowNode.getUserObject();
		flow.getChangeHandler().removeDataChangeListener(this);
		forgetNode(uniqueName);
		// If we are deleting one of the currently selected items, clear out
		// selection
		if (_selectedNodes.contains(flowNode)) {
			dataSelected(new TreePath[0], null);
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)flowNode.getParent();
		_treeModel.removeNodeFromParent(flowNode);
		_treeModel.reload(parentNode);
		forgetChildrenNodes(flowNode);
	}

	/**
	 * A null index appends after the flow's existing children; a flow with no node raises a
	 * RuntimeException.
	 */
	public void addActivityToFlow(FlowWrapper flow, Integer insertionIndex, ActivityWrapper activity) {
		// insertion index, if non-null, gives the position of the activity
		// within the flow's node; otherwise the activity is appended after
		// the flow's existing children
		DefaultMutableTreeNode parent = findNode(flow.getUniqueName());
		if (parent == null) {
			throw new RuntimeException("trying to add activity " + activity + " to invalid flow " + flow);
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(activity);
		_treeModel.insertNodeInto(node, parent, insertionIndex != null ? insertionIndex : parent.getChildCount());
		_treeModel.reload(parent);
		rememberNode(node);
		activity.getChangeHandler().addDataChangeListener(this);
	}

	public void removeFlowActivity(Identifier activityName, Identifier flowName) {
		removeFlowActivity(activityName, flowName, true);
	}

	/**
	 * A missing node only prints a warning. With updateFlow false, only the listener and the node
	 * lookup are dropped; the node stays in the tree and the flow wrapper keeps the activity.
	 */
	public void removeFlowActivity(Identifier activityName, Identifier flowName, boolean updateFlow) {
		DefaultMutableTreeNode activityNode = findNode(activityName);
		if (activityNode == null) {
			System.out.println("WARNING: trying to remove non-existent activity " + activityName + " from flow " + flowName);
			return;
		}
		GuiModelElementWrapper el = (GuiModelElementWrapper)activityNode.getUserObject();
		el.getChangeHandler().removeDataChangeListener(this);
		forgetNode(activityName);
		if (updateFlow) {
			DefaultMutableTreeNode parentNode = findNode(flowName);
			FlowWrapper flow = (FlowWrapper)parentNode.getUserObject();
			flow.removeActivity(activityName);
			_treeModel.removeNodeFromParent(activityNode);
			_treeModel.reload(parentNode);
		}
	}

	public void scheduleFlow(Identifier uniqueName, boolean schedule) {
		DefaultMutableTreeNode flowNode = findNode(uniqueName);
		FlowWrapper flow = (FlowWrapper)flowNode.getUserObject();
		// The flag is set on the wrapper and the node is reloaded so the tree can show the new
		// state.
		flow.setToBeScheduled(schedule);
		_treeModel.reload(flowNode);
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		// The event source is cast to ModelElementChangeHandler, and the node of its client
		// element is refreshed.
		GuiModelElementWrapper element = ((ModelElementChangeHandler)dce.getSource()).getClient();
		DefaultMutableTreeNode node = findNode(element.getUniqueName());
		_treeModel.nodeChanged(node);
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
		if (childNode.isNodeDescendant(parentNode)) {
			return;
		}
		// Currently can only drop on flows, for reparenting
		if (!(_dataModel.getElement((Identifier)droppedOn) instanceof FlowWrapper)) {
			return;
		}
		// Has flow been dropped on the root?
		if (((GuiModelElementWrapper)(((DefaultMutableTreeNode)getTreeModel().getRoot())).getUserObject()).getUniqueName().equals(droppedOn)) {
			// User can't drop an activity on the root!
			if (!(_dataModel.getElement((Identifier)dropped) instanceof FlowWrapper)) {
				System.out.println("Can only drop flows on the root!");
				return;
			}
			// User can't drop an instance on the root!
			Boolean isInstance = (Boolean)_dataModel.getElement((Identifier)dropped).getPropertyValue("isInstance");
			if (isInstance != null && isInstance) {
				System.out.println("Can't drop an instance on the root!");
				return;
			}
		}
		// Don't allow dropping onto flow instances
		Boolean isInstance = (Boolean)_dataModel.getElement((Identifier)droppedOn).getPropertyValue("isInstance");
		if (isInstance != null && isInstance) {
			return;
		}
		// An activity is moved to the target flow; a flow is given the target as its new parent.
		if (_dataModel.getElement((Identifier)dropped) instanceof ActivityWrapper) {
			// Moving an activity. Do a move.
			Map<String, Object> data = new HashMap<>();
			data.put("activity", dropped);
			data.put("flow", droppedOn);
			AuroraMessage editMessage = new AuroraMessage("GuiMoveActivityToFlow", data);
			GuiFacade.getDispatcher().sendMessage(editMessage);
		} else if (_dataModel.getElement((Identifier)dropped) instanceof FlowWrapper) {
			// Reparenting a flow
			Map<String, Object> data = new HashMap<>();
			data.put("name", dropped);
			data.put("newParent", droppedOn);
			AuroraMessage editMessage = new AuroraMessage("GuiChangeFlowParent", data);
			GuiFacade.getDispatcher().sendMessage(editMessage);
		}

	}

	/**
	 * Action that carries a flow set through setFlow; its own actionPerformed does nothing, and
	 * the anonymous subclasses supply the work.
	 */
	private static class FlowAction extends AbstractAction {
		private static final long serialVersionUID = 6141056848024081658L;
		FlowWrapper scheduledFlow;

		public FlowAction(String name) {
			super(name);
		}

		public void setFlow(FlowWrapper flow) {
			scheduledFlow = flow;
		}

		public FlowWrapper getFlow() {
			return scheduledFlow;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}

	}
	public ImmutableList<DefaultMutableTreeNode> getSelectedNodes() {
		return _selectedNodes;
	}

	@Override
	public Collection<String> getLookupTypes() {
		return LOOKUP_TYPES;
	}

	/**
	 * Element types that this tree lets the user look up.
	 */
	private final static Collection<String> LOOKUP_TYPES = Arrays.asList("flow type", "flow instance", "activity type", "activity instance");

	@Override
	public TreeCellRenderer getTreeCellRenderer() {
		return new FlowTreeCellRenderer();
	}

   /**
    * Returns any panel-specific desired default selection filter.
    *
    * @return The default filter.
    */
   @Override
   public TreePanelData.TypeInstanceFilter getDefaultTypeInstanceFilter() {
      // Uses the "flow filter" preference when it is set, otherwise shows both types and
      // instances.
      TreePanelData.TypeInstanceFilter defaultFlowFilter = (TreePanelData.TypeInstanceFilter)GuiFacade.getGui().getPreferenceInfo("flow filter");
      if (defaultFlowFilter == null) {
         return TreePanelData.TypeInstanceFilter.ALL;
      } else {
         return defaultFlowFilter;
      }
   }
   
   /**
    * Renderer that adds a tooltip with the job count to flow nodes and clears the tooltip on all
    * other nodes.
    */
   private class FlowTreeCellRenderer extends OgmaTreeCellRenderer {

   	private static final long serialVersionUID = 3797017305590137312L;

   	@Override
   	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean isFocused) {
   		super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, isFocused);
   		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
   		Object userObj = treeNode.getUserObject();
   		if (userObj instanceof FlowWrapper) {
   			FlowWrapper flow = (FlowWrapper)userObj;
   			int jobCount = flow.getActivities().length;
   			// The count is compared in string form, so only 1 gives "Job": 1 shows "1 Job", while
   			// 0 and 3 show "0 Jobs" and "3 Jobs".
   			String word2 = ("" + jobCount).compareTo("1") == 0 ? "Job" : "Jobs";
   			String tooltip = String.format("%s %s", "" + jobCount, word2);
   			setToolTipText(tooltip);
   		} else {
   			setToolTipText(null);
   		}
   		return this;
   	}

   	@Override
   	public void setPreferredSize(Dimension prefSize) {
   		super.setPreferredSize(prefSize);
   	}

   	@Override
   	public Dimension getPreferredSize() {
   		return super.getPreferredSize();
   	}
   }
}
