/*
 * Builds the "Change Control Station..." menu item, which moves the selected jobs to another flow
 * instance. buildSubmenu gathers the candidate flows and enables the item only when at least one
 * remains; otherwise it returns the disabled item that buildDisabledSubmenu also gives. When the
 * enabled item fires, MenuItemAction shows ControlStationSelectionPanel in an OK/Cancel dialog,
 * where a text filter narrows the flows by descriptive name. On OK it passes the job ids, their
 * current flows, the chosen flow and that flow's "control station" value to
 * MoveJobsToAlternateFlowAction and runs it at once.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.actions.MoveJobsToAlternateFlowAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class builds the Change Control Station menu action
 */
public class ChangeControlStationSubmenuBuilder 
{
	private static final String MENU_ITEM_TEXT = "Change Control Station...";

	/**
	 * The activities list must hold at least one job, because getAlternateFlows reads its first
	 * element to test for a shared flow.
	 */
	public static JMenuItem buildSubmenu(List<ActivityWrapper> activities,
			                                  SchedulingGuiDataModel dataModel)
	{
		List<Identifier> alternateFlows = getAlternateFlows(activities, dataModel);
		
		JMenuItem menuItem;
		// An empty candidate list yields the greyed-out item, so the dialog is never shown without
		// a flow to choose.
		if (alternateFlows.size() > 0)
			menuItem = new JMenuItem(new MenuItemAction(activities, alternateFlows, dataModel));
		else
			menuItem = buildDisabledSubmenu();

		return menuItem;
	}

	public static JMenuItem buildDisabledSubmenu()
	{
		JMenuItem ccsMenuItem = new JMenuItem(MENU_ITEM_TEXT);
		ccsMenuItem.setEnabled(false);

		return ccsMenuItem;					
	}
	
	private static List<Identifier> getAlternateFlows(List<ActivityWrapper> activities,
			                                                SchedulingGuiDataModel dataModel)
	{
		List<Identifier> flowIds = new ArrayList<Identifier>();
		// Only flows whose isInstance() is true become candidates. For example, with instances A,
		// B and C and every job in B, the result is A and C. If jobs sit in A and B, all three
		// stay, since no single current flow exists.
		for (Identifier flowId : dataModel.getFlowInstanceList())
		{
			FlowWrapper flow = dataModel.getFlow(flowId);
			if (flow.isInstance())
				flowIds.add(flowId);
		}

		// When all jobs share one flow, that flow is not an alternate
		if (allHaveTheSameFlow(activities))
			flowIds.remove(activities.get(0).getFlow());
		
		return flowIds;
	}

	private static boolean allHaveTheSameFlow(List<ActivityWrapper> activities)
	{
		// Every later job is compared to the first job's flow with equals, so a one-job list
		// always counts as sharing one flow.
		Identifier flowId = activities.get(0).getFlow();

		for (int i = 1; i < activities.size(); i++)
			if (! activities.get(i).getFlow().equals(flowId))
				return false;
		return true;
	}

	private static class MenuItemAction extends AbstractAction
	{
		private static final long serialVersionUID = 942289861378467654L;
		
		/**
		 * The lists are kept as given, not copied, and are read again only when the action fires.
		 */
		private final List<ActivityWrapper> _activities;
		private final List<Identifier> _alternateFlows;
		private final SchedulingGuiDataModel _dataModel;

		private MenuItemAction(List<ActivityWrapper> activities,
				                    List<Identifier> alternateFlows,
				                    SchedulingGuiDataModel dataModel)
		{
			super(MENU_ITEM_TEXT);
			_activities = activities;
			_alternateFlows = alternateFlows;
			_dataModel = dataModel;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			ControlStationSelectionPanel inputPanel = new ControlStationSelectionPanel(_alternateFlows, _dataModel);
			// The dialog is modal, so the code below runs only after the user closes it.
			int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), inputPanel, "Choose Flow", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			
			if (result == JOptionPane.OK_OPTION)
			{
				Identifier selFlowId = inputPanel.getSelectedFlow();
				// The selection can be empty, for instance after the filter rebuilds the list and
				// the user picks nothing; then nothing is moved.
				if (selFlowId != null)
				{
					FlowWrapper flow = _dataModel.getFlow(selFlowId);
					String flowName = flow.getDescriptiveName();
					List<Identifier> jobIds = getJobIds(_activities);
					List<Identifier> currentFlowIds = getCurrentFlowIds(_activities);
					String csProp = "control station";
					// The chosen flow's property named "control station" is cast to String and
					// handed on, so a non-String value there would throw ClassCastException.
					String controlStation = (String) flow.getPropertyValue(csProp);
					
					// Job ids and current flow ids are built in the same activity order, so index
					// i of both lists refers to the same job.
					AbstractAction action = new MoveJobsToAlternateFlowAction(flowName,
							                                                  jobIds,
							                                                  currentFlowIds,
							                                                  selFlowId,
							                                                  controlStation);
					// The move action is run directly with a null event rather than being bound to
					// a control.
					action.actionPerformed(null);
				}
			}
		}

