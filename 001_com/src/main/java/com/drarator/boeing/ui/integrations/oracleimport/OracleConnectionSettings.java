/*
 * Builds the Oracle thin-driver JDBC URL from the stored connection fields, choosing between a
 * host/port form and a descriptor form based on the database name.
 */
package com.drarator.boeing.ui.integrations.oracleimport;

import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;

public class OracleConnectionSettings extends GenDbConnectionSettingsInput {

	public OracleConnectionSettings() {

		// intentionally empty

	}

	protected OracleConnectionSettings(String host, String port, String dbName, String username, String password) {

		super(host, port, dbName, username, password);

	}

	private static final long serialVersionUID = 1L;

	@Override
	public String getUrl() {
		// A name containing "(" is treated as a full descriptor and placed after the credentials,
		// and host and port are ignored. Otherwise host "db1", port "1521" and name "ORCL" give
		// "jdbc:oracle:thin:@db1:1521/ORCL". _dbName must be non-null.
		if (_dbName.contains("(")) { // oracle service instead of top level
			String url = new StringBuilder("jdbc:oracle:thin:").append(_username).append("/").append(_password)
					.append("@").append(_dbName).toString();
			return url;
		} else {
			String url = new StringBuilder("jdbc:oracle:thin:@").append(_host).append(":").append(_port).append("/")
					.append(_dbName).toString();
			return url;
		}
	}

}
