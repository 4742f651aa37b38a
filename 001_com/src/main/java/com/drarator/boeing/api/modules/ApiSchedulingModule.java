/*
 * Sends scheduling messages to the application and, for some of them, waits for the process to
 * finish. schedule, setSchedMode and runLogicChecks each give runProcess a trigger message and the
 * name of the message that ends the process. schedule and runLogicChecks then turn the reply into
 * a pair of error and warning LogicCheckResults lists. The other methods send one-way messages or
 * change settings and preferences in place. The constructor registers a listener that shares
 * _logicCheckResults and _isRunningLogicCheck with runLogicChecks. convertResultsToMap flattens
 * those pairs into string grids keyed by result name.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.AuroraListenerAdapter;
import com.drarator.aurora.domain.api.helpers.LogicCheckResults;
import com.drarator.aurora.domain.api.impl.ApiLogger;
import com.drarator.aurora.domain.api.impl.AuroraHandler;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SchedulingPreferences;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.api.csharp.AccessibleArrayArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Provides scheduling control. Scheduling can be started/stopped, and feedback settings can be modified.
 *
 */
public class ApiSchedulingModule extends AbstractApiModule{
    /**
     * In milliseconds: 60 * 1000 = 60000. setSchedMode and runLogicChecks pass it to runProcess as
     * the wait, while schedule passes 0.
     */
    public static final long MINUTE_WAIT = 60 * 1000;
    /**
     * True only while runLogicChecks is running, so the listener ignores logic-check updates that
     * arrive at any other time.
     */
    protected boolean _isRunningLogicCheck = false;
    /**
     * Each entry pairs an error list (first) with a warning list (second). The list is cleared at
     * the start of every runLogicChecks.
     */
    protected List<Pair<List<LogicCheckResults>,List<LogicCheckResults>>> _logicCheckResults
            = new ArrayList<Pair<List<LogicCheckResults>, List<LogicCheckResults>>>();


    public ApiSchedulingModule(AuroraInterfaceImpl client) {
        super(client);
        // add listener to capture manual logic check events
        client.getApiImpl().getApiInterface().addListener(new AuroraListenerAdapter(){
            public void updatedSchedulingLogicChecks(List<LogicCheckResults> errorResults,
                                                     List<LogicCheckResults> warningResults){
                // Updates outside a runLogicChecks call are dropped.
                if(! _isRunningLogicCheck) return;
                // Each update during a run is appended, and runLogicChecks later returns only the
                // last one.
                _logicCheckResults.add(new Pair<List<LogicCheckResults>,List<LogicCheckResults>>(errorResults,warningResults));
            }
        });
    }

    /** Starts the schedule process. The returned result carries any logic check errors. */
    public CommResult schedule(boolean errorsOnly){
        // Taken before the message is built, so the printed time covers the whole runProcess wait.
        long start = System.currentTimeMillis();
        AuroraMessage remoteTrigger = new AuroraMessage("RequestReschedule");
        remoteTrigger.setField("key","UnscheduleScheduleAction");
        // errorsOnly reaches the application only as this message field.
        remoteTrigger.setField("suppress problem reports",errorsOnly);
        Map<String,String> notesMessages = new HashMap<String,String>();
        // Pairs the report message name with a note text for runProcess to use.
        notesMessages.put(TabularReport.SHOW_REPORT_MESSAGE, "logic checks failed");
        CommResult result = runProcess(remoteTrigger, "DoneSendingScheduleInfo", 0, notesMessages);
        // When a reply message is present, it is replaced in the result by a pair of error and
        // warning lists. Otherwise the result is returned as runProcess produced it.
        AuroraMessage reportMsg = (AuroraMessage)result.getResult();
        if(reportMsg != null){
            Pair<List<LogicCheckResults>, List<LogicCheckResults>> processedErrors = AuroraHandler.convertSchedErrors(reportMsg);
            result.setResult(processedErrors);
        }
        
        if(_api.isDebugMode())
            System.out.println(new StringBuilder().append("Schedule result: ").append(result).toString());
        long end = System.currentTimeMillis();
        // Integer division, so 59999 ms is printed as 59 seconds.
        System.out.println(new StringBuilder().append("Scheduling completed. Took ").append((end-start)/1000).append(" seconds").toString());
        return result;
    }