		private List<Identifier> getJobIds(List<ActivityWrapper> activities)
		{
			List<Identifier> jobIds = new ArrayList<Identifier>();

			for (ActivityWrapper activity : activities)
				jobIds.add(activity.getUniqueName());
			return jobIds;
		}

		private List<Identifier> getCurrentFlowIds(List<ActivityWrapper> activities)
		{
			List<Identifier> currentFlowIds = new ArrayList<Identifier>();

			for (ActivityWrapper activity : activities)
				currentFlowIds.add(activity.getFlow());
			return currentFlowIds;
		}
	}
	/**
	 * panel to show user the list of alternate flows and let him/her filter through them
	 * and choose one
	 */
	private static class ControlStationSelectionPanel extends JPanel implements DocumentListener {

		private static final long serialVersionUID = -5308160529138434550L;
		private final List<Identifier> _alternateFlows;
		private final SchedulingGuiDataModel _dataModel;
		private final JList _flowList;
		private final JTextField _filterField;
		
		private ControlStationSelectionPanel(List<Identifier> alternateFlows, 
                SchedulingGuiDataModel dataModel) {
			super(new BorderLayout(0, 2));
			_alternateFlows = alternateFlows;
			_dataModel = dataModel;
			// The model holds Identifiers, not names; FlowListCellRenderer turns each one into its
			// descriptive name for display.
			DefaultListModel listModel = new DefaultListModel();
			for (Identifier flowId : alternateFlows) {
				listModel.addElement(flowId);
			}
			_flowList = new JList(listModel);
			_flowList.setCellRenderer(new FlowListCellRenderer(dataModel));
			_flowList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The first flow is preselected so pressing OK without clicking still returns a flow;
			// the list is never empty here because buildSubmenu creates the action only when
			// candidates exist.
			_flowList.setSelectedIndex(0);
			add(new JScrollPane(_flowList));
			JPanel filterPanel = new JPanel(new BorderLayout(2,0));
			JLabel label = new JLabel(PlotGuiUtil.LOCATE_ICON);
			filterPanel.add(label, BorderLayout.WEST);
			_filterField = new JTextField();
			_filterField.getDocument().addDocumentListener(this);
			filterPanel.add(_filterField);
			add(filterPanel, BorderLayout.SOUTH);
		}
		
		@Override
		public void changedUpdate(DocumentEvent e) {
			// this event is triggered by changes in style (not content), we can ignore it
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			updateListBasedOnFilter();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateListBasedOnFilter();
		}

		public Identifier getSelectedFlow() {
			// Returns null when no row is selected.
			return (Identifier) _flowList.getSelectedValue();
		}
		
		private void updateListBasedOnFilter() {
			String filter = _filterField.getText();
			DefaultListModel listModel = (DefaultListModel) _flowList.getModel();
			// The list is rebuilt from the full candidate set on every edit, so deleting
			// characters brings back flows hidden earlier.
			listModel.clear();
			for (Identifier flowId : _alternateFlows) {
				FlowWrapper flow = _dataModel.getFlow(flowId);
				String flowName = flow.getDescriptiveName();
				if (flowName.indexOf(filter) != -1) {
					listModel.addElement(flowId);
				}
			}
		}
	}
	
	private static class FlowListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 8444337493912235422L;
		private final SchedulingGuiDataModel _dataModel;
		
		private FlowListCellRenderer(SchedulingGuiDataModel dataModel) {
			_dataModel = dataModel;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// The superclass call applies the selection and focus styling; only the text is then
			// replaced by the flow's descriptive name.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Identifier flowId = (Identifier) value;
			FlowWrapper flow = _dataModel.getFlow(flowId);
			String flowName = flow.getDescriptiveName();
			setText(flowName);
			return this;
		}
	}
}
