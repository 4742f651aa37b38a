/*
 * Maps consistency statuses to icons and supplies the cell renderer and button editors for the
 * consistency column of a capacity plan detail table. The renderer shows the status icon with an
 * explanation tooltip. The editor shows the same icon on a button, and a click opens a
 * ConsistencyDialog for the table's selected resource. When the dialog says its edits should be
 * kept, the editor writes the calendar and daily routines back to the resource, reruns the
 * consistency check and repaints the table. The plan-text subclass keeps that click flow but
 * labels the button with text and opens the dialog on a different start panel.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityRoutine;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadResource;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.CmadCapPlanDetailTable;
import com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer.ConsistencyStatus;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ConsistencyReportManager {

	/**
	 * A null status returns null, which leaves the cell without an icon. Too few shifts is only a
	 * warning, while differing counts and too many shifts are errors. A status with no case here
	 * also yields null.
	 */
	static Icon getIconForConsistencyAnalysis(ConsistencyStatus status){
		Icon icon = null;
		if (status == null){
			return icon;
		}
		switch (status){
			case CONSISTENT:
				icon = BoeingGuiUtil.GOOD_TO_GO_ICON;
				break;
			case TOO_FEW_SHIFTS_IN_ROUTINE:
				icon = BoeingGuiUtil.WARNING_ICON;
				break;
			case DIFFERING_SHIFT_COUNTS:
			case TOO_MANY_SHIFTS_IN_ROUTINE:
				icon = BoeingGuiUtil.ERROR_ICON;
				break;
		}
		return icon;
	}
	public static class ConsistencyReportRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 2147534252745605475L;

		public ConsistencyReportRenderer() {setHorizontalAlignment(JLabel.CENTER);}
		/**
		 * The superclass call applies the selection colours and focus border. The text it sets is
		 * then cleared so that only the icon shows. The value must be a ConsistencyStatus or null,
		 * or the cast throws.
		 */
		public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, column);
			ConsistencyStatus status = (ConsistencyStatus) value;
			setText("");
			if (status == null){
				setIcon(null);
			} else {
				Icon icon = getIconForConsistencyAnalysis(status);
				setIcon(icon);
				setToolTipText(CapPlanConsistencyAnalyzer.getExplanation(status));
			}
			return this;
		}
	}

	/**
	 * Called when the user clicks on the button for the consistency report.
	 */
	public static class ConsistencyReportCellEditor extends AbstractCellEditor
	implements TableCellEditor, ActionListener {

		private static final long serialVersionUID = -4393641650275576815L;
		ConsistencyStatus _consistencyStatus;
		JButton button;
		JDialog _parentDialog;
		CmadCapPlanDetailTable _parentTable;
		/**
		 * The action command the button carries, so actionPerformed reacts only to this button's
		 * clicks.
		 */
		protected static final String EDIT = "edit";

		public ConsistencyReportCellEditor(JDialog parentDialog,CmadCapPlanDetailTable parentTable) {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(this);
			button.setBorderPainted(false);
			_parentDialog = parentDialog;
			_parentTable = parentTable;
		}

		/**
		 * Works on the table's selected resource, not on the edited row, and opens nothing when no
		 * resource is selected. The dialog's results are read as soon as setVisible returns, so by
		 * then the dialog must be closed.
		 */
		public void actionPerformed(ActionEvent e) {
			if (EDIT.equals(e.getActionCommand())) {
				CmadResource resource = _parentTable.getSelectedResource();
				if (resource != null){
					SchedulingCalendarWrapper calendar = _parentTable.getCalendarForResource(resource);
					CmadCapacityRoutine routine = resource.getRoutine();
					// A resource without a routine gets an empty list, so the dialog still opens.
					ConsistencyDialog dialog = new ConsistencyDialog(_parentDialog, routine == null ? new ArrayList<CmadRoutineDayInfo>() : routine.getDailyRoutines(),calendar, _parentTable,getStartPanel());
					dialog.setSize(400,450);
					GuiUtil.setCenteredLocation(dialog);
					dialog.setVisible(true);

					// The calendar id is always written back, but the routines only when the
					// resource already has a routine. The check then reruns against the resource's
					// new calendar so that the status column refreshes.
					if (dialog._transferEditedProperties){
						resource.setCalendar(dialog._calendar.getModelElement().getId());
						if (resource.getRoutine() != null){
							resource.getRoutine().setDailyRoutines(dialog._dailyRoutines);
						}
						_parentTable.runConsistencyCheckerOnResource(resource, resource.getCalendar(),false);
						_parentTable.invalidate();
						_parentTable.validate();
						_parentTable.repaint();
					}
				}

				// Editing stops whether or not anything was selected or saved, so the table always
				// leaves edit mode.
				fireEditingStopped(); 
			}
		}

		/**
		 * The panel the dialog opens on; subclasses override it to start elsewhere.
		 */
		protected String getStartPanel(){
			return "BasePanel";
		}
		/**
		 * The editor holds no cell value, because changes reach the resource directly in
		 * actionPerformed.
		 */
		public Object getCellEditorValue() {
			return null;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

				// Gives the button the same icon that the renderer shows for this status.
				ConsistencyStatus status = (ConsistencyStatus) value;
				button.setIcon(getIconForConsistencyAnalysis(status));
			_consistencyStatus = (ConsistencyStatus) value;
			return button;
		}
	}
	
	/**
	 * Editor for a column whose value is plan text. The click handling is inherited, the button is
	 * labelled with the text, and the dialog opens on the routine panel.
	 */
	public static class CapacityPlanCellEditor extends ConsistencyReportCellEditor{

		private static final long serialVersionUID = 8929670486356720298L;

		public CapacityPlanCellEditor(JDialog parentDialog,
				CmadCapPlanDetailTable parentTable) {
			super(parentDialog, parentTable);
		}
		
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The value must be a String or null; null leaves the button without text.
			String planText = (String) value;
			button.setText(planText);
			return button;
		}
		
		protected String getStartPanel(){
			return "RoutinePanel";
		}
	}

}
