/*
 * Lets the user pick which activities (shown as jobs) a sensitivity analysis will vary, on top of
 * the Monte Carlo options it inherits. Each activity model element gets a Boolean "select"
 * property set to false, and a tabular editor shows it as an editable checkbox column placed
 * first, with every other column read-only. Validation and the time estimate both rescan the data
 * model for instance activities whose flag is true. When some checked rows are hidden by the table
 * filter, the user is asked whether to use only the visible ones. The chosen list is cached in
 * _selectedActivities and read back through getSelectedActivities.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.collect.Lists;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularCellRenderer;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ShallowTabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.table.CellSelectionEvent;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class SensitivityAnalysisOptionsDialog extends MonteCarloOptionsDialog
{
    /**
     * One key serves as the model property name, the column's property name and the check in the
     * listener and table model; changing it in one place only would break the link between
     * checkbox and model.
     */
    private static final String SELECTED_PARAM = "select";
    /**
     * Property names of the columns enabled when the editor opens; initActivityTabularEditor
     * disables every other column of the activity configuration.
     */
    private static final List<String> DEFAULT_COLUMNS = Lists.newArrayList(new String[] {SELECTED_PARAM, "IP Number", "name", "duration distribution", "days duration"});

    /**
     * Has no initializer, so a value assigned while the superclass constructor runs is kept once
     * that constructor returns; writing "= null" here would wipe it.
     */
    private TabularEditor _activityTabularEditor;
    /**
     * Result of the last getUpdatedSelectedActivities call, refreshed by both validateInput and
     * getSecondsEstimate; null when nothing is selected or a prompt was declined.
     */
    private List<Identifier> _selectedActivities;

    public SensitivityAnalysisOptionsDialog(Window owner)
    {
        super(owner);

        setTitle( "Sensitivity Analysis Options" );

        Dimension d = new Dimension(600, 400);
        _tabularEditor.setPreferredSize(d);
        // The editor must already be non-null here; its only assignment is in
        // initActivityTabularEditor, reached through addTabularEditors.
        _activityTabularEditor.setPreferredSize(d);

        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e)
            {
                // AWT gives KEY_TYPED events the key code VK_UNDEFINED, so the Ctrl+F test can
                // only match on key presses; forwarding them here is what makes the shortcut work.
                keyTyped(e);
            }

            @Override public void keyTyped(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F && e.isControlDown()) {
                    JDialog findDialog = new FindDialog(SensitivityAnalysisOptionsDialog.this, _activityTabularEditor.createFindReplaceStrategy(), "Job");
                    findDialog.setVisible(true);
                }
            }
        };

        addKeyListener(keyAdapter);
        // Registered on the table as well because key events go to the focused component, which is
        // usually the table rather than the dialog.
        _activityTabularEditor.getTable().addKeyListener(keyAdapter);
    }

    @Override protected void addIterationsField() {
        // Per these labels, the iterations field counts extra sample points beyond the minimum and
        // maximum runs each activity always gets.
        _panel.add(new JLabel("Each activity will run with at least two iterations (one for min duration, one for max duration)."), "wrap");
        _panel.add(new JLabel("How many additional duration sample points do you want to schedule with?"));
        _panel.add(_numIterationsField, "wrap");
    }

    @Override protected int getDefaultIterations()
    {
        // Three extra sample points, which the label above adds to the two runs at minimum and
        // maximum duration.
        return 3;
    }

    protected void addTabularEditors()
    {
        // Must run before addTabularEditor, since it is what creates _activityTabularEditor.
        initActivityTabularEditor();

        String[] explanation = new String[] {
            "Select the jobs for which you wish to run a sensitivity analysis.",
            "Each selected job will be scheduled with a range of durations while all other jobs have their durations held constant.",
            "This will allow you to see which jobs impact the flow time the most."
        };
        String borderText = "Jobs to Analyze";
        addTabularEditor(explanation, borderText, _activityTabularEditor);

        super.addTabularEditors();
    }

    protected boolean validateInput()
    {
        // Order matters: the base checks run first, then the selection (which may raise prompts),
        // then the constant-distribution warning, which needs _selectedActivities set.
        if (!super.validateInput())
            return false;

        // Passing true shows an error when nothing is checked; null also comes back when the user
        // declines the filtered-selection prompt.
        _selectedActivities = getUpdatedSelectedActivities(true);
        if (_selectedActivities == null)
            return false;

        // check if activities have constant duration distribution or no distribution at all
        int numConstant = getNumConstantDurActivities();
        // E.g. two such jobs give "2 of your selected jobs ... include them?". Only an explicit No
        // stops the run, so closing the prompt lets it continue.
        if (numConstant > 0) {
            int result = JOptionPane.showConfirmDialog(this, new StringBuilder("<html>").append(numConstant)
                .append(" of your selected jobs either has a constant duration or no distribution set.<br>")
                .append("Are you sure you want to include " ).append(numConstant == 1 ? "it" : "them").append("?<br>")
                .append("You can sort by duration distribution to better control which job(s) are selected.</html>").toString(),
                "Confirm Run", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.NO_OPTION)
                return false;
        }

        return true;
    }

    /**
     * @return the number of selected activities which have a constant duration distribution or no distribution at all
     */
    protected int getNumConstantDurActivities()
    {
        int numConstant = 0;
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        for (Identifier actId : _selectedActivities) {
            GuiModelElementWrapper act = dataModel.getElement(actId);
            // Skipped identifiers are not counted, so the warning can undercount but never
            // overcount.
            if (act == null)    // skip activities not found in the data model
                continue;

            ProbabilityDistribution distribution = (ProbabilityDistribution) act.getPropertyValue("duration distribution");
            // A missing distribution is treated the same as a constant one, since varying the
            // duration has no effect in either case.
            if (distribution == null || distribution instanceof ConstantDistribution) {
                numConstant++;
            }
        }
        return numConstant;
    }

    protected int getSecondsEstimate(int numActs)
    {
        // The base estimate is used as the cost per activity; e.g. 30 seconds with 4 selected
        // activities gives 120.
        int secondsPerAct = super.getSecondsEstimate(numActs);

        // scale the per-activity estimate by the number of selected activities
        _selectedActivities = getUpdatedSelectedActivities(false);
        // null if nothing is selected or the selection prompt was cancelled
        if (_selectedActivities == null || _selectedActivities.size() <= 0)
            return 0;

        int totalSeconds = _selectedActivities.size() * secondsPerAct;
        return totalSeconds;
    }

    List<Identifier> getSelectedActivities()
    {
        // May be null, or hold an earlier estimate's selection, until validateInput has succeeded.
        return _selectedActivities;
    }

    private void initActivityTabularEditor()
    {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

        Identifier rootActId = (Identifier) dataModel.getGlobalValue("rootActivityId");
        ModelElement rootActivity = dataModel.getActivity(rootActId).getModelElement();
        // The root activity is fetched by its global id and flagged separately, since it is
        // handled apart from the "activity" element list below.
        addSelectionParams(rootActivity, Boolean.FALSE);

        for (GuiModelElementWrapper actWrapper: dataModel.getElementsOfType("activity")) {
            Activity act = (Activity) actWrapper.getModelElement();
            addSelectionParams(act, Boolean.FALSE);
        }

        _activityTabularEditor = new MyTabularEditor(dataModel);

        // enable the default columns that we want to show by default:
        String elementType = new ActivityConfiguration().getConfigurationName(true);
        // The raw cast lets the column list be iterated as ColumnDefinitions; each definition is
        // enabled exactly when its property name is in DEFAULT_COLUMNS.
        for (ColumnDefinition colDef: (HibernateListWrapper<ColumnDefinition>) (HibernateListWrapper) _activityTabularEditor.getColumnMap().get(elementType)) {
            colDef.setEnabled(DEFAULT_COLUMNS.contains(colDef.getPropertyName()));
        }
        _activityTabularEditor.setColumnMap(_activityTabularEditor.getColumnMap());
    }

    private void addSelectionParams(ModelElement act, Boolean selectedByDefault)
    {
        ElementProperty selectedProperty = act.addProperty(SELECTED_PARAM, "Boolean", false);
        // The value is set even if the property already existed, so every activity starts
        // unchecked each time the dialog is built.
        selectedProperty.setValue(selectedByDefault);
        selectedProperty.setFlag(3, true);
    }

    private List<Identifier> getUpdatedSelectedActivities(boolean warnIfNoSelection)
    {
        // Always reads every selected instance activity first; an empty result returns null before
        // any filter prompt is shown.
        List<Identifier> allSelected = doGetSelectedActivities(false);
        if (allSelected.isEmpty()) {
            if (warnIfNoSelection) {
                String message = "You must select at least one activity to run the analysis";
                JOptionPane.showMessageDialog(SensitivityAnalysisOptionsDialog.this, message, "Input Error", JOptionPane.ERROR_MESSAGE);
            }
            return null;
        }

        List<Identifier> selectedAndVisible = doGetSelectedActivities(true);
        int diff = allSelected.size()-selectedAndVisible.size();
        if (diff == 0)
            return allSelected;

        // E.g. 5 checked with 3 visible gives diff 2 and "2 activities that are selected but
        // currently filtered".
        String selectedButFilteredDescription = String.format("%s %s that %s selected but currently filtered", diff, diff == 1 ? "activity" : "activities", diff == 1 ? "is" : "are");
        if (selectedAndVisible.isEmpty()) {
            String message = "There are no visible selected activities. Do you want to analyze the %s?";
            message = String.format(message, selectedButFilteredDescription);
            message = GuiUtil.getPackableMultilineText(message, 400);
            int result = JOptionPane.showConfirmDialog(SensitivityAnalysisOptionsDialog.this, message, "Confirm", JOptionPane.YES_NO_OPTION);
            // With no checked row visible, Yes analyzes all the hidden ones; any other answer
            // returns null.
            return (result == JOptionPane.YES_OPTION) ? allSelected : null;
        }

        String message = "You have %s. Do you only want to analyze the visible selected activities? Or do you want to analyze all selected activities?";
        message = String.format(message, selectedButFilteredDescription);
        message = GuiUtil.getPackableMultilineText(message, 400);

        Object[] options = { "Analyze Visible Selections", "Analyze All Selections" };
        int result = JOptionPane.showOptionDialog(SensitivityAnalysisOptionsDialog.this,
            message,
            "Confirm Selection",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
        // The option dialog returns the chosen index: the first button is 0, which equals
        // YES_OPTION, and gives the visible list. The second is 1, which equals NO_OPTION, and
        // gives all. Closing returns CLOSED_OPTION, which gives null.
        return (result == JOptionPane.YES_OPTION) ? selectedAndVisible : (result == JOptionPane.NO_OPTION) ? allSelected : null;
    }

    private List<Identifier> doGetSelectedActivities(boolean onlyIncludeVisible)
    {
        List<Identifier> selectedActivities = new ArrayList<Identifier>();
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        for (GuiModelElementWrapper actWrapper: dataModel.getElementsOfType("activity")) {
            Boolean isInstance = (Boolean) actWrapper.getPropertyValue("isInstance");
            // Only elements whose isInstance is true count; a null flag or selection is treated as
            // false.
            if (isInstance == null || !isInstance)
                continue;

            Boolean selected = (Boolean) actWrapper.getPropertyValue(SELECTED_PARAM);
            if (selected == null || !selected)
                continue;

            selectedActivities.add(actWrapper.getUniqueName());
        }
        if (onlyIncludeVisible) {
            // Visibility means being among the primary table model's active elements; retainAll
            // keeps the data-model order and matches ids by equals.
            List<Identifier> active = Lists.newArrayList(_activityTabularEditor.getPrimaryTableModel().getActiveElements());
            selectedActivities.retainAll(active);
        }
        return selectedActivities;
    }

    private class MyTabularEditor extends TabularEditor
    {
        private MyTabularEditor(SchedulingGuiDataModel dataModel) {
            // Builds from the given data model but takes the config object from the global GUI
            // data model.
            init(dataModel, GuiFacade.getGuiDataModel().getConfigObject());
        }

        protected TabularEditorModel createModel() {
            return new MyTabularEditorModel(_dataModel, this, _defaultPrefsProvider);
        }

        protected boolean supportsAutoComplete(ColumnDefinition columnDefinition) {
            return false;
        }

        protected void addToolbarControls(PluginMenuBuilder builder, boolean supportEditing, boolean supportPrint) {
            // Set before the superclass call so the base toolbar is built from these settings.
            _toolBarSettings = new ToolBarSettings(false, false);
            super.addToolbarControls(builder, supportEditing, supportPrint);

            // add select all / unselect all buttons to the toolbar
            builder.add(PluginMenuComponent.create("markall", GuiUtil.SELECT_ALL_ICON, "Select All Jobs", "Select all jobs", new UpdateSelectionStateForAllJobs(true)));
            builder.add(PluginMenuComponent.create("unmarkall", GuiUtil.SELECT_NONE_ICON, "Unselect All Jobs", "Unselect all jobs", new UpdateSelectionStateForAllJobs(false)));
        }

        protected EditCellSelectionListener createEditCellSelectionListener() {
            return new MyEditCellSelectionListener();
        }

        protected TabularCellRenderer createCellRenderer() {
            return new MyTabularCellRenderer(this);
        }

        private class MyEditCellSelectionListener extends EditCellSelectionListener
        {
            public void valueChanged(CellSelectionEvent event)
            {
                int col = event.getColumn();
                if (col >= 0) {
                    // Converting to the model index keeps the check correct after the user drags
                    // columns into a new order; a negative column skips it.
                    col = getTable().convertColumnIndexToModel(col);
                    ColumnDefinition columnDefinition = getPrimaryTableModel().getColumnDefinition(col);
                    if (SELECTED_PARAM.equals(columnDefinition.getPropertyName())) {
                        // Selections in the checkbox column bypass the base edit-cell handling, so
                        // clicking a checkbox only toggles it.
                        return;
                    }
                }
                super.valueChanged(event);
            }
        }

        private class UpdateSelectionStateForAllJobs implements ActionListener
        {
            private boolean _select;

            private UpdateSelectionStateForAllJobs(boolean select)
            {
                _select = select;
            }

            public void actionPerformed(ActionEvent e)
            {
                TabularEditorModel tableModel = getPrimaryTableModel();
                for (Identifier jobId: tableModel.getActiveElements()) {
                    // Writes through the table model's element wrapper, which may not match what
                    // the model's own edit path does.
                    tableModel.getElementById(jobId).setPropertyValue(SELECTED_PARAM, _select);
                }
            }
        }
    }

    private class MyTabularEditorModel extends TabularEditorModel
    {
        private MyTabularEditorModel(SchedulingGuiDataModel dataModel, TabularEditorContext context, DefaultTabularEditorPreferencesProvider defaultPrefsProvider)
        {
            super(dataModel, context, defaultPrefsProvider);
        }

        protected TabularSpecialColumnDefinitions createCustomColumnDefiner()
        {
            return new MyTabularSpecialColumnDefinitions(_dataModel, this);
        }

        public Class<?> getColumnClass(int columnIndex)
        {
            ColumnDefinition definition = getColumnDefinition(columnIndex);
            // Returning Boolean.class makes JTable render and edit this column with its standard
            // checkbox.
            if (SELECTED_PARAM.equals(definition.getPropertyName()))
                return Boolean.class;
            return super.getColumnClass(columnIndex);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            ColumnDefinition definition = getColumnDefinition(columnIndex);
            // Only the checkbox column can be edited; every other column is read-only in this
            // dialog.
            return SELECTED_PARAM.equals(definition.getPropertyName());
        }
    }

    private class MyTabularSpecialColumnDefinitions extends TabularSpecialColumnDefinitions
    {
        private static final String SELECTION_PROPERTY_CATEGORY = "Selection";

        private MyTabularSpecialColumnDefinitions(SchedulingGuiDataModel dataModel, TabularEditorModel editorModel)
        {
            super(dataModel, editorModel);
        }

        protected void initDefaultActivityDefinitions(List<ColumnDefinition> activityDefs)
        {
            super.initDefaultActivityDefinitions(activityDefs);

            TypeMultiplicity booleanType = new TypeMultiplicity("Boolean", false);
            // Boolean, single-valued column shown in a "Selection" category; desired index 0 asks
            // for it to be the first column.
            ColumnDefinition selectedColumn = new ColumnDefinition(SELECTED_PARAM, SELECTED_PARAM, null, new ShallowTabularPropertyHandler(SELECTED_PARAM, booleanType), SELECTION_PROPERTY_CATEGORY, true);
            selectedColumn.setDesiredIndex(0);
            activityDefs.add(selectedColumn);
        }
    }

    protected class MyTabularCellRenderer extends TabularCellRenderer
    {
        public MyTabularCellRenderer(TabularEditor editor)
        {
            super(editor);
        }

        protected boolean isCellEditable(JTable table, int row, int column)
        {
            // Reports every cell as editable to the renderer; whether a cell can actually be
            // edited is still decided by MyTabularEditorModel.isCellEditable.
            return true;
        }
    }
}
