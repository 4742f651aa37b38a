/*
 * Implements JTableIndirect by handing every call straight to one JTable, so the row and column
 * indices are that table's view indices. The few methods that do more than delegate wrap the
 * single table as the only composite table, turn a mouse event or cell into the point or rectangle
 * JTable expects, look up columns through the column model, and unwrap a sorter model to reach the
 * element for a row.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A passthru implementation of JTableIndirect over a single table.
 */
public class JTablePassthru implements JTableIndirect {
	private final JTable _table;
	
	public JTablePassthru(JTable table) {
		_table = table;
	}
	
	public int convertColumnIndexToModel(int column) {
		return _table.convertColumnIndexToModel(column);
	}

	public Class<?> getColumnClass(int column) {
		return _table.getColumnClass(column);
	}

	public int getColumnCount() {
		return _table.getColumnCount();
	}

	public String getColumnName(int column) {
		return _table.getColumnName(column);
	}

	public int getRowCount() {
		return _table.getRowCount();
	}

	public int getSelectedColumnCount() {
		return _table.getSelectedColumnCount();
	}

	public int[] getSelectedColumns() {
		return _table.getSelectedColumns();
	}

	public int getSelectedColumn() {
		return _table.getSelectedColumn();
	}

	public int getSelectedRowCount() {
		return _table.getSelectedRowCount();
	}

	public int[] getSelectedRows() {
		return _table.getSelectedRows();
	}

	public int getSelectedRow() {
		return _table.getSelectedRow();
	}

	public Object getValueAt(int row, int column) {
		return _table.getValueAt(row, column);

	}

	public void setValueAt(Object aValue, int row, int column) {
		_table.setValueAt(aValue, row, column);

	}

	public boolean isCellEditable(int row, int column) {
		return _table.isCellEditable(row, column);
	}

	public void setColumnSelectionInterval(int index0, int index1) {
		_table.setColumnSelectionInterval(index0, index1);
		
	}

	public void setRowSelectionInterval(int index0, int index1) {
		_table.setRowSelectionInterval(index0, index1);
	}

	public void addColumnSelectionInterval(int index0, int index1) {
		_table.addColumnSelectionInterval(index0, index1);
	}

	public void addRowSelectionInterval(int index0, int index1) {
		_table.addRowSelectionInterval(index0, index1);
	}

	public void registerKeyboardAction(ActionListener anAction, String aCommand, KeyStroke aKeyStroke, int aCondition) {
		_table.registerKeyboardAction(anAction, aCommand, aKeyStroke, aCondition);
		
	}

	/**
	 * Matches the column identifier through the column model, which throws
	 * IllegalArgumentException when no column has that identifier.
	 */
	public int getColumnIndex(String columnName) {
		return _table.getColumnModel().getColumnIndex(columnName);
	}
	
	/**
	 * With only one table, it is the only place focus can go, so it is returned as a one-element
	 * set.
	 */
	public Iterable<JTable> getCompositeTables() {
		return Collections.singleton(_table);
	}
	
	/**
	 * Returns -1 when the point lies outside every column.
	 */
	public int columnAtPoint(MouseEvent ev) {
		return _table.columnAtPoint(ev.getPoint());
	}

	/**
	 * Unwraps a TabularEditorSorter to reach the model beneath it, then passes the row unchanged
	 * to TabularEditorModel.getElementAt. If the model is of neither type, the result is null.
	 */
	public GuiModelElementWrapper getModelElementToCheck(int row) {
		TableModel model = _table.getModel();
		if(model instanceof TabularEditorSorter) {
			model = ((TabularEditorSorter)model).getTableModel();
		}
		if(model instanceof TabularEditorModel) {
			return ((TabularEditorModel)model).getElementAt(row);
		}
		
		return null;
	}

	/**
	 * Computes the cell's rectangle first, with or without intercell spacing, since
	 * JComponent.scrollRectToVisible takes a rectangle, not a cell.
	 */
	public void scrollRectToVisible(int row, int column, boolean includeSpacing) {
		_table.scrollRectToVisible(_table.getCellRect(row, column, includeSpacing));
	}

	/**
	 * Goes through the column model, so the index is a view position, not a model index.
	 */
	public TableColumn getColumn(int index) {
		return _table.getColumnModel().getColumn(index);
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		return _table.getCellRenderer(row, column);
	}

	public Component prepareRenderer(TableCellRenderer cellRenderer, int row, int column) {
		return _table.prepareRenderer(cellRenderer, row, column);
	}

	public int getRowHeight() {
		return _table.getRowHeight();
	}

	public int getRowHeight(int row) {
		return _table.getRowHeight(row);
	}

	public void setRowHeight(int row, int rowHeight) {
		_table.setRowHeight(row, rowHeight);
	}

}
