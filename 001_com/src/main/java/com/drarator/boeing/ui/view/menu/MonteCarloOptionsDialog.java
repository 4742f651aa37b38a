/*
 * Gathers the settings for a Monte Carlo scheduling run in an application-modal dialog. The
 * settings are an iteration count, a flag to compile results into one file, and edits to resource
 * configurations made in a TabularEditor bound to the global GUI data model. OK (or Enter in the
 * count field) checks that the count is an integer of at least 1. If the estimated run time
 * exceeds two minutes it also asks for confirmation, and only then sets _okToProceed and disposes
 * the dialog. After the modal dialog returns, the caller reads isOkToProceed, getNumIterations and
 * shouldCompileScheduleResults.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.collect.Lists;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ResourceConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog for specifying settings for a Monte Carlo analysis, to be used to
 * assess potential range of schedule outcomes. Allows the designated number
 * of iterations, as well as extensive editing of resource configurations, etc.
 */
public class MonteCarloOptionsDialog extends JDialog 
{
    private static final long serialVersionUID = 1L;

    /**
     * Pre-filled into the iterations field through getDefaultIterations, which subclasses may
     * override.
     */
    private static final int DEFAULT_NUM_ITERATIONS = 10;

    /**
     * Column names compared with the resource editor's columns; only the columns listed here stay
     * enabled.
     */
    private static final List<String> DEFAULT_COLUMNS = Lists.newArrayList(
        "name",
        "resource type",
        "tracking resource",
        "quantity",
        "capacity plan"
    );

    protected JPanel _panel;
    protected JTextField _numIterationsField;
    protected JCheckBox _compileResults;
    protected TabularEditor _tabularEditor;
    protected Integer _numIterations;//Initialized to null to indicate an invalid state
    /**
     * Set only by a successful OK, so Cancel or closing the window leaves it false.
     */
    protected boolean _okToProceed = false;

    public MonteCarloOptionsDialog(Window owner)
    {
        super(owner, "Monte Carlo Simulation Options", Dialog.ModalityType.APPLICATION_MODAL);

        _panel = new JPanel(new MigLayout("nogrid, fill"));

        // The field starts with the default count as text and is five columns wide.
        _numIterationsField = new JTextField(getDefaultIterations() + "", 5);
        // Selecting the pre-filled text lets the first keystroke replace it.
        _numIterationsField.selectAll();
        // Pressing Enter in the field runs the same validation as the OK button.
        _numIterationsField.addActionListener(new OkAction());
        addIterationsField();
        // An empty growing panel acts as a spacer between sections in the "nogrid, fill" layout.
        _panel.add(new JPanel(), "grow, wrap");

        addCompileResultsField();
        _panel.add(new JPanel(), "grow, wrap");

        addTabularEditors();

        JPanel buttonsPanel = new JPanel(new MigLayout("insets 0"));
        buttonsPanel.add(new JButton(new OkAction()));
        buttonsPanel.add(new JButton(new CancelAction()));
        _panel.add(buttonsPanel, "center");

        getContentPane().add(_panel);
    }

    protected void addIterationsField()
    {
        _panel.add(new JLabel("Each iteration will dynamically calculate a random duration for each job, based on its distribution, then schedule."), "wrap");
        _panel.add(new JLabel("In combination, these runs will give a sense of the likely project outcomes."), "wrap");
        _panel.add(new JLabel("How many iterations would you like to run?"));
        _panel.add(_numIterationsField, "wrap");
    }

    protected void addCompileResultsField()
    {
        _compileResults = new JCheckBox("Compile Schedule Results");

        _compileResults.setToolTipText(GuiUtil.wrapToolTipText(
            "If checked, all scheduling results will be written to a single file.\n" +
            "Otherwise, each scheduling result will be written to an individual file for each iteration."));

        _panel.add(new JLabel("Each iteration will write out the schedule results for analysis."), "wrap");
        _panel.add(new JLabel("If you select 'Compile Results' then the results will be written to one long file."), "wrap");
        _panel.add(new JLabel("Otherwise, each iteration's results will be written to an individual file."), "wrap");
        _panel.add(_compileResults, "wrap");
    }

    protected int getDefaultIterations()
    {
        return DEFAULT_NUM_ITERATIONS;
    }

    public boolean isOkToProceed()
    {
        return _okToProceed;
    }

    /**
     * Stays null until validateInput has parsed a valid count.
     */
    Integer getNumIterations()
    {
        return _numIterations;
    }

    Boolean shouldCompileScheduleResults()
    {
        return _compileResults.isSelected();
    }

    protected void addTabularEditors()
    {
        initTabularEditor();

        String[] explanation = new String[] {
            "If desired, adjust the resource configurations for use in the Monte Carlo run.",
            "Note that this will edit the underlying resources."
        };

        String borderText = "Resource Configurations";

        addTabularEditor(explanation, borderText, _tabularEditor);
    }

    /**
     * Adds the explanation lines above the editor, then wraps the editor in a titled border panel
     * inside an outer padded panel.
     */
    protected void addTabularEditor(String[] explanation, String borderText, TabularEditor tabularEditor)
    {
        for(String line: explanation)
        {
            _panel.add(new JLabel(line), "grow, wrap");
        }

        JPanel tabEditorOuterHusk = new JPanel(new MigLayout("fill, insets 10"));
        JPanel tabEditorHusk = new JPanel(new MigLayout("fill, insets 10"));
        tabEditorHusk.setBorder(BorderFactory.createTitledBorder(borderText));
        tabEditorHusk.add(tabularEditor, "grow, wrap");

        tabEditorOuterHusk.add(tabEditorHusk, "grow");

        _panel.add(tabEditorOuterHusk, "grow, wrap");
    }

