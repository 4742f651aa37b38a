/*
 * Base for a database import and export workflow; subclasses supply the connection manager, the
 * message names and the database parameter name. getDbTableNames must run first, because it stores
 * the connection manager that getColumnNames and the table listing use; until then getColumnNames
 * returns an empty list. Each metadata lookup opens its own connection and closes it in a finally
 * block. importData and exportData make no database calls here; they dispatch a GUI message that
 * carries the import state.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.ui.view.BoeingGui;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class GenDbWorkflowManager {

	/**
	 * Changed only by setHasValidConnection and testDbConnection.
	 */
	boolean _validConnection = false;
	protected GenDbConnectionManagerHusk _dbConnectionManager;
	
	public boolean hasValidConnection() {
		
		return _validConnection;
	}

	public void setHasValidConnection(boolean hasValid) {
		
		_validConnection = hasValid;
	}
	
	List<String> getDbTableNames(GenDbConnectionSettingsInput dbConnectionSettings, Window parent, TableVisibilityFilter tableFilter) {
		
		// Replaces any previously stored manager, even with null.
		_dbConnectionManager = getDbConnectionManager(dbConnectionSettings, parent);
		if(_dbConnectionManager != null) {
			return getTableAndViewNames(dbConnectionSettings.getUsername(), tableFilter);
		}
		// Null rather than an empty list tells the caller that no connection manager was obtained.
		return null;
	}
	
	public List<String> getColumnNames(String table) {
		
		List<String> columnNames = new ArrayList<>();
		Connection connection = null;
		if(_dbConnectionManager == null) {
			return columnNames;
		}
		try {
			connection = _dbConnectionManager.openConnection();
			if(connection == null) {
				return columnNames;
			}
			DatabaseMetaData metaData = connection.getMetaData();

			// Catalog and schema are null, so columns are collected from every table whose name
			// matches, in any schema; the table argument is treated as a JDBC name pattern.
			ResultSet result = metaData.getColumns(null, null, table, null);
			//get cols
			while(result.next()) {

				String name = result.getString("COLUMN_NAME");
				columnNames.add(name);
			}
			
		} catch (SQLException e) {
			
			e.printStackTrace();
			
		} finally {
			
			// Runs on every exit from the try block, including the early return when
			// openConnection gives null.
			_dbConnectionManager.closeConnection();
		}
		return columnNames;
	}
	
	/**
	 * Import and export take the same path and differ only in the message name the subclass
	 * supplies.
	 */
	boolean importData(DbImporter.GenDbImportState msSqlImportState) {
		
		return processTableMappings(msSqlImportState, getImportMsg());
	}

	boolean exportData(DbImporter.GenDbImportState msSqlImportState) {
		
		return processTableMappings(msSqlImportState, getExportMsg());
	}
	
	protected abstract String getImportMsg();
	protected abstract String getExportMsg();
	protected abstract String getDbParam();
	
	protected abstract GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput dbConnectionSettingsInput, Window parent);
	
	protected boolean testDbConnection(GenDbConnectionManagerHusk dbConnectionManager, Window parent) {
		
		// Cleared first, so the flag reads false while the test runs and stays false after any
		// failure.
		_validConnection = false;
		boolean success = true;
		try {
			dbConnectionManager.openConnection();
		} catch (SQLException ex) {
			ex.printStackTrace();
			// A login failure gets a plain dialog; every other SQLException goes to the central
			// handler.
			if (ex.getMessage().startsWith("Login failed")) {
				JOptionPane.showMessageDialog(parent, "Login failed", "Error", JOptionPane.ERROR_MESSAGE);
				success = false;
			} else {
				CentralExceptionHandler.forClient().handleException(ex);
				success = false;
			}
		} finally {
			dbConnectionManager.closeConnection();
		}
		_validConnection = success;
		return success;
	}
	
	private List<String> getTableAndViewNames(String username, TableVisibilityFilter tableFilter) {

		// Views are queried before tables, each over its own connection; duplicates are kept, and
		// the final sort mixes the two kinds.
		String[] tableTypes = new String[] {"VIEW", "TABLE"};
		List<String> allNames = new ArrayList<>();
		for(String type : tableTypes) {
			List<String> names = getDbTableNames(type, tableFilter);
			if(names != null) {
				allNames.addAll(names);
			}
		}
		if(username != null) {
			allNames.addAll(getSupplementalOwnedSynonyms(username));
		}
		// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(allNames);
		return allNames;
	}

	/**
	 * Hook that subclasses may override to add names for the given user; by default it adds none.
	 */
	protected List<String> getSupplementalOwnedSynonyms(String username) {
		
		return new ArrayList<>();
	}

	private List<String> getDbTableNames(String type, TableVisibilityFilter tableFilter) {

		System.out.println("Trying to get table names for " + type);
		List<String> tableNames = new ArrayList<>();
		Connection connection = null;
		try {
			connection = _dbConnectionManager.openConnection();
			if(connection == null) {
				System.out.println("Could not get table names; connection failed");
				return tableNames;
			}
			DatabaseMetaData metaData = connection.getMetaData();

			String[] tableType = {type};

			// Lists all catalogs and schemas. The filter decides by schema, but only the bare
			// table name is kept, so same-named tables in two schemas both appear.
			ResultSet result = metaData.getTables(null, null, null, tableType);

			while (result.next()) {

				String tableName = result.getString("TABLE_NAME");
				String schema = result.getString("TABLE_SCHEM");
				if(tableFilter.shouldDisplayTable(type, schema, tableName)) {
					tableNames.add(tableName);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			_dbConnectionManager.closeConnection();
		}

		return tableNames;
	}
	
	public static class TableVisibilityFilter {

		public boolean shouldDisplayTable(String type, String schema, String tableName) {

			// Hides the schemas sys and system in any case, for example SYS; a null schema is
			// shown.
			if(schema != null && ("sys".equalsIgnoreCase(schema) || "system".equalsIgnoreCase(schema))) {
				return false;
			}
			return true;
		}
	}
	
	public static class TargetSchemaFilter extends TableVisibilityFilter {

		String _targetSchema;
		
		public TargetSchemaFilter(String targetSchema) {
			
			_targetSchema = targetSchema;
		}
		
		@Override
		public boolean shouldDisplayTable(String type, String schema, String tableName) {
			
			// This check is case-sensitive, yet a schema such as SYS is still hidden unless it
			// equals the target ignoring case.
			if("sys".equals(schema)) {
				return false;
			}
			// With no target schema, nothing is shown.
			if(_targetSchema == null) {
				return false;
			}
			// With target "sales", schema SALES is shown; a null schema is hidden because
			// equalsIgnoreCase(null) is false.
			return (_targetSchema.equalsIgnoreCase(schema));
		}
	}
	
	private boolean processTableMappings(DbImporter.GenDbImportState dbInput, String msg) {
		
		// The GUI must be a BoeingGui or the cast throws. The import state is sent with the
		// subclass's parameter name, and the GUI's id is sent under "bems".
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(msg).setFields(getDbParam(), dbInput, "bems", ((BoeingGui)GuiFacade.getGui()).getBemsId()));
		// Always true; this method reports nothing about how the import turns out.
		return true;
	}
}
