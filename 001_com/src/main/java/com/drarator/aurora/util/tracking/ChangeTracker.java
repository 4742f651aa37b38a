package com.drarator.aurora.util.tracking;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.PidUtility;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.config.ChangeConfigReader;
import com.drarator.aurora.util.tracking.config.ChangeTrackingConfigurations;
import com.drarator.aurora.util.tracking.events.AddToListEvent;
import com.drarator.aurora.util.tracking.events.ChangeEvent;
import com.drarator.aurora.util.tracking.events.CompoundEvent;
import com.drarator.aurora.util.tracking.events.CreateElEvent;
import com.drarator.aurora.util.tracking.events.DeleteElEvent;
import com.drarator.aurora.util.tracking.events.EditEvent;
import com.drarator.aurora.util.tracking.events.Epoch;
import com.drarator.aurora.util.tracking.events.PendingEvent;
import com.drarator.aurora.util.tracking.events.RemoveFromListEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.tracking.io.ChangeLogFileIntegrator;
import com.drarator.aurora.util.tracking.io.ChangeLogWriter;
import com.drarator.aurora.util.tracking.io.database.DBChangeObject;
import com.drarator.aurora.util.tracking.io.database.DbChangeLogFileIntegrator;
import com.drarator.aurora.util.undo.UndoManager;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class which receives change events from throughout the program and keeps
 *   them in a list.
 *   
 * There is one ChangeTracker object per application instance. Any time the 
 *  model changes, that will be encoded in a TrackableEvent (or class inheriting from
 *  that), and the event will be sent to this object via addEvent().
 *    
 * The ChangeTracker maintains a list of events in the order they have 
 *  occurred since the last reset. The list holds at most 100 events; the oldest
 *  events are thrown out as new ones arrive.
 *    
 * The ChangeTracker also takes care of the following details:
 *  a) Records the username of the user that made the change.
 *  b) Clones values if necessary to make sure the event captures data rather than 
 *      references to model contents.
 *  c) Writes the events to a change log file.
 *  d) Tracks the current Epoch (e.g., scheduling, import) in which changes occur.
 */
public class ChangeTracker  {
	private static final Logger LOGGER = LoggerFactory.getLogger(ChangeTracker.class);
    
    /**
     * Static and shared by every instance; while false, completed events are kept and logged but
     * no UPDATE_CHANGE_LIST message is sent.
     */
    private static boolean INCREMENTAL_UPDATE = false;

    /**
     * Determines whether each completed event is sent out immediately to interested parties (true).
     * @param overrideIncrement
     */
    public static void OverrideIncrementalUpdate(boolean overrideIncrement){
        // Applies to all ChangeTracker instances, including ones made before this call, since the
        // flag is static.
        INCREMENTAL_UPDATE = overrideIncrement;
    }

    /**
     * The max number of changes that will be held in the list of active changes, before some are thrown out in trimming
     */
    public static final int NUM_ACTIVE_CHANGES_TRACKED = 100;
    /**
     * When false the event list grows without bound; NUM_ACTIVE_CHANGES_TRACKED only takes effect
     * while this is true.
     */
    public static final boolean TRIM_ACTIVE_LIST = true;
    public static final String USERNAME_PARAM = "change log username";
    public static final String USER_ID_PARAM = "user ID";
    
    public static final String CHANGE_TRACKING_FOLDER = "change_tracking";
    public static final String ACTIVE_SUBFOLDER = "active_sessions";
    
    public final static String CLEAR_CHANGE_LIST = "ClearChanges";
    public final static String UPDATE_CHANGE_LIST = "ChangeTrackUpdated";
    public final static String NEW_CHANGE_PARAM = "new change";
    public static final String TRACKING_CONFIG_FILE = "tracking_properties.txt";
    public static final String DISABLE_CHANGE_TRACKER_KEY = "DisableChangeTracker";
    
    protected UndoManager _undoMgr;

    protected static ChangeTracker _singleton;
    