    private void initTabularEditor()
    {
        _tabularEditor = new TabularEditor();

        ResourceConfiguration resourceConfiguration = new ResourceConfiguration();
        _tabularEditor.setSettings(new TabularEditorSettings(resourceConfiguration));
        _tabularEditor.setToolBarSettings(new TabularEditor.ToolBarSettings(false, false));

        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

        _tabularEditor.init(dataModel, dataModel.getConfigObject());

        // The configuration name is the key used to find this editor's column definitions in the
        // column map.
        String elementType = resourceConfiguration.getConfigurationName(true);

        // The map entry is cast through the raw type so it can be iterated as ColumnDefinition
        // objects.
        for(ColumnDefinition colDef : (HibernateListWrapper<ColumnDefinition>) (HibernateListWrapper) _tabularEditor.getColumnMap().get(elementType))
        {
            // Enabled exactly when the column name is in DEFAULT_COLUMNS, so every other resource
            // column is switched off.
            colDef.setEnabled(DEFAULT_COLUMNS.contains(colDef.getColumnName()));
        }

        // Setting the same map back makes the editor pick up the enabled flags just changed.
        _tabularEditor.setColumnMap(_tabularEditor.getColumnMap());
    }

    protected boolean validateInput()
    {
        // Accepts integers of at least 1; a null result is taken as invalid input and stops
        // validation here.
        _numIterations = GuiUtil.verifyIntegerInput(_numIterationsField.getText(), 1, this, "Iteration count");
        if(_numIterations == null) return false;

        // Runs only after the count is parsed, because the time estimate multiplies by
        // _numIterations.
        boolean runConfirmed = confirmAnalysisScale();
        return runConfirmed;
    }

    protected boolean confirmAnalysisScale()
    {
        List<GuiModelElementWrapper> activities =
                GuiFacade.getGuiDataModel().getElementsOfType("activity");
        int numActs = activities.size();

        int estimateSchedTimeSecs = getSecondsEstimate(numActs);

        // Runs estimated at two minutes or less go ahead without a prompt; e.g. 50 activities at
        // 10 iterations gives 10 × 10 = 100 seconds.
        if(estimateSchedTimeSecs <= 120)
        {
            return true;
        }

        double estMinutes = (double)estimateSchedTimeSecs / 60.0;
        // Gives half the estimate to the full estimate in whole minutes; e.g. 300 activities × 10
        // iterations = 200 s ≈ 3.33 min gives "2 to 3 minutes".
        String message = (new StringBuilder("This analysis could take ")).append((int)Math.round(estMinutes/2.0)).append(" to ").append((int)Math.round(estMinutes)).append(" minutes or longer.").toString();
        
        // A memory warning is added only when there are more than 20000 activities and more than 5
        // iterations.
        if(numActs > 20000 && _numIterations > 5)
        {
            message = (new StringBuilder(message)).append("<br>This is also a large model that is at risk of running out of memory.").toString();
        }

        // The HTML wrapper makes the br tags show as line breaks in the option pane.
        message = (new StringBuilder("<html>")).append(message).append("<br>Are you sure you wish to proceed?").append("</html>").toString();

        int result = JOptionPane.showConfirmDialog(this, message, "Confirm Run", JOptionPane.YES_NO_OPTION);

        if(result == JOptionPane.YES_OPTION)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Looks up a per-iteration time in seconds from a table of activity-count tiers, then
     * multiplies it by the iteration count.
     */
    protected int getSecondsEstimate(int numActs)
    {
        int estimateSchedTimeSecs = 10;
        if(numActs < 100)
        {
            estimateSchedTimeSecs = 10;
        }
        else if(numActs < 500)
        {
            estimateSchedTimeSecs = 20;
        }
        else if(numActs < 1000)
        {
            estimateSchedTimeSecs = 40;
        }
        else if(numActs < 2000)
        {
            estimateSchedTimeSecs = 60;
        }
        else if(numActs < 4000)
        {
            estimateSchedTimeSecs = 120;
        }
        else if(numActs < 5000)
        {
            estimateSchedTimeSecs = 180;
        }
        else
        {
            // From 5000 activities up, the estimate grows linearly; e.g. 6000 activities gives 300
            // seconds per iteration.
            estimateSchedTimeSecs = numActs / 20;
        }

        // Requires _numIterations to be set already, which validateInput does before it calls
        // this.
        estimateSchedTimeSecs *= _numIterations;
        return estimateSchedTimeSecs;
    }

    private class OkAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private OkAction()
        {
            super("OK");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Validation fails on a bad count or on a declined confirmation; either way the dialog
            // stays open.
            if(validateInput())
            {
                _okToProceed = true;
                MonteCarloOptionsDialog.this.dispose();
            }
            else
            {
                // Focus returns to the count field with its text selected so a new value can be
                // typed straight away.
                _numIterationsField.requestFocusInWindow();
                _numIterationsField.selectAll();
            }
        }
    }

    private class CancelAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private CancelAction()
        {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Disposing without setting _okToProceed tells the caller that the run was cancelled.
            dispose();
        }
    }
}
