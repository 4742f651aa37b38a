/*
 * Swing panel that edits the PERT plot's layout settings held by a PertPlotLogic: the width
 * scaler, the height scaler, the arrange flags and the calendar mode. The constructor creates the
 * controls, groups the radio buttons, wires the listeners, lays everything out and then copies the
 * logic's current state into the controls. acceptChanges writes the controls back into the logic,
 * while cancelChanges reloads them from the logic and so drops any unapplied edits. The listeners
 * only toggle which controls are enabled, except the calendar button, whose dialog stores the
 * chosen calendar in a field until the next accept.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.trees.CalendarTreeData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.PertArrangeCalendarProvider.Mode;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.AssignmentBasedScaler;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.ConstantScale;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.DurationBasedScaler;
import com.drarator.aurora.ui.plugins.pert.logic.sizing.EntityScaler;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ComponentTitledBorder;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.boeing.BoeingResourceProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Needed because the combo box and its model are used as raw types.
 */
@SuppressWarnings("unchecked")
public class PertLayoutConfigurationPanel extends PluginConfigurationPanel {

    private static final long serialVersionUID = 1L;

    private final PertPlotLogic _plotLogic;

    private JRadioButton _constantRadioBtn1;
    private JRadioButton _durationRadioBtn;
    private JLabel _durationMinLabel;
    private JTextField _durationMinInputField;
    private JLabel _durationMaxLabel;
    private JTextField _durationMaxInputField;
    private JLabel _durationScalePerDayLabel;
    private JTextField _durationScalePerDayInputField;

    private JRadioButton _constantRadioBtn2;
    private JRadioButton _assignmentRadioBtn;
    private JComboBox _assignmentComboBox;

    private JCheckBox _dateBasedArrangeCheckBox;
    private JCheckBox _legacyArrangeCheckBox;
    private JRadioButton _useDefaultCalendarRadioButton;
    private JRadioButton _useDisplayCalendarRadioButton;
    private JRadioButton _useSelectedCalendarRadioButton;
    private JButton _selectCalendarButton;

    /**
     * The calendar picked in the dialog, or loaded from the provider on refresh. It is kept in
     * step with the calendar button's label by setSelectedCalendar and reaches the provider only
     * in acceptChanges.
     */
    private SchedulingCalendarWrapper _selectedCalendar;

    public PertLayoutConfigurationPanel(PertPlotLogic plotLogic) {
        super(new MigLayout("wrap 1, fill"));
        _plotLogic = plotLogic;

        // The order matters: components must exist before they are grouped, wired or added, and
        // refreshInputComponents runs last because it reads and sets the state of every control.
        this.initInputComponents();
        this.buildButtonGroups();
        this.addListenersToComponents();

        this.buildPanel();
        this.refreshInputComponents();
    }

    @Override
    public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
        //Get width scale settings
        if (_constantRadioBtn1.isSelected()) {
            // If neither width radio button is selected, neither branch runs and the logic keeps
            // its current width scaler.
            _plotLogic.setWidthScaler(new ConstantScale());
        } else if (_durationRadioBtn.isSelected()) {
            // All three values are parsed before any scaler is built, so one bad field, for
            // example "abc" as the maximum, means none of the three values is used.
            try {
                double min = Double.parseDouble(_durationMinInputField.getText());
                double max = Double.parseDouble(_durationMaxInputField.getText());
                double scalePerDay = Double.parseDouble(_durationScalePerDayInputField.getText());
                _plotLogic.setWidthScaler(new DurationBasedScaler(min,max,scalePerDay));
            } catch (NumberFormatException e) {
                // Empty or non-numeric text leaves the width scaler unchanged; the height, arrange
                // and calendar settings below are still applied.
            }
        }

