/*
 * Keeps an in-memory cache of ModelInfo rows read through Hibernate, answers name, id and
 * control-station/line-number lookups from it, writes saves through to the database, and deletes
 * models on a background thread. The cache list is guarded by this object's monitor. The
 * constructor fills it, refreshModels replaces it, and saves and deletes patch it only after their
 * transactions commit. Failures are logged, recorded as events and sent as DATABASE_ERROR_MSG
 * messages, either over a caller's link or to the core dispatcher. A delete sends progress at 0
 * and 100 percent, then replies with REPLY_DELETE_MODEL_MSG.
 */
package com.drarator.aurora.database;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink.TargetedCommunicationHelper;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.eventlog.EventLogger;
import com.drarator.aurora.util.progress.ProgressSender;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps an in-memory cache of the model information stored in the database and handles
 * saving, looking up and deleting models.
 */
public class DatabaseHandler {
	/**
	 * Shared by the static error helpers and the instance methods.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(DatabaseHandler.class);
	
	/**
	 * Used by deleteModel and DeleteThread to send the 0 and 100 percent progress messages over
	 * the caller's link.
	 */
	protected ProgressSender _progressSender;
	/**
	 * Guarded by this monitor; loadModels swaps in a new list, while updateKnownModels and
	 * removeModelInfoWithId change it in place, so copies already handed out by getKnownModels are
	 * never affected.
	 */
	protected ArrayList<ModelInfo> _knownModels = new ArrayList<ModelInfo>();
	/**
	 * Built from the Hibernate configuration at construction time and used only by DeleteThread.
	 */
	protected DeleteHelper _deleteHelper = new DeleteHelper(HibernateUtil.getConfiguration());
	/**
	 * Set when the last load had no session or threw; cleared by a successful load.
	 */
	private boolean _errorLoadingModels;
	
	public DatabaseHandler(){
		_errorLoadingModels = false;

		_progressSender = new ProgressSender();
		
		//Ensure a logs directory exists
		File logsDir = new File("logs");
		// The result of mkdir is ignored, so an existing directory is not an error; the path is
		// relative to the working directory.
		logsDir.mkdir();
		
		// Runs before the constructor returns; a failed load does not throw but leaves
		// errorLoadingModels() true.
		loadModels();
	}
	
	/**
	 * Same as the four-argument form with a null conversationId.
	 */
	public static void recordAndSendDatabaseError(TargetedCommunicationHelper link, Exception ex, boolean displayImmediately) {
		recordAndSendDatabaseError(link, ex, displayImmediately, null);
	}

	/**
	 * With a usable link the error goes back to that peer only; otherwise the dispatcher overload
	 * logs and routes it, so the exception is logged once on either path.
	 */
	public static void recordAndSendDatabaseError(TargetedCommunicationHelper link, Exception ex, boolean displayImmediately, String conversationId) {
		if (link != null && link.isValid()) {
			LOGGER.error("Unexpected exception", ex);
			AuroraMessage msg = new AuroraMessage(DatabaseInterface.DATABASE_ERROR_MSG);
			msg.setField("exception", ex);
			msg.setField("displayImmediately", displayImmediately);
			msg.setField("conversationId", conversationId);
			link.sendOutgoingMessage(msg);
		} else {
			// Reached both for a null link and for one whose isValid() is false.
			recordAndSendDatabaseError(ex, displayImmediately, conversationId);
		}
	}
	
	public static void recordAndSendDatabaseError(Exception ex, boolean displayImmediately) {
		recordAndSendDatabaseError(ex, displayImmediately, null);
	}
	
	/**
	 * Delivers the error to the core dispatcher; if there is none, the message is dropped after
	 * logging.
	 */
	public static void recordAndSendDatabaseError(Exception ex, boolean displayImmediately, String conversationId) {
		LOGGER.error("Unexpected exception", ex);
		AuroraMessage msg = new AuroraMessage(DatabaseInterface.DATABASE_ERROR_MSG);
		msg.setField("exception", ex);
		msg.setField("displayImmediately", displayImmediately);
		msg.setField("conversationId", conversationId);
		Dispatcher serverDispatcher = MessagingFacade.coreDispatcher();
		System.out.println("DH: Server Dispatcher - " + serverDispatcher);
		if (serverDispatcher != null) {
			serverDispatcher.acceptMsg(msg);
		}
	}
	
	
	/**
	 * Rebuilds the whole cache from the database, bracketed by timing marks.
	 */
	public void refreshModels() {
		System.out.println("Reloading cached model information");
		MarkTracker.markStart("refresh models");
		loadModels();
		MarkTracker.markEnd("refresh models");
	}
	
