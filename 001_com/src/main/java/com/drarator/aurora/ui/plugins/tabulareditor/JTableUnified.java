/*
 * Presents a frozen JTable and a free JTable as one table with a single column index space, where
 * unified columns 0 to frozenCount-1 belong to the frozen table and the rest belong to the free
 * table shifted down by frozenCount. Each column-based call reads the frozen table's current
 * column count, picks the owning table and forwards with the local index. Row queries read only
 * the free table. Row selection, row heights and keyboard actions are pushed to both tables so
 * their rows stay aligned. Row model elements come from the tabular editor model after the view
 * row is translated through the free table's model.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Objects;
import com.google.common.collect.Iterators;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.table.RowTranslatingTableModel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JTableUnified implements JTableIndirect {
  /**
   * Supplies the first frozenCount unified columns; its column count is re-read on every call
   * rather than cached.
   */
  private final JTable _frozenTable;
  private final JTable _freeTable;
  /**
   * Used only to resolve a row to its model element.
   */
  private final TabularEditorModel _tabularModel;

  public JTableUnified(JTable frozenTable, JTable freeTable, TabularEditorModel tabularModel) {
    _frozenTable = frozenTable;
    _freeTable = freeTable;
    _tabularModel = tabularModel;
  }

  @Override
  public int convertColumnIndexToModel(int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.convertColumnIndexToModel(column);
    }
    // Free model indices are placed after the frozen count. For example, with 3 frozen columns,
    // unified column 5 is free view column 2; if the free table maps that to model column 4, the
    // result is 7.
    return _freeTable.convertColumnIndexToModel(column - frozenColumns) + frozenColumns;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      // Class, name and value lookups below all use the same split: the row passes through
      // unchanged and only the column is shifted.
      return _frozenTable.getColumnClass(column);
    }
    return _freeTable.getColumnClass(column - frozenColumns);
  }

  @Override
  public String getColumnName(int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.getColumnName(column);
    }
    return _freeTable.getColumnName(column - frozenColumns);
  }

  @Override
  public int getColumnCount() {
    return _frozenTable.getColumnCount() + _freeTable.getColumnCount();
  }

  @Override
  public int getRowCount() {
    // Only the free table is consulted; the frozen table's row count is not compared with it.
    return _freeTable.getRowCount();
  }

  @Override
  public int getSelectedColumnCount() {
    return _frozenTable.getSelectedColumnCount() + _freeTable.getSelectedColumnCount();
  }

  @Override
  public int[] getSelectedColumns() {
    int frozenColumns = _frozenTable.getColumnCount();
    int[] selFrozenColumns = _frozenTable.getSelectedColumns();
    int[] selFreeColumns = _freeTable.getSelectedColumns();

    // Frozen selections keep their indices and free selections are offset. For example, with 2
    // frozen columns, frozen [1] and free [0,2] give [1,2,4].
    int[] unified = new int[selFrozenColumns.length + selFreeColumns.length];
    for(int ii=0; ii<selFrozenColumns.length; ii++) {
      unified[ii] = selFrozenColumns[ii];
    }
    for(int ii=0; ii<selFreeColumns.length; ii++) {
      unified[ii+selFrozenColumns.length] = selFreeColumns[ii] + frozenColumns;
    }
    return unified;
  }

  @Override
  public int getSelectedColumn() {
    int frozenColumns = _frozenTable.getColumnCount();
    // A frozen selection takes precedence. The free one is used only when the frozen table reports
    // -1, and a -1 from the free table is returned without the offset.
    int column = _frozenTable.getSelectedColumn();
    if(column == -1) {
      column = _freeTable.getSelectedColumn();
      if(column != -1) {
        column += frozenColumns;
      }
    }
    return column;
  }

  @Override
  public int getSelectedRowCount() {
    // Row selection is read from the free table alone, relying on setRowSelectionInterval keeping
    // both tables in step.
    return _freeTable.getSelectedRowCount();
  }

  @Override
  public int[] getSelectedRows() {
    return _freeTable.getSelectedRows();
  }

  @Override
  public int getSelectedRow() {
    return _freeTable.getSelectedRow();
  }

  @Override
  public Object getValueAt(int row, int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.getValueAt(row, column);
    }
    return _freeTable.getValueAt(row, column-frozenColumns);
  }
  
  @Override
  public void setValueAt(Object value, int row, int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      _frozenTable.setValueAt(value, row, column);
    }
    else {
      _freeTable.setValueAt(value, row, column-frozenColumns);
    }
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.isCellEditable(row, column);
    }
    return _freeTable.isCellEditable(row, column - frozenColumns);
  }

  @Override
  public void setColumnSelectionInterval(int index0, int index1) {
    int frozenColumns = _frozenTable.getColumnCount();
    // An interval that crosses the boundary is split. With 3 frozen columns, 1..5 selects frozen
    // 1..2 and free 0..2. The interval 4..5 touches only free 1..2, and 0..1 touches only frozen
    // 0..1.
    if(index0 < frozenColumns) {
      _frozenTable.setColumnSelectionInterval(index0, Math.min(frozenColumns-1, index1));
    }
    if(index1 >= frozenColumns) {
      _freeTable.setColumnSelectionInterval(Math.max(0, index0 - frozenColumns), index1 - frozenColumns);
    }
  }

  @Override
  public void setRowSelectionInterval(int index0, int index1) {
    // The same row indices go to both tables. A table with no rows is skipped, because JTable
    // rejects row indices outside its row range with IllegalArgumentException.
    if(_frozenTable.getRowCount() > 0) {
      _frozenTable.setRowSelectionInterval(index0, index1);
    }
    if(_freeTable.getRowCount() > 0) {
      _freeTable.setRowSelectionInterval(index0, index1);
    }
  }

  @Override
  public void addColumnSelectionInterval(int index0, int index1) {
    int frozenColumns = _frozenTable.getColumnCount();
    // Splits the interval at the frozen boundary exactly as setColumnSelectionInterval does, but
    // adds to the existing selection instead of replacing it.
    if(index0 < frozenColumns) {
      _frozenTable.addColumnSelectionInterval(index0, Math.min(frozenColumns-1, index1));
    }
    if(index1 >= frozenColumns) {
      _freeTable.addColumnSelectionInterval(Math.max(0, index0 - frozenColumns), index1 - frozenColumns);
    }
  }

  @Override
  public void addRowSelectionInterval(int index0, int index1) {
    if(_frozenTable.getRowCount() > 0) {
      _frozenTable.addRowSelectionInterval(index0, index1);
    }
    if(_freeTable.getRowCount() > 0) {
      _freeTable.addRowSelectionInterval(index0, index1);
    }
  }

  @Override
  public void registerKeyboardAction(ActionListener anAction, String aCommand, KeyStroke aKeyStroke, int aCondition) {
    // Registered on both tables so the keystroke acts whichever of the two receives the key event.
    _frozenTable.registerKeyboardAction(anAction, aCommand, aKeyStroke, aCondition);
    _freeTable.registerKeyboardAction(anAction, aCommand, aKeyStroke, aCondition);
  }

  @Override
  public int getColumnIndex(String columnName) {
    // Walks the view columns in frozen-then-free order, so the position counter equals the unified
    // index. Identifiers are compared with Objects.equal, and -1 means no column matched.
    Iterator<TableColumn> columns = Iterators.concat(
        Iterators.forEnumeration(_frozenTable.getColumnModel().getColumns()),
        Iterators.forEnumeration(_freeTable.getColumnModel().getColumns()));
    int idx = 0;
    while(columns.hasNext()) {
      TableColumn column = columns.next();
      if(Objects.equal(column.getIdentifier(), columnName)) {
        return idx;
      }
      idx++;
    }
    return -1;
  }

  @Override
  public Iterable<JTable> getCompositeTables() {
    // Fixed order, frozen first, matching the unified column numbering.
    return Arrays.asList(_frozenTable, _freeTable);
  }

  @Override
  public int columnAtPoint(MouseEvent ev) {
    // Events from the frozen table or its header use frozen coordinates with no offset. Every
    // other source is treated as the free table, and a -1 miss is returned unshifted.
    if(ev.getSource() == _frozenTable || ev.getSource() == _frozenTable.getTableHeader()) {
      return _frozenTable.columnAtPoint(ev.getPoint());
    }
    int idx = _freeTable.columnAtPoint(ev.getPoint());
    if(idx != -1) {
      idx += _frozenTable.getColumnCount();
    }
    return idx;
  }

  @Override
  public GuiModelElementWrapper getModelElementToCheck(int row) {
    // The row is a view row of the free table. When that table's model translates rows, modelIndex
    // converts it before the element lookup; otherwise the row is used as is.
    TableModel model = _freeTable.getModel();
    if(model instanceof RowTranslatingTableModel) {
      row = ((RowTranslatingTableModel) model).modelIndex(row);
    }
    return _tabularModel.getElementAt(row);
  }

  @Override
  public void scrollRectToVisible(int row, int column, boolean includeSpacing) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      // The cell rectangle is computed in the owning table's coordinates and scrolled by that same
      // table.
      _frozenTable.scrollRectToVisible(_frozenTable.getCellRect(row, column, includeSpacing));
    }
    else {
      _freeTable.scrollRectToVisible(_freeTable.getCellRect(row, column - frozenColumns, includeSpacing));
    }
  }

  @Override
  public TableColumn getColumn(int index) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(index < frozenColumns) {
      return _frozenTable.getColumnModel().getColumn(index);
    }
    return _freeTable.getColumnModel().getColumn(index - frozenColumns);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.getCellRenderer(row, column);
    }
    return _freeTable.getCellRenderer(row, column - frozenColumns);
  }

  @Override
  public Component prepareRenderer(TableCellRenderer cellRenderer, int row, int column) {
    int frozenColumns = _frozenTable.getColumnCount();
    if(column < frozenColumns) {
      return _frozenTable.prepareRenderer(cellRenderer, row, column);
    }
    return _freeTable.prepareRenderer(cellRenderer, row, column - frozenColumns);
  }

  @Override
  public int getRowHeight() {
    return _freeTable.getRowHeight();  // Introduce assumption that row height is same on both tables for a row
  }

  @Override
  public int getRowHeight(int row) {
    // Rows at or past the free table's row count return 0 without asking either table.
    if(row < _freeTable.getRowCount()) {
      return _freeTable.getRowHeight(row);  // Introduce assumption that row height is same on both tables for a row
    }
    return 0;
  }

  @Override
  public void setRowHeight(int row, int rowHeight) {
    // Each table is updated only if it has that row, so a row missing from one table is still
    // sized in the other.
    if(row < _frozenTable.getRowCount()) {
      _frozenTable.setRowHeight(row, rowHeight);
    }
    if(row < _freeTable.getRowCount()) {
      _freeTable.setRowHeight(row, rowHeight);
    }
  }
}
