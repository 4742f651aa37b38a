/*
 * Wraps the Aurora API for a headless plugin client and translates external IDs of type T, chosen
 * by the caller, to Aurora Identifiers through two hash maps. The resource, resource set, project
 * and task create methods refuse an external ID that is already mapped. Each create asks
 * _auroraApi to build the element, then records the pair with mapIds. The delete and edit methods
 * that take external IDs look the element up, throw UnknownIdException when it is missing, and
 * then act on the Aurora element. A successful load, a reset or the reconstitution hook clears
 * both maps and rebuilds them by reading the key property of each activity, resource and flow.
 * setModelId chooses the startup mode, may load an auto-save file, and starts a three-minute
 * auto-save timer; shutdown does a final save and then cancels that timer.
 */
package com.drarator.aurora.networking.api;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.networking.api.exceptions.CreationException;
import com.drarator.aurora.networking.api.exceptions.DuplicateCreationException;
import com.drarator.aurora.networking.api.exceptions.EditException;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.autorun.AutoSaveAutomatedClient;
import com.drarator.aurora.networking.metaserver.autorun.AutoSaveExecutionController;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.CommUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.annotation.Nullable;

/**
 * AuroraApi facade for client (plugin) support. Two kinds of key
 * identify and reference flows, tasks, and resources:
 * 1) external IDs provided by the client,
 * 2) internal AuroraIds.
 *
 * A specific property is used to uniquely identify, e.g., tasks. The
 * mappings between external and internal ids are kept in this class.
 *
 * @param <T> Type of external ID, typically String or Integer
 */
