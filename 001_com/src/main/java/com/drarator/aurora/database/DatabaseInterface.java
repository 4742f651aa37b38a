package com.drarator.aurora.database;

import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Database routines that the core can communicate with: model info queries, locking and the
 * current model id.
 */
public abstract class DatabaseInterface extends Publisher {
    public final static String IS_DB_AVAIL = "isDbAvailMsg";
    public final static String REPLY_IS_DB_AVAIL = "replyIsDbAvailMsg";
    public final static String SAVE_MODEL_INFO_MSG = "saveModelInfoMsg";
    public final static String REPLY_SAVE_MODEL_INFO_MSG = "replySaveModelInfoMsg";
    public final static String DELETE_MODEL_MSG = "deleteModelMsg";
    public final static String REPLY_DELETE_MODEL_MSG = "replyDeleteModelMsg";
    public final static String GET_KNOWN_MODELS_MSG = "getKnownModelsMsg";
    public final static String REPLY_GET_KNOWN_MODELS_MSG = "replyGetKnownModelsMsg";
    public final static String REFRESH_KNOWN_MODELS_MSG = "refreshKnownModelsMsg";
    public final static String REPLY_REFRESH_KNOWN_MODELS_MSG = "replyRefreshKnownModelsMsg";
    public final static String PERMISSION_TO_OVERWRITE_MSG = "permissionToOverwriteMsg";
    public final static String REPLY_PERMISSION_TO_OVERWRITE_MSG = "replyPermissionToOverwriteMsg";
    public final static String GET_INFO_FOR_NAME_MSG = "getInfoForNameMsg";
    public final static String GET_INFO_FOR_ID_MSG = "getInfoForIdMsg";
    public final static String REPLY_GET_INFO_FOR_NAME_MSG = "replyGetInfoForNameMsg";
    public final static String REPLY_GET_INFO_FOR_ID_MSG = "replyGetInfoForIdMsg";
    public final static String DATABASE_ERROR_MSG = "databaseErrorMsg";
    public final static String SET_ID_MSG = "setModelIdMsg";
    public final static String GET_CS_LNS_MSG = "getCsLnsMsg";
    public final static String REPLY_GET_CS_LNS_MSG = "replyGetCsLnsMsg";
    public final static String GET_ASSOCIATED_MODELS_MSG = "getAssociatedModelsMsg";
    public final static String REPLY_GET_ASSOCIATED_MODELS_MSG = "replyGetAssociatedModelsMsg";
    public final static String GET_ASSOCIATED_CONTROL_STATIONS_MSG = "getAssociatedControlStationsMsg";
    public final static String REPLY_GET_ASSOCIATED_CONTROL_STATIONS_MSG = "replyGetAssociatedControlStationsMsg";
    public final static String ACQUIRE_LOCK_MSG = "acquireLockMsg";
    public final static String REPLY_ACQUIRE_LOCK_MSG = "replyAcquireLockMsg";
    public final static String RELEASE_LOCK_MSG = "releaseLockMsg";
    public final static String REPLY_RELEASE_LOCK_MSG = "replyReleaseLockMsg";
    
    // message fields that could be common to many messages
    public static final String CONVERSATION_ID_FIELD = "conversationId";
    
    protected CommunicationLink _oppositeCoreLink;
    /**
     * -1 marks that no model is current yet.
     */
    protected long _currModelId = -1;
    
    protected static final int ACQUIRE_LOCK_FREQUENCY = 1000;  // in ms
    private static final long NANO_TO_SEC = 1000000000;
    
    public DatabaseInterface(CommunicationLink link, CentralExceptionHandler centExcHandler){
        super(centExcHandler);
        _oppositeCoreLink = link;
        coreSubscribe();
    }

    protected void coreSubscribe(){
        // keep the current model id in sync with the opposite core
        _oppositeCoreLink.subscribe(new Subscriber(){
            @Override
            public boolean receiveMsg(AuroraMessage msg){
                // Incoming ids are stored without resending, so the two cores do not echo the
                // message back and forth.
                setCurrentModelIdLocal((Long)msg.getField("id"));
                return true;
            }
         }, SET_ID_MSG);
    }
    
