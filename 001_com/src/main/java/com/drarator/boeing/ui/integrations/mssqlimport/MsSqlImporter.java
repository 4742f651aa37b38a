/*
 * Plugs MS SQL Server into the generic database import/export flow by supplying this package's
 * settings view, workflow manager, type label and record name. readImportState accepts either the
 * current GenDbImportState or the deprecated MsSqlImportState and converts the latter into the
 * current form.
 */
package com.drarator.boeing.ui.integrations.mssqlimport;

import com.drarator.aurora.database.specific.sqlserver.SqlServerUtilities;
import com.drarator.boeing.ui.integrations.dbimport.DbImporter;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInputView;

import java.io.ObjectInputStream;
import java.io.Serializable;

public class MsSqlImporter extends DbImporter
{
    
    /**
     * Initialize the capability for connection to MS SQL Server using Windows Integrated Security.
     */
    static
    {
        SqlServerUtilities.initWindowsAuthenticationCapability();
    }
    
    
    
    public MsSqlImporter(boolean isImport)
    {
        super(isImport);
    }
    
    
    /**
     * Returns false to the base class for every load, so the base class is never told to clear the
     * saved username and password.
     */
    @Override
    protected boolean clearUsernamePassOnAutoLoad()
    {
        return false;
        
    }
    
    
    @Override
    protected String getLastUsedFileRecord()
    {
        return "last_ms_sql_settings";
    }
    
    
    @Override
    protected WorkflowManager createWorkflowManager()
    {
        return new WorkflowManager();
    }
    
    
    @Override
    protected GenDbConnectionSettingsInputView createConnectionSettingsView()
    {
        return new ConnectionSettingsInputView(new LoadDbTablesAction());
    }
    
    
    @Override
    protected String getDbType()
    {
        return "MS SQL";
    }
    
    /**
     * Reads one object from the stream and handles three cases. A GenDbImportState is returned
     * unchanged. An MsSqlImportState is rebuilt as a new GenDbImportState. Anything else is
     * printed to standard output and gives null.
     */
    @Override
    protected GenDbImportState readImportState(ObjectInputStream ois) throws Exception
    {
        final Object importedState = ois.readObject();
        if (importedState instanceof GenDbImportState)
        {
            return (GenDbImportState) importedState;
        }
        else if (importedState instanceof MsSqlImportState)
        {
            @SuppressWarnings("deprecation")
            final MsSqlImportState msImportState = (MsSqlImportState) importedState;
            final GenDbImportState genImportState = new GenDbImportState();
            // ConnectionSettingsInput extends GenDbConnectionSettingsInput, so the stored settings
            // are passed across without conversion. The table mappings are converted, and stay
            // null if none were stored.
            genImportState.setConnectionSettingsInput(msImportState._connectionSettingsInput);
            genImportState.setTableMappingsInput(msImportState.getConvertedTableMappingsInput());
            return genImportState;
        }
        else
        {
            System.out.println("Received unexpected import state " + importedState);
            return null;
        }
    }
    
    
    /**
     * @deprecated use GenDbImportState instead.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Deprecated
    public static class MsSqlImportState implements Serializable
    {

        private static final long serialVersionUID = 1L;


        /**
         * Package-private so readImportState can read them during conversion.
         */
        ConnectionSettingsInput _connectionSettingsInput;
        TableMappingsInput _tableMappingsInput;


        public com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput getConvertedTableMappingsInput() {
            return _tableMappingsInput == null ? null : _tableMappingsInput.getConvertedTableMappingsInput();
        }
    }
}
