/*
 * Shows holiday sets in a tree with an empty root and offers create, delete, edit and copy buttons
 * whose enabled state follows the selection size. Create, delete and copy send
 * GuiCreateHolidaySet, GuiDestroyHolidaySet or GuiCopyHolidaySet messages through the GuiFacade
 * dispatcher, and edit opens a HolidaySetChooser on the one selected set. Nodes are added and
 * removed only through insertHolidaySet and removeHolidaySet, which also add or drop this object
 * as the set's data change listener so changedState can repaint its row. Before a set still used
 * by existing calendars is deleted, the user must confirm through a dialog that names those
 * calendars.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.calendar.HolidaySetChooser;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class HolidaySetTreeData extends SchedTreeData implements DataChangeListener
{
	/**
	 * The single lookup type "holiday_set", returned as is by getLookupTypes.
	 */
	private static final Collection<String> LOOKUP_TYPES = Arrays.asList("holiday_set");
	private Action _createAction;
	private Action _editAction;
	private Action _deleteAction;
	private AbstractAction _copyAction;

	@Override
	public HolidaySetTreeData createNewInstance()
	{
		// Unlike the calendar tree, the copy starts from a new empty root rather than sharing this
		// one.
		return new HolidaySetTreeData(this._dataModel);
	}

	public HolidaySetTreeData(SchedulingGuiDataModel dataModel)
	{
		// The root is a new node with no user object, so every holiday set sits one level below
		// it.
		super("Holiday Sets", dataModel, new DefaultMutableTreeNode());
		_primElType = "holiday_set";
	}

	@Override
	protected boolean showTypeSpecification() {
		return false;
	}

	@Override
	public boolean getShouldDisplayInTab()
	{
		return false;
	}

	@Override
	public Icon getIcon()
	{
		return SchedulingGuiUtil.HOL_SET_ICON;
	}

	@Override
	public JComponent getSecondaryPanel()
	{
		// No secondary panel is offered for holiday sets.
		return null;
	}

	@Override
	public JComponent getButtonPanel(TreePanel treePanel)
	{
		RoleManager roleMan = RoleManager.getInstance();

		// Each call builds new actions and replaces the fields, and dataSelected enables or
		// disables only the latest ones.
		this._createAction = new AbstractAction(getNewButtonString(),
				 SchedulingGuiUtil.HOL_SET_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The new set is requested with an empty name and description.
				Map<String,Object> data = new HashMap<String,Object>();
				data.put("name", "");
				data.put("description", "");
				
				GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiCreateHolidaySet", data));
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _createAction);

		this._deleteAction = new AbstractAction(getDeleteButtonString(),
				GuiUtil.DELETE_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {

				// Each selected set is confirmed and destroyed on its own, so deleting three sets
				// that are all in use shows three dialogs, and answering No skips only that set.
				for (GuiModelElementWrapper selectedElement : _selectedElements) {
					if (maybeConfirmDelete(selectedElement, ae)) {
						AuroraMessage message = new AuroraMessage("GuiDestroyHolidaySet");
						message.setField("name", selectedElement.getUniqueName());
						GuiFacade.getDispatcher().sendMessage(message);
					}
				}
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _deleteAction);
		RoleManager.getInstance().setConditionallyEnabled(this._deleteAction, false);

		this._editAction = new AbstractAction(getEditButtonString(), GuiUtil.OPEN_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Editing needs exactly one selected set; otherwise the click does nothing.
				if (_selectedElements.size() == 1)
				{
					HolidaySetChooser chooser = new HolidaySetChooser(((HolidaySetWrapper) _selectedElements.get(0)));
					chooser.setVisible(true);
				}
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, _editAction);
		RoleManager.getInstance().setConditionallyEnabled(this._editAction, false);
		
		this._copyAction = new AbstractAction(getCopyButtonString(), GuiUtil.COPY_ICON) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Only a single selection is copied, sent under the field "orig".
				if (_selectedElements.size() == 1) {
					AuroraMessage message = new AuroraMessage("GuiCopyHolidaySet");
					message.setField("orig", _selectedElements.get(0).getUniqueName());
					GuiFacade.getDispatcher().sendMessage(message);
				}
			}
		};
		roleMan.registerAction(UserLevel.REGULAR_USER, this._copyAction);
		RoleManager.getInstance().setConditionallyEnabled(this._copyAction, false);

		// Unlike the calendar tree, this button panel is built without tooltips.
		return GuiUtil.createButtonPanel(new Action[] { this._createAction, this._deleteAction, _editAction, this._copyAction });
	}

	private boolean maybeConfirmDelete(GuiModelElementWrapper holidaySet, ActionEvent evt) {
		// The set's "calendars" property is read as a list of calendar identifiers; a missing or
		// empty list needs no confirmation.
		List<Identifier> calendarIdList = (List<Identifier>) holidaySet.getPropertyValue("calendars");
		if (calendarIdList == null || calendarIdList.isEmpty()) {
			return true;
		}
		// Identifiers of calendars no longer in the data model are dropped; if, say, a set names
		// calendars A and B but only A still exists, the dialog lists only A.
		List<Identifier> existingCalIdList = new ArrayList<Identifier>(calendarIdList.size());
		for (Identifier calId: calendarIdList) {
			if (this._dataModel.hasElement(calId)) {
				existingCalIdList.add(calId);
			}
		}
		if (existingCalIdList.size() == 0) {
			return true;
		}
		Window parent = GuiUtil.getParentWindow((Component) evt.getSource());
		final SchedulingGuiDataModel dataModel = _dataModel;
		// One descriptive name per line, joined with HTML breaks because the dialog message is
		// rendered as HTML.
		String calendarsStr = Joiner.on("<br>").join(
				Iterables.transform(existingCalIdList, new Function<Identifier, String>() {
			@Override
			public String apply(Identifier calendarId) {
				return dataModel.getCalendarElement(calendarId).getDescriptiveName();
			}
		}));
		String format = "<html>The holiday set, %s, is used by the following calendars:<br><br>%s<br><br>Are you sure you want to delete it?";
		String message = String.format(format, holidaySet.getDescriptiveName(), calendarsStr);
		int result = JOptionPane.showConfirmDialog(parent, message, "Confirm Delete", JOptionPane.YES_NO_OPTION);

		// JOptionPane gives OK_OPTION and YES_OPTION the same value, so choosing Yes returns true.
		if (result == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	public String getEditButtonString()
	{
		// For example, a primary element name of "Holiday Set" gives "Edit Holiday Set".
		return new StringBuilder().append("Edit ").append(getPrimaryElName()).toString();
	}

	@Override
	public void changedState(DataChangeEvent dce) {
		GuiModelElementWrapper element = ((ModelElementChangeHandler) dce.getSource()).getClient();
		// The event source is the set's change handler, whose client names the node to redraw.
		DefaultMutableTreeNode node = findNode(element.getUniqueName());
		this._treeModel.nodeChanged(node);
	}

	@Override
	public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent)
	{
		ImmutableList.Builder<GuiModelElementWrapper> elBuilder = ImmutableList.builder();
		if (selPaths != null)
		{
			for (TreePath selPath : selPaths)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
				elBuilder.add((GuiModelElementWrapper) node.getUserObject());
			}
		}

		_selectedElements = elBuilder.build();
		// One selection enables delete, edit and copy; several enable only delete; none disables
		// all three.
		if (_selectedElements.size() == 1) {
			RoleManager.getInstance().setConditionallyEnabled(this._deleteAction, true);
			RoleManager.getInstance().setConditionallyEnabled(this._editAction, true);
			RoleManager.getInstance().setConditionallyEnabled(this._copyAction, true);
		} else if (_selectedElements.size() > 1) {
			RoleManager.getInstance().setConditionallyEnabled(this._deleteAction, true);
			RoleManager.getInstance().setConditionallyEnabled(this._editAction, false);
			RoleManager.getInstance().setConditionallyEnabled(this._copyAction, false);
		} else {
			RoleManager.getInstance().setConditionallyEnabled(this._deleteAction, false);
			RoleManager.getInstance().setConditionallyEnabled(this._editAction, false);
			RoleManager.getInstance().setConditionallyEnabled(this._copyAction, false);
		}
	}

	public void insertHolidaySet(HolidaySetWrapper holidays)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();
		// The insert is skipped when the set equals the root's user object, but the listener is
		// added in both cases.
		if (! holidays.equals(root.getUserObject()))
			super.insert(holidays, root);
		
		holidays.getChangeHandler().addDataChangeListener(this);
	}

	public void removeHolidaySet(Identifier uniqueName)
	{
		// The node is held before it is forgotten and detached so its set can still be reached to
		// remove the listener.
		DefaultMutableTreeNode holidaysNode = findNode(uniqueName);
		forgetNode(uniqueName);
		this._treeModel.removeNodeFromParent(holidaysNode);
		// Reloading from the root refreshes the whole tree view after the removal.
		this._treeModel.reload((DefaultMutableTreeNode) _treeModel.getRoot());
		HolidaySetWrapper holiday = (HolidaySetWrapper) holidaysNode.getUserObject();
		holiday.getChangeHandler().removeDataChangeListener(this);
	}

	public void reset()
	{
		// Clears the tree through the inherited removeAll; it takes no new root, unlike the
		// calendar tree's reset.
		removeAll();
	}

	@Override
	public Collection<String> getLookupTypes() {
		return LOOKUP_TYPES;
	}
}
