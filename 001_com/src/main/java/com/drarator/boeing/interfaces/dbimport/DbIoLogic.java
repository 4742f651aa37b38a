/*
 * Runs a database operation whenever a trigger message arrives on the dispatcher. Constructing a
 * subclass subscribes an inner Messenger to that message. On receipt, the Messenger stores the
 * sender's bems value and calls performIO. performIO opens a connection from the subclass-supplied
 * manager, passes it to the subclass's doProcessing, and always closes it afterwards. Failures
 * become either a privilege warning sent back through the dispatcher or a report to the central
 * exception handler.
 */
package com.drarator.boeing.interfaces.dbimport;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.dbimport.DbImporter;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionManagerHusk;
import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class DbIoLogic {

	public static final String IMPORT_PARAM = "db info";
	public static final String BEMS_ID = "bems"; 
	
	protected SchedulingDomainModel _dataModel;
	protected Dispatcher _dispatcher;
	/**
	 * Created fresh at the start of each performIO and nulled at the end, so subclasses may use it
	 * only inside doProcessing.
	 */
	protected Map<String, Identifier> _idMap;
	/**
	 * Overwritten by every trigger message before performIO runs.
	 */
	protected String _bems;
	
	public DbIoLogic(Dispatcher dispatcher, SchedulingDomainModel dataModel, String triggerMsg) {
		_dataModel = dataModel;
		_dispatcher = dispatcher;
		new Messenger(dispatcher, triggerMsg);
	}
	
	protected abstract String getOperation();
	
	/**
	 * Returns a schema prefix only when _bems matches the tester value; null means table names are
	 * used unprefixed.
	 */
	protected String getDbPrefix() {
		if ("1234567".equals(_bems)) {
			System.out.println("Using tester override to add AURORA prefix");
			return "AURORA.";
		}
		return null;
	}

	public void performIO(DbImporter.GenDbImportState importInfo) {
		_idMap = new HashMap<String, Identifier>();

		// Obtained outside the try, so an exception here escapes performIO without reaching
		// handleSqlException.
		GenDbConnectionManagerHusk dbConnectionManager = getDbConnectionManager(importInfo.getConnectionSettingsInput());
		boolean success;
		try {
			Connection connection = dbConnectionManager.openConnection();
			doProcessing(connection, importInfo.getTableMappingsInput(), importInfo.getConnectionSettingsInput());
			success = true;
		} catch (Exception e) {
			handleSqlException(e);
			success = false;
		} finally {
			// Runs even when openConnection itself threw.
			dbConnectionManager.closeConnection();
		}
		
		_idMap = null;
	}
	
	protected void handleSqlException(Exception e) {
		// Only the message text decides; an exception with a null message always goes to the
		// central handler.
		if (e.getMessage() != null && e.getMessage().contains("privilege")) { //need better recognition
			showPrivilegeWarning(e, getOperation());
		} else CentralExceptionHandler.forServer().handleException(e);
	}
	
	protected void showPrivilegeWarning(Exception e, String operation) {
		System.out.println(e.getMessage());
		AuroraMessage msg = new AuroraMessage("ShowMessage");
		msg.setField("title", "Insufficient Privileges");
		
		msg.setField("message", "You do not have sufficient DB privileges to perform the defined " + operation + " operation.\nPlease contact your DBA for assistance.");
		_dispatcher.acceptMsg(msg);
	}
	
	//to be overridden:
	protected abstract GenDbConnectionManagerHusk getDbConnectionManager(GenDbConnectionSettingsInput connectionSettings);
	
	//to be overridden:
	protected abstract void doProcessing(Connection connection, 
			TableMappingsInput tableMappingsInput, 
			GenDbConnectionSettingsInput connectionSettings) 
	  		throws SQLException, DomainException;
		
	protected class Messenger implements Subscriber {
		public Messenger(Dispatcher dispatcher, String triggerMsg) {
			dispatcher.subscribe(this, triggerMsg);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Both fields are cast unchecked, so a message carrying other types throws
			// ClassCastException here.
			_bems = (String) msg.getField(BEMS_ID);
			System.out.println("Performing DB IO for BEMS " + _bems);
			performIO((DbImporter.GenDbImportState) msg.getField(IMPORT_PARAM));
			// Reports the message as handled whatever the outcome of performIO.
			return true;
		}
	}
}
