/*
 * Fetches the resource types CMAD defines for a program as ResourceTypeDefinition objects that all
 * share one default calendar. The method stores the calendar in a static field, runs a stored
 * procedure and a SELECT on one connection, and lets the row format build each definition from
 * that field. It then commits and clears the field. A failure rolls back, is reported through
 * CmadIntegrationManager, and returns null.
 */
package com.drarator.boeing.interfaces.cmad.capplans;

import com.drarator.aurora.model.elements.SchedulingCalendar;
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

public class CmadResourceTypeAccessor {
    public List<ResourceTypeDefinition> requestResourceTypes(String programName, SchedulingCalendar defaultCalendar) {

        // The row format is a static anonymous class that reads the calendar from the static
        // field, so the field must be set here before the query maps any rows.
        _defaultCalendar = defaultCalendar;

        List<ResourceTypeDefinition> ret = null;
        DatabaseConnection db = null;

        try {
            db = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // The procedure call precedes the SELECT on the same connection, and both precede the
            // commit.
            db.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));

            // The result format used here is a list of rows, each row corresponding to exactly one resource type
            ret = AuroraUtil.cast(db.sqlQuery(QUERY_STATEMENT).getObject(CmadResourceTypeFormatList));

            db.commit();
        } catch (Exception e) {
            if (db != null) {
                try {
                    db.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
            CmadIntegrationManager.reportCmadError("querying CMAD for resource types", e.toString());
        }

        // Cleared on both the success and the failure path, so a later call only sees a calendar
        // it sets itself.
        _defaultCalendar = null;

        return (ret);
    }
    
    
    private static final DatabaseResultFormat CmadResourceTypeFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    String type = CmadDatabaseUtil.getString(resultSet, 1);
                    String desc = CmadDatabaseUtil.getString(resultSet, 2);
                    // A null calendar gives a definition with a null calendar identifier, and
                    // every definition built here starts enabled.
                    ResourceTypeDefinition def = new ResourceTypeDefinition(type, desc, _defaultCalendar);

                    return (AuroraUtil.cast(def));
                }
            });

    /**
     * Static, so one value is shared by every caller of this class; requestResourceTypes sets it
     * on entry and nulls it before returning.
     */
    protected static SchedulingCalendar _defaultCalendar;
    
    private static final String FUNCTION_CALL =
            "CALL AuroraPackage.GetResourceTypes(?)";
    private static final DatabaseStatement QUERY_STATEMENT =
            new DatabaseStatement("SELECT * FROM AuroraResourceTypeTemp");
}
