/*
 * Supplies the MS SQL message keys and database parameter to the generic workflow manager, and
 * builds a connection manager from this package's connection settings. getDbConnectionManager
 * gives a manager only when the settings pass testDbConnection.
 */
package com.drarator.boeing.ui.integrations.mssqlimport;

import com.drarator.boeing.interfaces.mssqlimport.MsDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.GenDbWorkflowManager;

import java.awt.Window;

class WorkflowManager extends GenDbWorkflowManager
{
    
    public WorkflowManager()
    {
        super();
    }
    
    @Override
    protected String getImportMsg()
    {
        return "MsSqlImportMsg";
    }
    
    @Override
    protected String getExportMsg()
    {
        return "MsSqlExportMsg";
    }
    
    @Override
    protected String getDbParam()
    {
        return "db info";
    }
    

    @Override
    protected GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput input, Window parent)
    {
        // Null settings, such as getInput's result for an incomplete form, give null without any
        // connection attempt.
        if (input == null) return null;

        // The cast requires this package's ConnectionSettingsInput. When testDbConnection fails,
        // null is returned instead of the manager.
        final MsDbConnectionManagerHusk dbConnectionManager = new MsDbConnectionManagerHusk((ConnectionSettingsInput) input, true);
        return testDbConnection(dbConnectionManager, parent) ? dbConnectionManager : null;
    }
}
