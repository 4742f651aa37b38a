/*
 * Oracle variant of the generic database workflow. It supplies message and parameter names and
 * builds an Oracle connection manager, which it keeps only if a test connection succeeds. It also
 * lists the synonyms owned by a user as extra table names. The synonym lookup opens and closes the
 * inherited _dbConnectionManager, so that field must be set before the lookup is called.
 */
package com.drarator.boeing.ui.integrations.oracleimport;

import com.drarator.boeing.interfaces.oracleimport.OracleDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.GenDbWorkflowManager;

import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OracleImportWorkflowManager extends GenDbWorkflowManager {

	@Override
	protected String getImportMsg() {
		return "OracleImportMsg";
	}

	@Override
	protected String getExportMsg() {
		return "OracleExportMsg";
	}

	@Override
	protected String getDbParam() {
		return "db info";
	}

	@Override
	protected GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput input, Window parent) {
		OracleDbConnectionManagerHusk dbConnectionManager = new OracleDbConnectionManagerHusk(input, true);
		// Returns null when the test connection fails, so callers must treat null as a failed
		// connect.
		boolean connectionSucceeded = testDbConnection(dbConnectionManager, parent);
		return connectionSucceeded ? dbConnectionManager : null;
	}

	@Override
	protected List<String> getSupplementalOwnedSynonyms(String username) {
		System.out.println("Trying to get owned synonyms for " + username);

		Connection connection = null;
		List<String> tableNames = new ArrayList<String>();
		try {
			// When the connection is null or any exception occurs, the method still returns a
			// list, either empty or holding the rows read so far, and never null.
			connection = _dbConnectionManager.openConnection();
			if (connection == null) {
				System.out.println("Could not get table names; connection failed");
				return tableNames;
			}

			String sql = "SELECT TABLE_NAME FROM ALL_SYNONYMS WHERE OWNER = ?";
			System.out.println(sql);
			PreparedStatement statement = connection.prepareStatement(sql);
			// The username is bound as a parameter instead of being joined into the SQL text.
			statement.setString(1, username);
			ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				tableNames.add(resultSet.getString(1));
			}
			return tableNames;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the connection also releases the statement and its result set.
			_dbConnectionManager.closeConnection();
		}
		return tableNames;

	}
}
