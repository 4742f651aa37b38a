/*
 * Fetches, for a program, the resource types returned by the GetResCapPlanResourceTypes procedure,
 * each as a ResourceTypeDefinition bound to one default calendar. The flow matches
 * CmadResourceTypeAccessor: the calendar goes into a static field, the procedure call and a SELECT
 * run on one connection, and the row format reads the field while building each definition. The
 * work is then committed and the field cleared. A failure rolls back, is reported through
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

public class CmadResourceTypeCapPlanAccessor {
    public List<ResourceTypeDefinition> requestResourceTypes(String programName, SchedulingCalendar defaultCalendar) {

        // Must be set before the query runs, because the static row format has no other source for
        // the calendar.
        _defaultCalendar = defaultCalendar;

        List<ResourceTypeDefinition> ret = null;
        DatabaseConnection db = null;

        try {
                        
            db = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // The procedure call runs before the SELECT and on the same connection, so the query
            // reads the table after the call has run.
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
            CmadIntegrationManager.reportCmadError("querying CMAD for capacity plan resource types", e.toString());
        }

        // Reset on every exit path that returns normally, so no calendar carries over into the
        // next call.
        _defaultCalendar = null;

        return (ret);
    }
    
    
    private static final DatabaseResultFormat CmadResourceTypeFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    String type = CmadDatabaseUtil.getString(resultSet, 1);
                    String desc = CmadDatabaseUtil.getString(resultSet, 2);
                    // Only the calendar's identifier is kept by the definition; with a null
                    // calendar the identifier is null.
                    ResourceTypeDefinition def = new ResourceTypeDefinition(type, desc, _defaultCalendar);

                    return (AuroraUtil.cast(def));
                }
            });

    /**
     * This field belongs to this class alone, separate from the one in CmadResourceTypeAccessor,
     * and holds a value only during requestResourceTypes.
     */
    protected static SchedulingCalendar _defaultCalendar;
    
    private static final String FUNCTION_CALL =
            "CALL AuroraPackage.GetResCapPlanResourceTypes(?)";
    private static final DatabaseStatement QUERY_STATEMENT =
            new DatabaseStatement("SELECT * FROM AuroraResCapPlanResTypeTemp");
}
