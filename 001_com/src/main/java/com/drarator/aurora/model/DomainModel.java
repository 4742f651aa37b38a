/*
 * Holds the application's model of elements and connects it to message handling, file streams and
 * the database. Initialization builds the object model, then two curators that share it, then
 * subscribers that send every general message to both curators and handle file, database and
 * data-dump requests. Each curator is switched on and off by its activity manager, so it does not
 * see messages sent between the start and the end of a user save or load. Loads from a stream or
 * from the database replace the static id dispenser and the object model, and then call the
 * subclass's updateLoad hook. The static flags IS_SAVING, _modelDirty and FIX_IDENTIFIERS are
 * shared by every instance.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.curator.MessageRuleLoader;
import com.drarator.aurora.model.curator.ModelCurator;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.eventlog.EventLogger;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DomainModel extends CoreModel<ModelElement> implements Cloneable, Externalizable {
	private static final Logger LOGGER = LoggerFactory.getLogger(DomainModel.class);
	
//message names
	public static final String SAVE_TO_DB_MSG = "saveToDatabaseMsg";
	/**
	 * Sent after a database save, carrying the ModelInfo that writeToDB returned, which is null
	 * when the model info could not be saved.
	 */
	public static final String REPLY_SAVE_TO_DB_MSG = "replySaveToDatabaseMsg";
	public static final String LOAD_FROM_DB_MSG = "loadFromDatabaseMsg";
	public static final String REQUEST_DATA_DUMP_MSG = "RequestDataDumpMsg";
	public static final String SENDING_DATA_DUMP_MSG = "SendingDataDumpMsg";
	public static final String DATA_DUMP_COMPLETE_MSG = "DataDumpCompleteMsg";
	/**
	 * Field names used in REQUEST_DATA_DUMP_MSG: the first names where the dump goes, and the
	 * second carries any extra request data on to sendDataDump.
	 */
	public static final String DATA_DUMP_RECIPIENT_PARAM = "response target";
	public static final String DATA_DUMP_SUPPLEMENTAL_PARAM = "data dump supplemental info";

	/**Used to repair identifiers that have large numbers instead of smaller sequential numbers.
	 * Setting this flag true will resequence the IDs on load.
	 */
	public static boolean FIX_IDENTIFIERS = false;
	
	/**
	 * Keys passed to MarkTracker.markStart and markEnd so the timing of each database write and
	 * read is recorded as a pair.
	 */
	private static final String MARK_WRITE = "writing to DB";
	private static final String MARK_READ = "reading from DB";
	/**
	 * Static, so it is shared by every model. It is true while writeExternal or writeToDB is
	 * running.
	 */
	public static boolean IS_SAVING = false;

// -- Flow of Control
	protected ObjectModel _objectModel;
	/**The rule loading, reloading and processing is handled by the curator.  All
	 * rules should be successfully loaded before the model is populated in any way.*/
	protected ModelCurator _curator;
	/**
	 * Second curator over the same object model, loaded through loadAppRules, with a
	 * DBFileActivityManager so it also stays on during database IO.
	 */
	protected ModelCurator _appCurator;
	protected boolean _filing = false;
	protected boolean _appFiling = false;

	/**Component that subscribes to messages received and handled by any curators.*/
	private Subscriber _ruleReceiver;
	/**Component that subscribes to messages received to save or load.*/
	private Subscriber _fileReceiver;

// -- Data init
	/**General configuration and values*/
	protected ConfigObject _config;
	/**The rule loader used to reinitialize the core curator after each load file.*/
	private MessageRuleLoader _cachedRuleLoader;
	/**The rule loader used to reinitialize the app curator after each load file.*/
	private MessageRuleLoader _cachedAppRuleLoader;

	/*After loading the current model file, this will alert Aurora that the file may need to be repaired
	 * due to the 'emergency save' strategy for lost connections to the Aurora server*/
	private boolean _isEmergencyFileSource = false;

// -- external interface
	/**Core interface for dealing with messages.*/
	protected Dispatcher _dispatcher;

