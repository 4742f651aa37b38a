package com.drarator.aurora.domain.api.networked;

import com.drarator.aurora.EntryInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.domain.api.BuildType;
import com.drarator.aurora.domain.api.impl.ApiLogger;
import com.drarator.aurora.domain.api.impl.ApiUtil;
import com.drarator.aurora.domain.api.impl.AuroraHandler;
import com.drarator.aurora.domain.api.impl.AuroraHandler_Empty;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.domain.api.impl.translation.TranslationTable;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** An api-interface implementation that launches a standalone instance of aurora, but in a way that 
 *  can be accessed by a third-party, such as microsoft project.
 */
public class NetworkedAuroraInterface extends AuroraInterfaceImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkedAuroraInterface.class);
    
    protected static final String DEFAULT_CONFIG_FILE = "runtime/api/apiClient.ini"; 

	/** Specifies that this implementation uses the empty aurora handler */
	@Override
	protected AuroraHandler createAuroraHandler(TranslationTable transTable) {
		return new AuroraHandler_Empty();
	}
	
	/** A special singleton for this content-specific version of the interface */
	private static NetworkedAuroraInterface _singleton = null;
	
	/** Initializes the singleton interface */
	public static AuroraInterfaceImpl getInstance(String relativePathToConfigDir){
		// This check is not synchronized; later calls return the first instance, and their config
		// dir is ignored.
		if (_singleton == null){
			_singleton = new NetworkedAuroraInterface(relativePathToConfigDir);
			_singleton.initialize(DEFAULT_CONFIG_FILE, BuildType.RELEASE);
		}
		
		return _singleton;
	}
	
	public NetworkedAuroraInterface(String relativePathToConfigDir) {
		super(relativePathToConfigDir);
	}

	@Override
	protected EntryInterface createCore() {
		APIEntryClient<NetworkedAuroraInterface> clientHelper = new APIEntryClient<NetworkedAuroraInterface>(this);
		return clientHelper;
	}
	
	/** Gives access to the aurora-side server link */
	public JmsLink getServerLink(){
		// Assumes _core was built by createCore, which always returns an APIEntryClient.
		APIEntryClient<NetworkedAuroraInterface> clientHelper = (APIEntryClient<NetworkedAuroraInterface>)_core;
		return clientHelper.getServerLink();
	}
	
	/** Gives access to the aurora-side meta-server link */
	public JmsLink getMetaServerLink(){
		APIEntryClient<NetworkedAuroraInterface> clientHelper = (APIEntryClient<NetworkedAuroraInterface>)_core;
		return clientHelper.getMetaServerLink();		
	}
	
	public boolean getDBLock(String lockKey, boolean writeAccess, String suffix){
		// The lock owner is the username with the suffix appended, so the same suffix must be
		// passed to release it.
		return GuiFacade.getDatabaseInterface().acquireLock(GuiFacade.getUsername() + suffix, 
				lockKey, writeAccess);
	}
	
	public boolean getDBLock(String lockKey, boolean writeAccess, int timeout, String suffix){
		return GuiFacade.getDatabaseInterface().acquireLock(GuiFacade.getUsername() + suffix, 
				lockKey, writeAccess, timeout);
	}

	public void releaseDBLock(String lockKey, boolean writeAccess, String suffix){
		GuiFacade.getDatabaseInterface().releaseLock(GuiFacade.getUsername() + suffix,
				lockKey, writeAccess);
	}
	
	/** Tells aurora to load the model from the specified file */
	public boolean loadFromFile(String filename, Callback<AuroraMessage> doneCallback) {
		AuroraMessage loadMsg = new AuroraMessage(FileManager.GUI_LOAD_FILE).setFields(
				"filename", filename,
				FileManager.PRIMARY_IO_STRATEGY, SelectedPreferences.IoStrategy.FILE
				);
		
		// The callback fires on either a completed or a failed load; the returned true only means
		// the request was sent.
		new MessageCallbackHelper(this, Arrays.asList(FileManager.COMPLETE_LOAD, FileManager.LOAD_FAILED), doneCallback)
			.sendMessage(loadMsg);

		return true;
	}
	
	/** Tells aurora to load the model from the database:
	 *  
	 *  1) Checks if the model exists in the database. If not error and exit.
	 *  2) Tries to get a read lock. If not, error and exit.
	 *  3) Sends the messages to load from the database and waits for the load to complete.
	 *  4) Releases the lock.
	 *  
	 *  Parameters are:
	 *  	-database identifier
	 */
	public boolean loadFromDB(long dbId) {
		ApiLogger.methodCall("loadFromDB", dbId, null);
		
		DatabaseInterfaceDelegator dbInterface = GuiFacade.getDatabaseInterface();
		// step 1 - check if the model exists
		boolean proceed = false;
		try{
			List<ModelInfo> knownModels = dbInterface.getKnownModels();		
			for (ModelInfo info : knownModels){
				// Compares a Long model id with the boxed long, so the values have to match
				// exactly.
				if (info.getModelId().equals(dbId)){
					proceed = true;
					break;
				}
			}
		}
		catch (Exception e){
			dbInterface.recordAndDisplayDatabaseError(e);
		}
		
		// A lookup that throws is treated the same as a model that does not exist.
		if (proceed == false){
			System.out.println("Requested file does not exist in the database");
			return false;
		}
		
		// step 2 - try to get the DB read lock
		String lockKey = "ID-" + dbId;
		// Asks for a read lock (write access false) with a timeout of 600; the owner suffix is
		// empty.
		if (getDBLock(lockKey, false, 600, ""))
		{
			dbInterface.setCurrentModelId(dbId);
			Subscriber subscriber = new DBLoadNotifier(_loadMonitor);
			// Subscribing before the load messages are sent means an early completion cannot be
			// missed.
			subscribe(subscriber, FileManager.COMPLETE_LOAD);
			
			// step 3 - send the messages to aurora and wait for the load to complete
			synchronized (_loadMonitor){
				try{
					{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("ioStrategy", SelectedPreferences.IoStrategy.DATABASE);
						ApiUtil.sendMessage(FileManager.START_LOAD, params);
					}
					{
						Map<String, Object> params = new HashMap<String, Object>();
						ApiUtil.sendMessage("loadFromDatabaseMsg", params);
					}
					
					// Waits with no timeout, so this blocks forever if no database COMPLETE_LOAD
					// arrives.
					_loadMonitor.wait();
				}
				catch (InterruptedException e){
					LOGGER.error("Unexpected exception", e);
				}
			}
			// Runs even after an interrupt, so the lock is released and the subscriber removed.
			releaseDBLock(lockKey, false, "");
			unsubscribe(subscriber, FileManager.COMPLETE_LOAD);
			return true;
		}
		else{
			System.out.println("ERROR: interface unable to obtain a DB connection, likely because someone else has the lock");
			return false;
		}
	}	
	
	/** Notifies the given monitor when a message passes the filter */
	protected static class LoadNotifier implements Subscriber{
		Object _toNotify;
		
		public LoadNotifier(Object toNotify)
		{
			_toNotify = toNotify;
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			if (passesFilter(msg))
			{
				synchronized (_toNotify){
					// The caller has to be waiting on this same object for the notify to wake it.
					_toNotify.notify();
				}
			}
			// Always returns true whether or not the message passed the filter.
			return true;
		}
		
		protected boolean passesFilter(AuroraMessage msg)
		{
			return true;
		}
	}
	
	/** Only passes messages for loads from the database */
	protected static class DBLoadNotifier extends LoadNotifier
	{
		/**
		 * This field is never set, so notification uses the inherited field.
		 */
		Object _toNotify;
		
		public DBLoadNotifier(Object toNotify)
		{
			super(toNotify);
		}
		
		@Override
		protected boolean passesFilter(AuroraMessage msg)
		{
			SelectedPreferences.IoStrategy strat = (SelectedPreferences.IoStrategy)msg.getField("ioStrategy");
			// Only COMPLETE_LOAD messages whose ioStrategy is DATABASE wake the waiter; a file
			// load finishing does not.
			if (strat != null && strat.equals(SelectedPreferences.IoStrategy.DATABASE))
			{
				return true;
			}
			else{
				return false;
			}
		}
	}
}
