/*
 * Exports a Swing TableModel by supplying a new TableModelExporter for each export run, with file
 * choice and options inherited from AbstractTableExportAction.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.view.table.TableModelExporter;

import javax.swing.Icon;
import javax.swing.table.TableModel;

public class ExportAction extends AbstractTableExportAction<TableModelExporter, TableModel>
{
	public ExportAction(TableModel tableModel)
	{
		super(tableModel);
	}

	public ExportAction(TableModel tableModel, Icon icon)
	{
		super(tableModel, icon);
	}


	@Override
	protected TableModelExporter createTableExporter()
	{
		return new TableModelExporter();
	}
}
