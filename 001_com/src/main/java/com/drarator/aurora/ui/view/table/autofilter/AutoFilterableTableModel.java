/*
 * Table model that keeps every row in _allRows and exposes only _filteredRows, which are the rows
 * not in the hidden set pushed in by the filter feature through setAutoFiltered. Every change to
 * the rows or to the hidden set recomputes the visible list and fires a data-changed event.
 * Subclasses supply the cell values and the column count.
 */
package com.drarator.aurora.ui.view.table.autofilter;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.ReportTableModel;

import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public abstract class AutoFilterableTableModel<T> extends AbstractTableModel implements ReportTableModel
{
	private static final long serialVersionUID= 1L;
   /**
    * This is the caller's own list; addRow and removeRow change it too.
    */
   private List<T> _allRows;
	/**
	 * Null until calcFilteredRows runs with non-null rows; the table's row indices refer to this
	 * list.
	 */
	protected List<T> _filteredRows;
   /**
    * Rows to hide, set by the filter feature; null hides nothing.
    */
   private Set<T> _autoFiltered;
	private AutoFilterFeature<?> _filterHelper;

	/**
	 * @param allRows Used directly.
	 */
	public AutoFilterableTableModel(List<T> allRows)
   {
				_allRows= allRows;
      calcFilteredRows();
   }

	public void setFilterHelper(AutoFilterFeature<?> filterHelper)
	{
		_filterHelper= filterHelper;
	}

	public List<T> getAllRows()
   {
      return _allRows;
   }

	public List<T> getFilteredRows()
	{
		return _filteredRows;
	}

	public void setAllRows(List<T> allRows)
   {
		_allRows= allRows;
		// Filters are recomputed against the new rows; without a helper, the old hidden set stays
		// and the visible rows are recomputed against it here.
		if (_filterHelper != null)
		{
			_filterHelper.reapplyFilters();
		}
		else
		{
			calcFilteredRows();
		}
      fireTableDataChanged();
   }

   public void addRow(T row)
   {
      _allRows.add(row);
      calcFilteredRows();
      fireTableDataChanged();
   }

   public void removeRow(T row)
   {
      _allRows.remove(row);
      calcFilteredRows();
      fireTableDataChanged();
   }

   public int getRowCount()
   {
      if (_filteredRows == null)
      {
         // Covers a model built with null rows, where _filteredRows was never set.
         return 0;
      }
      else
      {
         return _filteredRows.size();
      }
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
      T row= getRow(rowIndex);
      if (row == null)
      {
         return null;
      }

      return getValue(row, columnIndex);
   }

   public T getRow(int rowIndex)
   {
      // An out-of-range index gives null, and getValueAt then returns null.
      if (rowIndex >= 0 && rowIndex < _filteredRows.size())
      {
         return _filteredRows.get(rowIndex);
      }
      else
      {
         return null;
      }
   }

	protected abstract Object getValue(T row, int columnIndex);

   /**
    * Package-private because it is called by the filter helper installed in AutoFilterManager.
    */
   void setAutoFiltered(Set<T> autoFiltered)
   {
      _autoFiltered= autoFiltered;
      calcFilteredRows();
      fireTableDataChanged();
   }

   protected void calcFilteredRows()
   {
      if (_allRows == null)
      {
         return;
      }
		// The copy keeps the order of _allRows; removeAll then drops every row equal to a hidden
		// one, duplicates included. Example: all rows [A, B, C, B] with hidden {B} give [A, C].
		_filteredRows= Lists.newArrayList(_allRows);
      if (_autoFiltered != null)
      {
         _filteredRows.removeAll(_autoFiltered);
      }
   }

	@Override
	public abstract int getColumnCount();

	@Override
	public Identifier getAssociatedId(int row)
	{
		// No associated id by default; subclasses override this.
		return null;
	}

	@Override
	public Identifier getAssociatedId(int row, int col)
	{
		return getAssociatedId(row);
	}
}