    /**
     * Gets the current model id. This function is not threadsafe. If you want a threadsafe algorithm, you should 
     * acquire a lock and call this, then release the lock.
     * @return The current model id.
     */
    public Long getCurrentModelId() {
    	return _currModelId;
    }
    
    /**
     * Sets the current model id. This function is not threadsafe. If you want a threadsafe algorithm, you should 
     * acquire a lock and call this, then release the lock.
     * @param id The new model id.
     */
    public void setCurrentModelId(long id) {
    	// Sets the local value first, then tells the opposite core through SET_ID_MSG.
    	setCurrentModelIdLocal(id);
    	
    	Map<String, Object> data = new HashMap<String, Object>(1);
    	data.put("id", id);
    	_oppositeCoreLink.sendOutgoingMessage(new AuroraMessage(SET_ID_MSG, data));
    }
    
    public void setCurrentModelIdLocal(long id) {
    	_currModelId = id;
    }
    
    public abstract Long saveModelInfo(ModelInfo info) throws Exception;
    public abstract List<ModelInfo> getKnownModels() throws Exception;
    public abstract void refreshKnownModels();
    public abstract boolean permissionToOverwrite(String username, long id) throws Exception;
    public abstract ModelInfo getModelInfoForName(String name) throws Exception;
    public abstract ModelInfo getModelInfoForId(long id) throws Exception;
    public abstract List<ModelInfo> getAssociatedModels(String controlStation, String lineNumber, String status, String type) throws Exception;
    public abstract List<String> getAssociatedControlStations(String controlStation, String lineNumber) throws Exception;
    
    /** Acquires a lock for database access and returns the established session. The lock must be later released
     * with releaseLock.
     * 
     * @param username The name of the calling user.
     * @param lockKey The key to access.
     * @param writeAccess The type of access. False means read lock, true means write lock.
     * @param timeout The amount of time in seconds to wait for the lock before giving up.
     * @return The Session if successful, or null otherwise.
     */
    public final Session getDBSession(String username, String lockKey, boolean writeAccess, int timeout) {
    	if (acquireLock(username, lockKey, writeAccess, timeout)) {
    		// The session is handed out only while the lock is held; the caller must call
    		// releaseLock afterwards.
    		return HibernateUtil.getCurrentSession();
    	} else {
    		return null;
    	}
    }
    
    /** Acquires a lock for database access and returns the established session. The lock must be later released
     * with releaseLock.
     * 
     * @param username The name of the calling user.
     * @param lockKey The key to access.
     * @param writeAccess The type of access. False means read lock, true means write lock.
     * @return The Session if successful, or null otherwise.
     */
    public final Session getDBSession(String username, String lockKey, boolean writeAccess) {
    	if (acquireLock(username, lockKey, writeAccess)) {
    		return HibernateUtil.getCurrentSession();
    	} else {
    		return null;
    	}
    }

    public abstract boolean acquireLock(String username, String lockKey, boolean writeAccess);
    
    /** Waits for the requested lock to become available, or a timeout to occur.
     * 
     * @param username The name of the user acquiring the lock.
     * @param lockKey The lock key.
     * @param writeAccess The type of lock to acquire.
     * @param timeout The amount of time in seconds after which to give up if the lock isn't available.
     * @return The result of the lock attempt.
     */
    public final boolean acquireLock(String username, String lockKey, boolean writeAccess, int timeout) 
    {
    	// Timeout is in seconds; multiplied as a long, so 30 seconds gives 30,000,000,000 ns
    	// without int overflow.
    	long timeOutAt = System.nanoTime() + timeout * NANO_TO_SEC;
    	
    	// Deadline uses nanoTime, so wall-clock changes do not shorten or stretch the wait.
    	while (System.nanoTime() < timeOutAt) {
    		// Tried once per second; with a zero or negative timeout the loop never runs and false
    		// is returned without trying.
    		if (acquireLock(username, lockKey, writeAccess)) {
    			return true;
    		}
    		
    		try {
				Thread.sleep(ACQUIRE_LOCK_FREQUENCY);
			} catch (InterruptedException e) {
				// An interrupt is printed and the wait goes on until the deadline.
				e.printStackTrace();
			}
    	}

    	// timed out
    	return false;
    }
    

    public abstract boolean releaseLock(String username, String lockKey, boolean writeAccess);
    
}
