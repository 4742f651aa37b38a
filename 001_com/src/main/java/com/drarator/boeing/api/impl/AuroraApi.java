package com.drarator.boeing.api.impl;

import com.drarator.aurora.domain.api.impl.ApiUtil;
import com.drarator.aurora.domain.api.impl.translation.TranslationTable;
import com.drarator.aurora.domain.api.impl.translation.TranslationTableEntry;
import com.drarator.aurora.domain.api.networked.NetworkedAuroraInterface;
import com.drarator.aurora.networking.api.ApiClient;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.api.exceptions.EditException;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.actions.SelectedTaskScheduleAction;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.api.BoeingApiJobProperties;
import com.drarator.boeing.ui.view.actions.ReLevelScheduleAction;
import com.drarator.boeing.ui.view.actions.UnscheduleScheduleAction;
import com.drarator.boeing.ui.view.multirun.IterativeResultExporter;

import java.io.InputStream;
import java.util.Map;

/**
 * Client keyed by external job id strings; every constructor ends in initFrontEndFunctionality so
 * translations and schedule actions exist before use.
 */
public class AuroraApi extends ApiClient<String> {

  //TODO-- MAKE SURE THAT NOT ADDING "SCHEDULE_STATUS" TO USER-ATRRIBS...
	public AuroraApi(String pathToConfigDir, String serverUrl) throws Exception {
		// Jobs are keyed by IP Number when no key property is given, so getAuroraIdFromIpNumber
		// relies on this default.
		super(pathToConfigDir, serverUrl, null, null, null, BoeingApiJobProperties.IP_NUMBER);
    initFrontEndFunctionality();
	}
   
  public AuroraApi(String pathToConfigDir, String serverUrl,
      String dbUsername, String dbPassword, String dbURL,
      String keyProperty) throws Exception {
    super(pathToConfigDir, serverUrl, dbUsername, dbPassword, dbURL,
        keyProperty);
    initFrontEndFunctionality();
  }
  public AuroraApi(InputStream configStream,
	      String serverUrl,
	      String dbUsername, String dbPassword, String dbURL,
	      String keyProperty,String sessionModelId,String sessionName)
	      throws Exception {
	    super(configStream,serverUrl,dbUsername,dbPassword,dbURL,
	        keyProperty,sessionModelId,sessionName);
	    initFrontEndFunctionality();
	  }
  public AuroraApi(InputStream configStream,
      String serverUrl,String sessionModelId,String sessionName)
      throws Exception {
    super(configStream,serverUrl,null,null,null,
        BoeingApiJobProperties.IP_NUMBER,sessionModelId,sessionName);
    initFrontEndFunctionality();
  }
  /**
   * @param pathToConfigDir
   * @param serverUrl
   * @param sessionModelId
   * @param sessionName
   * @param isHighMemory
   * @param additionalParams If this is the sole interface being used and no 
   * GUI is required then put <GUI_DISABLED, TRUE> here; else put
   * <GUI_DISABLED, FALSE> or anything just not null here
   * @throws Exception
   */
  public AuroraApi(String pathToConfigDir, String serverUrl,String sessionModelId,String sessionName,boolean isHighMemory,Map<String,String> additionalParams)
      throws Exception {
    // This super call passes no key property, unlike the other short constructors.
    super(pathToConfigDir, serverUrl,null,null,null,sessionModelId,sessionName,isHighMemory,additionalParams);
    // When the parent did not finish initializing, front end setup is skipped because it reads the
    // translation table and GUI data model.
    if (!isInitialized()){
      return;
    }
    initFrontEndFunctionality();
  }
  
	protected void initFrontEndFunctionality() {
	  //Improves the translation table for translations of durations,etc.
	  installTranslations();
	  
    
    // Instances are created only for their constructors' effects; the results are never kept.
    new IterativeResultExporter();
    SelectedTaskScheduleAction  selectedTaskScheduleAction = 
        new SelectedTaskScheduleAction(GuiFacade.getGuiDataModel());
    UnscheduleScheduleAction  unscheduleAction = 
        new UnscheduleScheduleAction(GuiFacade.getGuiDataModel(),true,false);
    ReLevelScheduleAction ReLevelAction = new ReLevelScheduleAction (GuiFacade.getGuiDataModel(),true,false);
    
  
  
	}
	
	 /**
   * Subscribes to messages; calls the {@link ApiClient}'s
   * {@link ApiClient#subscribeToMessages}
   * @param auroraApi
   * @param controllerLink
   */
  @Override
  protected void subscribeToMessages(
      NetworkedAuroraInterface auroraApi, JmsLink controllerLink){
    //Subscribe first to most relevant messages of parent class
    super.subscribeToMessages(auroraApi, controllerLink);
  }
	
	
	
	/**
	 * Wrapper for accessing the Aurora ID for a given job id (IP Number)
	 */
	public Identifier getAuroraIdFromIpNumber(String ipNumber){
	  return this.getAuroraId(ipNumber);
	}

  
  /**
   * Wrapper around the parent's property lookup
   */
  @Override
  public <S> S getPropertyValueFromAuroraId(Identifier auroraId,String propName) throws UnknownIdException {
    S value = super.getPropertyValueFromAuroraId(auroraId, propName);
    return value;
  }
  
  
  
  
  @Override
  public void editTask(String extTaskId, PropValPair propToSet)
      throws UnknownIdException, EditException {
   
    super.editTask(extTaskId, propToSet);
  }
  
  /**
   * Installs translations for durations and dates of activities.
   */
  private void installTranslations() {
    // Must run after the parent constructor has set _auroraApi, which is why it is called from
    // initFrontEndFunctionality.
    TranslationTable translationTable = _auroraApi.getTranslationTable();
    // Reuses the existing days duration function so "active duration" is converted the same way; a
    // missing entry here throws a NullPointerException.
    TranslationTableEntry daysDurationTranslation = translationTable
        .getTranslationTableEntry("activity", "days duration");
    translationTable.install(new TranslationTableEntry("activity",
        "days duration", "active duration", daysDurationTranslation
            .getFunction()));
    
    
    // Each listed property gets the same date conversion, read and written under its own name.
    String[] dateTranslationProperties ={
      BoeingApiJobProperties.EARLY_START_DATE,
      BoeingApiJobProperties.START_DATE,
      BoeingApiJobProperties.END_DATE,
      BoeingApiJobProperties.LATE_END_DATE,
      BoeingApiJobProperties.ACTUAL_START,
      BoeingApiJobProperties.ACTUAL_END,
      "as of time"
        
    };
    for (String dateProp:dateTranslationProperties){
      translationTable.install(new TranslationTableEntry("activity",
          dateProp,dateProp, ApiUtil.getDateFn()));
    }
   
    //Translation-- REMAINING DURATION../TARGET DURATION
    translationTable.install(new TranslationTableEntry("activity",
        "remaining duration","remaining duration", ApiUtil.getDaysDurationFn("minutes")));
    
  }
	
	
	
}
