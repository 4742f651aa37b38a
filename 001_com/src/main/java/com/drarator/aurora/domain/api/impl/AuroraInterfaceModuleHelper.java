/*
 * Builds the set of API modules for one AuroraInterfaceImpl and hands them out through getters.
 * Setting the interface first registers this helper with it and then creates every module. For
 * each module a class named in the interface's configuration, if present, replaces the default
 * class. Each module is created reflectively through a public constructor taking that interface.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.engine.EngineException;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.api.modules.AbstractApiModule;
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

import java.lang.reflect.InvocationTargetException;

// helper that loads the API modules of an AuroraInterfaceImpl
// and registers itself with it
public class AuroraInterfaceModuleHelper
{	
	// AURORA MODULES
	ApiLookupModule.ApiLookupModule_Identifier _lookupModule_identifiers;	//lookup by identifier
    /**
     * Read from the same config key as the identifier lookup, so a config override for
     * LOOKUP_MODULE_NAME names the class for both lookup fields.
     */
    ApiLookupModule.ApiLookupModule_Long       _lookupModule_longs;			// lookup by long
	ApiPropertyAccessExtModule 					_propExtModule;
	ApiCmadModule 								_cmadModule;
	ApiUtilitiesModule 							_utilitiesModule;
	ApiAnalysisModule							_analysisModule;
	ApiExecutionModule 							_executionModule;
	ApiImportModule								_importModule;
	ApiExportModule								_exportModule;
	ApiSchedulingModule							_schedulingModule;
	ApiReportingModule							_reportingModule;
	ApiDisplayModule							_displayModule;
	ApiCcpmModule 								_ccpmModule;
	ApiCalendarModule							_calendarModule;
				
	/**
	 * Filled with the _Long variant by default.
	 */
	ApiCreationModule<?>						_creationModule;
	ApiDeletionModule<?>						_deletionModule;
	ApiModelManipulatorModule					_manipulationModule;
		
	// config keys of the modules
	// the module classes may be overridden by the config
	public static final String LOOKUP_MODULE_NAME 				= "ApiLookupModule";
	public static final String PROPERTY_ACCESS_EXT_MODULE_NAME 	= "ApiPropertyAccessExtModule";
	public static final String CMAD_MODULE_NAME 				= "ApiCmadModule";
	public static final String UTILITES_MODULE_NAME 			= "ApiUtilitiesModule";
	public static final String ANALYSIS_MODULE_NAME 			= "ApiAnalysisModule";
	public static final String EXECUTION_MODULE_NAME 			= "ApiExecutionModule";
	public static final String IMPORT_MODULE_NAME 				= "ApiImportModule";
	public static final String EXPORT_MODULE_NAME 				= "ApiExportModule";
	public static final String SCHEDULING_MODULE_NAME 			= "ApiSchedulingModule";
	public static final String REPORTING_MODULE_NAME 			= "ApiReportingModule";
	public static final String DISPLAY_MODULE_NAME 				= "ApiDisplayModule";
	public static final String CCPM_MODULE_NAME 				= "ApiCcpmModule";
	public static final String CALENDAR_MODULE_NAME 			= "ApiCalendarModule";
	public static final String CREATION_MODULE_NAME 			= "ApiCreationModule";
	public static final String DELETION_MODULE_NAME 			= "ApiDeletionModule";
	public static final String MANIPULATION_MODULE_NAME 		= "ApiManipulationModule";
	   
    /**
     * Leaves every module null until setAuroraInterface is called.
     */
    public AuroraInterfaceModuleHelper() {}

    public AuroraInterfaceModuleHelper(AuroraInterfaceImpl auroraApi) {
        setAuroraInterface(auroraApi);
    }
    
    public void setAuroraInterface(AuroraInterfaceImpl auroraApi) {
        // Registers this helper before any module exists, so the interface already refers to it
        // while each module constructor runs.
        auroraApi.setModuleHelper(this);
        initializeModules(auroraApi);
    }

	/**
	 * Modules are created in the order listed; if one fails, the EngineException is printed,
	 * fields assigned before it keep their modules, the rest stay null, and the "Modules
	 * initialized" line is not printed.
	 */
	protected void initializeModules(AuroraInterfaceImpl auroraApi) 
	{
		ConfigObject config = auroraApi.getConfigObject();
		try
		{
			// Constructed per call, so the two lookup fields hold separate instances.
			_lookupModule_identifiers 	= loadModuleFromConfig(config, auroraApi, LOOKUP_MODULE_NAME, ApiLookupModule.ApiLookupModule_Identifier.class);
			_lookupModule_longs 		= loadModuleFromConfig(config, auroraApi, LOOKUP_MODULE_NAME, ApiLookupModule.ApiLookupModule_Long.class);
			_propExtModule 				= loadModuleFromConfig(config, auroraApi, PROPERTY_ACCESS_EXT_MODULE_NAME, ApiPropertyAccessExtModule.class);
			_cmadModule 				= loadModuleFromConfig(config, auroraApi, CMAD_MODULE_NAME, ApiCmadModule.class);
			_utilitiesModule			= loadModuleFromConfig(config, auroraApi, UTILITES_MODULE_NAME, ApiUtilitiesModule.class);
			_analysisModule				= loadModuleFromConfig(config, auroraApi, ANALYSIS_MODULE_NAME, ApiAnalysisModule.class);
			_executionModule 			= loadModuleFromConfig(config, auroraApi, EXECUTION_MODULE_NAME, ApiExecutionModule.class);
			_importModule				= loadModuleFromConfig(config, auroraApi, IMPORT_MODULE_NAME, ApiImportModule.class);
			_exportModule				= loadModuleFromConfig(config, auroraApi, EXPORT_MODULE_NAME, ApiExportModule.class);
			_schedulingModule 			= loadModuleFromConfig(config, auroraApi, SCHEDULING_MODULE_NAME, ApiSchedulingModule.class);
			_reportingModule 			= loadModuleFromConfig(config, auroraApi, REPORTING_MODULE_NAME, ApiReportingModule.class);
			_displayModule 				= loadModuleFromConfig(config, auroraApi, DISPLAY_MODULE_NAME, ApiDisplayModule.class);
			_ccpmModule 				= loadModuleFromConfig(config, auroraApi, CCPM_MODULE_NAME, ApiCcpmModule.class);
			_calendarModule 			= loadModuleFromConfig(config, auroraApi, CALENDAR_MODULE_NAME, ApiCalendarModule.class);
			_creationModule				= loadModuleFromConfig(config, auroraApi, CREATION_MODULE_NAME, ApiCreationModule.ApiCreationModule_Long.class);
			_deletionModule				= loadModuleFromConfig(config, auroraApi, DELETION_MODULE_NAME, ApiDeletionModule.ApiDeletionModule_Long.class);
			_manipulationModule			= loadModuleFromConfig(config, auroraApi, MANIPULATION_MODULE_NAME, ApiModelManipulatorModule.class);
			
			System.out.println("Modules initialized");
		}
		catch(EngineException e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Uses the configured class when config is non-null and has the key, otherwise defaultClass.
	 * The class needs a public constructor taking an AuroraInterfaceImpl; every reflective failure
	 * is rethrown as EngineException naming the class, without the original exception as cause.
	 */
	protected <T extends AbstractApiModule> T loadModuleFromConfig(ConfigObject config, AuroraInterfaceImpl auroraApi, String moduleName, Class<T> defaultClass) throws EngineException
	{
		Class<T> moduleClass = 
				(config != null && config.hasParam(moduleName)) ?
				 config.getClassParam(moduleName) : defaultClass;

		try
		{
			return moduleClass.getConstructor(AuroraInterfaceImpl.class).newInstance(auroraApi);
		}
		catch (InstantiationException ie)
		{                     
			throw new EngineException("Unable to instantiate class " + moduleClass);
		}
		catch (IllegalAccessException iae)
		{
			throw new EngineException("Unable to access class " + moduleClass);
		} 
		catch (InvocationTargetException ite)
		{
			// Raised when the module's constructor itself throws.
			throw new EngineException("Received an InvocationTargetException trying to instantiate class " + moduleClass);
		} 
		catch (NoSuchMethodException nsme)
		{
			throw new EngineException("No default constructor to instantiate class " + moduleClass);
		}	
	}
	   
	
	// module access  methods
	public ApiLookupModule.ApiLookupModule_Identifier getLookupModule_Identifier()
	{
		return _lookupModule_identifiers;
	}

	public ApiLookupModule.ApiLookupModule_Long getLookupModule_Long()
	{
		return _lookupModule_longs;
	}

	public ApiPropertyAccessExtModule getPropertyAccessorExtModule()
	{
		return _propExtModule;
	}
	
	public ApiCmadModule getCmadModule()
	{
		return _cmadModule;
	}
	
	public ApiImportModule getImportModule() {
		return _importModule;
	}	
	
	public ApiExportModule getExportModule() {
		return _exportModule;
	}

	public ApiUtilitiesModule getUtilitiesModule() {
		return _utilitiesModule;
	}
	
	public ApiExecutionModule getExecutionModule() {
		return _executionModule;
	}
	
	public ApiAnalysisModule getAnalysisModule() {
		return _analysisModule;
	}

	public ApiSchedulingModule getSchedulingModule() {
		return _schedulingModule;
	}
	
	public ApiReportingModule getReportingModule() {
		return _reportingModule;
	}
	
	public ApiDisplayModule getDisplayModule() {
		return _displayModule;
	}
	
	public ApiSystemModule getSystemModule(){
		return null;
	}
	
	public ApiCcpmModule getCcpmModule() {
		return _ccpmModule;
	}
	
	public ApiCalendarModule getCalendarModule() {
		return _calendarModule;
	}
	
	public ApiCreationModule<?> getCreationModule(){
		return _creationModule;
	}
	
	public ApiDeletionModule<?> getDeletionModule(){
		return _deletionModule;
	}
	
	public ApiModelManipulatorModule getManipulationModule(){
		return _manipulationModule;
	}
}
