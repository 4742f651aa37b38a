/*
 * Connects the shared database import flow to SQL Server. The base class receives the
 * MsSqlImportMsg trigger name and asks this class for a connection manager built from the user's
 * settings.
 */
package com.drarator.boeing.interfaces.mssqlimport;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.dbimport.DbImportLogic;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.mssqlimport.ConnectionSettingsInput;

public class MsSqlImportLogic extends DbImportLogic {

	public static final String TRIGGER_MSG = "MsSqlImportMsg";

	public MsSqlImportLogic(Dispatcher dispatcher, SchedulingDomainModel dataModel) {
		super(dispatcher, dataModel, TRIGGER_MSG);
	}

	@Override
	protected GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput input) {
		// A new non-UI manager is built on every call, and the cast requires SQL Server settings.
		MsDbConnectionManagerHusk dbConnectionManager = 
				new MsDbConnectionManagerHusk((ConnectionSettingsInput) input,false);
		return dbConnectionManager;
	}

}