    /**
     * The event list; index 0 holds the oldest event, the end of the list holds the most recent
     */
    protected LinkedList<TrackableEvent> _eventList;

    /**
     * The stack of currently open compound events; nested compound events are added
     * as sub events of the one below them.
     */
    protected Stack<CompoundEvent> _compoundEvent = new Stack<>();
    
    /**
     * Holds the currently 'open' event - one that may still be combined with further
     *   compatible events before it is completed.
     */
    protected PendingEvent _pendingEvent = null;

    protected String _username;
    
    protected String _transientUsername;
    
    /**
     * see documentation for Epoch class
     */
    protected Epoch.EpochType _currEpoch = Epoch.EpochType.NORMAL;
    
    /**
     * The name of the log file.
     */
    protected String _logFile;

    /**
     * The ChangeLogWriter that will write the log - created off the back of _logFile String
     */
    protected ChangeLogWriter _writer;
    
    /**
     * Allows user to override settings of editing changes so they are not recorded in the log right now
     */
    protected ChangeTrackingConfigurations _configurations;

    protected DomainModel _model;
    
    /**
     * Whether this change tracker is functional - if it has been disabled, will not keep track of changes, will not write a log
     */
    private boolean _disabled;
    
    protected boolean _ready = false;
    
    /**
     * Returns the singleton instance; if it has not been initialized, returns a new, unregistered instance
     */
	public static ChangeTracker getChangeTracker(){
		// Each call before initialization returns a different throwaway instance, so events and
		// epochs set on one are not seen by the next call.
		if (_singleton == null){
			LOGGER.warn("Using the ChangeTracker before it has been initialized");
			// Both model and config file are null here, so no log integrators are created and no
			// change has a model to look up.
			return new ChangeTracker(null, null, false);
		}
		return _singleton;
	}
    
    /**
     * Initializes the singleton instance; useful for subclass versions
     * @param singleton
     */
	public static void initChangeTracker(ChangeTracker singleton){
		// A second call only warns; the new instance still replaces the old one, and events held
		// by the old one stay with it.
		if (_singleton != null){    
			LOGGER.warn("ChangeTracker has already been initialized");
		}		
		_singleton = singleton;
	}
	
	public ChangeTracker(DomainModel model, String configFile, boolean disabled){
    	// This may be null at startup; checkInitialized() retries the lookup, and no event is
    	// recorded until it succeeds.
    	_username = CoreFacade.getUsername();
        _currEpoch = Epoch.EpochType.NORMAL;
        _eventList = new LinkedList<TrackableEvent>();
        
        this.setDisabled(disabled);

        // The integrators are created only for an enabled tracker that has both a model and a
        // config file; a disabled tracker never gets them.
        if (!isDisabled()) {
            if (model != null && configFile != null) {
                new ChangeLogFileIntegrator(this);
                new DbChangeLogFileIntegrator(this);
            }
        }
        
        _model = model;
        // This runs even when the tracker is disabled or the config file is null, so
        // _configurations comes from whatever the reader returns for that input.
        _configurations = ChangeConfigReader.readConfigurations(configFile);
        
        _undoMgr = new UndoManager(_model);
	}

	/**
	 * SCHEDULE is suppressed by default, so edits made during scheduling are dropped by
	 * captureEdit(); creations and deletions are not affected by this set.
	 */
	protected Set<Epoch.EpochType> _suppressCaptureEpochSet = new HashSet<Epoch.EpochType>(Arrays.asList(Epoch.EpochType.SCHEDULE));
    
    public void setSuppressCaptureEpochSet(Set<Epoch.EpochType> toSuppress) {
    	// The set is stored by reference, so later changes to the caller's set change which epochs
    	// are suppressed.
    	_suppressCaptureEpochSet = toSuppress;
	}

	public String getTransientUsername(){
    	return _transientUsername;
    }
    
    public void setTransientUsername(String name){
    	_transientUsername = name;
    }

    public void setDisabled(boolean disabled) {
		_disabled = disabled;
	}
	
	public boolean isDisabled(){
		return _disabled;
	}

