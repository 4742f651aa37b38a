package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A base class that can manage the output of results from {@link ScenarioMultirun}.
 * Each element to output is described as a row, with one column for each recorded property of each scenario.
 * Thereby allowing easy comparisons amongst different runs.
 */
public abstract class ScenarioResultsWriter {
  /**
   * _results keeps scenarios in the order updateResultInfo was called, which fixes the column
   * order in both the key row and every element row.
   */
  SchedulingGuiDataModel     _dataModel;
  protected String           _outFile;
  List<ScenarioResults>      _results;
  List<String>               _propsToRecord;
  Set<String>                _allElements;     // a set of all elements that were recorded in any scenario analysis

  /**
   * Constructor.
   */
  public ScenarioResultsWriter(SchedulingGuiDataModel dataModel, String outfile, List<String> propsToRecord) {
    _outFile = outfile;
    _dataModel = dataModel;
    _allElements = new HashSet<String>();
    _results = new ArrayList<ScenarioResults>();
    _propsToRecord = propsToRecord;
    
  }

  /**
   * Called when each scenario run is completed to set its corresponding result information
   */
  public abstract void updateResultInfo(ScenarioMultirun.Scenario s, int index);

  /**
   * Write results to an output location
   */
  public void writeResults() {
    // A null output path turns writing into a no-op, so results are only kept in memory.
    if (_outFile == null) { return; }
    try {
      // Passing false truncates any existing file, so every call rewrites the whole table.
      FileWriter fw = new FileWriter(_outFile, false);
      PrintWriter pw = new PrintWriter(fw);

      // The key row must be written first; its columns line up with writeElement's loop over
      // _results and then _propsToRecord.
      writeKey(pw);
      writeContent(pw);

      pw.close();
      fw.close();
    } catch (IOException e) {
      // Write failures are only printed, so a caller cannot tell whether the file was produced.
      e.printStackTrace();
    }

  }

  protected void writeKey(PrintWriter out) throws IOException {
    // Leaves the first header cell blank above the element-name column.
    out.print(""); // empty first
    out.print(",");
    for (ScenarioResults result : _results) {
      // for each property, write the scenario name and the property
      for (String prop : _propsToRecord) {
        out.print(result._scenario._scenarioName + " " + prop);
        out.print(",");
      }
    }
    out.print("\n");
  }

  protected void writeContent(PrintWriter out) throws IOException {
    // _allElements is a HashSet, so row order is unspecified and may differ between runs.
    for (String ip : _allElements) {
      writeElement(out, ip);
    }
  }

  protected void writeElement(PrintWriter out, String ipNumber) throws IOException {
    // item number
    out.print(ipNumber);
    out.print(",");

    // next for each property case
    for (ScenarioResults result : _results) {
      // A scenario that did not record this element yields null, and each of its property cells is
      // left empty so later columns stay aligned.
      ElResult ipResult = result._results.get(ipNumber);
      for (String prop : _propsToRecord) {
        if (ipResult != null) {
          out.print(getValToWrite(prop, ipResult._outProperties.get(prop)));
        }
        // value separator (leaves an empty value when there is no result)
        out.print(",");
      }
    }
    out.print("\n");
  }

  protected abstract Object getValToWrite(String prop, Object val);

  protected static class ScenarioResults {
    ScenarioMultirun.Scenario _scenario;
    Map<String, ElResult> _results = new HashMap<String, ElResult>();

    public ScenarioResults(ScenarioMultirun.Scenario s) {
      _scenario = s;
    }
  }

  protected static class ElResult {
    String              _elId;
    Map<String, Object> _outProperties = new HashMap<String, Object>();
    
    public ElResult(String elId) {
      this._elId = elId;
    }

    public void addPropertyVal(String prop, Object val) {
      _outProperties.put(prop, val);
    }
  }
}
