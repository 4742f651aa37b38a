/*
 * Looks up the schedule fence dates for one program line: a stored procedure call comes first,
 * then a SELECT reads a temporary table and a row format converts the row into a FenceDates
 * object. Both steps share one connection that is committed on success and rolled back when
 * getting the connection, running the procedure or committing throws. A failure while reading or
 * mapping the result row is swallowed, so the method still commits and returns null. A main method
 * runs a sample lookup.
 */
package com.drarator.boeing.interfaces.cmad.fencedates;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FenceDateAccessor
{
    public FenceDates requestFenceDates(String programName, String controlStation, Integer lineNumber, String position)
    {
        FenceDates ret = null;
        DatabaseConnection connection = null;
        try
        {
            connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // Arguments go in a different order from this method's signature (program, line
            // number, control station, position) to match the four placeholders of FUNCTION_CALL.
            connection.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName, lineNumber, controlStation, position));
            try
            {
                // Any exception from the query or row mapping is ignored here, leaving ret null
                // while the transaction still commits.
                ret = (FenceDates)connection.sqlQuery(QUERY_STATEMENT).getObject(FenceDatesFormat);
            }
            catch(Exception e) { }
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
     * Reads columns by position from SELECT *, so it depends on the temp table's column order: 2
     * is the line number, 3 the control code, 5 and 6 the fence start and end, 8 the security
     * marking; columns 1, 4 and 7 are not read.
     */
    private static final DatabaseResultFormat FenceDatesFormat = new DatabaseResultFormatRow()
        {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getResultRow(ResultSet resultSet) throws SQLException
            {
                FenceDates ret = new FenceDates();

                ret.setLineNumber(CmadDatabaseUtil.getInteger(resultSet, 2));
                String ccStr = null;
                // The shared _ccIsString flag decides whether column 3 is read as text or as an
                // integer; an integer such as 192 becomes the string "192", and SQL null stays
                // null.
                if (CmadIntegrationManager._ccIsString)
                {
                    ccStr = CmadDatabaseUtil.getString(resultSet, 3);
                }
                else 
                {
                    Integer cc = CmadDatabaseUtil.getInteger(resultSet, 3);
                    ccStr = cc == null ? null : cc.toString();
                }
                ret.setControlCode(ccStr);
                ret.setFenceStart(CmadDatabaseUtil.getShaiCalendar(resultSet, 5));
                ret.setFenceEnd(CmadDatabaseUtil.getShaiCalendar(resultSet, 6));
                ret.setSecurityMarking(CmadDatabaseUtil.getString(resultSet, 8));
                return(AuroraUtil.cast(ret));
            }
        };
    private static final String FUNCTION_CALL = "CALL AuroraPackage.GetScheduleFenceDates(?, ?, ?, ?)";
    
    public static void main(String[] args) throws SQLException
    {
        ConfigObject config = AuroraEntry.parseCommandLine(args);
        String programName = "787C";
        String controlStation = "192";
        Integer lineNumber = 1;
        String position = null;
        

        CmadDatabaseConnectionFactory.initialize(config);
        FenceDateAccessor accessor = new FenceDateAccessor();
        FenceDates results = accessor.requestFenceDates(programName, controlStation, lineNumber, position);
        System.out.println(results);
    }
    
    private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement
        ("SELECT * FROM AuroraScheduleFenceDatesTemp");
}
