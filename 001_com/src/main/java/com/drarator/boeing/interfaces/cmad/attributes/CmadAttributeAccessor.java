/*
 * Fetches attribute category and setting pairs from the CMAD database for a program, control
 * station and position. requestAttributes first runs a stored procedure with the three values. It
 * then selects every row of a temporary attribute table on the same connection and maps each row
 * into a CmadJobAttribute through a shared row format. It commits only after both steps succeed.
 * As main shows, the connection factory must be initialized from the parsed configuration before
 * any request.
 */
package com.drarator.boeing.interfaces.cmad.attributes;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CmadAttributeAccessor
{

    public static void main(String[] args) throws SQLException
    {
        ConfigObject config = AuroraEntry.parseCommandLine(args);

        String programName = "787C";
        String controlStation = "192";
        String position = null;

        // Must run before requestAttributes, which gets its connection from this factory.
        CmadDatabaseConnectionFactory.initialize(config);

        CmadAttributeAccessor accessor = new CmadAttributeAccessor();
        List<CmadJobAttribute> results = accessor.requestAttributes(programName, controlStation, position);
        System.out.println(results);
    }

    /**
     * Maps each row by column position: column 1 becomes the category and column 2 the setting, so
     * the column order of the selected table matters.
     */
    private static final DatabaseResultFormat CmadAttributeFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow()
    {
        /**
         * @see com.dordelio.database.format.DatabaseResultFormatRow#getResultRow(java.sql.ResultSet)
         */
        @Override
        public <T> T getResultRow(ResultSet resultSet) throws SQLException
        {
            CmadJobAttribute ret = new CmadJobAttribute();

            ret.setAttributeCategory(CmadDatabaseUtil.getString(resultSet, 1));
            ret.setAttributeSetting(CmadDatabaseUtil.getString(resultSet, 2));

            return AuroraUtil.cast(ret);
        }
    });

    public List<CmadJobAttribute> requestAttributes(String programName, String controlStation, String position)
    {
        List<CmadJobAttribute> ret = null;

        DatabaseConnection connection = null;
        try
        {
            connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            // The call runs before the query on the same connection, and the query then reads the
            // whole temporary table.
            connection.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName, controlStation, position));
            @SuppressWarnings("unchecked")
            List<CmadJobAttribute> temp = (List<CmadJobAttribute>)connection.sqlQuery(QUERY_STATEMENT).getObject(
                    CmadAttributeFormatList);
            ret = temp;

            connection.commit();
        }
        catch (Exception e)
        {
            // The connection is still null when obtaining it failed, so rollback is tried only on
            // an open connection. A rollback failure is printed and does not replace the original
            // error.
            if (connection != null)
            {
                try
                {
                    connection.rollback();
                }
                catch (SQLException rollbackException)
                {
                    rollbackException.printStackTrace();
                }
            }
            e.printStackTrace();
        }

        // Null whenever any step above threw; otherwise the list built by the row format.
        return ret;
    }

    private static final String FUNCTION_CALL = "CALL AuroraPackage.GetAttributes(?, ?, ?)";
    private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraAttributeTemp");
}
