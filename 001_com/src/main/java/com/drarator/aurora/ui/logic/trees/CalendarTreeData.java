/*
 * Shows calendars as children of a root node whose user object is the default calendar, and adds a
 * lazily built edit panel plus create, delete and copy buttons. The buttons do not edit the tree;
 * they send GuiCreateCalendar, GuiDestroyCalendar or GuiCopyCalendar messages through the
 * GuiFacade dispatcher, and the tree itself changes only through insertCalendar and
 * removeCalendar. Each selection change or reset stores the new selection first, then broadcasts a
 * "calendarSelection" change and recomputes which controls are enabled, since both steps read the
 * stored selection. Every inserted calendar gets this object as a data change listener, so
 * changedState can repaint that calendar's row.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.calendar.CalendarEditPanel;
import com.drarator.aurora.ui.view.calendar.CalendarGlobalsPanel;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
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

public class CalendarTreeData extends SchedTreeData implements DataChangeListener
{
	/**
	 * Held at false, so the edit panel starts disabled and is enabled only by having exactly one
	 * calendar selected, never by this flag.
	 */
	public static final boolean ALLOW_EDIT_OF_DEFAULT_CAL = false;

	private Action _createAction;
	private Action _deleteAction;
	/**
	 * The single lookup type "calendar", returned as is by getLookupTypes.
	 */
	private static final Collection<String> LOOKUP_TYPES = Arrays.asList("calendar");
	private static final UserLevel	USER_LEVEL_FOR_DELETING = UserLevel.REGULAR_USER;

	@Override
	public CalendarTreeData createNewInstance()
	{
		// The copy shares this data model and the current root node rather than starting from an
		// empty tree.
		return new CalendarTreeData(_dataModel, (DefaultMutableTreeNode) _treeModel.getRoot());
	}

	public CalendarTreeData(SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root)
	{
		super("Calendars", dataModel, root);
		_primElType = "calendar";
		// The root is recorded like any other node, so lookups by unique name can also reach the
		// default calendar.
		rememberNode(root);
	}

	@Override
	protected boolean showTypeSpecification() {
		return false;
	}

	@Override
	public Icon getIcon() {
		return SchedulingGuiUtil.CALENDAR_ICON;
	}

	private CalendarEditPanel _editPanel = null;
	private AbstractAction _copyAction;

	@Override
	public JComponent getSecondaryPanel()
	{
		// The panel is built once and reused; updateEnablednessOfUiComponents skips it while it is
		// still null.
		if (this._editPanel == null)
		{
			// The panel first shows the root's user object, which is the default calendar.
			SchedulingCalendarWrapper defaultCalendar = (SchedulingCalendarWrapper) ((DefaultMutableTreeNode) _treeModel.getRoot()).getUserObject();
			this._editPanel = new CalendarEditPanel(defaultCalendar, this._dataModel);
			RoleManager.getInstance().registerComponent(UserLevel.REGULAR_USER, this._editPanel);
			// With ALLOW_EDIT_OF_DEFAULT_CAL false the panel starts disabled until a single
			// calendar is selected.
			RoleManager.getInstance().setConditionallyEnabled(this._editPanel, ALLOW_EDIT_OF_DEFAULT_CAL);
		}
		return this._editPanel;
	}

	@Override
	public JComponent getTopPanel()
	{
		JPanel topPanel = new CalendarGlobalsPanel();
		return topPanel;
	}

	@Override
	public boolean hasTypes() {
		return false;
	}

	@Override
	public JComponent getButtonPanel(TreePanel treePanel)
	{
		// Each call builds new actions and overwrites the fields, so enablement updates reach only
		// the most recently built buttons.
		_createAction = new AbstractAction(getNewButtonString(),
				 SchedulingGuiUtil.CALENDAR_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {

				// The new calendar is requested with an empty name and description; the tree only
				// gains a node once insertCalendar is called.
				Map<String,Object> data = new HashMap<>();
				data.put("name", "");
				data.put("description", "");
				AuroraMessage msg = new AuroraMessage("GuiCreateCalendar", data);
				GuiFacade.getDispatcher().sendMessage(msg);
			}
		};
		RoleManager.getInstance().registerAction(UserLevel.REGULAR_USER, _createAction);
		String createTip = getNewButtonTooltip();

		_deleteAction = new AbstractAction(getDeleteButtonString(),
				GuiUtil.DELETE_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				CalendarTreeData.this.onDelete((Component) ae.getSource());
			}
		};
		RoleManager.getInstance().registerAction(USER_LEVEL_FOR_DELETING, _deleteAction);
		// Delete and copy start disabled and are switched on by updateEnablednessOfUiComponents
		// once something is selected.
		RoleManager.getInstance().setConditionallyEnabled(_deleteAction, false);
		String deleteTip = getDeleteButtonTooltip();

		this._copyAction = new AbstractAction(getCopyButtonString(), GuiUtil.COPY_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Only the first selected calendar is copied, sent under the field "orig".
				if (!_selectedElements.isEmpty()) {
					AuroraMessage msg = new AuroraMessage("GuiCopyCalendar");
					msg.setField("orig", _selectedElements.get(0).getUniqueName());
					GuiFacade.getDispatcher().sendMessage(msg);
				}
			}
		};
		RoleManager.getInstance().registerAction(UserLevel.REGULAR_USER, this._copyAction);
		RoleManager.getInstance().setConditionallyEnabled(this._copyAction, false);
		String copyTip = getCopyButtonTooltip();

		// Tooltips are matched to actions by position, so both arrays must keep the same order.
		return GuiUtil.createButtonPanel(new Action[] {
				_createAction, _deleteAction, this._copyAction },
				new String[] { createTip, deleteTip, copyTip });
	}

	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent)
	{
		ImmutableList.Builder<GuiModelElementWrapper> elBuilder = ImmutableList.builder();
		// A null path array, meaning nothing is selected, gives an empty selection list.
		if (selPaths != null)
		{
			for (TreePath selPath : selPaths)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
				elBuilder.add((GuiModelElementWrapper) node.getUserObject());
			}
		}

		_selectedElements = elBuilder.build();

		// These two calls must come after the assignment above because both read
		// _selectedElements.
		sendCalendarSelectionNotification();

		updateEnablednessOfUiComponents();
	}

	public void insertCalendar(SchedulingCalendarWrapper calendar)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();
		// The default calendar is already the root's user object, so it is neither added as a
		// child nor given a listener.
		if (! root.getUserObject().equals(calendar))
		{
			super.insert(calendar, root);
			// Registering here is what makes changedState run when this calendar's data changes.
			calendar.getChangeHandler().addDataChangeListener(this);
		}
	}

	public void removeCalendar(Identifier uniqueName)
	{
		// The node is held before it is forgotten and detached so its calendar can still be
		// reached to drop the listener at the end.
		DefaultMutableTreeNode calendarNode = findNode(uniqueName);
		forgetNode(uniqueName);
		this._treeModel.removeNodeFromParent(calendarNode);
		// Reloading from the root refreshes the whole tree view after the removal.
		this._treeModel.reload((DefaultMutableTreeNode) _treeModel.getRoot());
		SchedulingCalendarWrapper calendar = (SchedulingCalendarWrapper) calendarNode.getUserObject();
		calendar.getChangeHandler().removeDataChangeListener(this);
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		// The event source is the calendar's change handler, whose client is the calendar wrapper
		// registered in insertCalendar.
		GuiModelElementWrapper element =
			((ModelElementChangeHandler) dce.getSource()).getClient();

		DefaultMutableTreeNode node = findNode(element.getUniqueName());

		// Only that one row is redrawn, for example after a rename.
		this._treeModel.nodeChanged(node);
	}

	@Override
	public Collection<String> getLookupTypes() {
		return LOOKUP_TYPES;
	}

	@Override
	public void reset(DefaultMutableTreeNode newRoot) {
		super.reset(newRoot);
		// Selection listeners and button states are brought back in line after the base class
		// rebuilds the tree.
		sendCalendarSelectionNotification();
		updateEnablednessOfUiComponents();
	}

	@Override
	public void handleKeyPress(KeyEvent e) {
		// A key press does not pass through the delete action's role registration, so the user
		// level is checked here directly.
		if (e.getKeyCode() == KeyEvent.VK_DELETE
			&& RoleManager.getInstance().isOfLevel(USER_LEVEL_FOR_DELETING)) { // same as delete button
			onDelete(e.getComponent());
		}
	}

	private void sendCalendarSelectionNotification() {
		SchedulingCalendarWrapper calendarToSelect;
		// One selection sends that calendar; none or several, for example two calendars, send the
		// root calendar instead.
		if (this._selectedElements.size() == 1) {
			calendarToSelect = (SchedulingCalendarWrapper) this._selectedElements.get(0);
		} else { // nothing, or multiple calendars selected
			calendarToSelect = getRootCalendar();
		}
		dataChanged("calendarSelection", calendarToSelect);
	}

	private void updateEnablednessOfUiComponents() {

		if (this._editPanel != null) {
			// Because ALLOW_EDIT_OF_DEFAULT_CAL is false, forceEditable is always false and the
			// panel's state depends only on a single selection.
			boolean forceEditable = ALLOW_EDIT_OF_DEFAULT_CAL && this._selectedElements.size() == 1;
			RoleManager.getInstance().setConditionallyEnabled(this._editPanel, forceEditable || this._selectedElements.size() == 1);
		}
		// Delete works for any number of selected calendars, but copy and the edit panel need
		// exactly one.
		RoleManager.getInstance().setConditionallyEnabled(this._deleteAction, !this._selectedElements.isEmpty());
		RoleManager.getInstance().setConditionallyEnabled(this._copyAction, this._selectedElements.size() == 1);
	}

	private SchedulingCalendarWrapper getRootCalendar() {
		String propName = "rootCalendarId";
		// The root calendar is found through its identifier stored in the global value
		// "rootCalendarId", not through the tree's root node.
		Identifier calendarId = (Identifier) this._dataModel.getGlobalValue(propName);
		return this._dataModel.getCalendarElement(calendarId);
	}

	private void onDelete(Component component) {
		// An empty selection returns before any dialog, which matters for the Delete key path,
		// where no enablement check applies.
		if (this._selectedElements.isEmpty()) {
			return;
		}
		// The question wording follows the count; for three selected calendars it ends "these
		// calendars?" and a Yes sends three destroy messages.
		if (JOptionPane.showConfirmDialog(
				SwingUtilities.getRootPane(component),
				"Are you sure you want to delete " + (this._selectedElements.size() == 1 ? "this calendar?" : "these calendars?"),
				"Proceed?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for (GuiModelElementWrapper selected : this._selectedElements) {
				AuroraMessage msg = new AuroraMessage("GuiDestroyCalendar");
				msg.setField("name", selected.getUniqueName());
				GuiFacade.getDispatcher().sendMessage(msg);
			}
		}
	}
}