	/** 
	 * Loads all of the model info from the database into the cached list of known models.
	 * The cached entries are dehibernated, so clients do not get access to the session.
	 */
	protected void loadModels() {
		// The whole load holds the monitor, so lookups never see a partly built list.
		synchronized(this) {			
			LOGGER.info("DBI loadModels opening connection");
			Session session = HibernateUtil.getCurrentSession();
			// Without a session the cache is emptied and the flag set, but no error message is
			// sent.
			if (session == null) {
				_knownModels = new ArrayList<ModelInfo>();
				_errorLoadingModels = true;
				return;
			}
	       	Transaction tx = null;
	       	try {
	       		tx = session.beginTransaction();
				
				// copy the query result into the cache
				_knownModels = new ArrayList<ModelInfo>(session.createQuery("From ModelInfo").list());
	
				// clean up the hibernate references
				for (ModelInfo info : _knownModels) {
					info.dehibernate();
				}
				
				_errorLoadingModels = false;
			} catch (Exception e) {
				// If the query throws, the previous cache is kept because _knownModels is assigned
				// only after list() returns.
				EventLogger.getEventLogger().logEvent(1, CoreFacade.getEnvironment(), 4113, 
						"Error loading models from database: " + e.getMessage());

				_errorLoadingModels = true;
				// Sent with displayImmediately false through the core dispatcher, since no link is
				// known here.
				recordAndSendDatabaseError(e, false);
				LOGGER.error("Unexpected exception", e);
			} finally {
				try {
					// the transaction only reads, so it is always rolled back
					if (tx != null)
						tx.rollback();
				} catch (HibernateException he) {
					LOGGER.error("Error: Unable to rollback transaction.");
				}
			}
		}
	}
	
	/**
	 * The name must be unused in the cache or already belong to this id. Example: cache holds "A"
	 * with id 5; saving "A" with id 5 updates it, a name not cached gives -1 and passes, and "A"
	 * with id 7 throws "Error: A has been saved before as model ID 5 and is being saved now as
	 * 7...". The returned id is read from info after the save.
	 */
	public Long saveModelInfo(ModelInfo info) throws Exception {
		Long modelId = null;

		// validate model name and check that it hasn't been saved before
		//  under that name with a different model ID
		if (info.getName() != null) {
			Long prevModel = getIdForName(info.getName());
			// Long.equals is false when info's id is null, so a null-id info can only be saved
			// under an uncached name.
			if (prevModel.longValue() == -1 || prevModel.equals(info.getModelId())) {
				doSaveModelInfo(info);
				
				// Reached only when doSaveModelInfo did not throw, so the cache changes only after
				// a commit.
				updateKnownModels(info);
				modelId = info.getModelId();
			} else {
				// throw an exception with a helpful message indicating the model name was invalid
				//  because of the model id discrepancy
				StringBuilder errorMsg = new StringBuilder();
				errorMsg.append("Error: ").append(info.getName());
				errorMsg.append(" has been saved before as model ID ").append(prevModel);
				errorMsg.append(" and is being saved now as ").append(info.getModelId());
				errorMsg.append(". The same name cannot be used for two model IDs");
				throw new Exception(errorMsg.toString());
			}
		} else {
			throw new Exception("Cannot save ModelInfo with a null name.");
		}
		return modelId;
	}
	
	/**
	 * Linear scan returning the first cached entry with this name; a null name yields null.
	 */
	public ModelInfo getModelInfoForName(String name) {
		synchronized(this) {
			if (name != null) {
				for (ModelInfo mi : _knownModels) {
					if (name.equals(mi.getName())) {
						return mi;
					}
				}			
			}
			
			return null;
		}
	}
	
