/*
 * Table model whose rows pair a data object with a selection flag. Selection reads and bulk
 * changes work only on the rows that pass the current auto-filter.
 */
package com.drarator.aurora.ui.view.table.selectable;

import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableTableModel<U> extends
		AutoFilterableTableModel<SelectableTableModel.SelectableRow<U>> {
	private static final long serialVersionUID = 1L;

	public SelectableTableModel(List<SelectableRow<U>> allRows) {
		super(allRows);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The edited cell's value is taken as the row's new selection flag.
		getRow(rowIndex)._selected = (Boolean) aValue;
	}

	/**
	 * Hidden rows are skipped even when flagged, so a row that is ticked and then filtered out is
	 * not returned.
	 */
	public List<U> getSelectedRows() {
		List<U> students = new ArrayList<U>();
		for (SelectableRow<U> row : _filteredRows) {
			if (row._selected) {
				students.add(row._data);
			}
		}

		return students;
	}

	public void selectAll() {
		for (SelectableRow<U> row : _filteredRows) {
			row._selected = true;
		}

		// Fires a full data change so every visible checkbox repaints with its new state.
		fireTableDataChanged();
	}

	public void unselectAll() {
		for (SelectableRow<U> row : _filteredRows) {
			row._selected = false;
		}

		fireTableDataChanged();
	}

	/**
	 * The one-argument constructor leaves the row unselected.
	 */
	public static class SelectableRow<U> {
		protected boolean _selected = false;
		protected U _data;

		public SelectableRow(U data) {
			this._data = data;
		}

		public SelectableRow(U data, boolean selected) {
			this._data = data;
			this._selected = selected;
		}

		public boolean isSelected() {
			return _selected;
		}

		public void setSelected(boolean selected) {
			this._selected = selected;
		}

		public U getData() {
			return _data;
		}

		public void setData(U data) {
			this._data = data;
		}

	}
}
