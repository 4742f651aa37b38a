package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.filing.fileimport.AbstractFileImporter;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.analysis.multirun.ScenarioMultirun.JobScenario;
import com.drarator.boeing.analysis.multirun.ScenarioMultirun.Scenario;

import java.util.ArrayList;
import java.util.List;

public abstract class ScenarioImporter extends AbstractFileImporter
{
    /*============================================================*
     *  Reader Logic
     *============================================================*/
    String[] _key;
    List<Scenario> _scenarios;
    
    public ScenarioImporter() {
        // No dispatcher is passed and createMessenger is empty, so this importer only parses and
        // sends no messages.
        super(null, null);
    }
    
    /**
     * The list is recreated on each call, but _key persists, so a second import on the same
     * instance takes its first line as data.
     */
    public List<Scenario> importScenario(String scenarioFile) {
        _scenarios = new ArrayList<Scenario>();
        importFileInfo(scenarioFile);
        return _scenarios;
    }
    
    @Override
    protected void createMessenger(Dispatcher dispatcher) {}
    
    @Override
    protected void importLineInfo(String line) {
        // Trailing empty columns are dropped by split, so a row with fewer cells adds its job only
        // to the leading scenarios.
        String[] splitLine = line.split(",");
        if(splitLine.length <= 1) {
            return; // do nothing with lines lacking data columns
        }
        if(_key == null) {
            _key = splitLine;
            return; // skip key line
        }
        // Each data column after the first is its own scenario; a row with value columns 1..3 adds
        // this IP to scenarios 1 to 3.
        String ipName = splitLine[0].trim(); // empty columns will be empty strings
        for(int ii = 1; ii < splitLine.length; ii++) {
            Scenario scenario = getScenario(ii);
            scenario.addJob(new JobScenario(ipName, readSlots(splitLine, ii)));
        }
    }
    
    /**
     * Provides the logic of reading behavior slots into their appropriate
     * internal representation.
     * @param splitLine
     *          the tokenized line of the file having been read in.
     * @param index
     *          the current index while parsing across the line.
     * @return the slot values read from this line
     */
    protected abstract List<AttributeValue> readSlots(String[] splitLine, int index);
    
    protected Scenario getScenario(int index) {
        // Relies on columns being visited in ascending order, so a scenario is only created when
        // it is next in line and indexes stay aligned.
        int scenarioIndex = index - 1; // column 0 holds the IP number
        if(_scenarios.size() > scenarioIndex) {
            return _scenarios.get(scenarioIndex);
        }
        String scenarioName = "scenario " + index;
        // A header shorter than the data rows gives extra columns default names such as "scenario
        // 4".
        if(_key.length > index) {
            scenarioName = _key[index];
        }
        Scenario scenario = new Scenario(scenarioName);
        _scenarios.add(scenario);
        return scenario;
    }
}