public class ApiClient<T>
        extends AutoSaveAutomatedClient
        implements ApiClientInterface<T> {

    /**
     * When true, the resource, resource set, project and task create methods throw
     * DuplicateCreationException for an external ID that is already in _toAuroraId. As a final
     * true constant, that check is always active.
     */
    public final static boolean SAFE_MODE = true;
    /**
     * The status is NEW until setModelId runs. It becomes LOADED when setModelId finds and loads
     * the auto-save file, and RECONNECTED when the configuration says an existing session is being
     * joined.
     */
    public enum StartupStatus {NEW, LOADED, RECONNECTED};
    
    /**
     * This is a two-way lookup between external and Aurora IDs. mapIds and releaseIds change both
     * maps in one call, and reconstituteMappings clears and refills both.
     */
    Map<T,Identifier> _toAuroraId = new HashMap<T,Identifier>();
    Map<Identifier,T> _fromAuroraId = new HashMap<Identifier,T>();

    /**
     * Property that holds a task's external ID. createTaskInProject writes it,
     * reconstituteMappings reads it for activities, and getExtId reads it on a map miss.
     * Constructors that take idFieldName replace this default.
     */
    String _keyPropertyName = "IP Number";
    /**
     * Property that findRsrcRequirement reads from a resource when matching a requirement to an
     * external resource ID. setRsrcKeyProp changes it.
     */
    String _rsrcKeyProp = RSRC_KEY_ID;
    /**
     * Directory prefix of the auto-save path built by getDefaultAutoSaveFilename, relative to the
     * working directory.
     */
    String _saveDir = "saved_models";
    
    /**
     * Stays null until setModelId is given a non-null id. It names the auto-save file, and
     * shutdown saves only when it is set.
     */
    String _modelId;
    
    /**
     * Assigned by initiateAutoSave; shutdown cancels it only when it is non-null.
     */
    Timer _timer;

    /**
     * Property names read back during reconstitution for flows and resources. createProject and
     * createResource write the literal "name", so these must keep that value for a reloaded model
     * to map again.
     */
    public static String PROJECT_KEY_ID = "name";
    public static String RSRC_KEY_ID = "name";
    
    StartupStatus _startupStatus = StartupStatus.NEW;
    
    public ApiClient(String configFile,
            String serverUrl,
            String dbUsername,
            String dbPassword,
            String dbUrl,
            String idFieldName) throws Exception {
        super(0,configFile,serverUrl,dbUsername,dbPassword,dbUrl);
        // Set after super returns, so the key property supplied by the caller replaces the "IP
        // Number" default before any mapping is made.
        _keyPropertyName = idFieldName;
        initApi();
    }

	protected ApiClient(String configFile,
			String serverUrl,
			String dbUsername,
			String dbPassword,
			String dbUrl,
			String modelId,
			String sessionId,
			final boolean isNewModel,
			Map<String,String> alternateConfigSettings) throws Exception {
		// This constructor takes no idFieldName, so _keyPropertyName keeps its "IP Number" default
		// for tasks.
		super(0,configFile,serverUrl,dbUsername,dbPassword,dbUrl,modelId,sessionId,isNewModel,alternateConfigSettings);
		initApi();		
	}
	
    /**
     * @param configInput stream of configuration properties
     * @param serverUrl
     * @param dbUsername
     * @param dbPassword
     * @param dbUrl
     * @param idFieldName name of property used to map application identifiers to aurora identifiers
     * @param modelId unique identifier for model
     * @param sessionId unique identifier for model edit session
     * @throws Exception
     */
    public ApiClient(InputStream configInput,
    		String serverUrl,
    		String dbUsername,
    		String dbPassword,
    		String dbUrl,
    		String idFieldName,
    		String modelId,
    		String sessionId) throws Exception {
        super(0,configInput,serverUrl,dbUsername,dbPassword,dbUrl,modelId,sessionId);
        // Same order as the file-based constructor: base setup first, then the caller's key
        // property, then initApi.
        _keyPropertyName = idFieldName;
        initApi();
    }

    protected void initApi() {
        System.out.println("Creating ApiClient");
        // Marks GuiFacade as having no GUI, since this client is driven only through API calls.
        GuiFacade.setHasGui(false);
    }

    public void setDebugMode(boolean debugMode) {
    	// Debug mode is held by the Aurora API, not by this class; runProcess reads it back
    	// through isDebugMode.
    	_auroraApi.setDebugMode(debugMode);
    }

    public boolean isDebugMode() {
    	return _auroraApi.isDebugMode();
    }

    /**
     * Set name of property used to hold reference to external IDs of resources
     * @param rsrcKeyId
     */
    public void setRsrcKeyProp(String rsrcKeyId) {
    	_rsrcKeyProp = rsrcKeyId;
    }
    
    public StartupStatus getStartupStatus() {
    	return _startupStatus;
    }
    
    protected ApiClient(String[] args) throws Exception {
        super(args);
    }

    /**
     * Sets the model id. Unless joining an existing session, loads the
     * auto-saved model if one exists; then starts periodic auto-save.
     * @param modelId
     */
    public void setModelId(String modelId) {
        // A null id returns before any state changes, so no model is loaded and no auto-save timer
        // starts.
        if (modelId == null)
            return;
        this._modelId = modelId;

        ConfigObject config = _client.getConfigObject();
        // A missing parameter counts as false, so by default the method looks for an auto-save
        // file.
        Boolean isJoining = config.getBooleanParam("is_joining_existing", false);
        // Joining an existing session only records RECONNECTED; no file is read and the maps are
        // left as they are.
        if (isJoining) {
            System.out.println("Joining...");
            _startupStatus = StartupStatus.RECONNECTED;
        } else {
            System.out.println("Trying to load...");
            String filename = getDefaultAutoSaveFilename();
            File file = new File(filename);
            // When no auto-save file exists, the status stays NEW and the model is left empty as
            // it came from setup.
            if (file.exists()) {
                System.out.println("\tLoading...");
                _startupStatus = StartupStatus.LOADED;
                _auroraApi.load(filename);
                // The load replaces the model, so the ID maps must be rebuilt from the loaded
                // elements' key properties or every lookup would miss.
                reconstituteMappings();
            }
        }
        // Auto-save starts for every non-null model id, whether the model was joined, loaded or
        // new.
        initiateAutoSave();
    }

    /**
     * Hook to load models. By default, this method loads the file and
     * interrogates Aurora to rebuild ID mappings.
     */
    public CommResult loadModel(String fileToLoad, boolean isDbModel) {
        CommResult result = _auroraApi.load(fileToLoad);
        // The CommResult carries a Boolean success flag. Mappings are rebuilt only when it is
        // true, and the result is returned unchanged either way.
        Boolean success = (Boolean)result.getResult();
        
        if (success) {
            reconstituteMappings();
        }
        
        return result;
    }

    /**
     * Hook to save models
     * @param saveAsName
     */
    public void saveModel(String saveAsName, boolean isDbSave) {
        // Saves under the given name directly. The periodic auto-save keeps writing to
        // getDefaultAutoSaveFilename regardless.
        _auroraApi.save(saveAsName);
    }

    @Override
    protected void completeReconstitution() {
        // Runs whenever the superclass invokes this hook, so the ID maps follow a model it has
        // reconstituted.
        reconstituteMappings();
    }
    
    /**
     * Create mappings between Aurora ID and external ID for any existing model.
     * Note that if this method is used, the external IDs for all elements in the
     * model (tasks, resources, flows) MUST BE UNIQUE across all three types.
     */
    public void reconstituteMappings() {
        // Clearing first drops mappings to elements that no longer exist after a load or reset.
        _toAuroraId.clear();
        _fromAuroraId.clear();

        // Activities are keyed by _keyPropertyName. For example, a task whose "IP Number" is 42
        // gains the pair 42 ↔ its Identifier.
        List<Identifier> allTasks = _auroraApi.getElementsOfType("activity", true);
        reconstituteMappings(allTasks, _keyPropertyName);

        List<Identifier> allRsrcs = _auroraApi.getElementsOfType("resource", true);
        reconstituteMappings(allRsrcs, RSRC_KEY_ID);

        List<Identifier> allFlows = _auroraApi.getElementsOfType("flow", true);
        // Flows are read through PROJECT_KEY_ID, the "name" that createProject writes.
        reconstituteMappings(allFlows, PROJECT_KEY_ID);
    }

    /**
     * Helper to rebuild a group of ID mappings
     * 
     * @param allItems
     * @param keyProperty
     *            name of the property holding the external ID
     */
    protected void reconstituteMappings(List<Identifier> allItems, String keyProperty) {
        // Each element is tried on its own, so one whose key property cannot be read is skipped
        // with a warning and the rest still map. When two elements share a key value, _toAuroraId
        // keeps the last one, while _fromAuroraId holds an entry for both.
        for (Identifier currId : allItems) {
            try {
                T idVal = getPropertyValueFromAuroraId(currId, keyProperty);
                _toAuroraId.put(idVal, currId);
                _fromAuroraId.put(currId, idVal);
            } catch (Exception e) {
                System.out.println("WARNING: old file format. Could not reconstitue fully with "+keyProperty);
            }
        }
    }
    
    @Override
    protected void notifyAutomatedClientOfKillRequest(AuroraMessage msg) {
        System.out.println("Received kill request.");
        
        // The field defaults to FALSE when absent, which means no save and no delay before
        // completion.
        Boolean autoSave = (Boolean)msg.getBooleanField("permit auto-save", Boolean.FALSE);
        final boolean performAutoSave = autoSave;
        
        String comment = null;
        if (performAutoSave) {
            System.out.println("Triggering auto-save.");
            
            // The save runs on the calling thread before the sleeper starts, so the file is
            // written before the wait begins.
            this._auroraApi.save(getDefaultAutoSaveFilename());
        }
        
        // delay completing the kill request after an auto-save
        Thread sleeper = new Thread() {
            @Override
            public void run() {
                try {
                    if (performAutoSave) {
                        System.out.println("...");
                        Thread.sleep(5000);
                        System.out.println(".");
                    }
                } catch (InterruptedException e) {
                }
                completeKillRequestResponse();
            }
        };
        sleeper.start();
    }

    /**
     * Hook called once a kill request has been handled; empty here so subclasses can add their own
     * response.
     */
    protected void completeKillRequestResponse() {
    }
    
    @Override
    protected String getDefaultAutoSaveFilename() {
        // Example: model id "plan7" gives "saved_models//plan7.cmp". Before setModelId, the name
        // part is the string "null".
        return _saveDir+"//"+_modelId+".cmp";
    }
    
    protected void initiateAutoSave() {
        // Each call creates a new Timer whose thread is named "Auto Exec Timer"; only the latest
        // one is kept in _timer.
        _timer = new Timer("Auto Exec Timer");
        
        // The model id is passed as both category and filename, but the overridden run saves
        // through getDefaultAutoSaveFilename.
        AutoSaveExecutionController.SaveBackupsTask saveTask = createAutoSaveTask(_controllerLink,_modelId,_modelId);
        
        int period = 3; // in minutes
        // The first save comes after one period and then every period after that; 3 minutes is
        // 180000 ms in both arguments. Fixed-rate scheduling keeps to the original start times, so
        // a slow save shortens the next gap instead of shifting every later run.
        _timer.scheduleAtFixedRate(saveTask, Duration.minutes(period).toMillis(), Duration.minutes(period).toMillis());        
    }

    protected AutoSaveExecutionController.SaveBackupsTask createAutoSaveTask(JmsLink clientLink, Object category, String filename) {
        // Anonymous subclass that replaces the backup behaviour with a plain save of the current
        // model to the auto-save path.
        return new AutoSaveExecutionController.SaveBackupsTask(clientLink,category,filename) {            
            @Override
            public void run() {
                ApiClient.this._auroraApi.save(ApiClient.this.getDefaultAutoSaveFilename());
            }

            @Override
            protected void sendMessage(AuroraMessage msg) {
                /* No-op for ApiClient (no JmsLink) */
            }
        };        
    }
    
    /**
     * Reset the model and rebuild the ID mappings.
     */
    public void reset() {
        // Reset changes the model in Aurora, and rebuilding afterwards leaves the maps matching
        // whatever elements remain.
        _auroraApi.reset();
        reconstituteMappings();
    }
    
    /**
     * Save the model if a model id is set, then terminate the connection to Aurora.
     */
    public void shutdown(boolean exitVm) {
        // Saving comes first while the API is still live. Stopping the timer next means no
        // scheduled save starts after terminate.
        if (_modelId != null) {
            _auroraApi.save(getDefaultAutoSaveFilename());
        }
        if (_timer != null) {
            _timer.cancel();
        }
        // exitVm is passed straight through to terminate.
        _auroraApi.terminate(exitVm);
    }

    @Override
    protected String getApiClientConfigurationFile() {
        // Name given to the superclass as this client's configuration file.
        return "apiClient.ini";
    }

    @Override
    protected void initControllerLink(String serverUrl) throws Exception {
        /* No controller link for ApiClient (no JmsLink support) */
    }

    @Override
    protected void sendMessageToController(AuroraMessage msg) {
        // Controller notifications are only logged by name and then discarded.
        System.out.println("Controller notification "+msg.getMsgName()+" (blocked)");
    }

    /**
     * non-ApiClient message passing
     * 
     * @param msg
     */
    public void sendMessageToServer(AuroraMessage msg) {
        // Hands the message directly to the in-process Aurora API rather than sending it over a
        // link.
        _auroraApi.acceptMsg(msg);
    }

    /**
     * Get all task instances registered with Aurora.
     * 
     * @return
     */
    public List<Identifier> getTaskInstances() {
        // Returns instances (second argument true) of type "activity", the same set
        // reconstituteMappings keys by _keyPropertyName.
        return getElementsOfType("activity",true);
    }

    /**
     * Check if an element exists in ApiClient's data structures
     * 
     * @param extId
     * @return
     */
    @Override
    public boolean isElementKnown(T extId) {
        // Checks only the local map, not Aurora. An element created outside this class stays
        // unknown until reconstitution or getExtId maps it.
        return _toAuroraId.containsKey(extId);
    }

    /**
     * Get external ID given an AuroraId. If no mapping is known, the key
     * property is read and the mapping restored.
     * 
     * @param auroraId
     * @return
     */
    @Override
    public T getExtId(Identifier auroraId) {
        // Fast path: a mapped Aurora ID returns its external ID without querying Aurora.
        T extId = _fromAuroraId.get(auroraId);
        
        if (extId == null) {
            try {
                // On a miss, the task key property is read from Aurora even for resources and
                // flows. A non-null value is recorded in both maps, and the Aurora ID it
                // previously pointed to is printed.
                extId = getPropertyValueFromAuroraId(auroraId,_keyPropertyName);
                
                if (extId != null) {                    
                    System.out.println("WARNING: Found missing external ID; reconstituting");
                    System.out.println("Previous mapping "+_toAuroraId.get(extId));
                    _toAuroraId.put(extId, auroraId);
                    _fromAuroraId.put(auroraId, extId);
                }
            } catch (UnknownIdException e) {}
        }
        
        return extId;
    }

    /**
     * Get external IDs of all known elements.
     * @return
     */
    @Override
    public Set<T> getKnownElements() {
        // This is the map's live key view, so later creates and deletes show up in it without
        // another call.
        return _toAuroraId.keySet();
    }
    
    @Override
    public List<Identifier> getElementsOfType(String type, boolean instances) {
        return this._auroraApi.getElementsOfType(type, instances);
    }

    /**
     * Given an external ID, look up an internal AuroraID
     * 
     * @param extId
     * @return
     */
    public Identifier getAuroraIdFromExtId(T extId) {
        return getAuroraId(extId);
    }
    
    /**
     * Given an external ID, look up an internal AuroraID.
     * 
     * @param extId
     * @return
     */
    protected Identifier getAuroraId(T extId) {
        // Returns null when the external ID is not mapped. Lookups turn that into
        // UnknownIdException, and create methods read it as the ID being free.
        return _toAuroraId.get(extId);
    }
    
    protected void mapIds(T extId, Identifier auroraId) {
        // Puts overwrite any earlier entry for the same key. An old partner left in the opposite
        // map is not removed here.
        _toAuroraId.put(extId, auroraId);
        _fromAuroraId.put(auroraId, extId);
    }
    
    protected void releaseIds(T extId, Identifier auroraId) {
        // Each map loses the entry under its own key. Callers pass the pair they looked up so that
        // both directions go together.
        _toAuroraId.remove(extId);
        _fromAuroraId.remove(auroraId);
    }
    
    protected List<AttributeValue> convertToAttributeValues(List<PropValPair> propVals) {
        // Null in gives null out. Otherwise order is kept and each PropValPair becomes one
        // AttributeValue with the same name and value.
        if (propVals == null) 
            return null;
        
        List<AttributeValue> attributeValues = new ArrayList<AttributeValue>(propVals.size());
        
        for (PropValPair propVal : propVals) {
            attributeValues.add(new AttributeValue(propVal.getPropName(),propVal.getValue()));
        }
        
        return attributeValues;
    }
    
    /**
     * ApiClient configuration calls.
     */

    @Override
    public Identifier createResource(T extResourceId, List<PropValPair> attributeValues) 
            throws CreationException {
        // The duplicate check uses only the local map, so a resource created outside this class
        // with the same name is not detected here.
        Identifier auroraId = getAuroraId(extResourceId);
        if ((auroraId != null) && SAFE_MODE) {
            throw new DuplicateCreationException("This resource already exists in the API");
        }
        
        // The caller must pass a non-null list, because a null becomes a null attributes list and
        // the next add would fail on it.
        List<AttributeValue> attributes = convertToAttributeValues(attributeValues);
        // The external ID is stored as the resource's "name", which is RSRC_KEY_ID, the property
        // reconstituteMappings reads.
        attributes.add(new AttributeValue("name",extResourceId));
        
        // The external ID's toString is also passed as the instance name. A null result means
        // Aurora refused, and no mapping is recorded.
        Identifier rsrcId = this._auroraApi.createResourceInstance(extResourceId.toString(), attributes);
        if (rsrcId == null) {
            throw new CreationException("Could not create new resource "+extResourceId);
        }
        
        // The mapping is recorded only after Aurora returns an ID, so a failed create leaves both
        // maps unchanged.
        mapIds(extResourceId, rsrcId);
        
        return rsrcId;
    }
    
    @Override
    public Identifier createResourceSet(T extResourceSetId, List<T> resourceIds) 
            throws CreationException {
        Identifier auroraId = getAuroraId(extResourceSetId);
        if ((auroraId != null) && SAFE_MODE) {
        	throw new DuplicateCreationException("This resource set already exists in the API");
        }
        
        List<Identifier> rsrcIds = new ArrayList<Identifier>();
        // Each member is translated through _toAuroraId. An unmapped member adds a null entry to
        // the list rather than throwing.
        for (T extResourceId : resourceIds) {        	
        	rsrcIds.add(getAuroraId(extResourceId));
        }
        
        // As with resources, the set's external ID is turned into a string for its Aurora name.
        Identifier rsrcSetId = this._auroraApi.createResourceSet(extResourceSetId.toString(), rsrcIds);
        if (rsrcSetId == null) {
            throw new CreationException("Could not create new resource set "+extResourceSetId);
        }
        
        mapIds(extResourceSetId, rsrcSetId);
        
        return rsrcSetId;
    }

    @Override
    public Identifier createProject(T extProjectId, List<PropValPair> attributeValues)
            throws CreationException {
        Identifier auroraId = getAuroraId(extProjectId);
        if ((auroraId != null) && SAFE_MODE) {
            throw new DuplicateCreationException("This project already exists in the API");
        }

        // Same precondition as createResource: a null attribute list fails when "name" is
        // appended.
        List<AttributeValue> attributes = convertToAttributeValues(attributeValues);
        attributes.add(new AttributeValue("name",extProjectId));
        
        // The external project ID is stored as "name", which is PROJECT_KEY_ID, the property
        // reconstitution reads.
        Identifier flowId = this._auroraApi.createFlowInstance(attributes);
        if (flowId == null) {
            throw new CreationException("Could not create new project "+extProjectId);
        }
        
        mapIds(extProjectId, flowId);
        
        return flowId;
    }
    
    @Override
    public Identifier createTaskInProject(T extTaskId, T extProjectId, List<PropValPair> attributeValues)
            throws CreationException, UnknownIdException {        
        Identifier auroraId = getAuroraId(extTaskId);
        if ((auroraId != null) && SAFE_MODE) {
            throw new DuplicateCreationException("This task already exists in the API");
        }
        
        // The project must already be mapped, so for a new model createProject has to run before
        // any task is added to it.
        Identifier projId = getAuroraId(extProjectId);
        if ((projId == null)) {
            throw new UnknownIdException(extProjectId,"Could not create task in unknown project");
        }
        
        // The list is copied so that appending the key does not change the caller's list; a null
        // list fails here.
        attributeValues = new ArrayList<PropValPair>(attributeValues);
        // Storing the external ID under _keyPropertyName is what lets reconstituteMappings and
        // getExtId find this task again later.
        attributeValues.add(new PropValPair(_keyPropertyName,extTaskId));
        
        // The task is created inside the project's flow, using the Aurora ID looked up above.
        Identifier actId = this._auroraApi.createActivityInstance(projId, convertToAttributeValues(attributeValues));
        if (actId == null) {
        	throw new CreationException("Could not create new task "+extTaskId+" in "+extProjectId);
        }
        
        mapIds(extTaskId, actId);
        
        return actId;
    }    
    
    @Override
    public Identifier createConstraint(T extTaskId1, T extTaskId2, List<PropValPair> attributeValues) 
            throws CreationException, UnknownIdException {
        // Both tasks are resolved before either is checked. When both are unknown, the exception
        // names extTaskId1.
        Identifier task1 = getAuroraId(extTaskId1);
        Identifier task2 = getAuroraId(extTaskId2);
        
        if (task1 == null) {
            throw new UnknownIdException(extTaskId1,"Could not create constraint from unknown task");
        }
        if (task2 == null) {
            throw new UnknownIdException(extTaskId2,"Could not create constraint to unknown task");
        }
        
        if ((task1 != null) && (task2 != null)) {
            // The constraint ID is not mapped here; the overload that takes extConstraintId
            // records it under an external ID.
            Identifier constraintId = createConstraint(task1,task2,attributeValues);            
            if (constraintId == null) {
                throw new CreationException("Could not create new constraint between "+extTaskId1+" and "+extTaskId2);    
            }
            return constraintId;
        }
        return null;
    }
    
    public Identifier createConstraint(long auroraId1, long auroraId2, List<PropValPair> attributeValues) 
            throws CreationException {
        // Raw longs are wrapped without checking that Aurora holds them, and a null constraint
        // becomes a CreationException.
        Identifier constraintId = createConstraint(new Identifier(auroraId1), new Identifier(auroraId2),attributeValues);
        if (constraintId == null) {
            throw new CreationException("Could not create new constraint between "+auroraId1+" and "+auroraId2);        
        }
        return constraintId;        
    }

    protected Identifier createConstraint(Identifier aid1, Identifier aid2, List<PropValPair> attributeValues) {
        Identifier constraintId = 
        		this._auroraApi.createTemporalConstraint(aid1, aid2, "FS", "LEQ", 0L, 1.0);
        return constraintId;
    }
    
    @Override
    public Identifier createConstraint(T extConstraintId, T extTaskId1, T extTaskId2, List<PropValPair> attributeValues) 
    		throws CreationException, UnknownIdException {
    	// The delegate already throws on failure, so any ID it returns is mapped under
    	// extConstraintId.
    	Identifier constraintId = createConstraint(extTaskId1,extTaskId2,attributeValues);
    	if (constraintId != null) {
    		mapIds(extConstraintId,constraintId);
    	}
    	return constraintId;    	
    }

    @Override
    public Identifier createResourceRequirement(T extTaskId, T extResourceId, Double quantity) 
            throws CreationException, UnknownIdException {
        // Task and resource are both resolved, then checked in that order, so an unknown task is
        // reported first.
        Identifier task = getAuroraId(extTaskId);
        Identifier rsrc = getAuroraId(extResourceId);
        if (task == null) {
            throw new UnknownIdException(extTaskId,"Could not create resource requirement for unknown task");
        }
        if (rsrc == null) {
            throw new UnknownIdException(extResourceId,"Could not create resource requirement for unknown resource");
        }
        // The requirement ID is returned but not mapped; the overload that takes extReqId records
        // it.
        Identifier reqId = this._auroraApi.addResourceRequirement(
                task, rsrc, 0, quantity);
        if (reqId == null) {
        	throw new CreationException("Could not create new requirement on "+extTaskId+" for "+extResourceId);
        }
        return reqId;
    }
    
    @Override
    public Identifier createResourceRequirement(T extReqId, T extTaskId, T extResourceId, Double quantity) 
            throws CreationException, UnknownIdException {
    	// The delegate throws on an unknown ID or a failed create, so mapping only happens for a
    	// real requirement.
    	Identifier reqId = createResourceRequirement(extTaskId,extResourceId,quantity);
    	if (reqId == null) {
    		throw new CreationException("Could not create new requirement on "+extTaskId+" for "+extResourceId);
    	}
    	if (reqId != null) {
    		mapIds(extReqId,reqId);
    	}
    	return reqId;    	
    }

    @Override
    public void deleteResource(T extResourceId) throws UnknownIdException {        
        Identifier auroraId = getAuroraId(extResourceId);
        if (auroraId == null) {
            throw new UnknownIdException(extResourceId,"Could not delete unknown resource");
        }
        // Aurora is changed before the mapping is released, so if destroyInstance throws, the
        // external ID stays mapped.
        this._auroraApi.destroyInstance(auroraId);
        releaseIds(extResourceId, auroraId);
    }

    @Override
    public void deleteResourceSet(T extResourceSetId) throws UnknownIdException {        
        Identifier auroraId = getAuroraId(extResourceSetId);
        if (auroraId == null) {
            throw new UnknownIdException(extResourceSetId,"Could not delete unknown resource set");
        }
        this._auroraApi.destroyInstance(auroraId);
        releaseIds(extResourceSetId, auroraId);
    }

    @Override
    public void deleteProject(T extProjectId) throws UnknownIdException {        
        Identifier auroraId = getAuroraId(extProjectId);
        if (auroraId == null) {
            throw new UnknownIdException(extProjectId,"Could not delete unknown project");
        }
        this._auroraApi.destroyInstance(auroraId);
        releaseIds(extProjectId, auroraId);
    }
    
    public void deleteElement(Identifier auroraId) {
        // The external ID comes from getExtId, which may read it from Aurora. If none is found,
        // releaseIds receives null for the external key.
        T extTaskId = getExtId(auroraId);
        this._auroraApi.destroyInstance(auroraId);
        releaseIds(extTaskId, auroraId);        
    }

    @Override
    public void deleteTask(T extTaskId) throws UnknownIdException {
        Identifier auroraId = getAuroraId(extTaskId);
        if (auroraId == null) {
            throw new UnknownIdException(extTaskId,"Could not delete unknown task");
        }
        this._auroraApi.destroyInstance(auroraId);
        releaseIds(extTaskId, auroraId);
    }
    
    @Override
    public void deleteConstraint(T extTaskId1, T extTaskId2) throws UnknownIdException {
        Identifier auroraId = findConstraint(extTaskId1,extTaskId2);
        if (auroraId == null) {
            throw new UnknownIdException(new Pair<T,T>(extTaskId1,extTaskId2),"Could not delete unknown constraint");
        }
        // Only Aurora changes here; a constraint identified by its task pair has no entry in the
        // maps to release.
        this._auroraApi.destroyInstance(auroraId);
    }

    @Override
    public void deleteConstraint(T extConstraintId) throws UnknownIdException {
    	Identifier auroraId = getAuroraId(extConstraintId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extConstraintId,"Could not delete unknown constraint");
    	}
    	this._auroraApi.destroyInstance(auroraId);
    }
    
    public void deleteConstraint(Identifier auroraId) {
        // Destroys by Aurora ID directly, without any lookup or existence check.
        this._auroraApi.destroyInstance(auroraId);
    }

    @Override
    public void deleteResourceRequirement(T extTaskId, T extRsrcId) throws UnknownIdException {
        Identifier auroraId = findRsrcRequirement(extTaskId,extRsrcId);
        if (auroraId == null) {
            throw new UnknownIdException(extTaskId,"Could not delete unknown resource requirement"); 
        }
        // Requirements are removed with removeResourceRequirement rather than destroyInstance.
        this._auroraApi.removeResourceRequirement(auroraId);
    }

    @Override
    public void deleteResourceRequirement(T extReqId) throws UnknownIdException {
    	Identifier auroraId = getAuroraId(extReqId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extReqId,"Could not delete unknown resource requirement"); 
    	}
        this._auroraApi.removeResourceRequirement(auroraId);
    }

    
    /**
     * Hook for finding the constraint between two tasks. This class returns null, so
     * deleteConstraint and editConstraint by task pair throw UnknownIdException unless a subclass
     * overrides it.
     */
    protected Identifier findConstraint(T extTaskId1, T extTaskId2) {
    	return null;
    }
    
    public Identifier findRsrcRequirement(T extTaskId, T extResourceId) throws UnknownIdException {    	
        // Only the task needs a mapping; the resource is matched by reading properties from
        // Aurora, not through the maps.
        Identifier auroraId = getAuroraId(extTaskId);
        if (auroraId == null) {
            throw new UnknownIdException(extTaskId,"Could not find "+extTaskId);
        }
        
        // The "resource requirement" property holds alternatives, each a ResourceCombination
        // listing requirement IDs. A null value means the task has none.
        List<ResourceCombination> reqList = (List<ResourceCombination>)getPropertyValueFromAuroraId(auroraId, "resource requirement");
        if (reqList == null) {
            return null;
        }
        
        for (ResourceCombination alternateReq : reqList) {
            for (Identifier rsrcReqId : alternateReq.getRequirements()) {
                // Each requirement points to its resource through the "resource" property. That
                // resource's _rsrcKeyProp value is then compared with extResourceId.
                Identifier requiredRsrc = (Identifier)getPropertyValueFromAuroraId(rsrcReqId,"resource");
                try {
                    // The value is cast to String and compared with equals. For example,
                    // extResourceId "crane" matches a requirement whose resource has _rsrcKeyProp
                    // "crane". A read or cast failure on one resource is ignored so the search
                    // continues.
                    String currExtRsrcId = (String)getPropertyValueFromAuroraId(requiredRsrc,_rsrcKeyProp);
                    if (extResourceId.equals(currExtRsrcId)) {
                        // found
                        return rsrcReqId;
                    }
                } catch (Exception e) {                        
                }
            }
        }
        
        // Reached when no alternative names the resource; the first match in list order is
        // returned earlier.
        return null;
    }
    
    /**
     * Edit methods - support for editing instance value of a property.
     */

    @Override
    public void editResource(T extResourceId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extResourceId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extResourceId,"Could not find "+extResourceId);
    	}
    	// setProperty reports refusal by returning false, which becomes EditException; the
    	// property is set on the element looked up above.
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit resource "+extResourceId);
    	}
    }
    
    @Override
    public void editResource(T extResourceId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extResourceId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extResourceId,"Could not find "+extResourceId);
    	}
    	// A null list changes nothing. Otherwise setProperties checks again that Aurora holds the
    	// element before applying the batch.
    	setProperties(auroraId,propsToSet);
    }

    @Override
    public void editResourceSet(T extResourceSetId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extResourceSetId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extResourceSetId,"Could not find "+extResourceSetId);
    	}
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit resource "+extResourceSetId);
    	}
    }
    
    @Override
    public void editResourceSet(T extResourceSetId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extResourceSetId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extResourceSetId,"Could not find "+extResourceSetId);
    	}
    	// Same pattern as editResource: resolve through the maps, then hand the whole list to
    	// setProperties.
    	setProperties(auroraId,propsToSet);
    }
    
    @Override
    public void editProject(T extProjectId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extProjectId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extProjectId,"Could not find "+extProjectId);
    	}
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit project "+extProjectId);
    	}
    }

    @Override
    public void editProject(T extProjectId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extProjectId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extProjectId,"Could not find "+extProjectId);
    	}
    	// The project is the flow element created by createProject, so these are flow properties.
    	setProperties(auroraId,propsToSet);
    }

    @Override
    public void editTask(T extTaskId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extTaskId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extTaskId,"Could not find "+extTaskId);
    	}
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit task "+extTaskId);
    	}
    }

    @Override
    public void editTask(T extTaskId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extTaskId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extTaskId,"Could not find "+extTaskId);
    	}
    	// Editing _keyPropertyName through this call changes the key that reconstitution later
    	// reads, but the current map entry stays the same.
    	setProperties(auroraId,propsToSet);
    }

    @Override
    public void editConstraint(T extConstraintId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extConstraintId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extConstraintId,"Could not find "+extConstraintId);
    	}
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit constraint "+extConstraintId);
    	}
    }
  
    @Override
    public void editConstraint(T extConstraintId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extConstraintId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extConstraintId,"Could not find "+extConstraintId);
    	}
    	// Only constraints created with an external ID can be found here, since the other
    	// constraint creators do not map them.
    	setProperties(auroraId,propsToSet);
    }
    
    @Override
    public void editConstraint(T extTask1, T extTask2, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = findConstraint(extTask1,extTask2);
    	if (auroraId == null) {
    		throw new UnknownIdException(new Pair<T,T>(extTask1,extTask2),"Could not find constraint between "+extTask1+" and "+extTask2);
    	}
    	// Reached only when findConstraint returns an ID; see the hook above.
    	setProperties(auroraId,propsToSet);
    }

    @Override
    public void editResourceRequirement(T extReqId, PropValPair propToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extReqId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extReqId,"Could not find "+extReqId);
    	}
    	if (!this._auroraApi.setProperty(auroraId,propToSet.getPropName(),propToSet.getValue())) {
    		throw new EditException("Could not edit resource requirement "+extReqId);
    	}
    }
    
    @Override
    public void editResourceRequirement(T extReqId, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extReqId);
    	if (auroraId == null) {
    		throw new UnknownIdException(extReqId,"Could not find "+extReqId);
    	}
    	setProperties(auroraId,propsToSet);
    }


    @Override
    public void editResourceRequirement(T extTask, T extRsrc, List<PropValPair> propsToSet) throws UnknownIdException, EditException {
    	// The requirement is found by searching the task's requirement alternatives, not through
    	// the maps.
    	Identifier reqId = findRsrcRequirement(extTask,extRsrc);
    	if (reqId == null) {
    		throw new UnknownIdException(new Pair<T,T>(extTask,extRsrc),"Could not find requirement for "+extRsrc+" on "+extTask);
    	}

    	setProperties(reqId,propsToSet);
    }
   
    /* Property accessor methods */

    public void setProperty(Identifier id, PropValPair prop) throws UnknownIdException, EditException {
    	// Unlike the external-ID methods, this checks Aurora directly, so any element Aurora holds
    	// can be edited even if it is unmapped.
    	if (!this._auroraApi.hasElement(id)) {
    		throw new UnknownIdException(id,"Could not find "+id);
    	}
    	if (!this._auroraApi.setProperty(id,prop.getPropName(),prop.getValue())) {
    		throw new EditException("Could not set property "+prop.getPropName()+" on "+id);
    	}
    }
    
    public @Nullable
    List<String> setProperties(Identifier id, List<PropValPair> props) throws UnknownIdException, EditException {
    	// A null list returns null before the existence check, so an unknown id with no properties
    	// does not throw.
    	if (props == null) {
    		return null;
    	}
    	if (!this._auroraApi.hasElement(id)) {
    		throw new UnknownIdException(id,"Could not find "+id);
    	}
    	// Returns the API's list as given; the @Nullable annotation allows null.
    	return this._auroraApi.setProperties(id, props);    	
    }   

    @Override
    public void clearResourceRequirements(T extTask) throws UnknownIdException, EditException {
    	Identifier auroraId = getAuroraId(extTask);
    	if (auroraId == null) {
    		throw new UnknownIdException(extTask,"Could not find "+extTask);
    	}
    	// Removes every requirement from the task in a single API call.
    	this._auroraApi.clearResourceRequirements(auroraId);
    }
    
    @Deprecated
    public void removeResourceRequirement(T extTask, Identifier rsrcReq) throws UnknownIdException {
    	// Deprecated alias that forwards both arguments unchanged to deleteResourceRequirement.
    	deleteResourceRequirement(extTask, rsrcReq);
    }
    
    public void deleteResourceRequirement(T extTask, Identifier rsrcReq) throws UnknownIdException {
    	// Only the task's mapping is checked. rsrcReq is removed as given, without confirming that
    	// it belongs to that task.
    	Identifier auroraId = getAuroraId(extTask);
    	if (auroraId == null) {
    		throw new UnknownIdException(extTask,"Could not find "+extTask);
    	}
    	this._auroraApi.removeResourceRequirement(rsrcReq);
    }

    /**
     * Interface call to be supported by ApiClient (with default no-op
     * implementation...)
     */
    @Override
    public <S> void setScheduleSetting(String settingName, S value) {}
    
    @Override
    public <S> S getPropertyValue(T extId, String propName) throws UnknownIdException {
        // S is inferred from the caller, so a value of the wrong type fails with
        // ClassCastException where the caller assigns it.
        Identifier auroraId = getAuroraId(extId);
        if (auroraId == null) {
            throw new UnknownIdException(extId,"Could not find "+extId);
        }
        return getPropertyValueFromAuroraId(auroraId,propName);
    }

    public void setPropertyValue(T extId, PropValPair propToSet) throws UnknownIdException, EditException {
        Identifier auroraId = getAuroraId(extId);
        if (auroraId == null) {
            throw new UnknownIdException(extId,"Could not find "+extId);
        }
        // Goes through setProperty, so Aurora existence is checked again and a refused edit throws
        // EditException.
        setPropertyValueFromAuroraId(auroraId,propToSet);        
    }
    
    /**
     * Get underlying instance properties raw.
     */
    public List<PropValPair> getRawProperties(Identifier id) {
    	// Unlike getProperties, this makes no existence check before reading.
    	return this._auroraApi.getRawProperties(id);
    }
    
    @Override
    public <S> S getPropertyValueFromAuroraId(Identifier auroraId, String propName) throws UnknownIdException {
    	// Checking existence first turns an unknown Identifier into UnknownIdException, which
    	// getExtId and reconstituteMappings catch.
    	if (!this._auroraApi.hasElement(auroraId)) {
    		throw new UnknownIdException(auroraId, "Could not find "+auroraId);
    	}
    	return this._auroraApi.getProperty(auroraId,propName);
    }
    
    /**
     * Get the values of the named properties of an element.
     * @param auroraId
     * @param propNames
     * @return
     * @throws UnknownIdException if the Id is not known
     */
    public List<PropValPair> getProperties(Identifier auroraId, List<String> propNames) throws UnknownIdException, IllegalArgumentException {
    	if (!this._auroraApi.hasElement(auroraId)) {
    		throw new UnknownIdException(auroraId, "Could not find "+auroraId);
    	}
    	// Returns the values for the requested names as the API supplies them.
    	return this._auroraApi.getProperties(auroraId, propNames);
    }

    public void setPropertyValueFromAuroraId(Identifier auroraId, PropValPair propToSet) 
                throws UnknownIdException, EditException {
        // Thin alias over setProperty with the same checks and exceptions.
        setProperty(auroraId, propToSet);
    }
    
    @Override
    public List<Identifier> getNewElements(String typeOfElement) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public List<T> getDeletedElements(String typeOfElement) {
        // Also null rather than empty; acknowledgeDeletions below accepts any list and ignores it.
        return null;
    }

    @Override
    public void acknowledgeDeletions(String typeOfElement, List<T> deletionIds) {
        /* no-op */
    }

    public List<T> getPredecessors(Identifier taskId) throws UnknownIdException {
        // Predecessors come as Aurora IDs from the property accessor extension module and are then
        // translated one by one.
        List<Identifier> predecessors = 
                getApiInterface().getModuleHelper().getPropertyAccessorExtModule().
                    getAuroraPredecessors(taskId);
        
        // The initial capacity of 3 is only a sizing hint; the list grows as needed.
        List<T> predecessorIds = new ArrayList<T>(3);
        for (Identifier pred : predecessors) {
            // An unmapped predecessor still adds null after the warning, so the result keeps one
            // entry per predecessor in the same order.
            T predExtId = getExtId(pred);
            if (predExtId == null) {
                System.out.println("WARNING: could not locate external ID for "+pred);
            }
            predecessorIds.add(predExtId);
        }
        
        return predecessorIds;
    }
    
    public CommResult runProcess(AuroraMessage triggerMsg, String responseModule,
            long maxWaitMsec, Map<String,String> runConfigMap) {
        // Delegates to the CommUtilities singleton and passes this client's current debug flag
        // along with the caller's settings.
        return CommUtilities.getInstance().runProcess(
                triggerMsg, responseModule, maxWaitMsec, runConfigMap, isDebugMode());        
    }
    
}
