/*
 * Records per-resource load after each scenario run for the base writer's comparison table.
 * updateResultInfo reads utilization fractions from a UtilizationPercentageReport over the shared
 * data model and stores each one as the single "Load %" property. getValToWrite then turns each
 * stored fraction into a percentage string.
 */
package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.boeing.ui.view.reports.UtilizationPercentageReport;

import java.util.Arrays;
import java.util.Map;

/**
 * This is an extension of the {@link ScenarioResultsWriter} class that records resource load % statistics
 */
public class ScenarioResourceResultsWriter extends ScenarioResultsWriter {

  public ScenarioResourceResultsWriter(SchedulingGuiDataModel dataModel, String outfile) {
    super(dataModel, outfile, Arrays.asList("Load %"));
  }

  @Override
  public void updateResultInfo(ScenarioMultirun.Scenario s, int index) {
    ScenarioResults results = new ScenarioResults(s);
    // Built from the current data model, so it reflects the schedule as it stands when this method
    // is called.
    UtilizationPercentageReport laborAnalyzer = new UtilizationPercentageReport(_dataModel, false);
    Map<String, Double> currLoad = laborAnalyzer.getPercentUtilization();
    
    // go through each resource, adding a record
    for (String rsrcName : currLoad.keySet()) {
      // This is a set, so a resource seen in several scenarios still gets only one output row.
      _allElements.add(rsrcName);
      // only record total for resource
      results._results.put(rsrcName, new RsrcResult(rsrcName, currLoad.get(rsrcName)));
    }
    _results.add(results);
  }

  @Override
  protected Object getValToWrite(String prop, Object val) {
    if (val == null)
      return "";
    if (val instanceof Double) {
      // For example, a stored 0.5 is written as "50.0%".
      return (((Double) val).doubleValue() * 100.0) + "%";
    } else {
      String strVal = val.toString();
      return strVal;
    }
  }

  protected static class RsrcResult extends ElResult {
    public RsrcResult(String elId, Double percentage) {
      super(elId);
      this.addPropertyVal("Load %", percentage);
    }
  }
}
