/*
 * Builds and maintains the Swing form for a CMAD task import, keeping the CmadTaskImportDefinition
 * in step with its widgets. A fixed top part (toolbar, program widget) sits above a husk panel
 * that holds one program-specific sub-panel. setSubPanel swaps that sub-panel whenever the program
 * changes or the form is rebuilt. Callers feed in asynchronously received options (areas,
 * statuses, models, duration plans, attribute options); the area and status setters drop data for
 * any program other than the definition's current one. updateImportDefinitions copies widget state
 * back into the definition and must run before validating, saving or opening the attribute dialog.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.CheckBoxWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.interfaces.cmad.model.ModelInfo;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.CmadImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.ImportDialog;
import com.drarator.boeing.ui.integrations.cmad.tasks.AttributeDefPanel;
import com.drarator.boeing.ui.integrations.cmad.tasks.AttributeWarningDialog;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportMessageManager;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.CmadTaskImportSettingsLoadDialog;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.CmadTaskImportSettingsSaveDialog;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class CmadTaskImportDefinitionPanelNewImp extends CmadImportDefinitionPanel {
    /**
     * Fallback program used by initGraphics when the user has no accessible programs and the
     * definition names none.
     */
    public static final String PROGRAM_NAME_787 = "787C";

    /** Facility to update control codes */
    protected CmadTaskImportMessageManager.ControlCodeUpdateMgr _controlCodeUpdateMgr;

    /**
     * Current program-specific sub-panel; replaced by setSubPanel and assumed non-null by
     * updateImportDefinitions, the option setters and refreshGraphicsFromDefinition.
     */
    protected CmadTaskImportSubPanelNewImp _subPanel;

    /**
     * BorderLayout container that holds at most one sub-panel at CENTER; it is created anew by
     * every initGraphics call.
     */
    protected JPanel _subPanelHusk;

    /**
     * Target IP editor; stays null until a sub-panel calls addSpecJobOptions, and
     * updateImportDefinitions skips it while null.
     */
    protected TargetIpInputPanel _specificIpPanel;

    /**
     * Set only while terminateWaitForAttributes is showing a wait dialog, so setPossAttributes can
     * close it when the awaited station's data arrives.
     */
    protected AttributeWarningDialog _waitDialog;

    public CmadTaskImportDefinitionPanelNewImp(CmadTaskImportMessageManager.ControlCodeUpdateMgr controlCodeUpdateMgr,
                                               CmadImportMessageManager.ProgramChangeResponseMgr progUpdateMgr) {
        super(progUpdateMgr);
        // Assigned before initGraphics so getControlCodeUpdateMgr already returns it while the
        // first sub-panel is being built.
        _controlCodeUpdateMgr = controlCodeUpdateMgr;
        initGraphics();
    }

    public CmadTaskImportMessageManager.ControlCodeUpdateMgr getControlCodeUpdateMgr() {
        return _controlCodeUpdateMgr;
    }

    @Override
    protected CmadImportDefinition createImportDefinitions() {
        // The cast in getImportDefinitions relies on this override producing the task-specific
        // definition type.
        return new CmadTaskImportDefinition();
    }

    public void setDurationCalcOptions(List<DurationCalculatorPlan> durationCalcOptions) {
        getImportDefinitions().setDurationCalcOptions(durationCalcOptions);
    }

    public void setAreaOptions(Map<String, ControlCode> areaOptions) {
        getImportDefinitions().setAreaOptions(areaOptions);
    }

    public CmadTaskImportDefinition getImportDefinitions() {
        return (CmadTaskImportDefinition) _importDefinition;
    }

    @Override
    public boolean verifyInput() {
        // Pulls the current widget values into the definition first, so the missing-parameter
        // check sees what is on screen rather than stale data.
        updateImportDefinitions();

        // An empty list means the import is complete; otherwise the user is warned and false
        // blocks the caller from proceeding.
        List<String> missingParams = getImportDefinitions().getSpecifiedImport().checkForMissingParamers();

        if (!missingParams.isEmpty()) {
            showInputWarning(this, missingParams);
            return false;
        }
        return true;
    }

    /**
     * Show a warning that the import definition is incomplete, listing the missing parameters.
     *
     * @param component the parent component of the warning dialog
     * @param missingParams the parameters that are missing
     */
    public static void showInputWarning(Component component, List<String> missingParams) {
        StringBuilder builder = new StringBuilder();
        builder.append("The import definition is incomplete.\nPlease specify the following before continuing:\n");
        for (String missing : missingParams) {
            // Each entry gets a leading tab but no newline, so several missing parameters appear
            // on the same line separated by tabs.
            builder.append("\t" + missing);
        }
        String message = builder.toString();
        JOptionPane.showMessageDialog(component, message, "Missing Import Parameters", JOptionPane.WARNING_MESSAGE);
    }

    protected void updateImportDefinitions() {
        if (_specificIpPanel != null){
            // Passes the IP panel's own list object to the definition, so later edits in the IP
            // table act on that same list.
            getImportDefinitions().getSpecifiedImport().setSpecificJobToImport(_specificIpPanel._ipList);
        }

        // The sub-panel writes its program-specific widget values into the definition; this needs
        // a sub-panel to be in place.
        _subPanel.updateImportDefinitions(getImportDefinitions());
    }

    @Override
    public void refreshGraphicsFromDefinition() {
        // Rebuilds the whole panel from scratch. initGraphics sets up a sub-panel,
        // rebuildForProgram then replaces it for the definition's program if one is set, and
        // finally the new widgets are filled from the definition.
        removeAll();

        initGraphics();

        String programName = getImportDefinitions().getProgram();
        if (programName != null) {
            rebuildForProgram(programName);
        }
        _subPanel.tryUpdateFromImportDefinitions(getImportDefinitions());
    }

    /**
     * Rebuild the program-specific part of the import definition panel
     * for the specified program.
     *
     * @param programName the program name to rebuild for
     */
    private void rebuildForProgram(String programName) {
        // probably would be a good idea to check current program name
        // and only rebuild the program-specific widgets if the program
        // has changed.
        setSubPanel(programName);
    }

    @Override
    protected void initGraphics() {
        // Primary content panel holding the program widget and the program-specific sub-panel
        JPanel primaryContentPanel = new JPanel();

        // A fresh widget map is created on every build, so entries from widgets of an earlier
        // build are dropped by removeAll plus this reset.
        _widgetMap = new HashMap<String, EditorWidget>();

        primaryContentPanel.setLayout(new MigLayout("wrap 1", "[center]"));
        JPanel huskedWidget;

        // Add a Program widget
        huskedWidget = generateProgramWidget();
        primaryContentPanel.add(huskedWidget);

        // prepare a holder for child panels that will be dynamically populated
        _subPanelHusk = new JPanel(new BorderLayout());
        // The husk must be added before setSubPanel runs below, since setSubPanel puts the
        // sub-panel inside it.
        primaryContentPanel.add(_subPanelHusk);

        // Determine what program to use - if a program is in the definitions,
        // use it.   if not, then use the first program accessible to the user
        List<String> programOptions = RoleManager.getInstance().getAccessiblePrograms();
        // Example: accessible programs ["X", "Y"] give "X"; an empty list gives PROGRAM_NAME_787;
        // a program stored in the definition overrides either choice.
        String defaultProgram = (programOptions.size() >= 1) ? programOptions.get(0) : PROGRAM_NAME_787;
        if (getImportDefinitions().getProgram() != null)
            defaultProgram = getImportDefinitions().getProgram();

        // Add widgets that are specific to this program
        setSubPanel(defaultProgram);

        // add items to this panel
        setLayout(new BorderLayout());
        // The layout is switched to BorderLayout first because addToolBar places the toolbar at
        // NORTH.
        addToolBar();
        add(primaryContentPanel, BorderLayout.CENTER);

    }


    private void addToolBar()
    {
        // Load and save each get a listener; the reset button is created with a tooltip only.
        JButton _loadButton = new JButton(GuiUtil.OPEN_ICON);
        _loadButton.setToolTipText("Load a saved CMAD import definition");

        _loadButton.addActionListener(new LoadListener());
        JButton _saveButton = new JButton(GuiUtil.SAVE_ICON);
        _saveButton.setToolTipText("Save this CMAD import definition");
        _saveButton.addActionListener(new SaveListener());
        JButton _resetButton = new JButton(GuiUtil.GARBAGE_ICON);
        _resetButton.setToolTipText("Clear this filter set");

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);
        bar.add(_loadButton);
        bar.add(_saveButton);
        bar.add(_resetButton);
        bar.addSeparator();

        add(bar, BorderLayout.NORTH);
    }

    protected JPanel generateAutoBridgeWidget() {
        String defaultText = getImportDefinitions().getGapBridgeOptionText();
        // Semicolon-separated enumeration values; the stored gap-bridge option text is expected to
        // match one of them for setValue to select it.
        String optionStr = "no bridging;light bridging;full bridging";
        EditorWidget bridgeWidget = constructEnumerationEditor("bridge network gaps", optionStr, false);

        bridgeWidget.setValue(defaultText);
        // Registered under the same key used as its display name, so it can be looked up in
        // _widgetMap like the other widgets.
        _widgetMap.put("bridge network gaps", bridgeWidget);
        // Sends the stored option through the change listener right after the widget value is set
        // from the definition.
        bridgeWidget.getValueChangeListener().valueChanged(defaultText);
        JPanel huskedWidget = generateLabelledObject("Bridge Network Gaps", bridgeWidget,
                "Determines whether any gaps in the network caused by differences between the import and line 0 model will be bridged to maintain implicit relationships");
        return huskedWidget;
    }

    protected JPanel generateSkillCodeImportCheckbox() {
        boolean skillCodeImport = getImportDefinitions().getSpecifiedImport().isSkillCodeImport();
        return generateCheckbox(skillCodeImport, "skill code import", "Skill Code Resource Import",
                "If checked, all labor resource requirements will be shifted up to the skill code level (e.g. 30804 FWD instead of 30804 FWD - A)");
    }

    protected JPanel generatePerformJobsCheckCheckbox() {
        boolean jobsCheckImport = getImportDefinitions().getSpecifiedImport().isPerformJobsCheck();
        return generateCheckbox(jobsCheckImport, "perform jobs check", "perform jobs check",
                "If checked, Aurora will perform a limited property update and jobs check comparison with CMAD's current state");
    }

    protected JPanel generateCheckbox(boolean defaultValue, String setProp, String label, String explanation) {
        EditorWidget selector = new CheckBoxWidget();
        // The listener is attached before the initial value is set, and setProp serves both as the
        // listener's property name and as the _widgetMap key.
        selector.setValueChangeListener(new DefinitionUpdateWidgetListener(setProp));
        _widgetMap.put(setProp, selector);

        JPanel huskedWidget = generateLabelledObject(label, selector, explanation);

        // The checkbox starts from the value already held in the specified import, so reopening a
        // definition keeps its saved choice.
        selector.setValue(defaultValue);
        return huskedWidget;
    }

    protected JPanel generateCreateNewCheckbox() {
        // Follows the same pattern as generateCheckbox, but the label is derived by capitalising
        // each word of the property key.
        boolean createNew = getImportDefinitions().getSpecifiedImport().getCreateNewJobs();
        EditorWidget createNewSelector = new CheckBoxWidget();
        createNewSelector.setValueChangeListener(new DefinitionUpdateWidgetListener("create new jobs"));
        _widgetMap.put("create new jobs", createNewSelector);
        JPanel huskedWidget = generateLabelledObject(GuiUtil.capitalizeFirstOfEachWord("create new jobs"), createNewSelector,
                "If checked, all imported jobs will be created; otherwise, new jobs will be reported but not generated");
        createNewSelector.setValue(createNew);
        return huskedWidget;
    }

    protected void setSubPanel(String programName) {
        // delete widgets from the sub-panel husk
        if (_subPanel != null) {
            // The old sub-panel is asked to strip its widget map before it is detached, so the map
            // no longer carries its widgets once it is gone.
            _subPanel.stripWidgetMap();
            _subPanelHusk.remove(_subPanel);
            _subPanel = null;
        }

        // A null program leaves the husk empty and _subPanel null.
        if (programName != null) {
            // Add widgets that are specific to this program
            _subPanel = constructSubPanel(programName);
            _subPanelHusk.add(_subPanel, BorderLayout.CENTER);
            // Applied to the whole panel after the new sub-panel is attached, so its new children
            // are included.
            HighlightedDialog.makeChildrenMatch(this);
        }

        // Swing needs invalidate, validate and repaint after children are swapped, or the old
        // layout and image remain on screen.
        invalidate();
        validate();
        repaint();

    }

    private boolean is787(String programName) {
        // Any program that CmadIntegrationManager does not treat as a standard import takes the
        // 787 branch, not only the name "787C".
        return !CmadIntegrationManager.isStandardImport(programName);
    }

    protected CmadTaskImportSubPanelNewImp constructSubPanel(String programName) {
        // Example: for "787C", if isStandardImport returns false, a SubPanel787NewImp is built;
        // otherwise a SubPanelOtherNewImp is built.
        if (is787(programName)) {
            return new SubPanel787NewImp(this);
        } else {
            return new SubPanelOtherNewImp(this);
        }
    }

    public void addSpecJobOptions(JPanel panel) {
        List<String> specifiedJobs = getImportDefinitions().getSpecifiedImport().getSpecificJobToImport();
        // The panel copies the given job list into its own list; calling this again replaces
        // _specificIpPanel with a new panel.
        _specificIpPanel = new TargetIpInputPanel(specifiedJobs);
        panel.add(_specificIpPanel);
    }

    public void setDurationCalculationMethods(List<DurationCalculatorPlan> options) {
        // Null is normalised to an empty list so both the data model and the sub-panel widgets
        // receive a usable list.
        if (options == null)
            options = new ArrayList<DurationCalculatorPlan>();

        // set the values themselves
        setDurationCalcOptions(options);

        // Update the widgets
        _subPanel.setDurationCalculationMethods(options);
    }

    public void setAreaOptions(List<ControlCode> areas, String program) {
        // Drops results for any program other than the one currently in the definition, e.g. a
        // late reply for a program the user has already switched away from.
        if (program == null || !program.equals(getImportDefinitions().getProgram()))
            return;
        if (areas == null)
            areas = new ArrayList<ControlCode>(0);

        // Sorts the caller's list in place, so the name list and the widget options come out in
        // ControlCode's natural order.
        Collections.sort(areas);

        // Create a map of control area objects by name
        Map<String, ControlCode> areaMap = new HashMap<String, ControlCode>(areas.size());
        ArrayList<String> ccNames = new ArrayList<String>(areas.size());
        for (ControlCode area : areas) {
            // String.valueOf turns a null name into "null"; when two areas share a name, the map
            // keeps the later one while the name list keeps both.
            String ccName = String.valueOf(area.getControlCodeName());
            areaMap.put(ccName, area);
            ccNames.add(ccName);
        }

        // Update the data model
        setAreaOptions(areaMap);

        // Update the widgets that depend on this object
        _subPanel.setControlStationOptions(ccNames, areaMap);
    }

    public void setStatusOptions(List<String> statusOptions, String program) {
        // Same program guard as setAreaOptions; only the data model is updated here and no widget
        // is touched.
        if (program == null || !program.equals(getImportDefinitions().getProgram()))
            return;

        // Update the data model
        getImportDefinitions().setStatusOptions(statusOptions);

    }

    public void setWidgetConstraints(EditorWidget enumWidget, TypeMultiplicity type,
                                     boolean resetValue) {
        if (enumWidget == null) {
            // A null widget is reported and ignored, so a form without the widget does not fail.
            System.out.println("Could not set constraints " + type + " on null enum widget");
            return;
        }

        System.out.println("setting constraints to " + type);

        // unset any existing type so that we may reassign type constraints
        enumWidget.setType(null);

        // set the new type
        enumWidget.setType(type);

        // reset the value to null if specified
        if (resetValue) {
            // Called with resetValue true when the current value is not among the new options, so
            // the widget does not keep a selection it cannot show.
            enumWidget.setValue(null);
        }

        enumWidget.invalidate();
        validate();
        repaint();
    }


    public static ArrayList<String> getDurationCalcMethodNames(List<DurationCalculatorPlan> options) {
        ArrayList<String> names = new ArrayList<String>();
        for (DurationCalculatorPlan durCalc : options) {
            // Names keep the order of the plans; the list is built fresh on each call.
            names.add(durCalc.getPlanName());
        }
        return names;
    }

    public void setModelInfoOptions(List<ModelInfo> models) {
        EditorWidget modelSelector = _widgetMap.get("model");

        if (modelSelector == null) {
            // no model selection on this form
            return;
        }

        // create a constraint for model selection given all of the possible model names.
        // Current selection is reset to null if the current selection is not in the
        // list of possible selections.
        List<String> modelNames = getModelNames(models);
        boolean resetSelection = true;
        // A single-space entry at index 0 is the "no model" choice, so it always stays selectable
        // ahead of the real names.
        modelNames.add(0, " "); // add a blank row to allow for no selection
        try {
            // reset the selection if the current value is not in the selection options
            resetSelection = !modelNames.contains(modelSelector.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: names [" ", "A", "B"] are compiled into a constraint that is wrapped as
        // "Enumeration[...]" to form the widget's type.
        String constraint = compileEnumConstraint(modelNames);
        TypeMultiplicity type = new TypeMultiplicity(String.format("Enumeration[%s]", constraint), false);

        setWidgetConstraints(modelSelector, type, resetSelection);
    }


    /**
     * Get a list of names from the given model info list
     *
     * @param options a list of model info objects
     * @return a list of model names
     */
    protected List<String> getModelNames(List<ModelInfo> options) {
        List<String> names = new ArrayList<String>();

        if (options == null) {
            // A null list yields an empty list, so setModelInfoOptions still gets a list to which
            // it can add the blank entry.
            return names;
        }

        for (ModelInfo model : options) {
            names.add(model.getModelName());
        }

        return names;
    }

    protected void showAttributeDefinitionDialog() {
        // Brings the definition up to date so the control stations read below are the ones
        // currently entered.
        updateImportDefinitions();

        // don't do anything until the user has specified a control station
        List<String> controlStation = getImportDefinitions().getControlStations();
        if (controlStation == null || controlStation.size() == 0) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "You must specify a control station before defining attributes,\nbecause the attribute options depend on the control station.");
            return;
        }

        // This may block on a wait dialog per station; false means the user cancelled waiting and
        // no dialog is shown.
        if (!checkAttributesReceived()) {
            // terminate
            return;
        }

        // Create an attribute definition panel that contains all of the attributes that the user may select
        AttributeDefPanel attributeDefs = new AttributeDefPanel(getImportDefinitions().getActiveAttributeOptions());

        // specify the current selection
        List<CmadJobAttribute> selectedAttributes = getImportDefinitions().getSelectedAttributes();
        if (selectedAttributes != null) {
            attributeDefs.setSpecifiedAttributes(selectedAttributes);
        }

        // create a dialog that shows the attribute definition panel
        ImportDialog dialog = new ImportDialog(
                GuiFacade.getMainWindow(), "Select Additional Attributes", true, ImportDialog.CloseOption.BOTH, ImportDialog.CloseOption.CANCEL);
        dialog.getCentralPanel().add(attributeDefs);
        dialog.pack();
        // The width matches this panel and the height is four times the packed height; e.g. a
        // packed height of 150 gives 600 before limitWindowSize clamps it to the screen.
        dialog.setSize(this.getWidth(), dialog.getHeight() * 4);

        // Place the dialog at the screen location of the current panel
        Point basePanelLocation = this.getLocationOnScreen();
        dialog.setLocation(basePanelLocation);

        // ensure that the border of the dialog window remains entirely on-screen
        GuiUtil.limitWindowSize(dialog);

        dialog.setVisible(true);

        // Store the selected attributes
        if (dialog.getResult() == ImportDialog.CloseOption.OK) {
            // Read only after setVisible returns and only on OK, so Cancel leaves the stored
            // selection unchanged.
            selectedAttributes = attributeDefs.getSpecifiedAttributes();
            System.out.println("selected: " + selectedAttributes);
            getImportDefinitions().setSelectedAttributes(selectedAttributes);
        }
    }

    /**
     * Check whether attributes are received for all of the control stations
     * in the import definitions
     */
    protected boolean checkAttributesReceived() {
        List<String> controlStations = getImportDefinitions().getControlStations();
        // Stations are checked in order; an empty list returns true at once, and the first
        // cancelled wait ends the check with false.
        for (String cs : controlStations) {
            if (getImportDefinitions().hasAttributeOptionsForCS(cs)) {
                continue;
            }

            // wait until the given control station has received results or the user cancels
            boolean canceled = terminateWaitForAttributes(cs);
            if (canceled) {
                return false;
            }
        }

        return true;
    }

    /**
     * Show that attributes are missing and wait until they arrive or the user cancels
     *
     * @param cs the control station whose attributes are awaited
     * @return whether the wait was canceled
     */
    protected boolean terminateWaitForAttributes(String cs) {
        JFrame mainWindow = GuiFacade.getMainWindow();
        // Kept in the field so setPossAttributes, when data for this station arrives, can close
        // the same dialog.
        _waitDialog = new AttributeWarningDialog(GuiFacade.getMainWindow(), cs.toString());

        _waitDialog.pack();
        Point mainWindowLoc = mainWindow.getLocation();
        _waitDialog.setLocation(mainWindowLoc.x + 20, mainWindowLoc.y + 76);
        // The value below is read only after setVisible returns, once the dialog has been hidden
        // by the user or by setPossAttributes.
        _waitDialog.setVisible(true);

        // Despite the variable name, this is the dialog's cancel flag; setPossAttributes clears it
        // before hiding the dialog, so an arrival yields false.
        boolean success = _waitDialog._canceled;
        // Cleared so later attribute arrivals for other stations find no dialog to close.
        _waitDialog = null;

        return success;
    }


    /**
     * Set the configuration of this definition panel for the specified program
     *
     * @param programName the name of the program whose options are being configured.
     */
    public void setProgramConfiguration(String programName) {
        // update the sub-panel.
        rebuildForProgram(programName);
    }

    public void setPossAttributes(HashMap<String, List<String>> possAttributes, String controlStation) {
        System.out.println("resetting poss attributes for " + controlStation);

        // show the data in the data model
        getImportDefinitions().setAttributeOptions(possAttributes, controlStation);

        // show user that we're ready
        if (_waitDialog != null && controlStation.equals(_waitDialog._problemCs)) {
            _waitDialog._canceled = false;
            _waitDialog.setVisible(false);
        }
    }


    protected class DefineAdditionalAttributesAction extends AbstractAction {
        /**
         * The name is the label shown on buttons or menu items built from this action.
         */
        public DefineAdditionalAttributesAction() {
            super("Add Supplemental Attributes");
        }

        public void actionPerformed(ActionEvent e) {
            showAttributeDefinitionDialog();
        }
    }

    private class LoadListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, CmadTaskImportDefinitionPanelNewImp.this);
            CmadTaskImportSettingsLoadDialog dia = new CmadTaskImportSettingsLoadDialog(window, "Import definitions");
            dia.showDialog();
            PersistentTaskImportRequest taskImportRequest = dia.getLoadedObject();
            // A null result, as when the load dialog is closed without a choice, leaves the form
            // unchanged.
            if (taskImportRequest != null) {
                getImportDefinitions().setSpecifiedImport(taskImportRequest.getImportDefinition());
                // The same definition object, now holding the loaded request, is passed to the
                // inherited setImportDefinitions.
                setImportDefinitions(getImportDefinitions());
            }
        }
    }

    private class SaveListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Widget values are copied into the definition first, so the saved request matches the
            // form rather than its last synced state.
            updateImportDefinitions();
            CmadTaskImportRequest currImport = getImportDefinitions().getSpecifiedImport();
            // Only the import request is wrapped; the other two constructor arguments are passed
            // as null.
            PersistentTaskImportRequest taskImportRequest = new PersistentTaskImportRequest(currImport, null, null);
            Window parentWindow = SwingUtilities.getWindowAncestor(CmadTaskImportDefinitionPanelNewImp.this);
            CmadTaskImportSettingsSaveDialog dia = null;
            if (parentWindow instanceof Frame)
            {
                dia = new CmadTaskImportSettingsSaveDialog(parentWindow, "Save import definitions", taskImportRequest);
            }
            else
            {
                dia = new CmadTaskImportSettingsSaveDialog(parentWindow, "Save import definitions", taskImportRequest);
            }
            dia.showDialog();
        }
    }

    private class TargetIpInputPanel extends JPanel implements ActionListener {
        /**
         * Backing data for the IP table; entries may be empty strings, which stand for blank rows.
         */
        private final List<String> _ipList = new ArrayList<String>();

        private final JTable _table;

        private JButton _addBtn;

        private TargetIpInputPanel(List<String> initialIps) {
            super(new BorderLayout());
            if (initialIps != null) {
                _ipList.addAll(initialIps);
            }

            _table = new JTable(new TargetIpTableModel(this));
            _table.getTableHeader().setToolTipText("The IP Numbers for the target jobs");
            // This JTable client property makes an open cell edit stop when the table loses focus,
            // so typed text is stored without pressing Enter.
            _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            Dimension size = _table.getPreferredScrollableViewportSize();
            _table.setPreferredScrollableViewportSize(new Dimension(size.width, 100));

            addDeleteSupportToTable();

            // Constructed for its effect on the table; no reference to the adapter is kept.
            new MyBasicClipboardAdapter(_table, this);

            add(new JScrollPane(_table));
            add(buildToolBar(), BorderLayout.EAST);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _addBtn) {
                _ipList.add("");
                // While the list is empty the table still shows one placeholder row; after adding
                // one entry the count would stay at 1, so a second blank is added to make the
                // visible rows grow from 1 to 2.
                if (_ipList.size() == 1) {
                    _ipList.add("");
                }
                ((TargetIpTableModel) _table.getModel()).fireTableDataChanged();
            }
            else {
                // Any source other than the add button is treated as delete, which removes the
                // selected rows from the list.
                int[] selRows = _table.getSelectedRows();
                if (selRows.length > 0 && _ipList.size() > 0) {
                    // Removes from the highest index down so earlier removals do not shift later
                    // ones; e.g. selected [1, 3] removes 3 then 1.
                    for (int i = selRows.length - 1; i >= 0; i--) {
                        _ipList.remove(selRows[i]);
                    }
                    ((TargetIpTableModel) _table.getModel()).fireTableDataChanged();
                }
            }
        }

        private JToolBar buildToolBar() {
            JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
            toolBar.setFloatable(false);

            _addBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
            _addBtn.addActionListener(this);

            JButton deleteBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
            deleteBtn.addActionListener(this);

            toolBar.add(_addBtn);
            toolBar.add(deleteBtn);

            return toolBar;
        }

        private void addDeleteSupportToTable() {
            // The Delete key only blanks the selected cells through clearSelectedRows, unlike the
            // toolbar delete, which removes the rows.
            _table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "doDelete");
            _table.getActionMap().put("doDelete", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (_ipList.size() > 0) {
                        clearSelectedRows();
                    }
                }
            });
        }

        private void clearSelectedRows() {
            int[] selRows = _table.getSelectedRows();
            if (selRows.length > 0) {
                for (int i = 0; i < selRows.length; i++) {
                    // Each selected row is set to an empty string and stays in the list, so row
                    // positions are kept.
                    _ipList.set(selRows[i], "");
                }
                ((TargetIpTableModel) _table.getModel()).fireTableDataChanged();
            }
        }
    }

    private class TargetIpTableModel extends AbstractTableModel {
        private final TargetIpInputPanel _inputPanel;

        private TargetIpTableModel(TargetIpInputPanel inputPanel) {
            _inputPanel = inputPanel;
        }

        @Override
        public int getRowCount() {
                    // Shows at least one row so an empty list still offers a cell to type into.
                    return Math.max(1, _inputPanel._ipList.size());
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // For the placeholder row of an empty list, null is returned rather than reading the
            // list.
            if (_inputPanel._ipList.size() > 0) {
                return _inputPanel._ipList.get(rowIndex);
            }
            else {
                return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            return "Target IPs";
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Typing into the placeholder row of an empty list appends the first entry instead of
            // calling set on a missing index.
            if (_inputPanel._ipList.size() == 0 && rowIndex == 0) {
                _inputPanel._ipList.add(aValue.toString());
            } else {
                _inputPanel._ipList.set(rowIndex, aValue.toString());
            }
            fireTableDataChanged();
        }
    }

    private class MyBasicClipboardAdapter extends BasicClipboardAdapter {
        private final TargetIpInputPanel _inputPanel;

        public MyBasicClipboardAdapter(JTable table, TargetIpInputPanel inputPanel) {
            super(table);
            _inputPanel = inputPanel;
        }

        @Override
        protected void handlePasteBlockError(List<List<String>> list, PasteRunnable paster) {
            // Only the first column of each pasted row is used, trimmed, with blank values
            // dropped; e.g. [[" 10 "], [""], ["20","x"]] becomes ["10", "20"].
            List<String> newData = getNewData(list);

            int selectedRow = _inputPanel._table.getSelectedRow();
            // The paste goes ahead only when every target row that exists is blank, so no
            // non-empty value is overwritten.
            if (pasteWouldOverwriteExistingData(newData, selectedRow)) {
                showErrorDialog();
            }
            else {
                propagateNewData(newData, selectedRow);
            }
        }

        private List<String> getNewData(List<List<String>> list) {
            List<String> newData = new ArrayList<String>();
            for (List<String> sublist : list) {
                if (sublist.size() > 0) {
                    String targetIp = sublist.get(0).trim();
                    if (!targetIp.equals("")) {
                        newData.add(targetIp);
                    }
                }
            }
            return newData;
        }

        private boolean pasteWouldOverwriteExistingData(List<String> newData, int selectedRow) {
            int rowCount = _inputPanel._table.getRowCount();
            // Only rows that exist in the table are checked; values that reach past the last row
            // count as free because they will be appended.
            for (int row = selectedRow, index = 0; row < rowCount && index < newData.size(); index++, row++) {
                String existingValue = (String) _inputPanel._table.getValueAt(row, 0);
                // Null comes from the placeholder row of an empty list and counts as empty, just
                // like a blank string.
                if (existingValue != null && !existingValue.equals("")) {
                    return true;
                }
            }

            return false;
        }

        private void showErrorDialog() {
            String message = "When you paste, you must either paste into empty cells or first select\n" +
                    "the same number of rows that you copied";
            Window w = SwingUtilities.getWindowAncestor(_inputPanel);
            JOptionPane.showMessageDialog(w, message, "Paste Error", JOptionPane.ERROR_MESSAGE);
        }

        private void propagateNewData(List<String> newData, int selectedRow) {
            int index = selectedRow;

            int listSize = _inputPanel._ipList.size();
            for (String targetIp : newData) {
                // Rows inside the list are overwritten and the rest are appended; e.g. list ["a",
                // ""], selected row 1, data ["x", "y"] gives ["a", "x", "y"].
                if (index < listSize) {
                    _inputPanel._ipList.set(index, targetIp);
                }
                else {
                    _inputPanel._ipList.add(targetIp);
                }
                index++;
            }

            ((TargetIpTableModel) _inputPanel._table.getModel()).fireTableDataChanged();
            // The selection runs from the first pasted row to index, which by then is one past the
            // last pasted row.
            _inputPanel._table.getSelectionModel().setSelectionInterval(selectedRow, index);
        }
    }
}
