package com.drarator.boeing.api;

import com.drarator.aurora.networking.api.ApiClient;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.api.csharp.JavaFacilitator;
import com.drarator.boeing.api.ext.ApiExtension;
import com.drarator.boeing.api.ext.ApiExtensionHelper;
import com.drarator.boeing.api.impl.AuroraApi;
import com.drarator.boeing.api.modules.ApiAnalysisModule;
import com.drarator.boeing.api.modules.ApiCalendarModule;
import com.drarator.boeing.api.modules.ApiCcpmModule;
import com.drarator.boeing.api.modules.ApiCmadModule;
import com.drarator.boeing.api.modules.ApiCreationModule;
import com.drarator.boeing.api.modules.ApiDeletionModule;
import com.drarator.boeing.api.modules.ApiDisplayModule;
import com.drarator.boeing.api.modules.ApiExecutionModule;
import com.drarator.boeing.api.modules.ApiExportModule;
import com.drarator.boeing.api.modules.ApiImportModule;
import com.drarator.boeing.api.modules.ApiLookupModule;
import com.drarator.boeing.api.modules.ApiModelManipulatorModule;
import com.drarator.boeing.api.modules.ApiPropertyAccessExtModule;
import com.drarator.boeing.api.modules.ApiReportingModule;
import com.drarator.boeing.api.modules.ApiSchedulingModule;
import com.drarator.boeing.api.modules.ApiSystemModule;
import com.drarator.boeing.api.modules.ApiUtilitiesModule;
import com.drarator.boeing.ui.logic.stringparser.BoeingIdStringParser;
import com.drarator.boeing.ui.view.BoeingGui;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * A class for API services
 */
public class BoeingAuroraApi {
	
	public static final boolean C_SHARP_OBJ_CONV = false;
	
	protected boolean _cSharpMode = true;
	
    AuroraApi _apiImpl;
    
    protected boolean _isInitialized = false; //Set to true only if initialization succeeded.
    protected String _initializationExplanation = null; //Notes on why the initialization attempt failed
    
    TerminologyManager _terminologyHelper = null;
    
    ApiExtensionHelper _extensionHelper;

    public BoeingAuroraApi(String idsConfigFile, String modelDbOrFileName, String customSessionName, boolean cSharpSpecificVersion, boolean highMemoryConfig,String programCategory) throws Exception{
    	// The delegated constructor finishes all initialization with _cSharpMode still true. The
    	// flag is overwritten only after that, so nothing that runs during construction sees the
    	// requested value.
    	this(idsConfigFile, modelDbOrFileName, customSessionName, highMemoryConfig,programCategory);
    	_cSharpMode = cSharpSpecificVersion;
    }
    
    /**
     * @param idsConfigFile  - configuration file
     * @param modelDbOrFileName  - model database or file name
     * @param customSessionName  - requested session name
     * @param programCategory  - category of program name
     * @throws Exception 
     */
    public BoeingAuroraApi(String idsConfigFile, String modelDbOrFileName, String customSessionName, boolean highMemoryConfig, String programCategory) throws Exception {
    	this(idsConfigFile, modelDbOrFileName, customSessionName, highMemoryConfig, programCategory, null,null);
    }
    
    public BoeingAuroraApi(String idsConfigFile, String modelDbOrFileName, String customSessionName, boolean highMemoryConfig,String programCategory,String whiteListName,String whitelistPassword) throws Exception {
    	
    	// Both whitelist entries are always put into the map, with null values when the shorter
    	// constructors are used. programCategory is stored as given, even when it is null.
    	Map<String, String> additionalSessionOptions = new HashMap<String, String>();
    	additionalSessionOptions.put("SESSION_PROGRAM_CATEGORY", programCategory);
    	additionalSessionOptions.put("role_id", "Auto");
    	additionalSessionOptions.put("whitelist name", whiteListName);
    	additionalSessionOptions.put("whitelist password", whitelistPassword);

        _apiImpl = new AuroraApi(idsConfigFile, null, modelDbOrFileName, customSessionName, highMemoryConfig,additionalSessionOptions);
        
        // On a failed start-up the constructor returns early and leaves the object in place.
        // _isInitialized stays false and _extensionHelper stays null, so callers must check
        // isInitialized() before calling the extension methods.
        if (!_apiImpl.isInitialized()) {
        	_initializationExplanation = _apiImpl.getInitializationError();
            return;
        }
        
        // This reads the GUI data model's configuration object. It therefore depends on the
        // AuroraApi constructed just above having set up GuiFacade.
        _extensionHelper = new ApiExtensionHelper(this, GuiFacade.getGuiDataModel().getConfigObject());
             
        // The mapping file is resolved next to BoeingIdStringParser on the class path. It is
        // loaded into the process-wide ParserFactory, so every later string parse in the VM sees
        // these custom parsers.
        URL customMappings = BoeingIdStringParser.class.getResource("boeing_parser_mappings.txt");        
        ParserFactory.getInstance().loadCustomParsers(customMappings);
               
        // Initialization is marked as succeeded here, after the extension helper and parsers are
        // in place. The key-property setup below still runs afterwards.
        _isInitialized = true;
        
        // These assignments make "name" the key property for resources and projects.
        // ApiClient.RSRC_KEY_ID and PROJECT_KEY_ID are static, so this change applies to every
        // ApiClient user in the VM, not only to this instance.
        _apiImpl.setRsrcKeyProp("name"); //Resources and projects are keyed by their names.
        ApiClient.RSRC_KEY_ID = "name";
        ApiClient.PROJECT_KEY_ID = "name";
                
    }
    