        //Get height scale settings
        if (_constantRadioBtn2.isSelected()) {
            _plotLogic.setHeightScaler(new ConstantScale());
        } else if (_assignmentRadioBtn.isSelected()) {
            // The item may be the "All" entry that initInputComponents appends after the resource
            // types.
            String resourceType = (String)_assignmentComboBox.getSelectedItem();
            _plotLogic.setHeightScaler(new AssignmentBasedScaler(resourceType));
        }
        _plotLogic.setArrangeIsDateBased(_dateBasedArrangeCheckBox.isSelected());
        _plotLogic.setLegacyArrange(_legacyArrangeCheckBox.isSelected());
        // Default calendar is the fallback when neither the display nor the selected calendar
        // radio button is on.
        Mode calendarMode = Mode.DEFAULT_CALENDAR;
        if (_useDisplayCalendarRadioButton.isSelected()) {
            calendarMode = Mode.DISPLAY_CALENDAR;
        } else if (_useSelectedCalendarRadioButton.isSelected()) {
            calendarMode = Mode.SELECTED_CALENDAR;
        }
        _plotLogic.getCalendarProvider().setMode(calendarMode);
        // The chosen calendar is stored whatever the mode, and may be null if none was ever
        // picked.
        _plotLogic.getCalendarProvider().setSelectedCalendar(_selectedCalendar);

    }

    @Override
    public void cancelChanges(AuroraTab plugin) {
        // Reloading from the logic also resets _selectedCalendar, so a calendar picked in the
        // dialog but not accepted is discarded.
        this.refreshInputComponents();
    }

    @Override
    public String getConfigurationPanelName() {
        return "Layout";
    }


    /*
     * Actions and listeners
     */
    private class DurationInputComponentsEnabler implements ActionListener {
        /**
         * Registered on both width radio buttons, so switching either way re-evaluates whether the
         * duration fields are enabled.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            refreshDurationSubComponents();
        }
    }
    /**
     * Enables the resource-type combo box only while the Assignment height option is selected.
     */
    private class ComboBoxEnabler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            _assignmentComboBox.setEnabled(_assignmentRadioBtn.isSelected());
        }
    }
    /**
     * Item events fire on programmatic setSelected and on deselection, so picking the default or
     * display radio button also turns the calendar button off.
     */
    private class CalendarComponentsEnabler implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            refreshCalendarSubComponents();
        }
    }
    /**
     * Builds a fresh single-selection calendar tree from the GUI data model on each click. Only an
     * accepted dialog with a non-empty selection changes the calendar; otherwise the previous one
     * is kept.
     */
    private class SelectCalendarListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            CalendarTreeData treeData = GuiFacade.getGuiDataModel().getCalendarTreeData();
            SelectionTreePanel<SchedulingCalendarWrapper> treePanel = SelectionTreePanel.builder(treeData, SchedulingCalendarWrapper.class).setSingleSelection(true).build();

            boolean accepted = GuiUtil.showDialog(treePanel);
            if (accepted) {
                List<SchedulingCalendarWrapper> selected = treePanel.getSelectedAll();
                // With single selection, the first element is the only one chosen.
                if (!selected.isEmpty()) setSelectedCalendar(selected.get(0));
            }
        }
    }

    /*
     * Configuration panel-specific methods
     */
    private void initInputComponents() {
        //width scale section
        _constantRadioBtn1 = new JRadioButton("Constant");
        _durationRadioBtn = new JRadioButton("Duration");
        _durationMinLabel = new JLabel("Minimum:");
        // These starting texts stay in place unless refreshInputComponents finds a
        // DurationBasedScaler and overwrites them with its values; ".25" parses to 0.25.
        _durationMinInputField = new JTextField(".25",10);
        _durationMaxLabel = new JLabel("Maximum:");
        _durationMaxInputField = new JTextField("10",10);
        _durationScalePerDayLabel = new JLabel("Scale per day:");
        _durationScalePerDayInputField = new JTextField("1",10);

        //height scale section
        _constantRadioBtn2 = new JRadioButton("Constant");
        _assignmentRadioBtn = new JRadioButton("Assignment");
        // "All" is added after the resource types, so it is the last entry in the list.
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(BoeingResourceProperties.ResourceType.TYPE_ARRAY);
        comboBoxModel.addElement("All");
        _assignmentComboBox = new JComboBox(comboBoxModel);

        //Arrange section
        _legacyArrangeCheckBox = new JCheckBox("Use Legacy Arrange");
        _dateBasedArrangeCheckBox = new JCheckBox("Date-based Arrangement");

        _useDefaultCalendarRadioButton = new JRadioButton("Default Calendar");
        _useDisplayCalendarRadioButton = new JRadioButton("Display Calendar");
        _useSelectedCalendarRadioButton = new JRadioButton("Select Calendar: ");
        _selectCalendarButton = new JButton("Calendar");

    }
    private void buildButtonGroups() {
        // Each group makes its radio buttons mutually exclusive; the calendar group holds three
        // options.
        ButtonGroup widthScaleGroup = new ButtonGroup();
        widthScaleGroup.add(_constantRadioBtn1);
        widthScaleGroup.add(_durationRadioBtn);

        ButtonGroup heightScaleGroup = new ButtonGroup();
        heightScaleGroup.add(_constantRadioBtn2);
        heightScaleGroup.add(_assignmentRadioBtn);

        ButtonGroup calendarBasis = new ButtonGroup();
        calendarBasis.add(_useDefaultCalendarRadioButton);
        calendarBasis.add(_useDisplayCalendarRadioButton);
        calendarBasis.add(_useSelectedCalendarRadioButton);

    }
    private void addListenersToComponents() {
        DurationInputComponentsEnabler dice = new DurationInputComponentsEnabler();
        _constantRadioBtn1.addActionListener(dice);
        _durationRadioBtn.addActionListener(dice);

        ComboBoxEnabler comboBoxEnabler = new ComboBoxEnabler();
        _constantRadioBtn2.addActionListener(comboBoxEnabler);
        _assignmentRadioBtn.addActionListener(comboBoxEnabler);

        CalendarComponentsEnabler cce = new CalendarComponentsEnabler();
        _dateBasedArrangeCheckBox.addItemListener(cce);
        _useSelectedCalendarRadioButton.addItemListener(cce);

        _selectCalendarButton.addActionListener(new SelectCalendarListener());
    }
    private void buildPanel() {
        //Width scaler panel setup
        JPanel widthScalerInputPanel = new JPanel(new MigLayout());
        widthScalerInputPanel.setBorder(BorderFactory.createTitledBorder("Width Scaler"));
        widthScalerInputPanel.add(_constantRadioBtn1, "wrap");

        widthScalerInputPanel.add(_durationRadioBtn, "wrap");

        // The 30-pixel left gap indents the duration fields under their radio button to show they
        // belong to it.
        widthScalerInputPanel.add(_durationScalePerDayLabel,"gapleft 30, align right");
        widthScalerInputPanel.add(_durationScalePerDayInputField,"wrap");

        widthScalerInputPanel.add(_durationMinLabel,"gapleft 30, align right");
        widthScalerInputPanel.add(_durationMinInputField,"wrap");

        widthScalerInputPanel.add(_durationMaxLabel,"gapleft 30, align right");
        widthScalerInputPanel.add(_durationMaxInputField,"wrap");
        this.add(widthScalerInputPanel,"growx");

        //Height scaler panel setup
        JPanel heightScalerInputPanel = new JPanel(new MigLayout());
        heightScalerInputPanel.setBorder(BorderFactory.createTitledBorder("Height Scaler"));
        heightScalerInputPanel.add(_constantRadioBtn2,"wrap");
        heightScalerInputPanel.add(_assignmentRadioBtn,"wrap");
        heightScalerInputPanel.add(_assignmentComboBox,"gapleft 30");
        this.add(heightScalerInputPanel,"growx");

        //Arrange section
        this.add(_legacyArrangeCheckBox, "wrap");
        JPanel arrangeInputPanel = new JPanel(new MigLayout());
        // A null background makes the checkbox use its parent's background. ComponentTitledBorder
        // then shows it as the section title, so ticking it turns the calendar options below on or
        // off.
        _dateBasedArrangeCheckBox.setBackground(null);
        arrangeInputPanel.setBorder(new ComponentTitledBorder(_dateBasedArrangeCheckBox, arrangeInputPanel));
        arrangeInputPanel.add(_useDefaultCalendarRadioButton,"wrap");
        arrangeInputPanel.add(_useDisplayCalendarRadioButton,"wrap");
        arrangeInputPanel.add(_useSelectedCalendarRadioButton,"");
        arrangeInputPanel.add(_selectCalendarButton,"gapleft 30");
        this.add(arrangeInputPanel,"growx");

    }
    private void refreshInputComponents() {
        //set width scaler settings
        EntityScaler widthScaler = _plotLogic.getWidthScaler();
        // Selection follows the runtime type of the logic's scaler; the text fields are updated
        // only for a DurationBasedScaler.
        _constantRadioBtn1.setSelected(widthScaler instanceof ConstantScale);
        boolean selectDurationBox = widthScaler instanceof DurationBasedScaler;
        _durationRadioBtn.setSelected(selectDurationBox);
        // Called directly because setSelected does not fire the ActionListeners that normally
        // refresh these fields.
        refreshDurationSubComponents();

        if (selectDurationBox) {
            DurationBasedScaler dbs = (DurationBasedScaler)widthScaler;
            // Double.toString writes 0.25 as "0.25", so the field may not show the ".25" it
            // started with.
            _durationMinInputField.setText(Double.valueOf(dbs.getMinScale()).toString());
            _durationMaxInputField.setText(Double.valueOf(dbs.getMaxScale()).toString());
            _durationScalePerDayInputField.setText(Double.valueOf(dbs.getScalePerDay()).toString());
        }

        //Set height scaler settings
        EntityScaler heightScaler = _plotLogic.getHeightScaler();
        _constantRadioBtn2.setSelected(heightScaler instanceof ConstantScale);
        boolean selectAssignmentBox = heightScaler instanceof AssignmentBasedScaler;
        _assignmentRadioBtn.setSelected(selectAssignmentBox);
        // Set directly for the same reason: ComboBoxEnabler is an ActionListener and does not
        // react to setSelected.
        _assignmentComboBox.setEnabled(selectAssignmentBox);

        if (selectAssignmentBox) {
            AssignmentBasedScaler abs = (AssignmentBasedScaler)heightScaler;
            _assignmentComboBox.setSelectedItem(abs.getResourceType());
        }

        //Set arrange settings
        _dateBasedArrangeCheckBox.setSelected(_plotLogic.isArrangeDateBased());
        _legacyArrangeCheckBox.setSelected(_plotLogic.isLegacyArrange());
        Mode mode = _plotLogic.getCalendarProvider().getMode();
        if (mode == Mode.DISPLAY_CALENDAR) {
            _useDisplayCalendarRadioButton.setSelected(true);
        } else if (mode == Mode.SELECTED_CALENDAR) {
            _useSelectedCalendarRadioButton.setSelected(true);
        } else {
            _useDefaultCalendarRadioButton.setSelected(true);
        }
        // Goes through setSelectedCalendar so the button shows the calendar's name, or "Select"
        // when it is null.
        setSelectedCalendar(_plotLogic.getCalendarProvider().getSelectedCalendar());
        // Called explicitly because the item listener fires only when a selection actually
        // changes, which may not happen here.
        refreshCalendarSubComponents();
    }
    private void refreshDurationSubComponents() {
        boolean enable = _durationRadioBtn.isSelected();
        JComponent[] subComponents = new JComponent[] {_durationMinLabel,_durationMinInputField,
                                                       _durationMaxLabel,_durationMaxInputField,
                                                       _durationScalePerDayLabel,_durationScalePerDayInputField};
        // Labels and fields are toggled together, so the whole duration block looks disabled
        // whenever Constant is chosen.
        for ( JComponent subComponent : subComponents ) subComponent.setEnabled(enable);
    }
    private void refreshCalendarSubComponents() {
        // The calendar button needs both the date-based checkbox and the selected-calendar radio
        // button; with date-based arrangement off, every calendar control is disabled.
        if ( _dateBasedArrangeCheckBox.isSelected() ) {
            _useDefaultCalendarRadioButton.setEnabled(true);
            _useDisplayCalendarRadioButton.setEnabled(true);
            _useSelectedCalendarRadioButton.setEnabled(true);
            _selectCalendarButton.setEnabled(_useSelectedCalendarRadioButton.isSelected());
        } else {
            _useDefaultCalendarRadioButton.setEnabled(false);
            _useDisplayCalendarRadioButton.setEnabled(false);
            _useSelectedCalendarRadioButton.setEnabled(false);
            _selectCalendarButton.setEnabled(false);
        }
    }
    private void setSelectedCalendar(SchedulingCalendarWrapper calendar) {
        // The button's label doubles as the display of the current choice, so this stays the only
        // place that assigns _selectedCalendar.
        _selectCalendarButton.setText( calendar == null ? "Select" : calendar.getDescriptiveName() );
        _selectedCalendar = calendar;
    }

}
