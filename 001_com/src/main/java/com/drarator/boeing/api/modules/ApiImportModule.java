/*
 * Wraps model import and export for an API client. Tabular-editor file imports and `.cmp` job
 * imports run in the calling thread and report back in a `CommResult`: the first waits on the
 * importer itself, the second hands a trigger message to `runProcess`. The MS Project import only
 * passes a message to `_api` and returns nothing. JSON import and export delegate to a new
 * `JSONImport` or `JSONExport` bound to `_api`. Each call builds its own helper objects, so no
 * import state is kept between calls.
 */
package com.drarator.boeing.api.modules;

import com.google.common.collect.Maps;
import com.google.gson.JsonSyntaxException;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.json.AuroraJSONModel;
import com.drarator.aurora.model.json.JSONExport;
import com.drarator.aurora.model.json.JSONImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorImport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.TabularEditorSupplier;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.cmpimport.CmpImportResults;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ApiImportModule extends AbstractApiModule{
	public ApiImportModule(AuroraInterfaceImpl client) {
		super(client);
	}
	
	/**
	 * Convenience overload that passes a null definitions name, so the importer label reads "API
	 * TE import via null".
	 */
	public CommResult importFromFileViaTabularEditor(String elementType, String infile, int targetSheet){
		return importFromFileViaTabularEditor(elementType, null, infile, targetSheet);
	}
	
	public CommResult importFromFileViaTabularEditor(String elementType, 
			String defsName, String infile, int targetSheet){
		// Activity imports first make sure an instance flow exists, creating "default flow" when
		// none does; the returned id is not used here.
		if("activity".equals(elementType)){
			getOrCreateDefaultFlow();
		}
		
		// An empty anonymous subclass supplies `TabularEditorSupplier`'s own default behaviour.
		TabularEditorSupplier teSupplier = new TabularEditorSupplier() {};
		DynamicTabularEditorImport importer = new DynamicTabularEditorImport("API TE import via " + defsName, 
				elementType, defsName, teSupplier, targetSheet);
		
		importer.setPresetFile(new File(infile));
		importer.doAction();
		// Blocks until the import process ends, so the errors read below come from the finished
		// run.
		importer.waitForProcessCompletion();
	
		// No payload is set, so callers judge the outcome from the attached exceptions alone.
		CommResult result = new CommResult("DynamicTabularEditorImport");
		result.addExceptions(importer.getErrors());		
		return result;
	}
		
	/**
	 * Returns the id of the first flow whose "isInstance" is Boolean true; flows with a null or
	 * false value are skipped. When no flow qualifies, a new flow instance named "default flow" is
	 * created through `_api` and its id returned.
	 */
	protected Identifier getOrCreateDefaultFlow(){
		List<GuiModelElementWrapper> flows = GuiFacade.getGuiDataModel().getElementsOfType("flow");
		for(GuiModelElementWrapper flow : flows){
			Boolean isInstance = (Boolean)flow.getPropertyValue("isInstance");
			if(isInstance == null) continue;
			if(!isInstance) continue;
			return flow.getId();
		}
		return _api.createFlowInstance("default flow");
	}
    
    /**
     * Input is a String full path & filename of the
     *   .cmp file that should be imported.
     * 
     */
    public CommResult importJobsFromCmp(String fullFilePath){
    	// The path is checked before any message is sent, so a missing or unreadable file yields a
    	// `CommResult` carrying a text reason and the import process never starts.
    	File checkFile = new File(fullFilePath);
    	if(!checkFile.exists()){
    		return new CommResult("importJobsFromCmp", 
    				"'" + fullFilePath + "'" + " could not be found");
    	}
    	if(!checkFile.canRead()){
    		return new CommResult("importJobsFromCmp", 
    				"'" + fullFilePath + "'" + " could not be read");    		
    	}
    	
    	AuroraMessage triggerMsg = new AuroraMessage("CmpImportMessage");
    	triggerMsg.setField("filename", fullFilePath);
    	triggerMsg.setField("silent mode", true);
    	// The trigger runs in silent mode; `runProcess` is given "CmpImport_CreationComplete" as
    	// the reply to wait for, with 120000 as its limit.
    	CommResult result = runProcess(triggerMsg, "CmpImport_CreationComplete", 120000);
    	AuroraMessage resultMsg = (AuroraMessage)result.getResult();
    	// The reply message is swapped for the `CmpImportResults` stored under "elements created",
    	// or null when no reply came back. Callers must therefore cast `getResult` to
    	// `CmpImportResults`, not `AuroraMessage`.
    	CmpImportResults detailedResults = (resultMsg == null)? null:(CmpImportResults)resultMsg.getField("elements created");
    	result.setResult(detailedResults);
    	
    	if(_api.getApiImpl().isDebugMode()){
    		System.out.println(result);
    	}
    	return result;
    }
    
    /**
     * With null params a default map is built: MPP file type, the given path, common start/end
     * added, the other options off and `aggressiveDurationPercent` null. A non-null map is used as
     * is and `filePath` is ignored, so that map must carry its own "fileType" and "filename".
     * Nothing is returned, so the caller gets no completion signal.
     */
    public void importFromMPP(String filePath, Map<String, Object> params){

    	Map<String, Object> paramsMap;
    	if(params == null){
	        paramsMap = Maps.newHashMap();
	        paramsMap.put("fileType", ProjectImport.FileType.MS_PROJECT_MPP);
	        paramsMap.put("filename", filePath);
	        paramsMap.put("addCommonStartEnd", true);
	        paramsMap.put("roundtripPlanned", false);
	        paramsMap.put("setAggressiveDurations", false);
	        paramsMap.put("aggressiveDurationPercent", null);
	        paramsMap.put("importCriticalPath", false);
	        paramsMap.put("importExistingSchedDates", false);       		
    	}else{
    		paramsMap = params;
    	}
        AuroraMessage msg = new AuroraMessage("ImportFromMSProjectFile", paramsMap);
        _api.acceptMsg(msg);
    }
	
	/**
	 * Reads the whole model from a file through `_api`; an I/O failure raises `IOException`,
	 * malformed JSON `JsonSyntaxException`.
	 */
	public void importFromJSONFile(File jsonFile) throws JsonSyntaxException, IOException{
		new JSONImport().importModelFromFile(_api, jsonFile);
	}
	
	public void importFromJSONString(String jsonString) throws JsonSyntaxException{
		new JSONImport().importModelFromString(_api, jsonString);
	}
	
	public void importModel(AuroraJSONModel inputModel){
		new JSONImport().importModel(_api, inputModel);
	}
	
	
	
	/**
	 * The export methods mirror the imports, serialising the model reached through `_api`;
	 * `prettyPrint` selects indented output.
	 */
	public void exportToJSONFile(File file, boolean prettyPrint) throws IOException{
		new JSONExport().exportModelToFile(_api, file, prettyPrint);
	}
	
	public String exportToJSONString(boolean prettyPrint){
		return new JSONExport().exportModelToString(_api, prettyPrint);
	}
	
	public AuroraJSONModel exportModel(){
		return new JSONExport().exportModel(_api);
	}
}
