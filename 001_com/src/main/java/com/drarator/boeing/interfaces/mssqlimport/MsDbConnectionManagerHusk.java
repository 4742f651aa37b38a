/*
 * Turns SQL Server connection settings into the JDBC URL and database name that the generic
 * connection manager uses. The URL carries the host, instance name, port and database, followed by
 * either integrated security or a user name and password.
 */
package com.drarator.boeing.interfaces.mssqlimport;

import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.mssqlimport.ConnectionSettingsInput;

public class MsDbConnectionManagerHusk extends GenDbConnectionManagerHusk {

	public MsDbConnectionManagerHusk(ConnectionSettingsInput input, boolean isUiConnection) {
		super(input, isUiConnection);
	}

	@Override
	public DbConnectionInfo getDbConnectionInfo(GenDbConnectionSettingsInput genInput) {
		// Any other settings type throws ClassCastException here.
		ConnectionSettingsInput input = (ConnectionSettingsInput) genInput;
		StringBuilder sb = new StringBuilder();
		String format = "jdbc:sqlserver://%s\\%s:%s;databaseName=%s;";
		sb.append(String.format(format, input.getHost(), input.getSqlServerInstanceName(), input.getPort(), input.getDbName()));
		if (input.isUseIntegratedSecurity()) {
			sb.append("integratedSecurity=true");
		} else {
			sb.append(String.format("username=%s;password=%s",input.getUsername(),input.getPassword()));
		}
		String url = sb.toString();
		return new DbConnectionInfo(url, input.getDbName());
	}

}
