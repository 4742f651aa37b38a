package com.drarator.boeing.interfaces.cmad.backload;

import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;

/**
 * Small helpers shared by the backload classes.
 */
public class BackloadUtilities
{
    /**
     * Rolls back the given connection after a failed backload step. A null connection (the
     * connection could not be obtained) is skipped, and an error during the rollback itself is
     * printed rather than thrown, so the caller's own error handling still runs.
     */
    public static void performSafeRollback(DatabaseConnection c)
    {
        if (c == null)
        {
            return;
        }
        try
        {
            // Only SQLException is caught here; runtime exceptions from the rollback still reach
            // the caller.
            c.rollback();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
