/*
 * Runs a list of scenarios, one per iteration, on a background thread; each scenario sets slot
 * values on activities matched by IP number. runMultiship stores the scenarios and writers and
 * starts the execution thread. The thread's prepareForRound hook calls applyScenario after any
 * file load and before scheduling, and its completeIteration hook calls recordResults once the
 * conflict check lets the run continue. Iteration i uses scenario i, so the iteration count must
 * not exceed the number of scenarios. The IP map is rebuilt on every scenario so lookups reflect
 * the model as currently loaded.
 */
package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenarioMultirun extends AbstractMultirun
{
    /*============================================================*
     *  Constructors
     *============================================================*/
    public ScenarioMultirun(SchedulingMenuBar menuBar,
            SchedulingGuiDataModel dataModel, GuiMessageHandler messageHandler) {
        super(menuBar, dataModel, messageHandler);
    }

    /*============================================================*
     *  Majority of actual workflow
     *============================================================*/
    List<Scenario> _scenarios;
    /**
     * Maps IP number to activity identifier; null until applyScenario first calls updateIpMap.
     */
    Map<String, Identifier> _ipMap;
    List<ScenarioResultsWriter> _resultWriters;
    
    /**
     * Overly simple entry point to kick off the multiship process in a
     * background thread.
     *
     * @param fileList
     *          the list of files to be read when initiating
     *          each iteration
     * @param iterations
     *          the number of iterations to perform
     * @param scenarios
     *          the scenarios to apply, one per iteration
     * @param resultWriters
     *          the writers that record the results of each iteration
     */
    public void runMultiship(List<Pair<String, IoStrategy>> fileList,
            int iterations, List<Scenario> scenarios, List<ScenarioResultsWriter> resultWriters) {
        _scenarios = scenarios;
        _resultWriters = resultWriters;
        // Returns at once; the thread works apart from the GUI thread and reports through the
        // registered listeners.
        new MultiRunExecutionThread(fileList, iterations).start();
    }
    
    
    protected void applyScenario(int index) {
        Scenario scenario = _scenarios.get(index);
        notifyUpdateConsoleLog("Performing scenario mappings for " + scenario._scenarioName);
        // populate ip map for later reference
        updateIpMap();
        // Each job's key equals its IP number, because Scenario.addJob keys by it, so the log
        // names the IP.
        for(String job : scenario._jobInfo.keySet()) {
            JobScenario jobInfo = scenario._jobInfo.get(job);
            AuroraMessage editMsg = new AuroraMessage("GuiEditActivity");
            Identifier id = lookupIp(jobInfo._ipNumber);
            // An IP absent from the loaded model is logged with its slots and skipped rather than
            // ending the run.
            if(id == null) {
                notifyUpdateConsoleLog("\tCould not find IP " + job + " in file; skipping slots " + jobInfo._slots);
                continue;
            }
            editMsg.setField(EditActivity.ID_PROP, id);
            editMsg.setField(EditActivity.SLOTS_CHANGED_PROP, jobInfo._slots);
            _messageHandler.sendMessage(editMsg);
        }
    }
    
    protected void recordResults(int index) {
        Scenario scenario = _scenarios.get(index);
        // record the results to disk
        for(ScenarioResultsWriter resultsWriter : _resultWriters) {
            // Every writer gathers results for this scenario and then writes, so output is written
            // after each iteration, not only at the end.
            resultsWriter.updateResultInfo(scenario, index);
            resultsWriter.writeResults();
        }
    }
    
    /*============================================================*
     *  Execution Thread Implementation
     *============================================================*/
    private class MultiRunExecutionThread extends ExecutionThread
    {
        public MultiRunExecutionThread(
            List<Pair<String, IoStrategy>> fileList, int iterations) {
            super(fileList, iterations);
        }
        
        @Override
        protected void prepareForRound(int i, boolean reloaded) {
            // Runs after loadNextFile has done any reload, so the scenario edits apply to the
            // model that is about to be scheduled.
            applyScenario(i);
        }
        
        @Override
        protected void completeIteration(int i) {
            // Reached only when scheduling and the conflict check both let the analysis continue.
            recordResults(i);
        }
    }
    
    
    protected void updateIpMap() {
        List<GuiModelElementWrapper> activities = _dataModel.getElementsOfType("activity");
        // Sized to the activity count as an upper bound, since only some activities are kept.
        _ipMap = new HashMap<String, Identifier>(activities.size());
        for(GuiModelElementWrapper act : activities) {
            Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
            if(isInstance == null || !isInstance.booleanValue()) {
                continue;
            }
            String ipNumber = (String) act.getPropertyValue("IP Number");
            if(ipNumber == null) {
                continue;
            }
            // On duplicate IPs the later activity wins, so edits go to just one of them.
            if(_ipMap.containsKey(ipNumber)) {
                notifyUpdateConsoleLog("\tMultiple jobs for IP " + ipNumber + "; property mapping results will be unpredictable");
            }
            _ipMap.put(ipNumber, act.getId());
        }
    }
    
    protected Identifier lookupIp(String ipNumber) {
        return _ipMap.get(ipNumber);
    }
    
    /*============================================================*
     *  Helper classes
     *============================================================*/
    protected static class Scenario
    {
        String _scenarioName;
        /**
         * Jobs are held by IP number; adding a second job for the same IP replaces the first.
         */
        Map<String, JobScenario> _jobInfo;
        
        public Scenario(String scenarioName) {
            _jobInfo = new HashMap<String, JobScenario>();
            _scenarioName = scenarioName;
        }
        
        public void addJob(JobScenario job) {
            _jobInfo.put(job._ipNumber, job);
        }
    }
    
    protected static class JobScenario
    {
        String _ipNumber;
        List<AttributeValue> _slots;
        
        /**
         * Slots may be empty when the importer found no usable value in that column; applyScenario
         * still sends the edit.
         */
        public JobScenario(String ipNumber, List<AttributeValue> slots) {
            _ipNumber = ipNumber;
            _slots = slots;
        }
    }
}