    public UISessionState getSessionState() {
    	return _apiImpl.getSessionState();
    }
    
    //-------Initialization
    
    public boolean isInitialized() {
    	return _isInitialized;
    }
    
    public String getInitializationExplanation() {
    	return _initializationExplanation;
    }
    
    //-------Extensions
    
    public Object runExtensionByName(String extensionName, Object arbitraryArg) throws Exception {
    	return _extensionHelper.runExtensionByName(extensionName, arbitraryArg);
    }
    
   public Object runExtension(ApiExtension extension, Object arbitraryArg) {
	   return _extensionHelper.runExtension(extension, arbitraryArg);
    }
    
    /**
     * Gets an output interface for use from the Java environment.
     */
    public JavaFacilitator getJavaFacilitator() {
    	// A new facilitator is returned on every call, with no state shared through this object.
    	return new JavaFacilitator();
    }
    
    //-------Connection control
    
    /**
     * Don't call this unless you know what you're doing.
     */
    public AuroraApi getApiImpl() {
    	return _apiImpl;
    }
    
    public void setDebugMode(boolean debugMode) {
    	_apiImpl.setDebugMode(debugMode);
    }
    
    public void reset() {
    	_apiImpl.reset();
    }
    
    
    /**
     * Don't call this unless you know what you're doing.
     * @param exitVm  - Whether we should shut down the VM
     */
    public void shutdown(boolean exitVm) {
    	_apiImpl.shutdown(exitVm);
    }
    
    //-------Internal plumbing
    
    /**
     * Gets the primary API implementation class.  Don't call this unless you know what you're doing.
     */
    public AuroraApi getAuroraApi() {
        return _apiImpl;
    }
    
     
    /**
     * Internal use.
     * @throws Throwable  - If any exception was logged in the result
     */
    public static <T> T throwAnyException(CommResult result) throws Throwable {
        // Only the first logged exception is rethrown. Any further exceptions in the result are
        // dropped, and an empty exception list returns the plain result, which may be null.
        if (result.getExceptions().size() > 0)
            throw result.getExceptions().get(0);
        
        return result.getResult();
    }
    
      
    
    
    //-----Loading the right model
    
    public CommResult loadModel(String fileToLoad, boolean isDbModel) {
    	CommResult result = _apiImpl.loadModel(fileToLoad, isDbModel);
    	// Debug output goes only to standard out, and only while debug mode is on.
    	if (_apiImpl.isDebugMode()) {
    		System.out.println("Load of " + fileToLoad +  ": " + result);
    	}
    	return result;
    }
    
       
    
    /**
     * @param saveAsName  - Should be a database URL if isDbModel is set to true
     * @param isDbModel  - True if you want to save to a database
     */ 
    public CommResult saveModel(String saveAsName, boolean isDbModel) {        
        File testFile;
        _apiImpl.saveModel(saveAsName, isDbModel);              
        // The CommResult is built locally rather than taken from the save call. For a file save,
        // success is judged only by whether a file named saveAsName exists afterwards.
        CommResult result = new CommResult("saveModel");
        result.setReplyReceived(null);
            
        // For a database save, saveAsName is a URL, so no local file check is made. For a file
        // save, any file already present at that path also counts as success.
        testFile = new File(saveAsName);
        if (!isDbModel && !testFile.exists()) {
            result.addNote("transfer to client failed");
            result.setResult(false);
        }
        else
            result.setResult(true);
        
        if (_apiImpl.isDebugMode()) {
    		System.out.println("Save of " + saveAsName +  ": " + result);
    	}  
        
        return result;
    }
        
    

    
    //-----Getting top-level library property values
    