    /** Stops scheduling. Always returns null. */
    public Collection<Identifier> stopScheduling(){
        // Logged with a single null argument, because the method takes no parameters.
        ApiLogger.methodCall("stopScheduling",new Object[]{null});
        _api.acceptMsg(new AuroraMessage("OgStopScheduling"));
        return null;
    }

    /** Unschedules ALL instances from the project model. */
    public void unscheduleAll(){
        // A null id means no "instance" field is put in the message.
        unscheduleInstance(null);
    }

    /** Unschedules given instance from the project model. */
    public void unscheduleInstance(Identifier id){
        ApiLogger.methodCall("unscheduleInstance",id,null);
        Map<String,Object> data = new HashMap<String,Object>(1,1);
        // With a null id the message carries only the rollback flag.
        if(id != null) data.put("instance",id);
        // always force this to be false
        data.put("rollbackAllWindows",false);
        _api.acceptMsg(new AuroraMessage("GuiUnscheduleInstance", data));
    }

    /** Unschedules given instances from the project model. */
    public void unscheduleInstances(Collection<Identifier> ids){
        // Sends one message per id. A null element sends the same message as unscheduleAll, and a
        // null collection throws NullPointerException.
        for(Identifier id : ids) unscheduleInstance(id);
    }

    /** Sends schedule information, optionally only for dirty schedulables. */
    public void sendScheduleInfo(boolean onlyDirtySchedulables){
        ApiLogger.methodCall("sendScheduleInfo",onlyDirtySchedulables,null);
        Map<String,Object> data = new HashMap<String,Object>(1,1);
        data.put("onlyDirtySchedulables",onlyDirtySchedulables);
        AuroraMessage msg = new AuroraMessage("OgSendScheduleInfo", data);
        // Delivered through a DelayForNCyclesMessage with a count of 1 instead of being sent
        // directly.
        _api.acceptMsg(new DelayForNCyclesMessage(msg,1));
    }

    /** Sends conflict information. */
    public void sendConflictInfo(){
        ApiLogger.methodCall("sendConflictInfo",new Object[]{null});
        AuroraMessage msg = new AuroraMessage("OgSendConflictInfo", new HashMap(0));
        // Sent through DelayForNCyclesMessage with a count of 1, the same as sendScheduleInfo.
        _api.acceptMsg(new DelayForNCyclesMessage(msg,1));
    }
    
    /** Sets the scheduling mode and waits up to a minute for the change to be confirmed. */
    public CommResult setSchedMode(String mode){
        final AuroraMessage triggerMsg = new AuroraMessage("SetGlobalValue");
        triggerMsg.setField("prop","scheduling mode");
        triggerMsg.setField("value",mode);
        
        // Ends on GlobalValueChanged and waits up to MINUTE_WAIT.
        CommResult result = runProcess(triggerMsg,"GlobalValueChanged",MINUTE_WAIT);
        if(_api.isDebugMode()) System.out.println(result.toString());
        return result;
    }

    public void setSchedulingParameter(String propName, Object value){
        // Changes the settings object held in the global "scheduleSettings" in place. The whole
        // object is then sent in GuiUpdateScheduleSettings through the GUI dispatcher, not through
        // _api.
        PrioritizerControlScheduleSettings schedSettings = (PrioritizerControlScheduleSettings)_api.getGlobal("scheduleSettings");
        Map<String,Object> data = new HashMap<String,Object>(1);
        schedSettings.setParameter(propName, value);
        data.put("settings", schedSettings);
        GuiFacade.getDispatcher().sendMessage(new AuroraMessage(
                            "GuiUpdateScheduleSettings", data));
    }

    public Object getSchedulingParameter(String propName){
        PrioritizerControlScheduleSettings schedSettings = (PrioritizerControlScheduleSettings)_api.getGlobal("scheduleSettings");
        // Returns null when no custom parameter of that name exists, and otherwise returns its
        // stored value.
        TypedValue.TypedMapEntry typedValue = schedSettings.getCustomParameter(propName, false);
        if(typedValue == null) return null;
        return typedValue.getValue();
    }

    /** Sets how often scheduling progress and update feedback is sent. */
    public void setSchedulingFeedbackPreferences(int progressFrequency, int updateFrequency){
        ApiLogger.methodCall("setSchedulingFeedbackPreferences",progressFrequency,updateFrequency);
        // Updates the selected preferences object directly. No message is sent.
        SelectedPreferences preferences = GuiFacade.getUserPreferences().getSelectedPreferences();
        preferences.setSchedulingProgressFrequency(progressFrequency);
        preferences.setSchedulingUpdateFrequency(updateFrequency);
    }

