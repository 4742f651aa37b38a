/*
 * Exports a table-like object of type T through an exporter of type S that a subclass creates anew
 * on each export. The row filterer, template file, target sheet index and target sheet name are
 * stored on the action and copied onto that fresh exporter in doExport, just before export is
 * called. Excel output is allowed, and xlsx is the default extension.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.AbstractTableExporter;

import java.io.IOException;

import javax.swing.Icon;

public abstract class AbstractTableExportAction<S extends AbstractTableExporter<T>, T> extends GenericExportAction
{
	protected T _tableModel;
	protected S _tableExporter;
	
	public AbstractTableExporter.RowFilterer _rowFilterer = null;

	protected String _templateFile;
	protected Integer _targetSheet = null;
	protected String _targetSheetName;
	

	public AbstractTableExportAction(T tableModel)
	{
		this(tableModel, GuiUtil.DOCUMENT_OUT_ICON);
	}

	public AbstractTableExportAction(T tableModel, Icon icon)
	{
		super(icon);

		_tableModel = tableModel;
	}
	
	public void setTemplateFile(String templateFile)
	{
		_templateFile = templateFile;
	}
	
	public void setTargetSheet(Integer sheet)
	{
		_targetSheet = sheet;
	}
	
	public void setTargetSheetName(String targetSheetName) {
		_targetSheetName = targetSheetName;
	}
	
	public void setRowFilterer(AbstractTableExporter.RowFilterer rowFilterer) {
		_rowFilterer = rowFilterer;
	}


	public void setTableModel(T tableModel)
	{
		_tableModel = tableModel;
	}

	public T getTableModel()
	{
		return _tableModel;
	}

	@Override
	protected void doExport(String filename, char delimiter, boolean appendToFile) throws IOException
	{
		// A new exporter is built for every export, so the stored settings must be reapplied each
		// time. _tableExporter keeps the latest one so foundNewlinesDuringExport can query it
		// afterwards.
		_tableExporter = createTableExporter();
		// Each setting left null is skipped, so the exporter keeps its own default for it.
		if (_rowFilterer != null)
			_tableExporter.setRowFilterer(_rowFilterer);
		if (_templateFile != null)
			_tableExporter.setExcelTemplateFile(_templateFile);
		if (_targetSheet != null)
			_tableExporter.setTargetSheet(_targetSheet);
		if (_targetSheetName != null)
			_tableExporter.setTargetSheetName(_targetSheetName);
		_tableExporter.export(filename, getTableModel(), delimiter, appendToFile);
	}

	protected abstract S createTableExporter();

	@Override
	protected boolean allowExcelExport()
	{
		return true;
	}

	@Override
	protected String getDefaultExtension()
	{
		return "xlsx";
	}
	
	public boolean foundNewlinesDuringExport() {
		// Returns false until doExport has run at least once, because _tableExporter is null
		// before then.
		return _tableExporter != null ? _tableExporter.foundNewlinesDuringExport() : false; 
	}

}
