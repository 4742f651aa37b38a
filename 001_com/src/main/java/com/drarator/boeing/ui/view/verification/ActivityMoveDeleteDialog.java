/*
 * A modal dialog that lists jobs whose history marks them for deletion after a move to another CS,
 * and lets the user tick which ones to delete. The table model takes each IP from
 * ActivityCSHistory's VELOCITY origin whose history data reports getToDelete true and which is not
 * in ignoreList, and wraps it in a DeleteRowElement whose tick starts false. Confirm hides the
 * dialog and keeps the ticks; Defer clears every tick and then hides it. Because the dialog is
 * modal, a caller's setVisible(true) returns once either button is pressed, and getIpToDeleteList
 * then reads the IPs still ticked.
 */
package com.drarator.boeing.ui.view.verification;

import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.ActivityHistoryData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ActivityMoveDeleteDialog extends JDialog {

	private static final long serialVersionUID = 2033554813041215749L;
	/**
	 * Kept so the public getters can delegate to the table's model.
	 */
	protected ActivityDeleteTable table;
	
	public ActivityMoveDeleteDialog(Frame owner, ActivityCSHistory actHistory, List<String> ignoreList) {
		super(owner, "Jobs Moved To Other Files", true);
		setLayout(new BorderLayout());
		setSize(new Dimension(400, 300));
		
		table = new ActivityDeleteTable(actHistory, ignoreList);
		JButton confirmButton = new JButton(new ConfirmButtonAction());
		JButton deferButton = new JButton(new DeferButtonAction());
		
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		//add button panel
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(confirmButton);
		buttonPanel.add(deferButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public List<String> getIpToDeleteList() {
		return table.getIpToDeleteList();
	}

	public void clearDeleteList() {
		table.clearDeleteList();
	}
	
	
	protected class ActivityDeleteTable extends JTable {

		private static final long serialVersionUID = -1500135780717819141L;

		
		public ActivityDeleteTable(ActivityCSHistory actHistory, List<String> ignoreList) {
			super();
			setModel(new ActivityDeleteTableModel(actHistory, ignoreList));

			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		public List<String> getIpToDeleteList() {
			return ((ActivityDeleteTableModel) getModel()).getIpToDeleteList();
		}

		public void clearDeleteList() {
			((ActivityDeleteTableModel) getModel()).clearDeleteList();
		}
		
	}
	
	
	protected class ActivityDeleteTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 5038609518410854539L;

		protected List<DeleteRowElement> rowList = new ArrayList<DeleteRowElement>();
		
		/**
		 * Column indices. isCellEditable and setValueAt test the literal 2, which equals
		 * DELETE_COL.
		 */
		protected static final int IP_COL = 0;
		protected static final int NEW_CS_COL = 1;
		protected static final int DELETE_COL = 2;
		
		
		public ActivityDeleteTableModel(ActivityCSHistory actHistory, List<String> ignoreList) {
			initData(actHistory, ignoreList);
		}
		
		protected void initData(ActivityCSHistory actHistory, List<String> ignoreList) {
			// Row order follows the iteration order of getIpSet; ignoreList is searched linearly
			// for each IP.
			for (String ip : actHistory.getIpSet(ActivityCSHistory.ORIGIN.VELOCITY)) {
				ActivityHistoryData actHistData = actHistory.getActivityHistory(ip, ActivityCSHistory.ORIGIN.VELOCITY);
				if (actHistData.getToDelete() == true && !ignoreList.contains(ip)) {
					rowList.add(new DeleteRowElement(actHistData));
				}
			}
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		public int getRowCount() {
			return rowList.size();
		}

		/**
		 * Declaring Boolean for the delete column makes JTable draw and edit it as a checkbox.
		 */
		public Class<?> getColumnClass(int col) {
			if (col == DELETE_COL) {
				return Boolean.class;
			} else {
				return String.class;
			}
		}

		
		public Object getValueAt(int row, int col) {
			DeleteRowElement rowElement = rowList.get(row);
			switch (col) {
				case IP_COL:
					return rowElement.getIp();
				case NEW_CS_COL:
					return rowElement.getNewCs().toString();
				case DELETE_COL:
					return rowElement.getWillDelete();
				default:
					return null;
			}
		}
		
		public String getColumnName(int column) {
			switch (column) {
			case IP_COL:
				return "IP";
			case NEW_CS_COL:
				return "Moved to CS";
			case DELETE_COL:
				return "Delete";
			default:
				return "<unknown column>";
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 2) {
				return true;
			}
			return false;
		}

		/**
		 * The checkbox editor passes a Boolean for column 2; other columns fall through to
		 * AbstractTableModel's setValueAt.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			DeleteRowElement rowElement = rowList.get(rowIndex);
			if (columnIndex == 2) {
				rowElement.setWillDelete((Boolean)value);
			} else {
				super.setValueAt(value, rowIndex, columnIndex);
			}
		}
	
		/**
		 * Returns the ticked IPs in row order, or an empty list when nothing is ticked.
		 */
		public List<String> getIpToDeleteList() {
			ArrayList<String> retList = new ArrayList<String>();
			for (DeleteRowElement element : rowList) {
				if(element.getWillDelete()) {
					retList.add(element.getIp());
				}
			}
			return retList;
		}

		/**
		 * Resets every row's tick to false, which is what Defer relies on.
		 */
		public void clearDeleteList() {
			for (DeleteRowElement element : rowList) {
				element.setWillDelete(false);
			}			
		}
		
	}

	/**
	 * One table row. The history data never changes; only the tick does.
	 */
	protected class DeleteRowElement {
		private final ActivityHistoryData data;
		private Boolean willDelete;
		
		public DeleteRowElement(ActivityHistoryData data) {
			this.data = data;
			willDelete = false;
		}
		
		public String getIp() {
			return data.getIp();
		}

		public String getNewCs() {
			return data.getPotentialCS();
		}

		public Boolean getWillDelete() {
			return willDelete;
		}

		public void setWillDelete(Boolean willDelete) {
			this.willDelete = willDelete;
		}
	}
	
	protected class ConfirmButtonAction extends AbstractAction {
		private static final long serialVersionUID = 9055187352768729272L;
		public ConfirmButtonAction() {
			super.putValue(Action.NAME, "Confirm");
		}
		/**
		 * Hiding the modal dialog returns control to the caller with the ticks left as the user
		 * set them.
		 */
		public void actionPerformed(ActionEvent event) {
			setVisible(false);
		}
	}
	
	protected class DeferButtonAction extends AbstractAction {

		public DeferButtonAction() {
			super.putValue(Action.NAME, "Defer");
		}

		private static final long serialVersionUID = 1062807294145531565L;

		/**
		 * The ticks are cleared before hiding, so a caller reading getIpToDeleteList after the
		 * modal call returns gets an empty list.
		 */
		public void actionPerformed(ActionEvent event) {
			clearDeleteList();
			setVisible(false);	
		}
		
	}

	
}