	/**
     * Returns the writer used to write the log file, creating it from _logFile on first use
     * @return
     */
    public ChangeLogWriter getChangeLogWriter(){
    	if(_writer == null){
    		// This runs first so that _logFile is set before the writer is built; if the username
    		// is still null, _logFile stays null.
    		checkInitialized();
    		_writer = new ChangeLogWriter(_logFile);
    	}
    	return _writer;
    }
    
    /**
     * Whenever a log write is requested, this function should be called, as it sets a few needed fields - 
     *   e.g., username and log file
     */
    public void checkInitialized(){
    	if (!_ready){
    		// The username is looked up once more here because it may not have been available when
    		// the constructor ran.
    		if (_username == null) {
				_username = CoreFacade.getUsername();
    		}
    		// Readiness only switches on once; after that the log file name is fixed for the
    		// session, even if the username changes later.
    		if (!_ready && _username != null) {
    			_ready = true;
    			setLogFileName();
    		}
    	}
    }

    /**
     * Adds a new event to the ChangeTracker's event list without holding it as a pending event.
     * @param event
     */
    protected void addEvent(TrackableEvent event) {
        addEvent(event, false);
    }
    
    protected String getUsernameToRecord(){
    	// The SCHEDULE epoch always takes precedence, even over a transient username.
    	if(Epoch.EpochType.SCHEDULE.equals(_currEpoch)){
    		return "scheduler";
    	} else {
    		// A transient username stays in use until a top-level compound event completes.
    		return (_transientUsername != null)? _transientUsername: _username;
    	}
    }
    
    /***
     * Any object creation, deletion, or an edit changing its value that is NOT the 2nd half 
     * of multi-part edit must be added as a single event.<br/>
     * @param event
     * @param pending If true, allows the event to be held in case further compatible events come along
     * 		that combine into the same event
     */
    protected void addEvent(TrackableEvent event, boolean pending) {
        if (isDisabled()) {
            return;
        }
        
        checkInitialized();
        
        // If no username can be found, the event is dropped without a trace: it is not pending,
        // not in the list and not logged.
        if (!_ready) {
        	return;
        }

        // If event is part of grouped activity, add to group
		String usernameToRecord = getUsernameToRecord();
        // The username is set before compound grouping, so the copy held by the compound event
        // carries the same name.
        event.setUserName(usernameToRecord);
		// The event goes into the open compound event and then continues through normal recording,
		// so it is held in both places.
		addToCompoundEventIfApplicable(event);

		// First, close and record any existing pending event, if necessary.
        boolean addPending = forcePendingClosure(event);
        // An incompatible pending event has to be flushed first so that the log keeps events in
        // the order they happened.
        if (addPending) {
            closeAndAddPendingEvent();            
        }

        // If no pending exists, either start a new pending or add event immediately to log, if the latter is appropriate.
        // Otherwise, add the event to the existing pending.
        if (_pendingEvent == null) {
            if (pending) {
	            // A new pending event only starts when none is open; if one is already open, a
	            // pending request simply merges into it.
	            _pendingEvent = new PendingEvent(event);
            } else {
                completeAddEvent(event);
            }
        } else {
            // A compatible event joins the open pending event even when pending is false, so it is
            // not logged until that pending event closes.
            _pendingEvent.updatePendingEvent(event);
        }
    }

    public void closeOutPendingEvent() {
        closeAndAddPendingEvent();
    }
    