// -- for interface asking for unique ID's
	/**Used by the Identifier class to dispense identifiers sequentially.*/
	private static IdDispenser _idDispenser = null;
	/**A flag that should be set if any method of this class is called that should result in changes 
	 * to model data. Methods that change model elements themselves should not set this flag*/
	private static boolean _modelDirty = false;

	/**
	 * Fixed so that streams written by writeExternal keep matching the class even when unrelated
	 * members change.
	 */
	public static final long serialVersionUID = -8201870041890986598L;

	/**Calls the CoreFacade to set this new domain model.*/
	public DomainModel() {
		// Registers this instance with the CoreFacade as the current domain model.
		this(true);
	}

	/**
	 * @param setDomainModel True to update the CoreFacade with this new domain model.
	 */
	public DomainModel(boolean setDomainModel) {
		if (setDomainModel)
			CoreFacade.setDomainModel(this);
	}

	public ObjectModel getObjectModel() {
		return _objectModel;
	}

	public void setObjectModel(ObjectModel objectModel) {
		_objectModel = objectModel;
	}

	public ConfigObject getConfigurations() {
		return _config;
	}

	/**Returns all model elements of the given type**/
	@Override
	public <T extends ModelElement> List<T> getElementsOfType(String type) {
		return _objectModel.getElementsOfType(type, true);
	}
	
	@Override
	public List<ModelElement> getModelElementsOfType(String type) {
		return getElementsOfType(type);
	}

	/**Returns the matching model element or null if none exists.**/
	@Override
	public ModelElement getElement(Identifier elemId) {
		return getModelElement(elemId);
	}

	/**Initializes the object model, the curators and the message subscriptions.*/
	public void initializeSubsystem(ConfigObject config, Dispatcher dispatcher) {
		// The order matters: the curators need the object model, and the subscribers call the
		// curators, so the dispatcher subscriptions come last.
		_config = config;
		_dispatcher = dispatcher;
				
		makeObjectModel();
		DomainDebug.setModel(_objectModel);
		makeCurator(_objectModel, config);
		createSubscribers();

		// From here on every message of this name goes to both curators through
		// dispatchMessageToCurator.
		_dispatcher.subscribe(_ruleReceiver, "Message");
		
		//really complete clear
		_dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				reset();
				return true;
			}
		}, FileManager.FILE_NEW_MSG);

