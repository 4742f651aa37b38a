/*
 * Exports a JTable itself, rather than a TableModel, by supplying a new TableExporter for each
 * export, with options and file handling inherited.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.view.table.TableExporter;

import javax.swing.Icon;
import javax.swing.JTable;

public class ExportTableAction extends AbstractTableExportAction<TableExporter, JTable>
{
	public ExportTableAction(JTable tableModel)
	{
		super(tableModel);
	}

	public ExportTableAction(JTable tableModel, Icon icon)
	{
		super(tableModel, icon);
	}
	
	@Override
	protected TableExporter createTableExporter() {
		return new TableExporter();
	}
}