    public CommResult getPropertyValueFromAuroraId(Long auroraId, String propName) {    	
    	String lookupName = getInternalPropertyName(propName);
    	
    	// A null ID is reported as an UnknownIdException inside the result instead of being
    	// thrown. The property name is still translated first.
    	Identifier auroraIdInternal = (auroraId == null) ? null : new Identifier(auroraId);    	
    	CommResult commResult = new CommResult("getPropertyValueFromAuroraId");
    	if (auroraIdInternal == null) {
    		commResult.addException(new UnknownIdException());
    	}
    	else {
	    	try {
				Object propVal = _apiImpl.getPropertyValueFromAuroraId(auroraIdInternal, lookupName);
				// The value passes through convertPropertyValue, so Identifier values come back as
				// longs.
				commResult.setResult(convertPropertyValue(propVal));
			}
	    	catch (Exception allException) {
				commResult.addException(allException);
			}
    	}
    	return commResult;
    }
    
    public CommResult getPropertyValues(Long auroraId, List<String> propertyNames) {    	
    	CommResult result = new CommResult("getPropertyValues");
    	// If the module call succeeds, its own result object replaces the local one. An exception
    	// recorded before that point would be lost, but only the call itself can throw here.
    	try {
    		result = getPropertyAccessorExtModule().getPropertyValues(auroraId, propertyNames);
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult setPropertyValueFromAuroraId(Long auroraId, String propName,  Object value) {
    	CommResult result = new CommResult("setPropertyValueFromAuroraId");
    	try {    		
        	String lookupName = getInternalPropertyName(propName);     		
        	// Unlike the getter, a null ID is not rejected here. The null Identifier is passed
        	// straight on to the implementation.
        	Identifier auroraIdInternal = (auroraId == null) ? null : new Identifier(auroraId);        	
        	
        	_apiImpl.setPropertyValueFromAuroraId(auroraIdInternal, new PropValPair(lookupName, value));
        	result.setResult(null);
		}
    	
    	catch (Exception allE) {
    		result.addException(allE);
		}
    	return result;
    }
    
    public CommResult setPropertyValues(Long auroraId, List<PropValPair> propertyNameValuePairs) {    	
    	CommResult result = new CommResult("setPropertyValues");
    	
    	try {
    		result = getPropertyAccessorExtModule().setPropertyValues(auroraId, propertyNameValuePairs);
		}
    	
		
    	catch (Exception allE) {
			result.addException(allE);
		}
    	finally {
    		
    	}
    	return result;
    }
    

    public String getInternalPropertyName(String extPropertyName) {
    	// Property names from outside callers are mapped to internal names through the API
    	// interface before any lookup.
    	return _apiImpl.getApiInterface().getInternalPropertyName(extPropertyName);
    }
  
        
    /**
     * Returns a list of strings.  Works like <tt>getPropertyValueFromAuroraId</tt>, but the result is
     * typed as a list.
     */
    public CommResult getPropertyValueListFromAuroraId(Long auroraId, String propName) {    	
    	CommResult result = getPropertyValueFromAuroraId(auroraId, propName);     	
		if (result.hasExceptionFreeResult()) {
			// The cast does not check element types, because of type erasure. A non-list value
			// fails here with ClassCastException, which is not caught.
			result.setResult((List) result.getResult());  //Typecast to List<String> (in place)
		}
        
    	return result;
    }

    
    /**
     * External ID interface for an element's property value.
     */
    public CommResult getPropertyValue(String ipNumber, String propName) {
    	// Name translation happens outside the try block, so an exception it throws propagates
    	// instead of being recorded in the result.
    	String lookupName = getInternalPropertyName(propName); 
        CommResult result = new CommResult("getPropertyValue");
        
        try {
			Object propVal = _apiImpl.getPropertyValue(ipNumber, lookupName);
			result.setResult(convertPropertyValue(propVal));
		} catch (Exception allE) {
			result.addException(allE);
		}
        
        return result;    	
    }
    
    
    /**
     * ID-based interface for user attribute fetching 
     */
    public CommResult getUserAttributeValueFromAuroraId(Long auroraId, String attributeName) {    	
    	// User attributes are read as a list property, and the list is then searched by attribute
    	// name. On a successful fetch, the result's value is replaced by the matching string, or
    	// by null when no attribute matches.
    	CommResult listResult = getPropertyValueListFromAuroraId(auroraId, "user attributes");
    	
    	if (listResult.hasExceptionFreeResult()) {
        	List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) listResult.getResult();
        	listResult.setResult( getUserAttributeValue(userAttributes, attributeName) );
    	}
    	return listResult;
    }    
    
    /**
     * External ID interface for user attribute fetching.
     */
    public CommResult getUserAttributeValue(String extId, String attributeName) {
    	CommResult result = getPropertyValueList(extId, "user attributes");
    	
    	if (result.hasExceptionFreeResult()) {
        	List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) result.getResult();
        	result.setResult( getUserAttributeValue(userAttributes, attributeName) );
    	}
    	return result;
    }    
    
