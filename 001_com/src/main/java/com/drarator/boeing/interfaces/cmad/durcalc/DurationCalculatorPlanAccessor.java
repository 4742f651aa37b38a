/*
 * Fetches the duration calculator plans for a program from the CMAD database in two steps on one
 * connection: a stored procedure call comes first, then a SELECT reads a temporary table and a
 * list format maps each row into a DurationCalculatorPlan. The work is committed on success and
 * rolled back on an exception, which is printed rather than thrown, so callers get null instead of
 * an error. A main method runs the lookup from the command line.
 */
package com.drarator.boeing.interfaces.cmad.durcalc;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * <p>Gets the available Duration Calculator Plans for a program via GetDurCalculatorPlans
 *  <li>Fields:
 *      <li>PlanID
 *      <li>PlanName</p>
 */
public class DurationCalculatorPlanAccessor
{
    public List<DurationCalculatorPlan> requestCalculatorPlans(String programName)
    {
        List<DurationCalculatorPlan> ret = null;
        DatabaseConnection connection = null;
        try
        {
            connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // Binds the program name to the procedure's single placeholder; this must run before
            // the SELECT on the same connection, because the SELECT reads the temporary table and
            // does not call the procedure itself.
            connection.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
            ret = (List<DurationCalculatorPlan>)connection.sqlQuery(QUERY_STATEMENT).getObject(durationCalculatorPlanFormatList);
            connection.commit();
        }
        catch(Exception e)
        {
            if(connection != null)
            {
                try { connection.rollback(); } catch(SQLException e2) { e2.printStackTrace(); }
            }
            e.printStackTrace();
        }
        
        return(ret);
    }
    
    /**
     * Maps column 1 to the plan id and column 2 to the plan name, matching the PlanID, PlanName
     * order in QUERY_STATEMENT; the list wrapper applies this row format to each returned row.
     */
    private static final DatabaseResultFormat durationCalculatorPlanFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow()
        {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getResultRow(ResultSet resultSet) throws SQLException
            {
                DurationCalculatorPlan ret = new DurationCalculatorPlan
                    (CmadDatabaseUtil.getInteger(resultSet, 1), CmadDatabaseUtil.getString(resultSet, 2));
                
                return(AuroraUtil.cast(ret));
            }
        });
    private static final String FUNCTION_CALL = "CALL AuroraPackage.GetDurCalculatorPlans(?)";
    
    /**
     * The command-line configuration must initialize the connection factory before the accessor
     * can obtain a connection.
     */
    public static void main(String[] args) throws SQLException
    {
        ConfigObject config = AuroraEntry.parseCommandLine(args);
        String programName = "787C";
        

        CmadDatabaseConnectionFactory.initialize(config);
        DurationCalculatorPlanAccessor accessor = new DurationCalculatorPlanAccessor();
        List<DurationCalculatorPlan> results = accessor.requestCalculatorPlans(programName);
        System.out.println(results);
    }
    
    private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement
        ("SELECT PlanID, PlanName FROM AuroraDurCalculatorPlanTemp");
}
