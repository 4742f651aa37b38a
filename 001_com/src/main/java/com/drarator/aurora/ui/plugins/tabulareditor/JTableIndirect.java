package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A common interface abstracting access to TabularEditor's table(s), so that callers can talk to the active
 * table while the logic of choosing it is contained in the implementation classes.
 */
public interface JTableIndirect {
	// the simple pass-through methods
	public int convertColumnIndexToModel(int column);

	public Class<?> getColumnClass(int column);

	public int getColumnCount();

	public String getColumnName(int column);

	public int getRowCount();

	public int getSelectedColumnCount();

	public int[] getSelectedColumns();

	public int getSelectedColumn();

	public int getSelectedRowCount();

	public int[] getSelectedRows();

	public int getSelectedRow();

	public TableColumn getColumn(int column);

	public Object getValueAt(int row, int column);

	public boolean isCellEditable(int row, int column);

	public void setColumnSelectionInterval(int index0, int index1);

	public void addColumnSelectionInterval(int index0, int index1);

	public void setRowSelectionInterval(int index0, int index1);

	public void addRowSelectionInterval(int index0, int index1);

	public void setValueAt(Object aValue, int row, int column);

	// Other functionality required
	// 1. find the selected table's correct representation to which focus should move.
	//    this is why the getCompositeTables() method exists. It should return all possible table options
	// 2. get the model element of the given row, to check it

	public Iterable<JTable> getCompositeTables();

	// return the column position for the given mouse event. This is used generically for all the tables
	// returned by the method above.
	public int columnAtPoint(MouseEvent ev);

	/**
	 * May return null when the row's model holds no element wrapper.
	 */
	public GuiModelElementWrapper getModelElementToCheck(int passedRow);

	// scrolls the rectangle of the given cell into view (JTable.scrollRectToVisible)
	public void scrollRectToVisible(int row, int column, boolean includeSpacing);

	public void registerKeyboardAction(ActionListener anAction, String aCommand, KeyStroke aKeyStroke, int aCondition);

	// get the column index by column identifier
	int getColumnIndex(String columnName);

	public TableCellRenderer getCellRenderer(int row, int column);

	public Component prepareRenderer(TableCellRenderer cellRenderer, int row, int column);

	int getRowHeight();

	int getRowHeight(int row);

	void setRowHeight(int row, int rowHeight);
}