    /**
     * Gets the requested attribute from the input attribute list, assumed local/internal.
     */
    public String getUserAttributeValue(List<Pair<String, String>> userAttributeList, String attributeName) { 
    	// A null list or a null name yields null, which cannot be told apart from "attribute not
    	// present". Only the first entry with a matching name is returned.
    	if ((userAttributeList == null) || (attributeName == null)) {
    		return null;
    	}
    	
    	for (Pair<String, String> attribute : userAttributeList) {
    		if (attributeName.equals(attribute.first)) {
    			return attribute.second;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Gets a new edited attribute list, where the given attribute name is updated to the given
     * value, or an attribute is added if no attribute was previously associated with that name.
     * @param existingList  - Assumed to be strings, not converted internal objects
     * @param attributeName  - External name of the attribute
     * @param newVal  - New string value to store
     */
    public List<Pair<String, String>> getEditedUserAttributes(List<Pair<String, String>> existingList, String attributeName, String newVal) {
    	// Edits are made on a clone, so the caller's list is not changed. A null list starts as an
    	// empty ArrayList.
    	List<Pair<String, String>> updatedAttributes = (existingList == null) ? 
				(new ArrayList<Pair<String, String>>()) : MasterCloner.clone(existingList);
	
    	boolean foundMatch = false;
		// Every entry with the matching name is updated, not just the first one. attributeName
		// must not be null, or equals throws NullPointerException.
		for (Pair<String, String> attribute : updatedAttributes) {
			if (attributeName.equals(attribute.first)) {
				foundMatch = true;
				attribute.setSecond(newVal);
			}
		}
		
		if (!foundMatch) {
			// A new entry is appended at the end only when no existing entry matched. Repeating
			// the call with the same name therefore never adds duplicates.
			updatedAttributes.add(new Pair(attributeName, newVal));
		}
    	
    	return updatedAttributes;
    }
         
    
    /**
     * External ID interface for setting a property value
     */
    public CommResult setPropertyValueFromAuroraId(String ipNumber, String propName, Object value) {
    	
        // The translated name is computed here, and the pair below is built from it.
        String lookupName = getInternalPropertyName(propName); 
        
        CommResult result = new CommResult("setPropertyValueFromAuroraId");
        
        try {
        	_apiImpl.setPropertyValue(ipNumber, new PropValPair(lookupName, value));
        	result.setResult(null);
		}
        
    	catch (Exception allE) {
    		result.addException(allE);
		}
    	return result;
    }
    
    
    /**
     * Returns a list of strings.  Works like <tt>getPropertyValue</tt>, but the result is typed as a list.
     */
    public CommResult getPropertyValueList(String ipNumber, String propName) { 
    	CommResult result = getPropertyValue(ipNumber, propName);
        if (result.hasExceptionFreeResult()) {
	        result.setResult((List) result.getResult()); //Works due to type-erasure
        }
        
        return result;
    }
    
    
    /** 
     * Converts an internal property value to its external form; identifiers become long values.
     */
    protected Object convertPropertyValue(Object propertyValue) {
        //Override this method if your model package uses any special datatypes for property values (especially
        //library element references)
        if (propertyValue instanceof Identifier)
            return ((Identifier) propertyValue).getLongValue();
        
        return propertyValue;   
    }
    
   

	    

    
    /**
     * Get an aurora ID from an IP number.
     */
    public Long getAuroraIdFromIpNumber(String ipNumber) {
    	Identifier auroraId = _apiImpl.getAuroraIdFromIpNumber(ipNumber);
    	// An unknown IP number gives null rather than an exception.
    	if (auroraId != null) {
    		return auroraId.getLongValue();
    	}
    	else {
    		return null;
    	}
    }
    
    public String getExtId(Long auroraId) {
    	// A null auroraId is handed to the Identifier constructor unchecked. The same applies to
    	// the other Long-taking methods below, except deleteElement.
    	return _apiImpl.getExtId(new Identifier(auroraId));
    }
    
    public Set<String> getKnownElements() {
    	Set<String> knownElements = _apiImpl.getKnownElements();    	
    	return knownElements;
    }
    
    public boolean isElementKnown(String extId) {
    	return _apiImpl.isElementKnown(extId);
    }
    
    
    //----- Complex property fetching
    
    public List<Long> getTaskInstances() {
    	List<Identifier> taskInstances = _apiImpl.getTaskInstances();
    	
    	// The returned list is a copy with long values in the same order. Changing it does not
    	// affect the model.
    	List<Long> taskInstancesExt = new ArrayList<Long>(taskInstances.size());
    	for (Identifier id : taskInstances) {
    		taskInstancesExt.add(id.getLongValue());
    	}
    	
    	return taskInstancesExt;
    }
    
    
    public CommResult getPredecessors(Long id) {
    	CommResult result = new CommResult("getPredecessors");
    	try {
			result.setResult( _apiImpl.getPredecessors(new Identifier(id)) );
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    /**
     * Gets element properties in their raw, internal format.
     * @param id  - The ID of the library element.
     */
    public Map<String, Object> getRawProperties(Long id) {
    	List<PropValPair> properties = _apiImpl.getRawProperties(new Identifier(id));
    	// A null property list from the implementation is passed on as null, not as an empty map.
    	// If a property name appears more than once, the later value wins.
    	if (null == properties)
    		return null;
    	
    	Map<String, Object> outProperties = new HashMap<String, Object>(properties.size());
    	for (PropValPair pair : properties)
    		outProperties.put(pair.getPropName(), pair.getValue());
    	
    	return outProperties;
    }

    
    //------ Utility library methods
    
    public CommResult schedule(boolean errorsOnly) {
    	CommResult result = new CommResult("schedule");
    	try {    		
			// The scheduling module's result replaces the local result when the call returns
			// normally.
			result = _apiImpl.getApiInterface().getModuleHelper().getSchedulingModule().schedule(errorsOnly);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }
   
    //------- Library element modification
    
    public CommResult createProject(String projName) {
    	CommResult result = new CommResult("createProject");
    	try {
			Identifier newProjectId = _apiImpl.createProject(projName, new ArrayList<PropValPair>(0));
			// A null ID from the implementation becomes a null result with no note or exception
			// attached. Callers must test the value itself.
			if (newProjectId == null) {
				result.setResult(null);
			}
			else {
				result.setResult(newProjectId.getLongValue());
			}
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult editProject(String uniqueProjectName, String attribute, Object value) {
    	CommResult result = new CommResult("editProject");
    	try { 
			_apiImpl.editProject(uniqueProjectName, new PropValPair(attribute, value));
			result.setResult(null);
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult deleteProject(String uniqueProjectName) {
    	CommResult result = new CommResult("deleteProject");
    	try {
			_apiImpl.deleteProject(uniqueProjectName);
			result.setResult(null);
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult createTaskInProject(String ipNumber, String uniqueProjectName) {    	
    	CommResult result = new CommResult("createTaskInProject");
    	try {
			Identifier newTaskId = _apiImpl.createTaskInProject(ipNumber, uniqueProjectName, new ArrayList<PropValPair>(0));
			if (newTaskId == null) {
				result.setResult(null);
			}
			else {
				result.setResult(newTaskId.getLongValue());
			}
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    /**
     * @param durationEstimateMinutes  - A positive value indicates local or direct estimate of duration; a negative value 
     * indicates default; a null value indicates unspecified
     */
    public CommResult createTaskInProject(String ipNumber, String uniqueProjectName, String taskName, Double durationEstimateMinutes) {  
    	// Capacity is a sizing hint only. Two pairs are added, with "days duration" added before
    	// "name".
    	List<PropValPair> initVals = new ArrayList<PropValPair>(3);
    	// Minutes become a fraction of a day before storage, so 90 minutes is stored as (90 / 60)
    	// / 24 = 0.0625 days. Null and negative inputs pass through unchanged, so a negative value
    	// can still act as the "default" marker and null as "unspecified".
    	initVals.add( new PropValPair("days duration", (durationEstimateMinutes == null) || (durationEstimateMinutes < 0) ? 
    			durationEstimateMinutes : Double.valueOf((durationEstimateMinutes / 60.0) / 24.0)) );
    	initVals.add( new PropValPair("name", taskName) );
    	
    	CommResult result = new CommResult("createTaskInProject");
    	try {
			Identifier newTaskId = _apiImpl.createTaskInProject(ipNumber, uniqueProjectName, initVals);
			if (newTaskId == null) {
				result.setResult(null);
			}
			else {
				result.setResult(newTaskId.getLongValue());
			}
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult editTask(String ipNumber, String attribute, Object value) {
    	CommResult result = new CommResult("editTask");
    	try { 
			_apiImpl.editTask(ipNumber, new PropValPair(attribute, value));
			result.setResult(null);
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
    
    public CommResult deleteTask(String ipNumber) {    	
    	CommResult result = new CommResult("deleteTask");
    	try {
			_apiImpl.deleteTask(ipNumber);
			result.setResult(null);
		}
    	catch (Exception allE) {
			result.addException(allE);
		}
    	return result;
    }
 
    
    /**
     * Deletes any type of element from the model.  If the element has a known ID use the delete- methods instead, but if 
     * the element is read-only then this is one way to delete it.
     * @param id  - The ID of the library element to remove from the model.
     */
    public void deleteElement(Long id) {
    	// A null ID is silently ignored, with no error.
    	if (id == null)
    		return;
    	
    	_apiImpl.deleteElement(new Identifier(id));
    }
        
     
    //--- Constraints and related
    
    
    /**
     * Creates a constraint between two supertasks.  We simply use external IDs for supertasks, and don't do property
     * mapping.
     */
    public CommResult createConstraint(String superToStartExtId, String superFromFinishExtId) {
    	CommResult result = new CommResult("createConstraint");
    	try {    		
			Identifier newConstraintId = _apiImpl.createConstraint(superToStartExtId, superFromFinishExtId, new ArrayList<PropValPair>(0));
			if (newConstraintId == null) {
				result.setResult(null);
			}
			else {
				result.setResult(newConstraintId.getLongValue());
			}
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }    
    
    
    /**
     * Edits a constraint between two supertasks.
     * @param superToStartExtId  - External ID of the first supertask of the constraint
     * @param superFromFinishExtId  - External ID of the second supertask of the constraint
     * @param propName  -  Constraint property to change
     * @param value  - New value for constraint property
     */
    public CommResult editConstraint(String superToStartExtId, String superFromFinishExtId, String propName, Object value) {    	
    	CommResult result = new CommResult("editConstraint");
    	try {    		
			// The single pair is copied into a mutable ArrayList, because Arrays.asList returns a
			// fixed-size list.
			_apiImpl.editConstraint(superToStartExtId, superFromFinishExtId, new ArrayList<PropValPair>(
					Arrays.asList(new PropValPair(propName, value))));
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }
    
       
    public CommResult deleteConstraint(String superToStartExtId, String superFromFinishExtId) {
    	CommResult result = new CommResult("deleteConstraint");
    	try {    		
			_apiImpl.deleteConstraint(superToStartExtId, superFromFinishExtId);
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }
    
    public void deleteConstraint(Long constraintId) {
    	_apiImpl.deleteConstraint(new Identifier(constraintId));
    }

    
    //--------Resource, resource set, resource requirement creation and editing
    
    public CommResult createResource(String resourceId, String type, Double quantity) {
    	// A null type or quantity is still stored as a pair, not skipped.
    	List<PropValPair> initVals = new ArrayList<PropValPair>(3);
    	initVals.add( new PropValPair("resource type", type) );
    	initVals.add( new PropValPair("quantity", quantity) );
    	
    	CommResult result = new CommResult("createResource");
    	try {
			Identifier newRsrcId = _apiImpl.createResource(resourceId, initVals);
			if (newRsrcId == null) {
				// Failure to create is reported as a note plus a null result, not as an exception.
				result.addNote("Was not able to create the resource");
				result.setResult(null);
			}
			else {
				result.setResult((newRsrcId.getLongValue()));
			}
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }

	/**
     * Sets a resource property.
     */
    public CommResult editResource(String uniqueRsrcName, String attribute, Object value) {
    	CommResult result = new CommResult("editResource");
    	try { 
			_apiImpl.editResource(uniqueRsrcName, new PropValPair(attribute, value));
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;    	
    }
    
    public CommResult deleteResource(String uniqueRsrcName) {
    	CommResult result = new CommResult("deleteResource");
    	try { 
			_apiImpl.deleteResource(uniqueRsrcName);
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;    	
    }
    
    public CommResult createResourceSet(String resourceSetId, List<String> resources) {
    	CommResult result = new CommResult("createResourceSet");
    	try {
			Identifier newRsrcSetId = _apiImpl.createResourceSet(resourceSetId, resources);
			if (newRsrcSetId == null) {
				result.addNote("Was not able to create the resource set");
				result.setResult(null);
			}
			else {
				result.setResult((newRsrcSetId.getLongValue()));
			}
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }

	/**
     * Sets a resource set property.
     */
    public CommResult editResourceSet(String resourceSetId, String attribute, Object value) {
    	CommResult result = new CommResult("editResourceSet");
    	try { 
			_apiImpl.editResource(resourceSetId, new PropValPair(attribute, value));
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;    	
    }
    
    public CommResult deleteResourceSet(String resourceSetId) {
    	CommResult result = new CommResult("deleteResourceSet");
    	try { 
			_apiImpl.deleteResourceSet(resourceSetId);
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;    	
    }
    
    
    public CommResult createResourceRequirement(String ipNumber, String rsrcOrSetId, Double quantRequired) {
    	CommResult result = new CommResult("createResourceRequirement");
    	try {
			Identifier rsrcReqId = _apiImpl.createResourceRequirement(ipNumber, rsrcOrSetId, quantRequired);
			if (rsrcReqId == null) {
				result.addNote("Was not able to create the resource requirement");
				result.setResult(null);
			}
			else {
				result.setResult((rsrcReqId.getLongValue()));
			}
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }
    
    
    public CommResult findRsrcRequirement(String taskId, String rsrcIdOrSetId) {
    	CommResult result = new CommResult("findRsrcRequirement");
    	try {
			Identifier req = _apiImpl.findRsrcRequirement(taskId, rsrcIdOrSetId);
			if (req == null) {
				result.addNote("Was not able to find the resource requirement");
				result.setResult(null);
			}
			else {
				result.setResult((req.getLongValue()));
			}
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;
    }
    
    public CommResult editResourceRequirement(String taskId, String rsrcOrSetId, String attribute, Double value) {
    	
    	CommResult result = new CommResult("editResourceRequirement");
    	try { 
			_apiImpl.editResourceRequirement(taskId, rsrcOrSetId, new ArrayList<PropValPair>(Arrays.asList(new PropValPair(attribute, value))));
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result; 
    }
    
    public CommResult deleteResourceRequirement(String taskId, String rsrcOrSetId) {
    	CommResult result = new CommResult("deleteResourceRequirement");
    	try { 
			_apiImpl.deleteResourceRequirement(taskId, rsrcOrSetId);
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;    	
    }
    
    /**
     * The checked exception is declared, but any exception raised inside the try block is recorded
     * in the result instead of being thrown.
     */
    public CommResult deleteResourceRequirement(String taskId, Long rsrcReqId) throws UnknownIdException {
    	CommResult result = new CommResult("deleteResourceRequirement");
    	try { 
			_apiImpl.deleteResourceRequirement(taskId, new Identifier(rsrcReqId));
			result.setResult(null);
		}
    	catch (Exception e) {
			result.addException(e);
		}
    	return result;  
    }
    
	
    
    //----------------------------Analysis Module wrapper functions
      
    /**
     * Detects cycles in the network
     * @return A list of cycles, each a list of element IDs.
     */
    public List<List<Long>> getNetworkLoops() {
    	List<List<Identifier>> loops = getAnalysisModule().getNetworkLoops();
    	// Both the outer and inner lists are copied, keeping the order of loops and of IDs within
    	// each loop.
    	List<List<Long>> convLoops = new ArrayList<>(loops.size());
    	
    	for (List<Identifier> loop : loops) {
    		List<Long> convLoop = new ArrayList<>(loop.size());
    		for (Identifier id : loop) {
    			convLoop.add(id.getLongValue());
    		}
    		convLoops.add(convLoop);
    	}
    	
    	return convLoops;
    }
    

    /**
	 * Detects redundant constraints.
	 * @return A list of IDs of the redundant constraints. 
	 */
    public List<Long> getRedundantConstraints() {
    	List<Identifier> constraints = getAnalysisModule().getRedundantConstraints();
    	List<Long> convConstraints = new ArrayList<>();
    	for (Identifier constraint : constraints) {
    		convConstraints.add(constraint.getLongValue());
    	}
    	return convConstraints;
    }
    
    
	/**
	 * Runs a Monte Carlo simulation, which may take some time.
	 * @param outputFile - Name of the file to which Monte Carlo simulation data should be dumped
	 * @param iterationCount - Number of iterations of the simulation to run
	 */
	@Deprecated
	public void runMonteCarloSimulation(String outputFile, int iterationCount) {
		// This blocks until the simulation completes. The timeout overload returns a CommResult
		// instead.
		getAnalysisModule().runMonteCarloSimulation(outputFile, iterationCount);
	}
	
	/**
	 * Runs a Monte Carlo simulation, which may take some time.
	 * @param outputFile - Name of the file to which Monte Carlo simulation data should be dumped
	 * @param iterationCount - Number of iterations of the simulation to run
	 */
	@Deprecated
	public CommResult runMonteCarloSimulation(String outputFile, int iterationCount, long timeout) {		
		return getAnalysisModule().runMonteCarloSimulation(outputFile, iterationCount, timeout);
	}
    
    
    //---------- Major module accessors
    
    public ApiLookupModule.ApiLookupModule_Identifier getLookupModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getLookupModule_Identifier();
    }
    
    public ApiLookupModule.ApiLookupModule_Long getLookupModule_Long() {
    	return getApiImpl().getApiInterface().getModuleHelper().getLookupModule_Long();
    }
   
    
    public ApiModelManipulatorModule getModelManipulatorModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getManipulationModule();
    }
    
    
    public ApiPropertyAccessExtModule getPropertyAccessorExtModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getPropertyAccessorExtModule();
    }
    
    public ApiCmadModule getCmadModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getCmadModule();
    }
    
    public ApiImportModule getImportModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getImportModule();
    }
    
    
    public ApiExportModule getExportModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getExportModule();
    }
    
    
    public ApiUtilitiesModule getUtilitiesModule() {
    	return getApiImpl().getApiInterface().getModuleHelper().getUtilitiesModule();
    }
    
    
	public ApiExecutionModule getExecutionModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getExecutionModule();
	}
	
	public ApiAnalysisModule getAnalysisModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getAnalysisModule();
	}
	
	public ApiSchedulingModule getSchedulingModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getSchedulingModule();
	}
	
	public ApiReportingModule getReportingModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getReportingModule();
	}
	
	
	public ApiDisplayModule getDisplayModule() {
    	ApiDisplayModule displayModule = getApiImpl().getApiInterface().getModuleHelper().getDisplayModule();		
    	// The GUI is created lazily on first access. The new BoeingGui is registered globally with
    	// GuiFacade before it is given to the display module, so later calls reuse the already
    	// initialized module.
    	if (!displayModule.isInitialized()) {
    		BoeingGui gui = new BoeingGui(GuiFacade.getGuiDataModel());
    		GuiFacade.setGui(gui);
    		displayModule.initGui(gui);
    	}    	
    	return displayModule;
	}
	
	public ApiSystemModule getSystemModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getSystemModule();
	}
	
	/**
	 * This returns the same module as getPropertyAccessorExtModule.
	 */
	public ApiPropertyAccessExtModule getPropertyAccessModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getPropertyAccessorExtModule();
	}
	
	public ApiCcpmModule getCcpmModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getCcpmModule();
	}
	
	public ApiCalendarModule getCalendarModule() {
		return getApiImpl().getApiInterface().getModuleHelper().getCalendarModule();
	}
	
	public ApiCreationModule.ApiCreationModule_Long getCreationModule() {
		// The cast assumes the module helper returns the Long variant. Any other implementation
		// throws ClassCastException here.
		return (ApiCreationModule.ApiCreationModule_Long) getApiImpl().getApiInterface().getModuleHelper().getCreationModule();
	}
	
	public ApiDeletionModule.ApiDeletionModule_Long getDeletionModule() {
		return (ApiDeletionModule.ApiDeletionModule_Long) getApiImpl().getApiInterface().getModuleHelper().getDeletionModule();
	}
	

}
