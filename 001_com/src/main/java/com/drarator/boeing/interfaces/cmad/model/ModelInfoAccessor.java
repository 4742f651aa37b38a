package com.drarator.boeing.interfaces.cmad.model;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Gets the models CMAD offers for a program via GetModels
 *  <li>Fields:
 *      <li>ProgramName
 *      <li>ModelName
 *      <li>ModelDescription
 */
public class ModelInfoAccessor {

	/**
	 * Runs the stored procedure that fills AuroraModelTemp for the program, then reads that table
	 * on the same connection and commits. Returns null if any step throws; the error is reported
	 * and the work is rolled back.
	 */
	public List<ModelInfo> requestModelInfo(String programName) {
		// This stays null unless every step succeeds, so callers see null for any failure.
		List<ModelInfo> ret = null;
		DatabaseConnection c = null;
		try {
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
			// The procedure call must come before the query, because the query only reads what
			// this call wrote into the temp table.
			c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
			// The cast is unchecked; it relies on MODEL_INFO_FORMAT building one ModelInfo per
			// row.
			ret = AuroraUtil.cast(c.sqlQuery(QUERY_STATEMENT).getObject(MODEL_INFO_FORMAT));
			// The commit comes after the read, so the procedure's writes and the read are one unit
			// of work; any exception before this point rolls both back.
			c.commit();
		} catch (Exception e) {
			if (c != null) {
				try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for models", e.toString());
		}
		return ret;
	}

	/**
	 * Maps each result row to a model, in the column order QUERY_STATEMENT selects.
	 */
	private static final DatabaseResultFormat MODEL_INFO_FORMAT = new DatabaseResultFormatList(
			new DatabaseResultFormatRow() {
				@Override
				public <T> T getResultRow(ResultSet resultSet) throws SQLException {
					// JDBC column indexes start at 1 and follow the SELECT order; reordering the
					// query's columns means changing these indexes too.
					ModelInfo info = new ModelInfo(CmadDatabaseUtil.getString(resultSet, 1),
							CmadDatabaseUtil.getString(resultSet, 2), CmadDatabaseUtil.getString(resultSet, 3));
					return AuroraUtil.cast(info);
				}
			});

	/**
	 * The single placeholder takes the program name passed to requestModelInfo.
	 */
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetModels(?)";

	/**
	 * This statement takes no parameters; it only finds rows if it runs on the connection that
	 * called FUNCTION_CALL.
	 */
	private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement(
			"SELECT ProgramName, ModelName, ModelDescription FROM AuroraModelTemp");
}
