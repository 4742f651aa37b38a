/*
 * Sets up and starts a scenario multirun from a scenario file and shows its progress log in a
 * dialog. initiateMultirun checks that the input file is readable, shows the dialog, imports the
 * scenarios, builds one file entry per scenario from the currently open file, creates an IP
 * results writer and a resource results writer, and hands all of it to the executor. The view
 * registers itself as the executor's listener and appends each log message to the dialog's text
 * area on the Swing event thread.
 */
package com.drarator.boeing.analysis.multirun;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.analysis.multirun.ScenarioMultirun.Scenario;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ScenarioMultirunView implements MultirunListener
{
    JTextArea _consoleOutput;
    ScenarioMultirun _executor;
    String _infile;
    String _outfile;
    ScenarioImporter _importer;
    
    public ScenarioMultirunView(SchedulingMenuBar menuBar,
            SchedulingGuiDataModel dataModel, GuiMessageHandler messageHandler, String infile, String outfile, ScenarioImporter importer) {
        _executor = new ScenarioMultirun(menuBar, dataModel, messageHandler);
        // Registered before any run starts, so no message from the run is missed.
        _executor.addMultirunListener(this);
        _infile = infile;
        _outfile = outfile;
        _importer = importer;
    }
    
    
    public void initiateMultirun() {
        File file = new File(_infile);
        // A missing or unreadable scenario file stops here with a message, before any dialog or
        // import.
        if(!file.exists() || !file.canRead()) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    "Could not open " + _infile + " to read the scenario information."
                    );
            return;
        }
        
        final HighlightedDialog dialog = new HighlightedDialog(GuiFacade.getMainWindow(), "Scenario Progress");
        JPanel panel = new JPanel(new BorderLayout());
        _consoleOutput = new JTextArea();
        panel.add(new JScrollPane(_consoleOutput), BorderLayout.CENTER);
        
        dialog.setContentPane(panel);
        dialog.setBounds(new Rectangle(0, 0, 500, 500));
        // Shown later on the event thread; the code below keeps running on the calling thread
        // without waiting for the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(true);
            }
        });
        
        // IMPORT SCENARIO FILE
        List<Scenario> scenarios = _importer.importScenario(_infile);
        updateConsoleLog("Imported " + scenarios.size() + " scenarios; preparing to run sequence");
        
        // PERFORM SEQUENCE
        Pair<String, IoStrategy> currFile = _executor.getStartFile();
        List<Pair<String, IoStrategy>> fileList = new ArrayList<Pair<String,IoStrategy>>();
        // Every entry is the same start file, one per scenario, so each iteration targets the file
        // open now.
        for(int ii = 0; ii < scenarios.size(); ii++) {
            fileList.add(currFile);
        }
        
        // CONSTRUCT RESULTS WRITERS
        List<ScenarioResultsWriter> resultWriters = new ArrayList<ScenarioResultsWriter>();
        List<String> outProps = Arrays.asList("end date", "explanation");
        resultWriters.add(new ScenarioIpResultsWriter(GuiFacade.getGuiDataModel(), _outfile, outProps));
        String rsrcOutFile = _outfile + "_rsrc";
        // Takes the later of the last '/' or platform separator, so the name start is 0 when
        // neither occurs.
        int nameStart = Math.max(_outfile.lastIndexOf('/'), _outfile.lastIndexOf(File.separatorChar)) + 1;
        int periodIndex = _outfile.indexOf(".", nameStart);
        // For example, "out/run.csv" becomes "out/run_resource_load.csv", while a name with no
        // period, such as "out/run", becomes "out/run_rsrc"; the first period of the file name is
        // the one used.
        if(periodIndex >= 0) {
            rsrcOutFile = _outfile.substring(0, periodIndex)
                    + "_resource_load" + _outfile.substring(periodIndex);
        }
        resultWriters.add(new ScenarioResourceResultsWriter(GuiFacade.getGuiDataModel(), rsrcOutFile));
        
        // PERFORM MULTIRUN
        _executor.runMultiship(fileList, scenarios.size(), scenarios, resultWriters);
    }
    
    
    /*============================================================*
     *  MultiShip listener API
     *============================================================*/
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void updateConsoleLog(final String message) {
        // Called from the execution thread, so the append is queued onto the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _consoleOutput.append(message + "\n");
            }
        });
    }
}
