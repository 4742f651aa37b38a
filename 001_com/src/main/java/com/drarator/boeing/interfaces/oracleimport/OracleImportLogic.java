package com.drarator.boeing.interfaces.oracleimport;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.dbimport.DbImportLogic;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;

public class OracleImportLogic extends DbImportLogic {

	public static final String TRIGGER_MSG = "OracleImportMsg";

	public OracleImportLogic(Dispatcher dispatcher, SchedulingDomainModel dataModel) {
		super(dispatcher, dataModel, TRIGGER_MSG);
	}

	@Override
	protected GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput input) {
		OracleDbConnectionManagerHusk dbConnectionManager = 
				new OracleDbConnectionManagerHusk(input,false);
		return dbConnectionManager;
	}
}