// -- database load
		_dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				boolean claimFile = true;
				//the param can be set by the load file from database dialog
				Boolean claimObj = (Boolean)msg.getField("claim");
				// The claim field is optional; when it is absent the load claims the file (true).
				if (claimObj != null) claimFile = claimObj.booleanValue();
				readFromDB(true, claimFile);
				return true;
			}
		}, LOAD_FROM_DB_MSG);

		_dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// The fields are cast without checks, so senders must put a ModelInfo and two
				// Booleans, which may be null, under these names; writeToDB handles a null for
				// each.
				ModelInfo modelInfo = writeToDB((ModelInfo)msg.getField("modelInfo"), 
						(Boolean)msg.getField("overwrite"),
						(Boolean)msg.getField("saveAs"));
				AuroraMessage reply = new AuroraMessage(REPLY_SAVE_TO_DB_MSG);
				reply.setField("modelInfo", modelInfo);
				_dispatcher.acceptMsg(reply);
				return true;
			}
		}, SAVE_TO_DB_MSG);

		//handle requests for data dump information
		_dispatcher.subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				String recipient = (String)msg.getField(DATA_DUMP_RECIPIENT_PARAM);
				System.out.println("Sending data dump to " + recipient);
				// Announces the target first, so listeners know a dump is coming before
				// sendDataDump starts sending it.
				AuroraMessage sendingDump = new AuroraMessage(SENDING_DATA_DUMP_MSG);
				sendingDump.setField("target", msg.getField(DATA_DUMP_RECIPIENT_PARAM));
				_dispatcher.acceptMsg(sendingDump);
				sendDataDump(recipient, msg.getField(DATA_DUMP_SUPPLEMENTAL_PARAM, null));
				return true;
			}
		}, REQUEST_DATA_DUMP_MSG);

		//register for app specific file stuff
		FileManager.registerForFileMsg(_fileReceiver, 
				"sca", 
				1, 
				true, 
				FileManager.CORE_FILE_MANAGER
		);
		// The same receiver also gets the "emergency" file name; it only loads that name and never
		// writes it.
		FileManager.registerForFileMsg(_fileReceiver, 
				"emergency", 
				1, 
				true, 
				FileManager.CORE_FILE_MANAGER
		);

		LOGGER.info("Domain model subsystem initialized.");

		//no relevant model state yet
		_modelDirty = false;
	}

	/**Creates a fresh object model.
	 */
	protected void makeObjectModel() {
		_objectModel = new ObjectModel();
	}

	public ModelCurator getCurator() {return _curator;}
	public ModelCurator getAppCurator() {return _appCurator;}

	/**Initializes the curator object so that it can load rules before the model is
	 * created by the file load.*/
	protected void makeCurator(ObjectModel curatedModel, ConfigObject config) {
		// Both curators get the same object model; they differ only in their activity managers, so
		// the core curator pauses for every user save or load, while the app curator stays on for
		// database IO.
		_curator = new ModelCurator(curatedModel, config);
		_curator.setActivityManager(new FileActivityManager());
		_appCurator = new ModelCurator(curatedModel, config);
		_appCurator.setActivityManager(new DBFileActivityManager());
	}
	
	/**Loads all the rules; should be called before the load file is received.*/
	public void loadRules(MessageRuleLoader ruleLoader) {
		//cache it so we can reuse it
		_cachedRuleLoader = ruleLoader;
		// The loader is kept so that reset can re-run it through reinitRules without loading the
		// rules again.
		_curator.loadRules(_cachedRuleLoader);
	}

	/**Completely resets the data model.*/
	public void reset() {
		//model itself
		_objectModel.reset();

		// The identifier count starts over, so new elements in the fresh model are numbered from
		// the start again.
		_idDispenser.resetCount();

		//re-initialize rules data; DO NOT WHACK RULES
		reinitRules();
		
		// The subclass's updateLoad hook runs before COMPLETE_FILE_NEW_MSG is sent, so other
		// subscribers clear themselves after the model is already fresh.
		updateLoad(false);
		
		//for any other subscribers, a good time to clear themselves
		sendMessage(FileManager.COMPLETE_FILE_NEW_MSG);
	}
	
	/**Calls this on all related curators.**/
	protected void reinitRules() {
		// Reinitializes the rule data from the cached loaders. The rules are not loaded again, so
		// loadRules and loadAppRules must have run at least once before reset.
		try {
			_curator.reinitRules(_cachedRuleLoader);
			_appCurator.reinitRules(_cachedAppRuleLoader);
		} catch (DomainException de) {
			LOGGER.error("Problem while reiniting the rules", de);
		}
	}
	
	/**Loads rules for the Application Handler.**/
	public void loadAppRules(MessageRuleLoader ruleLoader) {
		_cachedAppRuleLoader = ruleLoader;
		_appCurator.loadRules(ruleLoader);
	}
	
	/**Use to map messages to file load activity specific to each Curator.*/
	public static abstract class ActivityManager {
		/**Return true if the target object that uses this object should become active
		 * because of the message.**/
		protected abstract boolean checkEnableCondition(AuroraMessage msg);
		/**
		 * Return true if the target object should become inactive because of the message.
		 */
		protected abstract boolean checkDisableCondition(AuroraMessage msg);
	}
	
	/**
	 * Keeps its curator on for good: it is always enabled and is never disabled.
	 */
	public static class EternalActivityManager extends ActivityManager {
		@Override
		protected boolean checkEnableCondition(AuroraMessage msg) {
			return true;
		}

		@Override
		protected boolean checkDisableCondition(AuroraMessage msg) {
			return false;
		}		
	}
	
	/**Generic activity manager for processing requests to dump data and receipt of the data.**/
	public static class EngineActivityManager extends ActivityManager {
		@Override
		protected boolean checkEnableCondition(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			// The curator turns back on when the data dump is complete, and turns off when a data
			// dump is requested.
			return DATA_DUMP_COMPLETE_MSG.equals(msgName);
		}

		@Override
		protected boolean checkDisableCondition(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			return REQUEST_DATA_DUMP_MSG.equals(msgName);
		}		
	}
	
	/**Activity manager for data dumps that also follows the schedule info updates.**/
	public static class ScheduleResultsActivityManager extends EngineActivityManager {
		
		@Override
		protected boolean checkEnableCondition(AuroraMessage msg) {
			// Keeps the data-dump conditions and adds a pair for schedule information: the curator
			// pauses at "StartUpdatingScheduleInfo" and resumes at "DoneSendingScheduleInfo".
			if (super.checkEnableCondition(msg)) return true;
			String msgName = msg.getMsgName();
			return "DoneSendingScheduleInfo".equals(msgName);
		}

		@Override
		protected boolean checkDisableCondition(AuroraMessage msg) {
			if (super.checkDisableCondition(msg)) return true;
			String msgName = msg.getMsgName();
			return "StartUpdatingScheduleInfo".equals(msgName);
		}		
	}
	
	/**Knows how to dispatch messages for Scenario Save and Load.**/
	public static class FileActivityManager extends ActivityManager {
		@Override
		protected boolean checkEnableCondition(AuroraMessage msg) {
			String msgName = msg.getMsgName();
			Integer typeIndex = (Integer)msg.getField("typeIndex");
			
			// A "ReconstituteAurora" message always enables, whatever its typeIndex.
			if (msgName.equals("ReconstituteAurora")) 
				return true;
			
			// A message with no typeIndex counts as a user action, so only file IO marked with
			// another type index is left out.
			boolean isUserAction = typeIndex == null || typeIndex == FileManager.USER_FILE_INDEX;

			if (isUserAction) {
				//scenario complete
				if (msgName.equals(FileManager.COMPLETE_SAVE) || 
						msgName.equals(FileManager.COMPLETE_LOAD)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected boolean checkDisableCondition(AuroraMessage msg) {
			String msgName = msg.getMsgName();

			Integer typeIndex = (Integer)msg.getField("typeIndex");
			// Example: START_LOAD with typeIndex null disables the curator, but START_LOAD with a
			// non-user typeIndex leaves it enabled.
			boolean isUserAction = typeIndex == null || typeIndex == FileManager.USER_FILE_INDEX;

			if (isUserAction) {
				//scenario start
				if (msgName.equals(FileManager.START_SAVE) || 
						msgName.equals(FileManager.START_LOAD)) {
					return true;
				}
			}
			return false;
		}		
	}
	
	/**Makes sure it isn't SCA IO**/
	public static class DBFileActivityManager extends FileActivityManager {
		@Override
		protected boolean checkDisableCondition(AuroraMessage msg) {
			// Example: START_SAVE from a user with ioStrategy DATABASE returns false, so the app
			// curator keeps running through a database save; with any other strategy it is
			// disabled as in the parent.
			if (super.checkDisableCondition(msg)) {
				//stay enabled for database IO
				return !(SelectedPreferences.IoStrategy.DATABASE.equals(
						msg.getField("ioStrategy")));
			} else return false;
		}
	}
	
	/**Dispatches the message to the specific curator if activity conditions are met.**/
	protected void dispatchMessageToCurator(ModelCurator curator, AuroraMessage msg) {
		try {
			// In both branches the boundary message itself reaches the curator. The enabling
			// message is processed before the curator turns on, and the disabling message is
			// processed before it turns off. Example: with FileActivityManager, START_LOAD is
			// processed and then the curator turns off; later COMPLETE_LOAD is processed and then
			// the curator turns back on.
			if (!curator.isEnabled()) {
				if (curator.getActivityManager().checkEnableCondition(msg)) {
					curator.processMessage(msg);
					curator.setEnabled(true);
				}
			} else {
				curator.processMessage(msg);
				if (curator.getActivityManager().checkDisableCondition(msg)) {
					curator.setEnabled(false);
				}
			}
		} catch (DomainException de) {
			// A failure in one curator is passed to the server exception handler, so the caller
			// still goes on to dispatch the message to the other curator.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(de);
		}
	}
	
	protected void createSubscribers() {
		//set up the subscriber that manages message receipt for the entire lifetime of the core; sends to curator
		_ruleReceiver = new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// The core curator always sees the message first, then the app curator.
				dispatchMessageToCurator(_curator, msg);
				dispatchMessageToCurator(_appCurator, msg);
				return true;
			}	
		};
		
		//handles reading and writing the object model
		_fileReceiver = new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				try {
					//defaults to false for null fields
					_isEmergencyFileSource = false;
					
					String msgName = msg.getMsgName();
					String filename = (String)msg.getField("filename");
					
					if ("emergency".equals(filename)) {
						_isEmergencyFileSource = true;
						System.out.println("Loading file saved via emergency save");
					}
					
					//save
					if (msgName.equals(FileManager.FILE_SAVE_MSG) && "sca".equals(filename)) {
						// Only "sca" is written; an "emergency" file save message is ignored here.
						writeExternal((ObjectOutputStream)msg.getField("stream"));
					}
					
					//load
					else if (msgName.equals(FileManager.FILE_LOAD_MSG) && 
							("sca".equals(filename) || _isEmergencyFileSource)) {
						readExternal((ObjectInputStream)msg.getField("stream"));
						// An emergency file is repaired only after readExternal has read it, and
						// the repair then finishes the load.
						if (_isEmergencyFileSource) repairModelFromEmergencySave();
					}
				} catch (IOException ioe) {
					CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(ioe);
					LOGGER.error("Problem while reading or writing the domain model", ioe);
				} catch (ClassNotFoundException cnfe) {
					CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(cnfe);
					LOGGER.error("Could not find class", cnfe);
				}
				return true;
			}	
		};
	}

	@Override
	public Object clone() {
		DomainModel cloneOfThis = null;
		try {
			// super.clone copies fields shallowly, so the clone shares curators, dispatcher,
			// config and subscribers, and only the object model is cloned. If cloning fails, null
			// is returned.
			cloneOfThis = (DomainModel)super.clone();
			cloneOfThis._objectModel = (ObjectModel)_objectModel.clone();
		} catch (CloneNotSupportedException cnse) {
			LOGGER.error("Problem cloning ObjectModel", cnse);
		}
		return cloneOfThis;
	}

	/**Hook for terminating the subsystem; does nothing here.
	 */
	public void terminateSubsystem() {
		
	}
	
	/**Returns all the identifiers of all the elements.  
	 * The elements themselves can then be gotten from the getCoreElement
	 * method of this interface.
	 */
	@Override
	public Identifier[] getIdentifiers() {
		return _objectModel.getIdentifiers();
	}

	/**An Identifier is required to access a model element object.*/
	@Override
	public ModelElement getCoreElement(Identifier id) {
		return _objectModel.getCoreElement(id);
	}

	public ModelElement getModelElement(Identifier id) {
		return getCoreElement(id);
	}

	/**Adds a new element with its current id.**/
	public void insertElement(ModelElement el) {
		// Unlike putModelElement, this keeps the element's own id instead of having the object
		// model assign one.
		_objectModel.insertElement(el, el.getId());
	}

	/**Alternate way of removing a ModelElement.**/
	public void removeElement(Identifier id) {
		try {
			_objectModel.destroyElement(id);
		} catch (DomainException e) {
			// A DomainException while destroying is only printed, so callers cannot tell whether
			// the removal happened.
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasElement(Identifier id) {
		return hasModelElement(id);
	}

	public boolean hasModelElement(Identifier id) {
		if (getModelElement(id) != null) {
			return true;
		}
		return false;
	}

	public ModelElement[] getModelElements() {
		return _objectModel.getElements();
	}

	/**This is the filtering method for getting model elements from the object model.  The map
	 * is a property name, and the property to filter on for that name.
	 * @param filterReqs The filter requirements, AND condition.
	 * @return The identifiers of the matching elements.
	 */
	public List<Identifier> getMatchingElements(Map<String, ElementProperty> filterReqs) {
		return _objectModel.getMatchingElements(filterReqs);
	}

	/**Filter on an individual criterion.
	 * @return The identifiers of the matching elements.
	 */
	public List<Identifier> getMatchingElements(ElementMap.ElementCriterion criterion) {
		return _objectModel.getMatchingElements(criterion);
	}

	/**Inserts the element into the object model and returns its identifier.**/
	public Identifier putModelElement(ModelElement elem) {
		return _objectModel.insertElement(elem);
	}

	/**Adds an existing element to the core map.  Does not allow overwriting
	 * of elements if the ID is already used.
	 * @return True if the element was added, false if the ID already exists.
	 */
	public boolean radicallyAddModelElement(ModelElement elem) {
		// Checks the id first, so an existing element is never replaced; addExistingElement is
		// only reached for a free id.
		if (getModelElement(elem.getId()) != null) {
			return false;
		}
		return _objectModel.addExistingElement(elem);
	}

	/**Make one if it doesn't exist.**/
	public static IdDispenser idDispenser() {
		// Created on first use. readExternal, readFromDB and setIdDispenser replace it later.
		if (_idDispenser  == null) {
			_idDispenser = new IdDispenser();
		}
		return _idDispenser;
	}
	
	public static void setIdDispenser(IdDispenser dispenser) {
		_idDispenser = dispenser;
	}

	public static void setModelDirty(boolean flag) {
		_modelDirty = flag;
	}
	
	public static boolean isModelDirty() {
		return _modelDirty;
	}
	
	@Override
	public <T> T getGlobal(String varName) {
		try {
			// Before makeCurator has run, the globals are read from the object model. After that
			// the core curator answers, and a DomainException gives null.
			if (_curator == null)
				return _objectModel.getGlobal(varName);
			else return _curator.getGlobal(varName);
		} catch (DomainException de) {
			LOGGER.error("Unexpected domain exception", de);
			return null;
		}
	}

// -- File I/O ---------------------------------------------------------------------------------

	/**Stamps the 'last saved' global, then writes the id dispenser and the object model.
	 */
	@Override
	public final void writeExternal(ObjectOutput stream) throws IOException {
		try {
			// Stamps the time into the "last saved" global before writing. Any failure here,
			// including a failed cast of the action handler, is printed and the save goes on
			// without the stamp.
			SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler)getAppCurator().getActionHandler();
			srah.setGlobal("last saved", new ShaiCalendar(true, true));
		} catch (Exception e) {e.printStackTrace();}
		
		IS_SAVING = true;

		// The order is a format rule: readExternal reads the dispenser first and the object model
		// second.
		stream.writeObject(_idDispenser);
		stream.writeObject(_objectModel);

		IS_SAVING = false;
	}

	/**Reads the id dispenser and the object model, checks the identifiers and completes
	 * the load unless the file came from an emergency save.
	 */
	@Override
	public final void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
		//setup for repairing identifiers if necessary w/ ID logic fail
		Identifier.ALL_IDENTIFIERS = new LinkedList<>();
		if (Identifier.IDENTIFIER_MAP != null) {
			Identifier.IDENTIFIER_MAP.clear();
		}

		try {

			_idDispenser = (IdDispenser)stream.readObject();

			_objectModel = (ObjectModel)stream.readObject();
		}  catch (Exception e) {
			if (e instanceof ClassNotFoundException) {
				LOGGER.error("Could not find class", e);
			}
			CentralExceptionHandler.forServer().handleException(e);		
			return;
		}

		ModelElement[] elements = _objectModel.getElements();

		checkIdentifiers(elements);
		Identifier.ALL_IDENTIFIERS = null;
		
		//an emergency file completes the load after its repair
		if (!_isEmergencyFileSource)
			completeLoad(false);
	}

	/**Called if the model is loaded from an emergency save: builds a fresh object model,
	 * copies the loaded global values into it and adds the other loaded elements.*/
	protected void repairModelFromEmergencySave() {
		//show message to try to help
		AuroraMessage notification = new AuroraMessage("ShowMessage");
		notification.setField("title", "Emergency File Load");
		notification.setField("message", 
				"The data in this model was saved as part of an emergency save from the Aurora UI,\n" + 
				"because the connection with the Aurora server was lost or terminated.\n" + 
				"\n" + 
				"Please note that the emergency save does not currently capture UI/display data.\n" + 
				"The easiest way of restoring your UI is to go to the Displays menu, to Import Session Settings from Another File,\n"
				+ "and import the displays from the previous version of the model.\n" +
				"\n" +
				"This emergency-saved data should capture all critical data, but it was captured in a way different from a standard save.\n" + 
				"If things generally seem ok, please do a 'Save As' so that you are working with a 'normal' Aurora model going forward.\n" + 
				"\n" + 
				"If you receive an error from the load, the model appears to be blank, or there otherwise seems to be a problem with the data,\n" + 
				"please send the model to Aurora support for review.\n" + 
				"The emergency save/load is new as of January 2024, so it may require some refinement.\n" + 
				"\n" + 
				"Please note that subtle issues are not expected.\n" + 
				"It should either work perfectly, or fail miserably.");
		notification.setField("title", "Emergency File Load");
		// The notice goes through the core dispatcher, so the user sees it before the repair
		// starts.
		MessagingFacade.coreDispatcher().acceptMsg(notification);

		try {
			System.out.println("Starting emergency file repair");
			//1. preserve original values
			ObjectModel loadedModel = _objectModel;
			
			//2. make new fresh model
			makeObjectModel();
			
			//3. get & set global values
			ModelElement loadedGlobal = loadedModel.getElement(ObjectModel.GLOBALS);
			ModelElement replacementGlobal = _objectModel.getElement(ObjectModel.GLOBALS);
			// The fresh model must already hold a GLOBALS element. It keeps that element and
			// copies the loaded global properties onto it, instead of taking the loaded globals
			// element itself.
			replacementGlobal.setPropertiesFrom(loadedGlobal.getPropertyMap());
			
			//4. add the loaded elements to the new model
			for (ModelElement el : loadedModel.getElements()) {
				if (!ObjectModel.GLOBALS.equals(el.getId())) {
					// The GLOBALS element is skipped so it is not inserted over the fresh globals
					// element; every other element keeps its loaded id.
					_objectModel.insertElement(el, el.getId());
				}
			}
			System.out.println("Complete emergency file repair");
			
			//after all the model elements are in place
			completeLoad(false);
		} catch (Exception e) {
			CentralExceptionHandler.forServer().handleException(e);
		}
	}
	
	protected void checkIdentifiers(ModelElement[] elements) {
		// Rebaselining is always done when FIX_IDENTIFIERS is set; otherwise it is done only when
		// some element's id passes the bound below.
		boolean needsReBaselining = FIX_IDENTIFIERS;
		long rebaselineBasis = 0;
		for (ModelElement el : elements) {
			//ids above this bound call for rebaselining
			if (el.getId().getLongValue() > 7.0866960351E08) {
				needsReBaselining = true;
				if (el.getId().getLongValue() > rebaselineBasis) {
					rebaselineBasis = el.getId().getLongValue();
				}
			}
		}
		
		if (needsReBaselining) {
			//resequence all the obj mdl ID
			System.out.println("Rebaselining based on " + rebaselineBasis);
			Identifier.repairIdentifiers(_idDispenser);
			// Once the identifiers are repaired through the dispenser, the same element array is
			// handed back to the object model.
			_objectModel.setElements(elements);
		}
	}

