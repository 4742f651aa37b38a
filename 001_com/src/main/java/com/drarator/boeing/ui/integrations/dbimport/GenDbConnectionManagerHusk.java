/*
 * Wraps a DbConnectionManager built from connection info that each subclass derives from a
 * GenDbConnectionSettingsInput. openConnection and closeConnection delegate to it, and both do
 * nothing when the manager is null. reportErrorToUser shows a message over the main window only
 * for connections created with isUiConnection true; otherwise the message is dropped.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/***
 * Just a wrapper around a DbConnectionManager.
 *
 *
 */
public abstract class GenDbConnectionManagerHusk {

    protected DbConnectionManager _dbConnectionManager;

    /**
     * When true, errors are reported to the user in a dialog.
     */
    protected boolean _isUiConnection;

    public GenDbConnectionManagerHusk(GenDbConnectionSettingsInput input, boolean isUiConnection) {
        _isUiConnection = isUiConnection;
        // getDbConnectionInfo is abstract and called here, so a subclass's override runs before
        // that subclass's own fields are initialized.
        _dbConnectionManager = new DbConnectionManager(getDbConnectionInfo(input));
    }


    public Connection openConnection() throws SQLException {
        // The field is protected and can be reassigned by subclasses; when it is null, callers get
        // a null Connection instead of an exception.
        if (_dbConnectionManager == null) {
            return null;
        }
        return _dbConnectionManager.openConnection();
    }

    public void closeConnection() {
        if (_dbConnectionManager != null) {
            _dbConnectionManager.closeConnection();
        }
    }

    /**
     * Shows the message in a dialog over the main window if this is a UI connection.
     */
    protected void reportErrorToUser(String text) {
        if (_isUiConnection) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), text);
        }
    }

    public abstract DbConnectionInfo getDbConnectionInfo(GenDbConnectionSettingsInput input);

    public static class DbConnectionInfo
    {
        private String _url;

        private String _dbName;

        public DbConnectionInfo(String url, String dbName) {
            super();
            _url = url;
            _dbName = dbName;
        }

        public String getUrl()
        {
            return _url;
        }
        public void setUrl(String url)
        {
            _url = url;
        }
        public String getDbName()
        {
            return _dbName;
        }
        public void setDbName(String dbName)
        {
            _dbName = dbName;
        }
    }

    /**
     * Holds the url and db name and the DatabaseConnection from the most recent openConnection
     * call.
     */
    public static class DbConnectionManager
    {
        private DbConnectionInfo _dbConnectionInfo;

        private DatabaseConnection _dbConnection;

        public DbConnectionManager(DbConnectionInfo dbConnectionInfo)
        {
            _dbConnectionInfo = dbConnectionInfo;
        }

        public DbConnectionInfo getDbConnectionInfo()
        {
            return _dbConnectionInfo;
        }

        public void setDbConnectionInfo(DbConnectionInfo dbConnectionInfo)
        {
            _dbConnectionInfo = dbConnectionInfo;
        }

        public DatabaseConnection getDbConnection()
        {
            return _dbConnection;
        }

        public void setDbConnection(DatabaseConnection dbConnection)
        {
            _dbConnection = dbConnection;
        }

        /***
         * Opens a connection to the db through the DatabaseConnectionManager.
         */
        public Connection openConnection() throws SQLException
        {
            DatabaseConnectionManager dbConnectionManager = DatabaseConnectionManager.getInstance();
            // the url may contain credentials, so only the db name is logged
            System.out.println("Trying to open connection to " + _dbConnectionInfo._dbName);

            // Each call replaces the stored connection, so closeConnection only closes the most
            // recently opened one.
            _dbConnection = dbConnectionManager.createDatabaseConnection(_dbConnectionInfo._url, true);

            // The returned JDBC Connection comes from the stored DatabaseConnection, which
            // closeConnection later closes.
            return _dbConnection.getConnectionTemp();
        }

        /***
         * Closes the connection opened by openConnection, if any.
         *
         */
        public void closeConnection()
        {
            // Does nothing if openConnection was never called; the field is not cleared
            // afterwards, so a second call closes the same object again. A SQLException on close
            // is printed, not rethrown.
            if (_dbConnection != null) {
                try
                {
                    _dbConnection.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


}
