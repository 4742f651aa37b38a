/*
 * Captures, for each scenario run, chosen properties of every instance activity that has an IP
 * number, and turns each value into text that fits a CSV cell. updateResultInfo builds one result
 * set keyed by IP number from the current data model and appends it to the inherited results list.
 * getValToWrite is the formatting hook applied to each recorded value before it is written.
 */
package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.ui.logic.ExplanationFormatter;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.multirun.ScenarioMultirun.Scenario;

import java.util.List;

public class ScenarioIpResultsWriter extends ScenarioResultsWriter
{
    public ScenarioIpResultsWriter(SchedulingGuiDataModel dataModel,
            String outfile, List<String> propsToRecord) {
        super(dataModel, outfile, propsToRecord);
    }

    @Override
    public void updateResultInfo(Scenario scenario, int index) {
        ScenarioResults results = new ScenarioResults(scenario);
        List<GuiModelElementWrapper> activities = _dataModel.getElementsOfType("activity");
        for(GuiModelElementWrapper act : activities) {
            Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
            // A missing isInstance flag counts as not an instance, so only activities flagged true
            // are recorded.
            if(isInstance == null || !isInstance.booleanValue()) {
                continue;
            }
            String ipNumber = (String) act.getPropertyValue("IP Number");
            if(ipNumber == null) {
                continue;
            }
            _allElements.add(ipNumber);
            
            JobResult ipResult = new JobResult(ipNumber);
            // Keyed by IP number, so a second activity with the same IP replaces the first one's
            // result.
            results._results.put(ipNumber, ipResult);
            // record each of the specified properties
            for(String prop : _propsToRecord) {
                ipResult.addPropertyVal(prop, act.getPropertyValue(prop));
            }
        }
        _results.add(results);
    }

    /**
     * Writes ";" values in place of "," so as not to corrupt the
     * CSV file.
     */
    @Override
    protected Object getValToWrite(String prop, Object val) {
        if(val == null) {
            return "";
        }
        // Calendars return their standard format directly and skip the comma replacement below.
        if(val instanceof ShaiCalendar) {
            return ((ShaiCalendar)val).standardFormat();
        }
        if("explanation".equals(prop)) {
            // Explanations may arrive as a List; it is turned into a String array before
            // formatting.
            if(val instanceof List<?>) {
                List<?> listVal = (List<?>) val;
                val = listVal.toArray(new String[listVal.size()]);
            }
            val = ExplanationFormatter.format(_dataModel, (String[])val, false);
        }
        String strVal = val.toString();
        // For example, a value of "a,b" is written as "a;b".
        strVal = strVal.replaceAll(",", ";");
        return strVal;
    }
    
    /*============================================================*
     *  Helper classes
     *============================================================*/
    protected static class JobResult extends ElResult
    {
        public JobResult(String elId) {
            super(elId);
        }
    }
}