//-- Database I/O
	
	/**Reads this model from the database.**/
	public void readFromDB(boolean regularLoad, boolean claimFile) {
		if (regularLoad) {
			// A single-stage progress bar: stage 0 is given 100.
			Map<Integer, Integer> progressBarConfig = new HashMap<>(1);
			progressBarConfig.put(0, 100);
			ProgressBarKeeper.barKeeper().createProgressBar("Contacting database...",progressBarConfig);
		}
		MarkTracker.markStart(MARK_READ);
		DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
		long modelNum = dbi.getCurrentModelId();
		String username = CoreFacade.getUsername();
		String lockKey = "ModelInfo";
		boolean writeAccess = false;

		ModelInfo info = null;
		Exception dbError = new Exception("Error loading model info from database");

		LOGGER.info("DomainModel readFromDB opening connection");
		// The ModelInfo lock is read-only (writeAccess false). A null session means the lock could
		// not be had, and the error message is changed to say so.
		Session session = dbi.getDBSession(username, lockKey, writeAccess, 60);
		if (session == null) {
			dbError = new Exception("Failed to obtain a database connection because someone else has the lock.");
		} else {
			Transaction tx = null;
			try {
				tx = session.beginTransaction();
				// Loads the single ModelInfo row for the current model id; uniqueResult gives null
				// when there is no row, which falls through to the database error branch below.
				info = (ModelInfo)session.createQuery("From ModelInfo where model_info_id = " + modelNum).uniqueResult();
			} 
			catch (Exception e) {
				EventLogger.getEventLogger().logEvent(1, 2, 4113,
						"Error loading ModelInfo " + modelNum);
				dbError = e;
				info = null;
			} finally {
				try {
					if (tx != null) {
						// The transaction is always rolled back, because this step only reads. The
						// ModelInfo lock is released whether the query worked or failed.
						tx.rollback();
					}
				} catch (Exception he) {
					LOGGER.error("Error: Unable to rollback transaction.");
				}
				LOGGER.info("DomainModel readFromDB closing connection");
				dbi.releaseLock(username, lockKey, writeAccess);
			} 
		}

		boolean successful = false;

		if (info != null) {
			System.out.println("Reading " + info.getName() + " from the database");
			info.dehibernate();

			//try to acquire data model lock
			if (dbi.acquireLock(CoreFacade.getUsername(), "ID-" + modelNum, false, 60)) {
				//reset the tracked maximum element id
				ModelElement.setMaxId(-1);

				if (regularLoad) 
					sendMessage(FileManager.CLEAR_DATA_MODEL);

				//baselines id dispenser
				Integer dispenserCounter = info.getIdDispenserCounter();
				// A missing counter is treated as a corrupt file. For a regular load,
				// COMPLETE_LOAD is sent with successful false, and the method returns at once.
				if (info.getIdDispenserCounter() == null) {
					reportCorruptFile("load");
					if (regularLoad)
						sendDbCompleteLoadMsg(claimFile, false);
					return;
				}

				_idDispenser = new IdDispenser(dispenserCounter);
				_objectModel = new ObjectModel();
				successful = _objectModel.readFromDB(modelNum, regularLoad);

				if (successful) {
					//use whichever is larger: the saved dispenser count or the largest loaded element id + 1
					int currIdCount = _idDispenser.getCount();
					int maxModelElId = ModelElement.getMaxId() + 1;
					if (currIdCount != maxModelElId) {
						System.out.println("saved id = " + currIdCount + "; derived id = " + maxModelElId);
					}
					// Example: a saved count of 120 and a largest loaded id of 149 give max(120,
					// 150) = 150, so new ids never clash with loaded ones.
					_idDispenser.setCount(Math.max(currIdCount, maxModelElId));

					if (regularLoad)
						completeLoad(true);
				}
			} else {
				Exception e = new Exception("Failed to obtain a database connection because someone else has the lock.");
				DatabaseHandler.recordAndSendDatabaseError(e, true);
				successful = false;
			}
		} 
		else DatabaseHandler.recordAndSendDatabaseError(dbError, true);

		//do the follow-up messaging
		if (regularLoad) {
			if (successful) {
				// Success goes through the change log read, and COMPLETE_LOAD is sent from its
				// callback. Failure sends COMPLETE_LOAD at once, because there is nothing more to
				// load.
				initiateDbChangeLogRead(info.getName(), claimFile, successful);
			} else {
				//no change log to load from the db
				sendDbCompleteLoadMsg(claimFile, successful);
			}
		}

		MarkTracker.markEnd(MARK_READ);
	}
	
	/**Sends a message to initiate loading of the ChangeLog from the same model
	 * as the model just loaded.  Will send FileManager.COMPLETE_LOAD once that
	 * is also done.**/
	protected void initiateDbChangeLogRead(String modelName, boolean claimFile, boolean successful) {
		Callback<AuroraMessage> callback = new Callback<AuroraMessage>() {
			@Override
			public void callback(AuroraMessage o) {
				// Runs when "doneLoadingChangeLog" arrives. It sends COMPLETE_LOAD with the
				// DATABASE strategy, the outcome and the claim flag given here.
				sendDbCompleteLoadMsg(claimFile, successful);
			}
		};
		MessageCallbackHelper messenger = new MessageCallbackHelper(_dispatcher, "doneLoadingChangeLog", callback);
		AuroraMessage loadMsg = new AuroraMessage("LoadDbChangeLog");
		loadMsg.setField("filename", modelName);
		messenger.sendMessage(loadMsg);
	}
	
	private void sendDbCompleteLoadMsg(boolean claimFile, boolean successful) {
		Map<String, Object> data = new HashMap<>();
		// The DATABASE strategy tells listeners such as DBFileActivityManager that this IO went
		// through the database.
		data.put("ioStrategy", SelectedPreferences.IoStrategy.DATABASE);
		data.put("successful", successful);
		data.put("claim", claimFile);
		sendMessage(FileManager.COMPLETE_LOAD, data);
	}

	protected void reportCorruptFile(String currentAction) {
		// Removes any progress bar at once, so the warning is not hidden behind it.
		ProgressBarKeeper.barKeeper().destroyProgressBarImmediately();
		StringBuilder directions = new StringBuilder();
		directions.append("The file you attempted to ");
		directions.append(currentAction);
		directions.append(" is corrupt.\n");
		directions.append("Please delete the problem file.\n");
		directions.append("If it was an approved execution file, you may be able to get\n");
		directions.append("the backup version from Aurora's administrator.\n\n");
		directions.append("Aurora cannot currently recover fully from a corrupt file.\n");
		directions.append("Please start a new session.");
		Map<String, Object> params = new HashMap<>();
		params.put("windowTitle", "Load Exception");
		params.put("directions", directions.toString());
		_dispatcher.acceptMsg(new AuroraMessage("DisplayWarning", params));
	}

	protected ModelInfo writeToDB(ModelInfo info, Boolean overwrite, Boolean saveAs) {
		// Even with a null info the method goes on: it shows the progress bar, sends COMPLETE_SAVE
		// with successful false, and returns null.
		IS_SAVING = true;
		if (info != null) {
			System.out.println(String.format("Writing %s to the database", info.getName()));
		} else {
			DatabaseHandler.recordAndSendDatabaseError(new Exception("No model info received from the client"), true);
		}
		Map<Integer, Integer> progressBarConfig = new HashMap<>(1);
		progressBarConfig.put(0, 100);
		ProgressBarKeeper.barKeeper().createProgressBar("Contacting database...",progressBarConfig);
		MarkTracker.markStart(MARK_WRITE);
		DatabaseInterface dbi = CoreFacade.getDatabaseInterface();
		Long newModelID = -1L;
		boolean successful = false;

		if (info != null) {
			//record the current id dispenser count
			info.setIdDispenserCounter(_idDispenser.getCount());
			try {
				System.out.println(String.format("DomainModel saving ModelInfo for %s, ID %s", 
						info.getName(), info.getModelId()));
				newModelID = dbi.saveModelInfo(info);
				dbi.setCurrentModelId(newModelID);
				//The model info save process sets the newly saved composite model ID
				Long oldId = info.getModelId();
				// A ModelInfo that has never been saved (id null or -1) takes the id just
				// assigned; an existing id is kept.
				if ((oldId == null || oldId == -1) && newModelID != -1) {
					info.setModelId(newModelID);
					System.out.println("\tSetting model ID to " + newModelID);
				}
				successful = true;
			} catch (Exception e) {
				DatabaseHandler.recordAndSendDatabaseError(e, true);
				//Model info error is fatal, we do not proceed with saving the object model
			}
		}

		//since ModelInfo has been updated, go ahead & save the other stuff
		if (successful) {
			// A missing overwrite flag means overwrite. A missing saveAs flag stops the object
			// model save with an error, and successful stays true.
			boolean overwriteB = overwrite == null ? true : overwrite.booleanValue();
			if (saveAs != null) {
				if (_objectModel != null) {
					successful = _objectModel.writeToDB(overwriteB, saveAs);
				} else {
					LOGGER.error("Problem saving to DB", new Exception("Object Model is null when trying to save file"));
					reportCorruptFile("save");
				}
			} else {
				DatabaseHandler.recordAndSendDatabaseError(
						new Exception("An important save setting has not been set.  Saving cannot procede."),
						true);
			}
		} else {
			System.out.println("Not saving object model because model info save failed");
		}

		Map<String, Object> data = new HashMap<>(2);
		data.put("ioStrategy", SelectedPreferences.IoStrategy.DATABASE);
		data.put("successful", successful);
		data.put("model", info);
		// COMPLETE_SAVE is sent on every path, success or not, so listeners waiting on the save
		// are always released.
		sendMessage(FileManager.COMPLETE_SAVE, data);
		MarkTracker.markEnd(MARK_WRITE);

		// The return value depends only on the model info save: a new id that is not -1 returns
		// info and starts the change log save, even when the object model save failed.
		if (newModelID == -1)  {
			IS_SAVING = false;
			return null;
		}
		initiateDbChangeLogWrite(info.getName());
		IS_SAVING = false;
		return info;
	}
	
	/**Sends a message to initiate saving of the ChangeLog under the given model name.**/
	protected void initiateDbChangeLogWrite(String modelName) {
		//set up message to send
		Map<String, Object> params = new HashMap<>(5);
		params.put("filename", modelName);
		sendMessage("SaveDbChangeLog", params);
	}
	
	/**Send the message with the given name with an empty parameters map.*/
	protected void sendMessage(String msgName) {
		// Always sends a fresh empty map, so no caller shares its parameters.
		sendMessage(msgName, new HashMap<String, Object>());
	}
	
	/**Send the message with the given name and parameter map.**/
	public void sendMessage(String msgName, Map<String, Object> data) {
		AuroraMessage msg = new AuroraMessage(msgName, data);
		_dispatcher.acceptMsg(msg);
	}
		
	/**Does the bare minimum reset necessary to resume operations after a data change.**/
	public void completeLoad(boolean isDatabaseLoad) {
		// The debug model is pointed at the current object model, because a load may have replaced
		// it.
		DomainDebug.setModel(_objectModel);
		updateLoad(isDatabaseLoad);
	}
	
	/**What this app does after the data is updated.**/
	protected abstract void updateLoad(boolean databaseLoad);

	/**Sends the data dump to the given recipient, with the supplemental information
	 * of the data dump request.*/
	public abstract void sendDataDump(String recipient, Object supplementalInfo);
}
