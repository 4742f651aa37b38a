/*
 * Fetches the capacity plans CMAD holds for a program and resource type as a list of
 * ResourceCapPlanCore. The method runs a stored procedure and then a SELECT on one new CMAD
 * connection, and maps each row with the static row format before committing. Any failure rolls
 * back, is reported through CmadIntegrationManager, and yields null instead of an exception.
 */
package com.drarator.boeing.interfaces.cmad.capplans;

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

public class CmadResourceCapPlansAccessor {
    /**
     * Returns null when anything in the try block throws, so callers must check for null before
     * iterating the result.
     */
    public List<ResourceCapPlanCore> requestCapacityPlansForType(String programName, String resourceType, String resourceName) {

        List<ResourceCapPlanCore> ret = null;
        DatabaseConnection db = null;

        try {
                        
            db = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // The call has to run before the SELECT, on the same connection and before the commit,
            // so whatever the call leaves in the table is what the query reads.
            db.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName, resourceType));

            // The result format used here is a list of rows, each row corresponding to exactly one capacity plan
            ret = AuroraUtil.cast(db.sqlQuery(QUERY_STATEMENT).getObject(CmadResourceCapPlanFormatList));

                        
            db.commit();
        } catch (Exception e) {
            // The connection is still null if obtaining it threw, and then there is nothing to
            // roll back.
            if (db != null) {
                try {
                    db.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
            CmadIntegrationManager.reportCmadError("querying CMAD for capacity plans", e.toString());
        }

        return (ret);
    }
    
    private static final DatabaseResultFormat CmadResourceCapPlanFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    // Column 3 is never read; column 2 becomes the plan name that
                    // ResourceCapPlanCore.toString returns, and column 4 its resource type.
                    int id = CmadDatabaseUtil.getInteger(resultSet, 1);
                    String type = CmadDatabaseUtil.getString(resultSet, 2);
                    String resourceType = CmadDatabaseUtil.getString(resultSet, 4);
                    String desc = CmadDatabaseUtil.getString(resultSet, 5);
                    ResourceCapPlanCore def = new ResourceCapPlanCore(id, type, resourceType, desc);
    
                    return (AuroraUtil.cast(def));
                }
            });

    
    private static final String FUNCTION_CALL =
            "CALL AuroraPackage.GetResourceCapacityPlans(?,?)";
    /**
     * Reads the whole table with SELECT *, so the row format depends on column positions, not
     * column names.
     */
    private static final DatabaseStatement QUERY_STATEMENT =
            new DatabaseStatement("SELECT * FROM AuroraResCapacityPlanTemp");
}