    /** Sets compression and conflict resolution strength. */
    public void setSchedulingStrengthParameters(int compressionStrength, int conflictResolutionStrength){
        ApiLogger.methodCall("setSchedulingStrengthParameters",compressionStrength,conflictResolutionStrength);
        // Updates the scheduling preferences in place, and no message is sent.
        SchedulingPreferences preferences = GuiFacade.getUserPreferences().getSchedulingPreferences();
        preferences.setCompression(compressionStrength);
        preferences.setStrength(conflictResolutionStrength);
    }

    /** Runs logic checks. The returned result carries the latest error and warning results. */
    public CommResult runLogicChecks(boolean errorsOnly){
        // Cleared before the flag is set, so the listener collects only updates from this run.
        _logicCheckResults.clear();
        _isRunningLogicCheck = true;
        final AuroraMessage triggerMsg = new AuroraMessage("GuiManualPreprocess");
        Map<String,String> notesMessages = new HashMap<String,String>();
        notesMessages.put("PreprocessComplete","no issues");
        // Ends on the report message. A PreprocessComplete reply is noted as "no issues".
        CommResult result = runProcess(triggerMsg,TabularReport.SHOW_REPORT_MESSAGE,MINUTE_WAIT,notesMessages);
        AuroraMessage reportMsg = (AuroraMessage)result.getResult();
        if(reportMsg != null){
            // If the listener captured nothing, the reply itself is converted, so there is at
            // least one entry.
            if(_logicCheckResults.isEmpty()){
                Pair<List<LogicCheckResults>, List<LogicCheckResults>> processedErrors = AuroraHandler.convertSchedErrors(reportMsg);
                _logicCheckResults.add(processedErrors);
            }
            // Returns the last captured pair. For example, if the listener saw two updates, the
            // second one is the result.
            if(! _logicCheckResults.isEmpty())
                result.setResult(_logicCheckResults.get(_logicCheckResults.size()-1));
        }
        // Cleared after the reply is handled, so later updates from the application are ignored
        // again.
        _isRunningLogicCheck = false;
        if(_api.getApiImpl().isDebugMode()) System.out.println(result.toString());
        return result;
    }

    public static Map<String,AccessibleArrayArray<String>> convertResultsToMap(boolean errorsOnly,List<Pair<List<LogicCheckResults>,List<LogicCheckResults>>> logicCheckResults){
        // Initial capacity is twice the number of pairs.
        Map<String,AccessibleArrayArray<String>> outVal = new HashMap<String,AccessibleArrayArray<String>>(logicCheckResults.size()*2);
        for(Pair<List<LogicCheckResults>,List<LogicCheckResults>> results : logicCheckResults){
            List<LogicCheckResults> errors = results.first;
            // Errors are always added and warnings only when errorsOnly is false. Both are added
            // with the column names as their first row, because includeKey is true.
            addResultsToMap(errors,outVal,true);
            if(errorsOnly) continue;
            List<LogicCheckResults> warnings = results.second;
            addResultsToMap(warnings,outVal,true);
        }
        return outVal;
    }

    protected static void addResultsToMap(List<LogicCheckResults> logicResults,Map<String,AccessibleArrayArray<String>> outVal,
                                          boolean includeKey){
        // A null error or warning list adds nothing.
        if(logicResults == null) return;
        
        for(LogicCheckResults result : logicResults){
            String name = result.getResultName();
            // make duplicate result names unique by appending a counter
            if(outVal.containsKey(name)){
                int counter = 2;
                while(outVal.containsKey(new StringBuilder().append(name).append("-").append(counter).toString())) counter++;
                name = new StringBuilder().append(name).append("-").append(counter).toString();
            }
            int rawRows = result.getRows().size();
            // With the key row, a result of 3 rows becomes a grid of 4 rows.
            int outRows = includeKey ? rawRows+1 : rawRows;
            String[][] conv = new String[outRows][];
            int counter = 0;
            // The header row uses the result's column names.
            if(includeKey) conv[counter++] = result.getColumnNames();
            for(LogicCheckResults.LogicCheckResult row : result.getRows())
                conv[counter++] = row.getStringArray(); 
            outVal.put(name,new AccessibleArrayArray<String>(conv));
        }
    }

    public List<Conflict> getConflicts(){
        // Delegates to the API's conflict manager.
        return _api.getConflictManager().getAllConflicts();
    }


}