	/**
	 * Linear scan returning the first cached entry whose id equals dbId, or null.
	 */
	public ModelInfo getModelInfoForId(long dbId) {
		synchronized(this) {
			for (ModelInfo mi : _knownModels) {
				if (mi.getModelId() == dbId) {
					return mi;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Returns -1 as the "not cached" marker that saveModelInfo checks.
	 */
	public Long getIdForName(String name) {
		ModelInfo info = getModelInfoForName(name);
		if (info != null)
			return info.getModelId();
		else
			return -1L;
	}
	
	/**
	 * Entries with a null id are skipped; returns null when no cached entry matches.
	 */
	public String getNameForId(long id) {
		synchronized(this) {
			for (ModelInfo mi : _knownModels) {
				Long modelId = mi.getModelId();
				if (modelId != null && modelId == id) {
					return mi.getName();
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Throws when no session is available. On failure it records event 4112, rolls back and
	 * rethrows the original exception. The finally block dehibernates info whether or not the
	 * commit succeeded.
	 */
	protected void doSaveModelInfo(ModelInfo info) throws Exception {
		Transaction tx = null;
		
		LOGGER.info("DBI saveModelInfo opening connection");
		Session session = HibernateUtil.getCurrentSession();
		
		if (session == null) {
			throw new Exception("DatabaseHandler failed to obtain a database connection while saving ModelInfo");
		}

		try {
			tx = session.beginTransaction();
			
			session.saveOrUpdate(info);
			
			tx.commit();
		} catch (Exception e) {
			EventLogger.getEventLogger().logEvent(1, CoreFacade.getEnvironment(), 4112, 
					"Error saving model info for " + info.getName() + ": " + e.getMessage());

			// rollback the transaction
            try {
              if (tx != null )
                tx.rollback();
            } catch ( HibernateException he ) {
              LOGGER.error("Error: Unable to rollback transaction.");
            }
            throw e;
		} finally {
			info.dehibernate();
		}
	}
	
	/**
	 * Replaces the entry that ModelInfo.equals treats as the same, otherwise appends it; null is
	 * ignored.
	 */
	protected void updateKnownModels(ModelInfo info) {
		if (info == null) {
			return;
		}
		
		synchronized(this) {
			int index = _knownModels.indexOf(info);
			if (index == -1) {
				_knownModels.add(info);
			} else {
				_knownModels.set(index, info);
			}
		}
	}
	
	/**
	 * Removes the first entry with this id; the break is needed because continuing a for-each
	 * after remove would throw ConcurrentModificationException.
	 */
	protected void removeModelInfoWithId(long id) {
		synchronized(this) {
			for (ModelInfo mi : _knownModels) {
				if (mi.getModelId() == id) {
					_knownModels.remove(mi);
					break;
				}
			}
		}
	}

	/**
	 * Returns at once; the result arrives later as REPLY_DELETE_MODEL_MSG on link. The name is
	 * looked up now, while the entry is still cached.
	 */
	public void deleteModel(long id, String username, TargetedCommunicationHelper link) {
		_progressSender.sendProgressMessage(link, "Deleting " + getNameForId(id) + " from database...", 0);

		DeleteThread dt = new DeleteThread(id, username, link);
		dt.start(); // start the deletion
	}  // end deleteModel()

	/**
	 * The list is copied under the lock, but the ModelInfo objects in it are the cached instances.
	 */
	public List<ModelInfo> getKnownModels() {	
		List<ModelInfo> copy = null;
		synchronized(this) {
			copy = new ArrayList<ModelInfo>(_knownModels.size());
			copy.addAll(_knownModels);
		}
		return copy;
	}

	// Just do the iteration here, so other classes don't have to know the implementation
	public List<ModelInfo> getAssociatedModelInfos(String controlStation, String lineNumber, String status, String type) {
		// Both strings are parsed into a pair; if either is non-numeric, an error is logged and an
		// empty list returned. A status or type of null means any value.
		List<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
		// Null here means a parse failure; null inputs become null parts instead.
		Pair<Integer, Integer> targetCSLN = makeCSLN(controlStation, lineNumber);
		
		if (targetCSLN != null) {
			synchronized(this) {
				for (ModelInfo info : _knownModels) {
					Set<CsLn> csLnSet = info.getControlStationLineNumbers().keySet();
					
					if (csLnSet != null) {
						for (CsLn cslnPair : csLnSet) {
							// The line number is compared as an integer with the parsed value, the
							// control station as a string with the raw argument. Example: ("12",
							// "3") matches a CsLn with line number 3 and station "12".
							if ( (cslnPair.getLineNumber() != null
									&& Objects.equal(cslnPair.getLineNumber(), targetCSLN.second)) &&
									( cslnPair.getControlStation() != null 
									&& Objects.equal(cslnPair.getControlStation(), controlStation)) &&
									( (status == null || status.equals(info.getFileStatus())) 
									&& (type == null || type.equals(info.getFileType())) )) 
							{
								modelInfos.add(info);
							}
						}
					}
					
					// Also tests whether the key set contains the parsed pair itself, under the
					// same status and type filters.
					if ( (csLnSet != null && csLnSet.contains(targetCSLN)) &&
							( (status == null || status.equals(info.getFileStatus())) 
									&& (type == null || type.equals(info.getFileType()) )) ) 
					{
						modelInfos.add(info);
					} else if (csLnSet == null) {
						System.out.println("WARNING: csln set was null for " + info.getName() + " in getAssociatedModelInfos1");
					} 
				}
			}
		} else {
			LOGGER.error(String.format("Invalid CSLN received in getAssociatedModels: %s, %s", controlStation, lineNumber));
		}
		
		return modelInfos;
	}
	// Just do the iteration here, so other classes don't have to know the implementation
	public List<ModelInfo> getAssociatedModelInfos(String lineNumber, String status, String type) {
		// Matches on line number only; a null or non-numeric lineNumber makes parseInt throw
		// NumberFormatException, which is logged, and an empty list is returned.
		List<ModelInfo> modelInfos = new ArrayList<ModelInfo>();
		try {
			int targetLineNumber = Integer.parseInt(lineNumber);
			
			synchronized(this) {
				for (ModelInfo info : _knownModels) {
					Set<CsLn> cslnSet = info.getControlStationLineNumbers().keySet();
					
					if (cslnSet != null) {
						for (CsLn cslnPair : cslnSet) {
							// The int argument is boxed to Integer, so equals compares
							// numerically.
							if ( (cslnPair.getLineNumber() != null
									&& cslnPair.getLineNumber().equals(targetLineNumber)) &&
									( (status == null || status.equals(info.getFileStatus())) 
									&& (type == null || type.equals(info.getFileType())) )) 
							{
								modelInfos.add(info);
							}
						}
					} else {
						System.out.println("WARNING: csln set was null for " + info.getName() + " in getAssociatedModelInfos");
					}
				}
			}
		} catch (NumberFormatException e) {
			LOGGER.error(String.format("Invalid line number received in getAssociatedModels: %s", lineNumber));
		}
		
		return modelInfos;
	}

	/**
	 * A null argument gives a null part rather than a failure: ("12", null) gives (12, null),
	 * while ("x", "3") gives null.
	 */
	private Pair<Integer, Integer> makeCSLN(String controlStation, String lineNumber) {
		try {
			Integer cs = null;
			Integer ln = null;
			if (controlStation != null) {
				cs = Integer.parseInt(controlStation);
			}
			if (lineNumber != null) {
				ln = Integer.parseInt(lineNumber);
			}
			return new Pair<Integer, Integer>(cs, ln);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
	
	public boolean permissionToOverwrite(String username, long id) {
		return true;
	}
	
	public boolean errorLoadingModels() {
		return _errorLoadingModels;
	}

	/**
	 * Fixes status "approved" and type "execution", then reduces the matches to their control
	 * stations.
	 */
	public List<String> getAssociatedControlStations(String controlStation, String lineNumber) {
		List<ModelInfo> modelInfos = getAssociatedModelInfos(controlStation, lineNumber, "approved", "execution");
		List<String> controlStations = getAllControlStations(modelInfos);
		return controlStations;
	}

	/**
	 * Collects the distinct non-null control stations in first-seen order, checking the list each
	 * time, so the cost grows with the square of the station count.
	 */
	protected List<String> getAllControlStations(List<ModelInfo> modelInfos) {
		List<String> controlStations = new ArrayList<String>();
		
		for (ModelInfo info : modelInfos) {
			for (CsLn csln : info.getControlStationLineNumbers().keySet()) {
				String cs = csln.getControlStation();
				if (cs != null && !controlStations.contains(cs)) {
					controlStations.add(cs);
				}
			}
		}
		return controlStations;
	}
	
	/**
	 * Same as the two-argument form but filtered by line number only.
	 */
	public List<String> getAssociatedControlStations(String lineNumber) {
		List<ModelInfo> modelInfos = getAssociatedModelInfos(lineNumber, "approved", "execution");
		List<String> controlStations = getAllControlStations(modelInfos);
		return controlStations;
	}
	
	public boolean acquireLock(String username, String lockKey, boolean writeAccess) {
		return true;
	}

	public boolean releaseLock(String username, String lockKey, boolean writeAccess) {
		return true;
	}

	public boolean lockAvailable(String username, String lockKey, boolean writeAccess) {
		return true;
	}
	
	/**
	 * Runs one delete off the caller's thread and always ends by sending the reply over the link.
	 */
	protected class DeleteThread extends Thread {
		private final long _id;
		private final TargetedCommunicationHelper _link;
		private final String _username;
		private final String _filename;
		
		protected DeleteThread(long id, String username, TargetedCommunicationHelper link) {
			super("Database Delete Thread");
			_id = id;
			_link = link;
			_username = username;
			// Captured here so the progress texts keep the name after the cache entry is removed.
			_filename = getNameForId(id);
		}
		
		@Override
		public void run() {
			boolean success = false;
			// Example: id 42 gives the key "ID-42".
			String lockKey = "ID-" + _id;
			if (acquireLock(_username, lockKey, true)) {
				LOGGER.info("DH deleteModel opening connection");
				Session session = HibernateUtil.getCurrentSession();
				// With no session, no 100 percent progress is sent, but the failure reply still
				// goes out.
				if (session == null) {
					success = false;
				} else {
					Transaction tx = null;
					try {
						tx = session.beginTransaction();

						// DeleteHelper works on the session's JDBC connection, so its changes
						// belong to the transaction committed next.
						Connection conn = session.connection();
						_deleteHelper.delete(conn, true, _id, _link, "Deleting " + _filename + " from database...");
						tx.commit();

						success = true;
					} catch (Exception e) {
						EventLogger.getEventLogger().logEvent(1, CoreFacade.getEnvironment(), 4112, 
								"Error deleting model with ID " + _id + " from database: " + e.getMessage());

						// Sent over the requester's link when it is valid, otherwise to the core
						// dispatcher.
						recordAndSendDatabaseError(_link, e, false);

						success = false;

						// rollback the transaction
						try {
							if (tx != null)
								tx.rollback();
						} catch (HibernateException he) {
							LOGGER.error("Error: Unable to rollback transaction.");
						}
					} finally {
						// Sent on success and failure alike, so the requester's progress always
						// reaches 100.
						_progressSender.sendProgressMessage(_link, "Deleting " + _filename + " from database...", 100);
						releaseLock(_username, lockKey, true);
					}
				}
			} else {
				System.out.println("Unable to obtain a database lock for " + lockKey + " to delete the schedule");
			}
			// The cache is trimmed only after the commit succeeded.
			if (success) {
				// remove the model info from the local list
				removeModelInfoWithId(_id);
			}
			
			// reply to the deletion
			Map<String, Object> data = new HashMap<String, Object>();
			// The reply carries the outcome and the id, so the receiver can match it to its
			// request.
			data.put("successfulDelete", success);
			data.put("id", _id);
			AuroraMessage outMsg = new AuroraMessage(DatabaseInterface.REPLY_DELETE_MODEL_MSG, data);
			_link.sendOutgoingMessage(outMsg);			
		} 
	}
}
