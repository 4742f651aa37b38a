package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.ui.view.table.RendererAwareTableExporter;
import com.drarator.aurora.ui.view.table.TableModelExporter;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Export action that goes through the table's renderers. The table and model are either given
 * directly or fetched from providers at export time.
 */
public class RendererAwareExportAction extends ExportAction {
	
	JTable _table;
	
	public RendererAwareExportAction(TableModel tableModel, JTable table) {
		super(tableModel);
		_table = table;

	}
	
	public RendererAwareExportAction(TableModelProvider tableModelProvider, TableProvider tableProvider) {
		// the table model comes from the provider, so none is passed to super
		super(null);
		_tableModelProvider = tableModelProvider;
		_tableProvider = tableProvider;
	}

	/**
	 * Returns a suitable TableModelExporter for exporting data. Subclasses should
	 * override this method if they need to provide special handling
	 */
	protected TableModelExporter createTableExporter() {
		// A provider takes precedence over a fixed table, so the current table is fetched at
		// export time.
		return new RendererAwareTableExporter(_tableProvider != null? _tableProvider.getTable() : _table);
	}
	
	public TableModel getTableModel() {
		// The provider's model takes precedence, because the provider constructor passes no model
		// to super.
		if(_tableModelProvider != null) {
			return _tableModelProvider.getTableModel();
		}
		
		else {
			return super.getTableModel();
		}
	}
	
	private TableModelProvider _tableModelProvider;
	private TableProvider _tableProvider;
	
	
	
	public interface TableModelProvider {
		public TableModel getTableModel();
	}
	
	public interface TableProvider {
		public JTable getTable();
	}
	
}
