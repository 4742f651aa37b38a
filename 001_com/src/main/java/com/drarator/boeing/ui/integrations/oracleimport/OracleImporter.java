/*
 * Oracle entry point for database import or export. It plugs Oracle-specific pieces into the
 * generic importer: the settings view, the workflow manager, the record key for remembered
 * settings, and a table filter keyed on the login user.
 */
package com.drarator.boeing.ui.integrations.oracleimport;

import com.drarator.boeing.ui.integrations.dbimport.DbImporter;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInputView;
import com.drarator.boeing.ui.integrations.dbimport.GenDbWorkflowManager;

public class OracleImporter extends DbImporter {

	public OracleImporter(boolean _isImport) {
		super(_isImport);
	}

	@Override
	protected String getLastUsedFileRecord() {
		return "last_oracle_settings";
	}

	@Override
	protected GenDbWorkflowManager.TableVisibilityFilter createTableFilter(GenDbConnectionSettingsInput input) {
		// The login username is used as the schema name the filter is built for.
		String targetSchema = input.getUsername();
		System.out.println("filtering for schema " + targetSchema);
		return new GenDbWorkflowManager.TargetSchemaFilter(targetSchema);
	}

	@Override
	protected OracleImportWorkflowManager createWorkflowManager() {

		return new OracleImportWorkflowManager();
	}

	@Override
	protected GenDbConnectionSettingsInputView createConnectionSettingsView() {

		// The view gets a new table-loading action, whose enabled state and handling come from the
		// parent importer.
		return new OracleConnectionSettingsInputView(new LoadDbTablesAction());
	}

	@Override
	protected String getDbType() {

		return "Oracle";
	}

}
