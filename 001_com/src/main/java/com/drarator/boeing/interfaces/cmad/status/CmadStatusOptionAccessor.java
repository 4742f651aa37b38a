package com.drarator.boeing.interfaces.cmad.status;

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
import java.util.Arrays;
import java.util.List;

/**
 * Class that serves as an interface to CMAD, accessing all potential status values that can be assigned to a job that is slated to be sent out to CMAD
 */
public class CmadStatusOptionAccessor {
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetStatusCodes(?)";
	private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraStatusCodeTemp");

	/**
	 * Returns all status options available for the given org key (program)
	 * @return
	 */
	public List<String> requestStatusOptions(String programName) {
		if(CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING){
			return generateTestData();
		}
		List<String> ret = null;
		DatabaseConnection c = null;
		try{
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
	        // The procedure fills AuroraStatusCodeTemp for the program, so it has to run on the
	        // same connection before the SELECT reads it.
	        c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
	        ret = (List<String>) c.sqlQuery(QUERY_STATEMENT).getObject(CmadSchedDataFormat);
	        // Commit comes only after the read, so the temp rows from the call are still visible
	        // to the query.
	        c.commit();
		}catch(Exception e){
			if(c != null){
				try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for statuses", e.toString());
		}
		// Returns null rather than an empty list when the database call fails, so callers must
		// check for null.
		return ret;
	}

	/**
	 * Returns test data for use while developing and debugging
	 * @return
	 */
	protected List<String> generateTestData() {
		String[] testData =  { "CMAD In Work", "CMAD Available", "On Hold" };
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
		List<String> list = Arrays.asList(testData);
		return list;		
	}

	/**
	 * Format used to extract status values from CMAD
	 */
	private static final DatabaseResultFormat CmadSchedDataFormat = 
		new DatabaseResultFormatList(
			new DatabaseResultFormatRow() {
				@Override
				public Object getResultRow(ResultSet resultSet) throws SQLException {
					// Takes the status text from the second column of each row of the temp table.
					String status = CmadDatabaseUtil.getString(resultSet, 2);
					return status;
				}
			}
		);

}