    /**
     * Make an empty CompoundEvent that will now record changes made
     */
    public void initCompoundEvent(String rule){
    	try{
	    	CompoundEvent event = new CompoundEvent(rule);
	    	// Nesting: the new compound event becomes a sub event of the one currently open, and
	    	// only the outermost one reaches the undo manager.
	    	if (_compoundEvent.size() > 0){		//there is a currently unfinished compound event
	    		CompoundEvent currActive = _compoundEvent.peek();
	    		currActive.addSubEvent(event);
	    	}
	    	_compoundEvent.push(event);
    	}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Make the CompoundEvent into a legit event
     */
    public void completeCompoundEvent(String expectedRule){
    	// A close without a matching open only prints a warning and does nothing, so unbalanced
    	// calls never throw.
    	if (_compoundEvent.size() == 0) {
    		System.out.println("WARNING: counts are off; no compound events to complete");
    		return;
    	}
    	
    	CompoundEvent event = _compoundEvent.pop();
    	
    	// A mismatched rule is still popped and processed; the check only warns.
    	if ((expectedRule != null) && !expectedRule.equals(event.getInitiatingRule())) {
    		System.out.println("WARNING: counts are off; expected rule " + expectedRule + "; found " + event.getInitiatingRule());
    	}
    	
    	// Only the outermost compound event is cached, handed to undo, and clears the transient
    	// username; inner ones exist only as sub events.
    	if (_compoundEvent.size() == 0) {
			// During an undo or redo the cache is not rebuilt, so the event keeps the state it
			// already has.
			if (!_undoMgr.isUndoRedoChange()){
				event.completeCache();
			}
			_undoMgr.tryAddEvent(event);
			_transientUsername = null;
    	}
    }

    /**
     * If we're in the middle of a compound event (the _compoundEvent stack isn't empty), the new event
     * goes in as a subevent of the innermost compound event. It is up to the object that generated the compound event to close it.
     * @param event
     */
	protected void addToCompoundEventIfApplicable(TrackableEvent event) {
		if (_compoundEvent.size() > 0){
    		CompoundEvent currActive = _compoundEvent.peek();
    		currActive.addSubEvent(event);
    	}
    	
	}
	
    /**
     * Completes the PendingEvent and adds its final event to the EventList.
     */
    protected void closeAndAddPendingEvent() {
        if (_pendingEvent == null) {
			return;
		}
        
        // Undo gets the whole pending event as a single unit, while the list and the log each get
        // its separate events.
        _undoMgr.tryAddEvent(_pendingEvent);

        // Need to do this because a single PendingEvent can sequester multiple TrackableEvents.
        List<TrackableEvent> allToAdd = _pendingEvent.getEventsToAdd();
        for (TrackableEvent event : allToAdd) {
            completeAddEvent(event);
        }

        // This is cleared only after every event has been completed, so the pending event cannot
        // be closed twice.
        _pendingEvent = null;
    }
    
    /**
     * Determines whether a new event must force the closure of an existing, incompatible pending event.
     * @param newEvent
     * @return
     */
    protected boolean forcePendingClosure(TrackableEvent newEvent) {
        if (_pendingEvent == null) {
			return false;
			
		}
        return !_pendingEvent.compatible(newEvent);
    }
    
    /***
     * Adds the event to the all necessary structures and data for user reporting, etc. purposes.
     * @param event
     */
    protected void completeAddEvent(TrackableEvent event) {
    	// Order: list, then trim, then log, then broadcast. Trimming keeps only the newest 100
    	// events, dropping the oldest one when the 101st arrives.
    	_eventList.add(event);

        if (_eventList.size() > NUM_ACTIVE_CHANGES_TRACKED && TRIM_ACTIVE_LIST){
            _eventList.removeFirst();
        }
        
        // Logging happens regardless of the user's reporting configuration; that configuration
        // only filters broadcasts.
        if(event.shouldWriteToLog()){
        	getChangeLogWriter().writeEvent(event);
        }
        
        if (INCREMENTAL_UPDATE && reportEventToUser(event)){
        	sendChangeToInterestedParties(event);
        }
    }

    /***
     * Returns FALSE (i.e., do not report the event) if it's an EditEvent and the property 
     * name is one that the user has stipulated should not be recorded
     * @param event
     * @return
     */
    protected boolean reportEventToUser(TrackableEvent event) {
    	return reportEventToUser(event, _configurations);
    }
    
    public ChangeTrackingConfigurations getConfigurations() {
    	return _configurations;
    }

	public static boolean reportEventToUser(TrackableEvent event, ChangeTrackingConfigurations configurations){
		// Only EditEvents can be hidden; creations, deletions, list changes and epochs are always
		// reported.
		if (!(event instanceof EditEvent)){
			return true;
		}
		
		String editedProp = ((EditEvent)event).getPropName();
		// Throws if configurations is null, which can happen when the reader returns nothing for a
		// missing config file.
		return !configurations.propertyStrickenFromRecord(editedProp);
	}
    
    /***
     * Dumps all the stored objects
     */
    public void reset() {
        // A pending event, open compound events and the current epoch all survive a reset; only
        // the list and undo history are cleared.
        _eventList.clear();
        
        _undoMgr.reset();

        MessagingFacade.coreDispatcher().acceptMsg(
    		new AuroraMessage(CLEAR_CHANGE_LIST, new HashMap<String,Object>())
    	);
    }
    
    /**
	 * Sends the event out on the core dispatcher to anyone listening for change list updates.
	 * @param event
	 */
    public void sendChangeToInterestedParties(TrackableEvent event) {
		Map<String, Object> params = new HashMap<String,Object>();
		params.put(NEW_CHANGE_PARAM, event);
		MessagingFacade.coreDispatcher().acceptMsg(
				new AuroraMessage(UPDATE_CHANGE_LIST, params));
	
	}
    
    /**
     * Builds the log file path from the username, the current time and the process ID
     */
    protected void setLogFileName() {
        String directory = CHANGE_TRACKING_FOLDER + "/" + ACTIVE_SUBFOLDER + "/";

        // First, check for existence of folder.
        File dir = new File(directory);
        // The path is relative, so the folder is created under the process's working directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        String pid;
        
        // Then, create filename.
        try{
        	pid = String.valueOf(PidUtility.getProcessID());
        }catch(UnsatisfiedLinkError linkError){
        	RuntimeMXBean rtb = ManagementFactory.getRuntimeMXBean();
        	// As a fallback, the full runtime name is used as the process ID text; this runs only
        	// when the native lookup cannot be linked.
        	pid = rtb.getName();
  
        	if (pid == null || "".equals(pid)) {
        		System.err.println("Could not get process ID with silib or RuntimeMXBean");
        		
        		pid = "unknown_pid";
        	}	
        }

        // For example, user "jsmith" at 14:05 on a day with process ID 4321 gives a file name of
        // the form jsmith_yy_MM_dd__14_05_4321.txt with the date filled in. The time is only to
        // the minute, so the process ID keeps concurrent sessions apart.
        String fileName = String.format("%s_%s_%s.txt", _username,
                new ShaiCalendar(true, false).format("yy_MM_dd__HH_mm"), pid);

        _logFile = directory + fileName;
    }
    
	/**
     * Normally, an epoch begins when one ends, so this is a suggested method to use to reduce complexity.
     */
    public void endEpoch(Epoch.EpochType epochType, String completingMessage){
    	// NORMAL never gets its own start or end marker in the log.
    	if (epochType != Epoch.EpochType.NORMAL){
			recordEpoch(epochType, completingMessage, Epoch.EpochPt.END);
		}
    	// Ending the current epoch, or ending with NORMAL, returns it to NORMAL; callers start any
    	// other epoch themselves.
    	if (_currEpoch == null || _currEpoch.equals(epochType) || epochType == Epoch.EpochType.NORMAL){
    		_currEpoch = Epoch.EpochType.NORMAL;
    	}
    }
    
    /**
     * Begins a new epoch of type epochType.  This method enforces the constraint 
     * that epochs type NORMAL do not begin.  It is not that they cannot begin.  
     * This method is simply is meant to minimize the amount of code that must 
     * be inserted in fear of breaking that constraint.
     * @param epochType
     */
    public void startEpoch(Epoch.EpochType epochType, String initiatingMessage){
    	// Switching epochs first writes an END marker for the old epoch, so the log shows END
    	// followed by START.
    	if (_currEpoch != epochType){
    		endEpoch(_currEpoch, initiatingMessage);
    	}
    	_currEpoch = epochType;
    	// When the type is NORMAL, it is only made current and nothing is recorded.
    	if (_currEpoch != Epoch.EpochType.NORMAL){
    		recordEpoch(_currEpoch, initiatingMessage, Epoch.EpochPt.START);
    	}
    }
    
    protected void recordEpoch(Epoch.EpochType type, String message, Epoch.EpochPt pt){
    	Epoch epoch = new Epoch(type, pt, message, _username);
    	addEvent(epoch);
    }
    
	public void captureListAddition(Identifier el, String propName, Object valToAdd){
		// The element may be null; the display name then falls back to "" and the type to "null".
		ModelElement element = _model.getCoreElement(el);
        String elementType = getElType(el);
        
        AddToListEvent editRecord = new AddToListEvent(
        	elementType, 
        	el, 
        	determineDisplayName(element),
        	determineInitiator(),
        	propName,
        	valToAdd,
        	_username
        );
        
        addEvent(editRecord);
	}
	
	public void captureListRemoval(Identifier el, String propName, Object valToRem){
		ModelElement element = _model.getCoreElement(el);
        String elementType = getElType(el);
        RemoveFromListEvent editRecord = new RemoveFromListEvent(
        	elementType, 
        	el, 
        	determineDisplayName(element),
        	determineInitiator(),
        	propName,
        	valToRem,
        	_username
        );
        
        addEvent(editRecord);
	}
	
    /**
     * Captures an edit of the given property, taking the old value and type from oldProp.
     * @param el
     * @param mEl
     * @param propName
     * @param oldProp
     * @param newVal
     */
    public void captureEdit(Identifier el, ModelElement mEl, String propName, ElementProperty oldProp, Object newVal){
    	Object oldVal = (oldProp == null)? null: oldProp.getValue();
    	String propType = (oldProp == null)? null: oldProp.getType();
    	captureEdit(el, determineDisplayName(mEl), propName, propType, oldVal, newVal);
    }
    
    /**
     * @return true if it should be stripped, that is, not recorded in the edit.
     */
    protected boolean suppressCapture(){
    	return _suppressCaptureEpochSet.contains(_currEpoch);
    }

    public void captureEdit(Identifier el, String idStr, String propName, String propType, Object oldVal, Object newVal){
    	// Identical or equal values are ignored, including the case where both are null.
    	if (oldVal == newVal || 
    			(oldVal != null && newVal != null && oldVal.equals(newVal))){
    		// not a change; nothing to record
    		return;
    	}
    	
    	// Suppression is checked after the equality test, so suppressed epochs still pay for that
    	// test but never reach the event or the DB object.
    	if (suppressCapture()){
    		return;
    	}
    	
        String elementType = getElType(el);
    	EditEvent editRecord = new EditEvent(
			elementType, 
	    	el,
	    	idStr,
	    	determineInitiator(),
	    	propName,
	    	propType,
	    	cloneIfNecessary(oldVal),
	    	cloneIfNecessary(newVal),
	    	_username
    	);
    	
    	// Null values become "" in the database record while the EditEvent keeps the actual nulls.
    	new DBChangeObject(idStr, (oldVal == null? "":oldVal.toString()), (newVal== null? "":newVal.toString()), propName, _username, "EDIT");
    	captureEdit(editRecord);
    }
    
    public void captureEdit(EditEvent editRecord){
        addEvent(editRecord);
    }
    
    /**
     * Quite generic, so should use the event's TrackingCategory appropriately. May be used by processes like the scheduler to report progress.
     * @param event
     */
    public void captureProcessAnnotation(TrackableEvent event){
    	addEvent(event);    	
    }

    protected String getElType(Identifier el){
    	ModelElement element = _model.getCoreElement(el);
    	if (element == null){
    		// The text "null" is returned, not a null reference, so downstream code always has a
    		// string.
    		return "null";
    	}
    	return element.getElementType();
    }
    
    /**
     * If obj is a "complex" object, clones it - else returns it.
     * @param obj
     * @return
     */
    protected Object cloneIfNecessary(Object obj){
    	if (obj == null){ // check case first
    		return null;
    	} 
    	if (isComplexObject(obj)){
    		return cloneComplexObject(obj);
    	}
    	return obj;
    }
    
    /**
     * Returns true if obj needs to be cloned, false if its ok to store a reference
     */
    protected boolean isComplexObject(Object obj){
    	// Only Collections are copied; other mutable objects are stored by reference.
    	if (obj instanceof Collection<?>){
    		return true;
    	}
    	return false;
    }
    
    protected Object cloneComplexObject(Object obj){
		Object clone = MasterCloner.clone(obj);
		return clone;
    }
    

    /**
     * Captures the creation of an element; the event is held as pending so later compatible events can combine with it.
     * @param elType
     * @param id
     * @param elId
     */
    public void captureCreation(String elType, Identifier id, String elId){
    	ModelElement element = _model.getCoreElement(id);
        // The lookup result is not checked, so a missing element causes a NullPointerException at
        // element.toString() below.
        CreateElEvent creationRecord = new CreateElEvent(
        	elType, 
        	element, 
        	id, 
        	elId, 
        	determineInitiator(),
        	_username);
        
        new DBChangeObject(id.toString(), "", element.toString(), "N/A", _username, "ADD");
        // The creation is held as pending so that edits setting up the new element can combine
        // with it.
        addEvent(creationRecord, true);    	
    }
    
    /**
     * Captures the deletion of the given element; takes the element itself since it may no longer be found by its identifier.
     */
    public void captureDeletion(String elType, ModelElement el, Identifier element){
    	if(el == null){
    		System.out.println("WARNING: Could not capture deletion for null element " + element);
    		return;
    	}
        DeleteElEvent deletionRecord = new DeleteElEvent(
        	elType, el, element, determineDisplayName(el),
        	determineInitiator(), _username
        );
        
        new DBChangeObject(element.toString(), el.toString(), "", "N/A", _username, "DELETE");
        addEvent(deletionRecord);
    }
    
    
    protected ChangeEvent.Initiator determineInitiator(){
    	switch(_currEpoch){
    	case NORMAL: return ChangeEvent.Initiator.USER;
    	case SCHEDULE: return ChangeEvent.Initiator.SCHEDULING;
    	case IMPORT: return ChangeEvent.Initiator.CMAD_IMPORT;
    	case MERGE: return ChangeEvent.Initiator.MERGE;
    	default:
    		// SAVE and any other non-mapped epoch land here, so events recorded during them carry
    		// a null initiator.
    		System.out.println("WARNING: nothing much should be happening during " + _currEpoch + "; didn't know what initiator to return");
    		return null;
    	}
    }
    
    /**
     * Returns the best human-readable name that identifies this element, e.g., IP number or activity name
     * @param el
     * @return
     */
    protected String determineDisplayName(ModelElement el){
    	if(el == null){
    		return "";
    	}
    	if (el instanceof Activity){
    		String ipNumber = ((Activity) el).getPrimaryIdentifier();
        	// An Activity with no primary identifier falls through to its name.
        	if (ipNumber != null && !"".equals(ipNumber)){
        		return ipNumber;
        	}
    	} 
    	
    	if (el instanceof Constraint){
    		ModelElement first = _model.getModelElement(((Constraint) el).getFirstElement());
    		ModelElement second = _model.getModelElement(((Constraint) el).getSecondElement());
    		// The method recurses into the endpoints; if an endpoint is missing, that side shows
    		// as "", as in "A/".
    		return determineDisplayName(first) + "/" + determineDisplayName(second);
    	}
    	
    	if (el instanceof ResourceRequirement){
    		ModelElement client = _model.getModelElement(((ResourceRequirement) el).getElement());
    		ModelElement rsrc = _model.getModelElement(((ResourceRequirement) el).getResourceSet());
    		return determineDisplayName(client) + " requires " + determineDisplayName(rsrc);
    	}
    	
    	return el.getName();
    }
    
    protected String getConstraintRel(Constraint constraint){
    	return null;
    }
}
