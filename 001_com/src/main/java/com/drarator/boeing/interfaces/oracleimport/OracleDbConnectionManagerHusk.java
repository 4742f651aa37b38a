/*
 * Opens Oracle connections through the shared DatabaseConnectionManager under the fixed key DB_ID
 * instead of the generic manager. getDbConnectionInfo does the actual connecting. A database name
 * containing "(" is treated as a connection descriptor and is tried as ORACLE and then as
 * ORACLE_SERVICE_NAME. Any other name is tried by URL and then by host, port and database. The
 * outcome is recorded in _connectionSuccessful, which openConnection and closeConnection read, so
 * getDbConnectionInfo must run before them.
 */
package com.drarator.boeing.interfaces.oracleimport;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

public class OracleDbConnectionManagerHusk extends GenDbConnectionManagerHusk {
	/**
	 * This is the key under which the connection is registered in the DatabaseConnectionManager
	 * singleton, and openConnection fetches it back with the same key.
	 */
	public static final String DB_ID = "OracleConnectionManagerHusk";

	/**
	 * Assigned by openConnection and closed by closeConnection; it stays null until a successful
	 * open.
	 */
	DatabaseConnection _databaseConnection;
	String _initializationNotes; // notes on the initialization attempt, reported when no connection can be opened
	/**
	 * Set true only after one of the initialize calls returns without an exception.
	 */
	boolean _connectionSuccessful;
	
	public OracleDbConnectionManagerHusk(GenDbConnectionSettingsInput input, boolean isUiConnection) {
		super(input, isUiConnection);
		_dbConnectionManager = null; //explicitly cleared so openConnection() and closeConnection() skip the default strategy
	}

	@Override
	public DbConnectionInfo getDbConnectionInfo(GenDbConnectionSettingsInput genInput) { //IMPORTANT: DOES NOT RETURN A COHERENT VALUE! 

			// State is reset at the start of each attempt so that an earlier success does not
			// survive a failed retry.
			_initializationNotes = "Initialization attempted";
			_connectionSuccessful = false;
			String dbName = genInput.getDbName();
			// For example, "(DESCRIPTION=...)" takes the service branch, while "ORCL" takes the
			// database branch.
			boolean isService = dbName.contains("("); // whether the user has submitted a string that connects as a service instead of simply to a database 
			StringBuilder message = new StringBuilder();		
			
			try {			
				
			if(!isService) { //is a database connection
				// Rejecting a missing or non-numeric port here, before anything is attempted, also
				// keeps Integer.parseInt below from throwing.
				if(genInput.getPort() == null || !AuroraUtil.isInteger(genInput.getPort()))
				{
					reportErrorToUser("Connection failed. You must enter a numeric port.\nIf you do not have a simple numeric port, consider switching to URL mode");
					return null;
				}
				
				boolean success = false;
				
				// Every exception is swallowed, so a bad URL only moves the attempt on to host and
				// port; the URL line stays in the message.
				try { //first try the URL; failures fall through to the host/port attempt
					String url = genInput.getUrl();
					message.append("Tried to connect to DB url=" + url + "\n");			
					DatabaseConnectionManager.getInstance().initializeWithUrl(DB_ID, DatabaseConnectionManager.DatabaseType.ORACLE, url, genInput.getUsername(), genInput.getPassword(), false);
					success = true;
				}
				catch(Exception e) { //catch all exceptions in attempt to open via URL
					
				}
			 
				if(!success) //attempt above to open connection via URL failed, attempt non-URL
				{
					message.append("Tried to connect to DB host=" + genInput.getHost() + ", port=" + genInput.getPort() + ", database=" + dbName + "\n");
					
					System.out.println(message); //debug
					// If this throws, the outer catch reports both attempts and
					// _connectionSuccessful stays false.
					DatabaseConnectionManager.getInstance().initialize(DB_ID, DatabaseConnectionManager.DatabaseType.ORACLE, genInput.getHost(), Integer.parseInt(genInput.getPort()), dbName, genInput.getUsername(),
							genInput.getPassword(), false, true);
				}
				
				_connectionSuccessful = true;
			}
			else //is a service string connection
			{
				// For example, "(DESCRIPTION=...)" becomes "jdbc:oracle:thin:@(DESCRIPTION=...)".
				if(!dbName.startsWith("jdbc")) //prefix with the thin driver URL when missing
					dbName = "jdbc:oracle:thin:@" + dbName;
			 
				message.append("Tried to connect to URL " + dbName + "\n");	
				
				try {
					System.out.println("Trying to connect to " + dbName + " as oracle"); //debug
					DatabaseConnectionManager.getInstance().initializeWithUrl(DB_ID, DatabaseConnectionManager.DatabaseType.ORACLE, dbName, genInput.getUsername(), genInput.getPassword(), false);
					_connectionSuccessful = true;
					System.out.println("Connection successful"); //debug
				}
				catch(SQLException e) {
					System.out.println("Failed to connect: " + e.getMessage()); //debug
					message.append(e.getMessage());
					System.out.println("Trying again"); //debug
					try {						
						System.out.println("Trying to connect to " + dbName + " as a service");
						// After an SQLException, the same URL is retried using the service-name
						// database type.
						DatabaseConnectionManager.getInstance().initializeWithUrl(DB_ID, DatabaseConnectionManager.DatabaseType.ORACLE_SERVICE_NAME, dbName, genInput.getUsername(), genInput.getPassword(), false);
						_connectionSuccessful = true;
					}
					catch(SQLException e2) {					
						System.out.println("Failed to connect: " + e2.getMessage()); //debug
						System.out.println("Trying again"); //debug
						message.append("Connection failed. Please check your parameters and try again.");
						reportErrorToUser(message.toString());
						_connectionSuccessful = false;
					}
				}
			}		
					
			return null;
		}
		catch(Exception e) {
			// This catch receives exceptions the inner blocks do not handle, such as a failure of
			// the host/port initialize.
			System.out.println("Failed to connect: " + e.getMessage()); //debug
			message.append(e.getMessage());			
			message.append("Connection failed. Please check your parameters and try again.");
			reportErrorToUser(message.toString());
		}
			
		return null;
	}  
	
	@Override
	public Connection openConnection() throws SQLException
	{		
		System.out.println("Trying to open connection");
		// A registered connection takes priority; the default strategy is used only if something
		// has set _dbConnectionManager again after the constructor cleared it.
		if(_connectionSuccessful)
		{
			_databaseConnection = DatabaseConnectionManager.getInstance().getDatabaseConnection(DB_ID);
			
			// With auto-commit off, nothing done on this connection is committed until the caller
			// commits.
			_databaseConnection.setAutoCommit(false);
			
			System.out.println("Returning a temporary connection");
			return _databaseConnection.getConnectionTemp();
		}
		else if(_dbConnectionManager != null)
		{
			System.out.println("Trying to use default open strategy");
			return super.openConnection();
		}
		else
		{
			// Returns null instead of throwing, so callers must check the result.
			System.out.println("Original connection was not successful; initialization notes = " + _initializationNotes + "; returning null");
			return null;	
		}				
	}

	@Override
	public void closeConnection()
	{	
		// Close failures are printed and passed to the central handler rather than thrown.
		if(_connectionSuccessful)
		{
			try {
				_databaseConnection.close();
			} catch (SQLException e) {
				e.printStackTrace();
				CentralExceptionHandler.forClient().handleException(e);
			}
		}
		else if(_dbConnectionManager == null)
		{
			return;
		}
		else
		{
			super.closeConnection();
		}	
	}

}
