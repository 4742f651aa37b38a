/*
 * Backs a Swing table with one row per TaskCompressionInfo, held in a list that resetData replaces
 * wholesale and addTask and removeTask edit row by row, each firing the matching table event.
 * Dates are shown as text in the registry's Excel-compatible format. Only the target end column
 * can be edited, and its text is parsed back into a ShaiCalendar on the row's info. getTargetEnds
 * and getSelectedIds read the rows back out in list order.
 */
package com.drarator.boeing.ui.view.compression;

import com.drarator.aurora.ui.logic.stringparser.DateFormatRegistry;
import com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.compression.TaskCompressionInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CompressionInfoTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1500857583722119924L;
	
	private static String[] columnNames = { "Name", "Original End Date", "Current End Date", "Target End Date", "Compression Factor" };
	/**
	 * Indexed in step with columnNames, so a new column needs an entry in both arrays and a case
	 * in getValueAt.
	 */
	private static final Class<?>[] columnClasses = { Identifier.class, String.class, String.class, String.class, Double.class };
	private final SafeSimpleDateFormat CALENDAR_FORMATTER = DateFormatRegistry.getInstance().getExcelCompatibleFormat();
	
	public static final int ID_COLUMN = 0;
	
	private final List<TaskCompressionInfo> tasks = new ArrayList<TaskCompressionInfo>();
	
	@Override
	public int getRowCount() {
		return tasks.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		TaskCompressionInfo info = tasks.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return info.id;
			case 1:
				// A missing date is shown as an empty string rather than null, so the String
				// column always gets text.
				return info.origEnd == null ? "" : CALENDAR_FORMATTER.format(info.origEnd.getTime());
			case 2:
				return info.currEnd == null ? "" : CALENDAR_FORMATTER.format(info.currEnd.getTime());
			case 3:
				return info.targetEnd == null ? "" : CALENDAR_FORMATTER.format(info.targetEnd.getTime());
			case 4:
				return info.compression;
			default:
				return null;
		}
	}
	
	@Override
	public void setValueAt(Object val, int row, int col) {
		// Column 3 is the only editable column, and writes to any other column are ignored.
		if (col == 3) {
			ShaiCalendar calendar = null;
			if (val != null) {
				try {
					Date date = CALENDAR_FORMATTER.parse(val.toString());
					calendar = new ShaiCalendar(date);
				} catch (ParseException e) {
					// If parsing fails, calendar stays null, so the row's target end is cleared
					// rather than kept.
					e.printStackTrace();
				}
			}
			tasks.get(row).targetEnd = calendar;
		}
	}
	
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		return columnClasses[col];
	}
	
	public boolean isCellEditable(int row, int col) {
		if (col == 3) {
			return true;
		} else {
			return false;
		}
	}
	
	public void addTask(TaskCompressionInfo newInfo) {
		tasks.add(newInfo);
		// The row index is read after the add, so when a list of 3 grows to 4, row 3 is reported
		// as inserted.
		fireTableRowsInserted(tasks.size() - 1, tasks.size() - 1);
	}
	
	public void removeTask(int row) {
		tasks.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public void resetData(Collection<TaskCompressionInfo> newTasks) {
		tasks.clear();
		tasks.addAll(newTasks);
		fireTableDataChanged();		
	}

	public List<Pair<Identifier, ShaiCalendar>> getTargetEnds() {
		List<Pair<Identifier, ShaiCalendar>> targets = new ArrayList<Pair<Identifier,ShaiCalendar>>();
		for (TaskCompressionInfo task : tasks) {
			targets.add(new Pair<Identifier, ShaiCalendar>(task.id, task.targetEnd));
		}
		return targets;
	}

	/**
	 * Collects the id of every row in list order, whatever rows are selected in the table.
	 */
	public List<Identifier> getSelectedIds() {
		List<Identifier> ids = new ArrayList<Identifier>();
		for (TaskCompressionInfo task : tasks) {
			ids.add(task.id);
		}
		return ids;
	}

}
