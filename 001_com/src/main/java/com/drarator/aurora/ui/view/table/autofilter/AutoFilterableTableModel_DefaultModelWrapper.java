/*
 * Adapts a DefaultReportTableModel to AutoFilterableTableModel. Rows are the wrapped model's row
 * lists, shared rather than copied, and a cell is the row list's element at the column index.
 * Column count, class, editability and associated ids are delegated to the wrapped model.
 */
package com.drarator.aurora.ui.view.table.autofilter;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.DefaultReportTableModel;

import java.util.List;

public class AutoFilterableTableModel_DefaultModelWrapper extends AutoFilterableTableModel<List<Object>>
{
	DefaultReportTableModel _wrappedDefaultModel;

	public AutoFilterableTableModel_DefaultModelWrapper(DefaultReportTableModel basisModel)
	{
		super(basisModel.getAllRows());
		_wrappedDefaultModel= basisModel;
	}

	protected Object getValue(List<Object> row, int columnIndex)
	{
		// Example: for row ["x", 5], column 1 gives 5.
		return row.get(columnIndex);
	}

	@Override
	public int getColumnCount()
	{
		return _wrappedDefaultModel.getColumnCount();
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return _wrappedDefaultModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return _wrappedDefaultModel.isCellEditable(row, column);
	}

	@Override
	public Identifier getAssociatedId(int row)
	{
		return _wrappedDefaultModel.getAssociatedId(row);
	}

	@Override
	public Identifier getAssociatedId(int row, int col)
	{
		return _wrappedDefaultModel.getAssociatedId(row, col);
	}
}
