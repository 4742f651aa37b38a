/*
 * Builds the modal dialog where a user sets up a multi-line rate analysis and then dispatches it
 * as a message. One RateDefinitionState is shared by the dialog and its panels. The rate (pattern)
 * panel and the master schedule panel write user edits into it and refresh their widgets from its
 * property-change events, so the state, not the widgets, holds the values. The usual path is:
 * enter rates, a calendar and a basis date; apply a line range to generate a master schedule; pick
 * lines by series; map models to files; press OK. OK runs a chain of checks and confirmations,
 * packs the selections into an AuroraMessage for a serial run or a composite build, sends it
 * through the dispatcher and hides the dialog.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.composite.CompositeModelBuilder.PostGenerationAction;
import com.drarator.aurora.filing.composite.CompositeModelBuilder.SendMessageCompleteCompositeAction;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filer.networked.FileMessageManipulator;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FileLoadCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.logic.stringparser.CalendarParser;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.CalendarComboBox;
import com.drarator.aurora.ui.view.CalendarComboBox.CalendarHusk;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi.LayerSelectionPanel;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.filing.composite.RateReadinessPostGenerationAction;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition.LineDefinition;
import com.drarator.boeing.model.elements.properties.RateDefinition.Rate;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.view.BoeingGuiUtil;
import com.drarator.boeing.ui.view.multirun.RateDefinitionState.ScheduleMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that owns the RateDefinitionState and wires the two nested panels to it. It also
 * listens for SCHEDULE_MODE changes, so the Schedule and Optimize radio buttons follow the state
 * when the mode is changed from somewhere other than the buttons.
 */
public class EditRateDefinitionDialog extends JDialog implements PropertyChangeListener {
    
    /**
     * Job-count limit for the projected composite model size. A total above 30000 asks for
     * confirmation with a slowness warning. The test is a strict greater-than, so exactly 30000
     * passes without a prompt.
     */
    public static final int WARNING_JOB_COUNT_THRESHOLD = 30000;
    /**
     * Checked before the warning limit, so a total such as 60000 produces only this stronger
     * prompt and never both.
     */
    public static final int ERROR_JOB_COUNT_THRESHOLD = 50000;

    private static final long serialVersionUID = 1L;

    /**
     * Short hints are HTML fragments broken with <br>. The long hints use newline characters and
     * are re-wrapped to a width of 500 before display.
     */
    public static final String SHORT_HINT_STD = "Define the desired build information.<br>" +
        "You may use a build pattern, or generate the lines and edit them based on a " +
        "master schedule.<br>";
    public static final String LONG_HINT_STD = "Specify which line/model combinations " +
                    "you want to include in your rate analysis.\n" +
                    "You may choose to define a desired rate, and use that to generate " +
                    "the appropriate date information, or you may choose to generate the " +
                    "desired number of line numbers and set date information from another " +
                    "source.\n" +
                    "The selection pattern determines which lines will actually be " +
                    "included in the analysis.\n" +
                    "Note that for full accuracy in a shared-resource environment, you " +
                    "should select a contiguous block of line numbers, so that they can " +
                    "interact realistically.\n";

    /**
     * Used when the dialog is built with createComposite false; initGui picks the composite pair
     * below otherwise.
     */
    public static final String SHORT_HINT_SERIAL = "Define the desired build information.<br>" +
            "You may use a build pattern, or generate the lines and edit them based on a " +
            "master schedule.<br>";
    /**
     * The serial long hint adds the load, schedule and mask cycle for each line to the shared
     * explanatory text.
     */
    public static final String LONG_HINT_SERIAL = "Specify which line/model combinations " +
            "you want to include in your rate analysis.\n" +
            "You may choose to define a desired rate, and use that to generate " +
            "the appropriate date information, or you may choose to generate the " +
            "desired number of line numbers and set date information from another " +
            "source.\n" +
            "The selection pattern determines which lines will actually be " +
            "included in the analysis.\n" +
            "Note that for full accuracy in a shared-resource environment, you " +
            "should select a contiguous block of line numbers, so that they can " +
            "interact realistically.\n" +
            "\n" +
            "This version of multi-ship scheduling will run the scheduling serially.\n" +
            "It will load each model, schedule it, note any resource usage on shared " + 
            "resources (e.g. labor, determined by \u2018plane specific\u2019 property), and then " +
            "load the next model.\n" +
            "\n" +
            "This version works well for large models, or long series of line numbers.";
    
    public static final String SHORT_HINT_COMPOSITE = "Define the desired build information.<br>" +
            "You may use a build pattern, or generate the lines and edit them based on a " +
            "master schedule.<br>";
    /**
     * The 20K job guidance in this text sits below the 30000 limit that triggers the size prompt
     * in OkAction.
     */
    public static final String LONG_HINT_COMPOSITE = "Specify which line/model combinations " +
            "you want to include in your rate analysis.\n" +
            "You may choose to define a desired rate, and use that to generate the " +
            "appropriate date information, or you may choose to generate the " +
            "desired number of line numbers and set date information from another " +
            "source.\n" +
            "The selection pattern determines which lines will actually be " +
            "included in the analysis.\n" +
            "Note that for full accuracy in a shared-resource environment, you " +
            "should select a contiguous block of line numbers, so that they can " +
            "interact realistically.\n" +
            "\n" +
            "This version of multi-ship scheduling will load all specified line " +
            "numbers into a single composite model.\n" +
            "You will be given the opportunity to edit the resulting model before " +
            "scheduling.\n" +
            "When you schedule, it will schedule in standard multi-ship mode, " +
            "sharing resources that are not 'plane specific' as appropriate.\n" +
            "\n" +
            "This version works well for small models, or short series of line numbers." +
            " It is not recommended for more than 20K cumulative jobs (across all line " +
            "numbers to be included).";

    /**
     * Explains what OK will do and is shown beside the buttons. Unlike the short hints at the top
     * of the dialog, these short forms carry their own <html> wrapper.
     */
    private static final String FINAL_SHORT_HINT_STD = "<html>The analysis will go through the selected lines, " +
        "load each corresponding model, and run the schedule for that line.<br>" +
        "The resulting statistics will be displayed on completion.<br> </html>";
    
    private static final String FINAL_LONG_HINT_STD = "The rate break analysis analysis iterates " +
                    "through each line that you have selected.\n" +
                    "It will load the file that corresponds to the model for that line " +
                    "number. It will update the line number appropriately, applying any " +
                    "available learning curve information and offsetting the start and " +
                    "end dates per specification.\n" +
                    "After scheduling, it will note any shared resource utiliziation " +
                    "(e.g. labor use), and mask it out for the next applicable line " +
                    "number. Note that this masking will only work correctly if you use " +
                    "consistent resource names across models.\n" +
                    "As it goes, it will compile basic scheduling statistics. If you " +
                    "have requested an export, it will also perform a job-level data " +
                    "dump after each iteration.\n" +
                    "Upon completion, it will display the gathered scheduling statistics " +
                    "in interactive graphical form.\n\nYour final state will be the last " +
                    "file loaded, with access to the scheduling statistics graphics.\n" +
                    "Note that the model that you have open when you start is only " +
                    "relevant insofar as it supplies any saved firing order information.";
    
    /**
     * Composite-mode counterpart, selected in initGui when _createComposite is true.
     */
    protected static final String FINAL_SHORT_HINT_COMPOSITE = "<html>The analysis will go through the selected lines and " +
        "load the corresponding models into a meta-model.<br> </html>";
    
    protected static final String FINAL_LONG_HINT_COMPOSITE = "The composite builder iterates " +
            "through each line that you have selected.\n" +
            "It will load the file that corresponds to the model for that " +
            "line number. It will update the line number appropriately, " +
            "applying any available learning curve information. If start " +
            "and end date information is available, this will also be " +
            "applied.\n" +
            "The resulting jobs and projects will be added into the meta-model " +
            "that contains all line numbers so far.\n" +
            "Any resources or calendars that are not already known in the meta-model" +
            " will also be transferred (note that all matching is done by name, " +
            "so if you want shared resources, it is important to maintain " +
            "consistent naming convensions).\n" +
            "If your model has position-level relationships, these will be " +
            "propagated across the line numbers appropriately. \n" +
            "Upon completion, Aurora will offer to schedule the model for " +
            "you, or will give you the option to inspect and manually " +
            "edit the model (you may then schedule at any subsequent time).\n\n" +
            "Your final state will be a composite model including your start model, and the model for " +
            "each selected line number.\n" +
            "Normally your initial model should only include firing order and " +
            "general model information (e.g. shared resources and calendars), " +
            "since anything in the original model will carry over into the " +
            "composite.";

    
    /**
     * One parser shared by the Start and End columns and the build basis date field, so every date
     * is formatted and parsed the same way. It is static because the column classes that use it
     * are static nested classes. Each call passes null as the second argument.
     */
    static CalendarParser _calendarParser = new CalendarParser();
    /**
     * Loaded once when the class is initialised; it supplies the OPTIMIZE_INCREASE_HINT text for
     * the optimize options panel.
     */
    private static Properties TEXT_PROPERTIES = BoeingGuiUtil.readTextProperties(EditRateDefinitionDialog.class, false);

    /**
     * Panel for generating and editing the per-line master schedule. Applying a line range and a
     * rows-per-line count produces LineDefinition rows. A series pattern then selects some of
     * those rows, and the table lets the user edit each row's line number, model, dates and
     * supplemental values. Through propertyChange it mirrors the state's line range, rows per
     * line, series length, period and master schedule.
     */
    protected static class MasterScheduleDefinitionPanel extends JPanel
                    implements PropertyChangeListener {
        private static final long serialVersionUID = 1L;

        private static final String SHORT_HINT = "Define the desired range of line numbers and refine the properties to be used in scheduling";
        private static final String LONG_HINT =
                        "This section defines the line number/model combinations that should be scheduled in the rate readiness analysis, along with the desired date offsets for each run.<br><br>" +
                        "If you have more than one model per line number, increase the 'row(s) per line' as needed.<br><br>" +
                        "If you have supplemental information to be included with the intermediate results updates, you may use the + button to add columns.<br><br>" +
                        "Specify the selection frequency and period and hit Apply to auto-select the specified pattern. You can then edit it as desired in the table below.";

        /**
         * Shared with the enclosing dialog and the other panel; every input here is written into
         * it and read back from it.
         */
        RateDefinitionState _rateDefinitionState;
        
        /**
         * Asked only in OPTIMIZE mode when Apply runs; a null result aborts the apply.
         */
        private Provider<Double> _targetFlowTimeProvider;
        /**
         * Passed to the model column editor and to the series customizer, so both see the state's
         * current master schedule.
         */
        private Provider<FiringOrderDefinition> _firingOrderDefinitionProvider;

        private JTextField _startLineField;
        private JTextField _endLineField;
        /**
         * Holds the number of LineDefinition rows generated per line. On apply, unparseable or
         * non-positive text is treated as 1.
         */
        private JTextField _rowsPerLineField;

        private SelectBySeriesInputPanel _selectBySeriesInputPanel;
        
        /**
         * Kept so supplemental columns can be appended or rebuilt without recreating the table
         * model.
         */
        private ColumnsProvider _columnsProvider;
        
        JTable _masterScheduleDefinitionTable;

        /**
         * Supplies the table's column list in this order: a selection column, then Line Number,
         * Model, Start and End, then one column per supplemental key of the current master
         * schedule. updateColumns replaces the list and addSupplementalColumn extends it in place.
         * Either way, the table model must be told of the structure change afterwards.
         */
        private static class ColumnsProvider implements
                        Provider<List<AuroraTableColumn<MasterScheduleDefinition.LineDefinition>>> {
            private RateDefinitionState _rateDefinitionState;
            /**
             * Built once and reused by every rebuild, so the fixed columns keep the same
             * instances.
             */
            private List<AuroraTableColumn<LineDefinition>> _staticColumns;
            private List<AuroraTableColumn<LineDefinition>> _columns;
            
            private ColumnsProvider(RateDefinitionState rateDefinitionState) {
                _rateDefinitionState = rateDefinitionState;
                _staticColumns = Lists.newArrayList();
                _staticColumns.add(new LineNumberColumn());
                _staticColumns.add(new ModelColumn());
                _staticColumns.add(new StartColumn());
                _staticColumns.add(new EndColumn());
                
                // Builds the first list here, so get never returns null, even before any master
                // schedule exists.
                updateColumns();
            }
            @Override
            public List<AuroraTableColumn<LineDefinition>> get() {
                return _columns;
            }
            /**
             * Replaces the list rather than editing it, and creates a fresh selection column bound
             * to the state's current SelectedStepsState. With no master schedule definition the
             * table shows only the five fixed columns.
             */
            void updateColumns() {
                _columns = Lists.newArrayList();
                _columns.add(new IsSelectedColumn(_rateDefinitionState.getSelectedStepsState()));
                _columns.addAll(_staticColumns);

                MasterScheduleDefinition masterScheduleDefinition = _rateDefinitionState.getMasterScheduleDefinition();
                if (masterScheduleDefinition != null) {
                    for (String keyName : masterScheduleDefinition.getSupplementalInfoColumns()) {
                        _columns.add(new SupplementalColumn(keyName));
                    }
                }
            }
            /**
             * Appends without consulting the definition. Callers add the same key to the
             * MasterScheduleDefinition, so a later updateColumns rebuilds an identical list.
             */
            void addSupplementalColumn(String keyName) {
                _columns.add(new SupplementalColumn(keyName));
            }
        }
        
        /**
         * Shows and edits a row's end date as text through the shared calendar parser.
         */
        private static class EndColumn extends AuroraTableColumn<LineDefinition> {
            private static final String COLUMN_NAME = "End";
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }

            @Override
            public Object getValue(LineDefinition lineDefinition) {
                return _calendarParser.format(lineDefinition.getEnd(), null);
            }

            @Override
            public boolean isEditable(LineDefinition lineDefinition) {
                return true;
            }

            @Override
            public void setValue(LineDefinition lineDefinition, Object value) {
                String endStr = (String) value;
                try {
                    lineDefinition.setEnd(_calendarParser.parse(endStr, null));
                } catch (ParseException e) {
                    // TODO what to do here?
                }
            }
        }

        /**
         * Reports Integer as its class, so JTable uses its number editor and renderer for this
         * column. That is why setValue can cast the edited value straight to Integer;
         * configureTableColumns left-aligns both the editor and the renderer.
         */
        private static class LineNumberColumn extends AuroraTableColumn<LineDefinition> {
            private static final String COLUMN_NAME = "Line Number";
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }

            @Override
            public Class<?> getColumnClass() {
                return Integer.class;
            }

            @Override
            public Object getValue(LineDefinition lineDefinition) {
                return lineDefinition.getLineNumber();
            }

            @Override
            public boolean isEditable(LineDefinition lineDefinition) {
                return true;
            }

            @Override
            public void setValue(LineDefinition lineDefinition, Object value) {
                lineDefinition.setLineNumber((Integer) value);
            }
        }

        /**
         * Model names are free text. configureTableColumns replaces this column's cell editor with
         * a ModelColumnEditor built from the firing order provider.
         */
        private static class ModelColumn extends AuroraTableColumn<LineDefinition> {
            private static final String COLUMN_NAME = "Model";
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }

            @Override
            public Object getValue(LineDefinition lineDefinition) {
                return lineDefinition.getModel();
            }

            @Override
            public boolean isEditable(LineDefinition lineDefinition) {
                return true;
            }

            @Override
            public void setValue(LineDefinition lineDefinition, Object value) {
                String model = (String) value;
                // Blank or whitespace-only input is stored as null, so '  ' and an empty cell both
                // mean no model. Other text is stored untrimmed, so ' A ' stays ' A '.
                if (model != null && ( "").equals(model.trim())) {
                    model = null;
                }
                lineDefinition.setModel(model);
            }

            @Override
            public Class<?> getColumnClass() {
                return String.class;
            }
        }

        /**
         * Shows and edits a row's start date as text through the shared calendar parser. OK
         * requires this value in serial mode.
         */
        private static class StartColumn extends AuroraTableColumn<LineDefinition> {
            private static final String COLUMN_NAME = "Start";

            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }

            @Override
            public Object getValue(LineDefinition lineDefinition) {
                return _calendarParser.format(lineDefinition.getStart(), null);
            }

            @Override
            public boolean isEditable(LineDefinition lineDefinition) {
                return true;
            }

            @Override
            public void setValue(LineDefinition lineDefinition, Object value) {
                String startStr = (String) value;
                try {
                    lineDefinition.setStart(_calendarParser.parse(startStr, null));
                } catch (ParseException e) {
                    // TODO what to do here?
                }
            }
        }

        /**
         * One column per supplemental key. The column name doubles as the key into each row's
         * supplemental information, so two columns with the same name would read and write the
         * same entry.
         */
        private static class SupplementalColumn extends AuroraTableColumn<LineDefinition> {
            private String _keyName;

            private SupplementalColumn(String keyName) {
                _keyName = keyName;
            }

            @Override
            public String getColumnName() {
                return _keyName;
            }

            @Override
            public Object getValue(LineDefinition lineDefinition) {
                return lineDefinition.getSupplementalInformation().get(_keyName);
            }

            @Override
            public boolean isEditable(LineDefinition lineDefinition) {
                return true;
            }

            @Override
            public void setValue(LineDefinition lineDefinition, Object value) {
                lineDefinition.getSupplementalInformation().put(_keyName, (String) value);
            }
        }

        /**
         * Builds the title, hint, line-range inputs and series panel on top, the table in the
         * centre and an add-column toolbar on the right. The range fields are created and filled
         * before the series panel. The series fields are filled only after that panel exists,
         * because the update methods write into those widgets. The state listener is registered
         * last, so no event reaches a half-built panel.
         */
        protected MasterScheduleDefinitionPanel(RateDefinitionState rateDefinitionState,
                        Provider<Double> targetFlowTimeProvider,
                        Provider<FiringOrderDefinition> firingOrderDefinitionProvider) {
            super(new BorderLayout(0, 5));

            _rateDefinitionState = rateDefinitionState;
            _targetFlowTimeProvider = targetFlowTimeProvider;
            _firingOrderDefinitionProvider = firingOrderDefinitionProvider;

            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            String title = "Master Schedule Definition";
            JLabel titleLabel = new JLabel(title);
            TextUtils.adjustFont(titleLabel, true, true);

            String longHint = DialogUtils.enforceMaxWidthOnWrappableText(LONG_HINT, 500);
            JPanel hintPanel = DialogUtils.initHintPanel(SHORT_HINT, longHint, title);

            initLineRangeInputFields();
            // The customizer links the generic series panel back to this panel's state and table.
            _selectBySeriesInputPanel = new SelectBySeriesInputPanel<LineDefinition>(new MyCustomizer());
            updateSeriesLengthField();
            updatePeriodField();

            JPanel northPanel = new JPanel(new MigLayout("nogrid, insets 0"));
            northPanel.add(titleLabel, "wrap");
            northPanel.add(hintPanel, "wrap");
            northPanel.add(new JLabel("line range"));
            northPanel.add(_startLineField);
            northPanel.add(new JLabel("-"));
            northPanel.add(_endLineField);
            northPanel.add(new JLabel(", "));
            northPanel.add(_rowsPerLineField);
            northPanel.add(new JLabel("row(s) per line"));
            // Apply validates the range fields, regenerates the master schedule and then applies
            // the series selection, all in one step.
            northPanel.add(new JButton(new ApplyAction()), "wrap");
            northPanel.add(_selectBySeriesInputPanel);
            TextUtils.adjustFontOfPanelChildren(northPanel, true, false);
            add(northPanel, BorderLayout.NORTH);

            initTable();
            JScrollPane tableScrollPane = new JScrollPane(_masterScheduleDefinitionTable);
            tableScrollPane.getViewport().setBackground(Color.white);
            Dimension d = tableScrollPane.getPreferredSize();
            // Only the width is fixed, at 650; the scroll pane's own preferred height is kept.
            tableScrollPane.setPreferredSize(new Dimension(650, d.height));
            add(tableScrollPane);

            JToolBar tableToolBar = new JToolBar(JToolBar.VERTICAL);
            tableToolBar.setFloatable(false);
            // Draws a gray line on the top, right and bottom sides, leaving the left side open,
            // and keeps the toolbar's existing border inside it.
            Border lineBorder = BorderFactory.createMatteBorder(1, 0, 1, 1, Color.gray);
            tableToolBar.setBorder(BorderFactory.createCompoundBorder(lineBorder,
                            tableToolBar.getBorder()));
            tableToolBar.add(new JButton(new AddColumnAction()));
            add(tableToolBar, BorderLayout.EAST);

            // register listeners
            _rateDefinitionState.addPropertyChangeListener(this);
        }

        /**
         * Routes each state property to the widget that shows it. Property names not listed here
         * are ignored.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
            case "START_LINE":
                updateStartLineField();
                break;
            case "END_LINE":
                updateEndLineField();
                break;
            case "NUM_ROWS_PER_LINE":
                updateRowsPerLineField();
                break;
            case "MASTER_SCHEDULE_DEFINITION":
                // The old definition is passed along so the table can tell whether the column set
                // changed or only the row data.
                updateMasterScheduleDefinitionTable((MasterScheduleDefinition) evt.getOldValue());
                break;
            case "SERIES_LENGTH":
                updateSeriesLengthField();
                break;
            case "PERIOD":
                updatePeriodField();
                break;
            }
        }

        /**
         * Runs Apply as if the button had been pressed, but with a null event; the dialog calls it
         * when it opens with a line range already known. The null event is passed on to the series
         * panel's apply action as well.
         */
        void autoApplyLineRangeInput() {
            new ApplyAction().actionPerformed(null);
        }

        /**
         * The start and end fields are five columns wide and rows-per-line two. These widths only
         * size the fields and do not limit the input.
         */
        private void initLineRangeInputFields() {
            int columns = 5;
            _startLineField = new JTextField(columns);
            updateStartLineField();
            _endLineField = new JTextField(columns);
            updateEndLineField();
            columns = 2;
            _rowsPerLineField = new JTextField(columns);
            updateRowsPerLineField();
        }

        /**
         * The column provider must exist before the table model that reads it.
         * configureTableColumns must run after the table has created its columns from the model.
         */
        private void initTable() {
            _columnsProvider = new ColumnsProvider(_rateDefinitionState);
            _masterScheduleDefinitionTable = new MasterScheduleDefinitionTable(this,
                            new AuroraTableModel<LineDefinition>(getStepsProvider(), _columnsProvider));
            
            ListSelectionListener selListener = new MasterScheduleColumnSelectionListener(this);
            // Watches selection changes in the table's column model, not in its row selection.
            _masterScheduleDefinitionTable.getColumnModel().getSelectionModel().addListSelectionListener(selListener);

            _masterScheduleDefinitionTable.getTableHeader().setReorderingAllowed(false);
            // When focus leaves the table, a pending cell edit is stopped and committed if its
            // editor accepts it. This covers pressing Apply or OK while a cell is still being
            // edited.
            _masterScheduleDefinitionTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            // Constructed only for what it does to the table; no reference to the adapter is kept.
            new BasicClipboardAdapter(_masterScheduleDefinitionTable);

            TextUtils.adjustFont(_masterScheduleDefinitionTable, true, false);
            // Enables cell selection rather than whole-row selection, so blocks of cells can be
            // selected.
            _masterScheduleDefinitionTable.setCellSelectionEnabled(true);

            configureTableColumns();
        }

        /**
         * Each call creates a new provider bound to this panel; the table model keeps the one made
         * in initTable.
         */
        private Provider<List<LineDefinition>> getStepsProvider() {
            return new MasterScheduleStepsProvider(this);
        }

        /**
         * A structure change makes JTable rebuild its TableColumn objects from the model. That
         * discards the custom model editor and the date column widths, so the columns are
         * reconfigured straight after.
         */
        private void notifyTableColumnsChanged() {
            AuroraTableModel<?> tm = (AuroraTableModel<?>) _masterScheduleDefinitionTable
                            .getModel();
            tm.fireTableStructureChanged();
            configureTableColumns();
        }

        /**
         * Re-applies the per-column settings that a structure change wipes out. The default Object
         * and Integer editors are cast to DefaultCellEditor with JTextField components, and the
         * number renderer to JLabel, as the standard JTable defaults are. Columns are looked up by
         * header name, so the fixed column names must stay unique.
         */
        private void configureTableColumns() {
            DefaultCellEditor defaultEditor = (DefaultCellEditor) _masterScheduleDefinitionTable
                            .getDefaultEditor(Object.class);
            DefaultCellEditor numberEditor = (DefaultCellEditor) _masterScheduleDefinitionTable
                            .getDefaultEditor(Integer.class);
            TextUtils.adjustFont(true, false, defaultEditor.getComponent(),
                            numberEditor.getComponent());
            ((JTextField) numberEditor.getComponent()).setHorizontalAlignment(SwingConstants.LEFT);

            JLabel numberRenderer = (JLabel) _masterScheduleDefinitionTable
                            .getDefaultRenderer(Integer.class);
            numberRenderer.setHorizontalAlignment(SwingConstants.LEFT);

            //  Model column Editor
            TableColumn modelColumn = _masterScheduleDefinitionTable.getColumn(ModelColumn.COLUMN_NAME);
            // The editor gets the provider rather than a definition, so it always sees the state's
            // current master schedule.
            modelColumn.setCellEditor(new ModelColumnEditor(_firingOrderDefinitionProvider));

            TableColumn startColumn = _masterScheduleDefinitionTable.getColumn(StartColumn.COLUMN_NAME);
            TableColumn endColumn = _masterScheduleDefinitionTable.getColumn(EndColumn.COLUMN_NAME);
            // Both date columns get the same preferred width of 120.
            int preferredDateColumnWidth = 120;
            for (TableColumn dateColumn : new TableColumn[] { startColumn, endColumn }) {
                dateColumn.setPreferredWidth(preferredDateColumnWidth);
            }
        }

        private void updateStartLineField() {
            Integer startLine = _rateDefinitionState.getStartLine();
            // A null start line clears the field rather than showing 'null'.
            _startLineField.setText(startLine != null ? startLine.toString() : null);
        }

        private void updateEndLineField() {
            Integer endLine = _rateDefinitionState.getEndLine();
            _endLineField.setText(endLine != null ? endLine.toString() : null);
        }

        private void updateRowsPerLineField() {
            _rowsPerLineField.setText("" + _rateDefinitionState.getNumRowsPerLine());
        }

        private void updateSeriesLengthField() {
            _selectBySeriesInputPanel.setSeriesLength(_rateDefinitionState.getSeriesLength());
        }

        private void updatePeriodField() {
            _selectBySeriesInputPanel.setPeriod(_rateDefinitionState.getPeriod());
        }

        /**
         * Chooses between a structure change and a data change. With no old definition, any
         * supplemental column forces a rebuild; otherwise the two lists are compared with
         * List.equals, so the same names in a different order also count as a change. For example,
         * old ['Product'] and new ['Product','Hand'] rebuild the columns, while equal lists only
         * refresh the rows. The state must hold a non-null definition when this runs.
         */
        private void updateMasterScheduleDefinitionTable(MasterScheduleDefinition oldMasterScheduleDefinition) {
            MasterScheduleDefinition newMasterScheduleDefinition = _rateDefinitionState
                            .getMasterScheduleDefinition();
            List<String> newSuppInfoColumns = newMasterScheduleDefinition.getSupplementalInfoColumns();

            boolean columnsChanging;
            if (oldMasterScheduleDefinition != null) {
                columnsChanging = !oldMasterScheduleDefinition.getSupplementalInfoColumns()
                                .equals(newSuppInfoColumns);
            } else {
                columnsChanging = newSuppInfoColumns.size() > 0;
            }
            if (columnsChanging) {
                _columnsProvider.updateColumns();
                notifyTableColumnsChanged();
            } else {
                AuroraTableModel<?> tm = (AuroraTableModel<?>) _masterScheduleDefinitionTable
                                .getModel();
                tm.fireTableDataChanged();
            }
        }

        /**
         * Apply button logic: read and validate the inputs into the state, build a fresh master
         * schedule from them, store it, then re-run the series selection.
         */
        private class ApplyAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private ApplyAction() {
                super("Apply");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                if (getUserInput()) {
                    // The new definition is stored before the series apply runs, so the selection
                    // pattern is applied to the freshly generated rows.
                    _rateDefinitionState.setMasterScheduleDefinition(updateScheduleDefinition());
                    
                    // apply the selection by series
                    _selectBySeriesInputPanel.getApplyAction().actionPerformed(e);
                }
            }

            /**
             * Validates the inputs and writes them to the state only when all of them pass. A
             * failure returns false before any setter is called, so a refused Apply leaves the
             * stored range and schedule untouched.
             */
            private boolean getUserInput() {
                Window window = SwingUtilities.getWindowAncestor(MasterScheduleDefinitionPanel.this);

                Double targetFlowTime = null;
                // Target flow time is required only in OPTIMIZE mode. In SCHEDULE mode it stays
                // null, and null is what gets stored.
                if (_rateDefinitionState.getScheduleMode() == ScheduleMode.OPTIMIZE) {
                    targetFlowTime = _targetFlowTimeProvider.get();
                    if (targetFlowTime == null) {
                        return false;
                    }
                }

                // Both lines must be integers of at least 1. verifyIntegerInput yields null on bad
                // input, and the apply then stops.
                Integer startLine = GuiUtil.verifyIntegerInput(_startLineField.getText(), 1,
                                window, "Start line");
                if (startLine == null) {
                    return false;
                }
                Integer endLine = GuiUtil.verifyIntegerInput(_endLineField.getText(), 1, window,
                                "End line");
                if (endLine == null) {
                    return false;
                }

                // An equal start and end is allowed and gives a one-line range, for example 7 to
                // 7.
                if (endLine < startLine) {
                    String message = "End line must be greater than or equal to start line";
                    showInputErrorMessage(window, message);
                    return false;
                }
                
                String rowsPerLineString = _rowsPerLineField.getText();
                // Missing or non-integer text falls back to 1, and zero or negative values are
                // raised to 1: '3' gives 3, 'abc' gives 1, and '0' or '-2' give 1.
                int rowsPerLine = rowsPerLineString != null && AuroraUtil.isInteger(rowsPerLineString) ? Integer
                                .parseInt(rowsPerLineString) : 1;
                if (rowsPerLine <= 0) {
                    rowsPerLine = 1;
                }
                
                _rateDefinitionState.setTargetFlowTime(targetFlowTime);
                _rateDefinitionState.setStartLine(startLine);
                _rateDefinitionState.setEndLine(endLine);
                _rateDefinitionState.setNumRowsPerLine(rowsPerLine);

                return true;
            }

            /**
             * Builds a new MasterScheduleDefinition instead of editing the old one, carrying over
             * only the supplemental column names. Row edits made in the table are therefore
             * replaced by freshly generated rows. Generation uses the state's calendar, basis
             * date, flow time and rate list plus the global firing order, and covers startLine to
             * endLine with numRowsPerLine rows per line.
             */
            protected MasterScheduleDefinition updateScheduleDefinition() {
                MasterScheduleDefinition masterScheduleDefinition = _rateDefinitionState.getMasterScheduleDefinition();
                List<String> supplementalColumns;
                if (masterScheduleDefinition != null) {
                    supplementalColumns = masterScheduleDefinition.getSupplementalInfoColumns();
                } else {
                    supplementalColumns = Lists.newArrayList();
                }
                masterScheduleDefinition = new MasterScheduleDefinition(supplementalColumns, 1);
                SchedulingCalendar calendar = _rateDefinitionState.getSchedulingCalendar();
                ShaiCalendar basisDate = _rateDefinitionState.getBuildBasisDate();
                Double flowTime = _rateDefinitionState.getTargetFlowTime();
                List<Rate> rateInfo = _rateDefinitionState.getRateDefinition().getRateInfo();
                FiringOrderDefinition<FiringOrderStep> firingOrderDefinition = (FiringOrderDefinition<FiringOrderStep>) GuiFacade
                                .getGuiDataModel().getGlobal("firing order");
                // These values are unboxed here. getUserInput has just stored non-null values, so
                // this method relies on being called only after a successful getUserInput.
                int startLine = _rateDefinitionState.getStartLine();
                int endLine = _rateDefinitionState.getEndLine();
                int numRowsPerLine = _rateDefinitionState.getNumRowsPerLine();
                masterScheduleDefinition.generateMasterSchedule(calendar, basisDate, flowTime, rateInfo, firingOrderDefinition, startLine, endLine, numRowsPerLine);
                return masterScheduleDefinition;
            }

            private void showInputErrorMessage(Window window, String message) {
                JOptionPane.showMessageDialog(window, message, "Input Error",
                                JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Adds supplemental columns to both the definition and the column provider, then rebuilds
         * the table structure. The two must stay in step, so that a later rebuild from the
         * definition yields the same columns.
         */
        private class AddColumnAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private AddColumnAction() {
                super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
                putValue(Action.SHORT_DESCRIPTION, "Add a column to the table");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                MasterScheduleDefinition masterScheduleDefinition = _rateDefinitionState.getMasterScheduleDefinition();
                // Without a generated schedule there is nowhere to store a new key, so the user is
                // asked to apply a range first.
                if (masterScheduleDefinition == null) {
                    Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
                    String message = "Please apply a valid line number range before attempting to add columns"; 
                    JOptionPane.showMessageDialog(parent, message, null, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                
                String newKeyName;
                int modifiers = e.getModifiers();
                // A modifier mask above 16 chooses the quick-add path. A plain left click
                // typically reports 16, and holding Shift adds 1 to give 17. Quick-add also
                // requires fewer than five existing supplemental columns and then adds all eight
                // names below at once.
                if (modifiers > 16 &&
                                masterScheduleDefinition.getSupplementalInfoColumns().size() < 5) {
                    // quick-add a bunch of columns
                    String[] quickAddColumns = new String[] {
                        "Product",
                        "ABS",
                        "Hand",
                        "Config",
                        "Type",
                        "Stage",
                        "Part No",
                        "Optional"
                    };
                    // Each name goes to the definition and to the provider in the same order, so
                    // column order matches what updateColumns would build.
                    for (String columnName : quickAddColumns) {
                        masterScheduleDefinition.addSupplementalInfoColumn(columnName);
                        _columnsProvider.addSupplementalColumn(columnName);
                    }
                    notifyTableColumnsChanged();
                } else {
                    Window window = SwingUtilities.getWindowAncestor(MasterScheduleDefinitionPanel.this);
                    // Cancel returns null and blank names are ignored, so neither adds a column.
                    newKeyName = JOptionPane.showInputDialog(window, "What is the new column's name?");
                    if (newKeyName != null && newKeyName.trim().length() > 0) {
                        masterScheduleDefinition.addSupplementalInfoColumn(newKeyName);
                        _columnsProvider.addSupplementalColumn(newKeyName);
                        notifyTableColumnsChanged();
                    }
                }
            }
        }

        /**
         * Connects the generic series panel to this panel: it hands out the firing order provider
         * and receives the rows picked by a series pattern.
         */
        private class MyCustomizer implements SelectBySeriesInputPanel.Customizer<LineDefinition> {

            @Override
            public Provider<FiringOrderDefinition> getFiringOrderDefinitionProvider() {
                return _firingOrderDefinitionProvider;
            }

            @Override
            public void callback(List<LineDefinition> toSelect, int seriesLength, int period) {
                SelectedStepsState selectedStepsState = _rateDefinitionState.getSelectedStepsState();
                selectedStepsState.clearSelectedSteps();
                for (LineDefinition step : toSelect) {
                    selectedStepsState.addSelectedStep(step);
                }

                ((AuroraTableModel<?>) _masterScheduleDefinitionTable.getModel()).fireTableDataChanged();

                _rateDefinitionState.setSeriesLength(seriesLength);
                _rateDefinitionState.setPeriod(period);
            }
        }
    }

    /**
     * Panel for the build pattern. It holds an ordered list of rates, each with a line range, a
     * ships-per-month value and a derived takt time. It also holds the manufacturing calendar, the
     * build basis date and, in optimize mode only, the target flow time and the increase options.
     * Like the master schedule panel, it writes edits to the shared state and refreshes from the
     * state's property events.
     */
    protected static class RateDefinitionPanel extends JPanel implements PropertyChangeListener {
        private static final long serialVersionUID = 1L;

        private static final String SHORT_HINT = "If you have line-based frequency information, enter it below";
        private static final String LONG_HINT =
                        "This section allows you to define build frequency based on line number range.<br>" +
                        "You may skip to the Master Schedule Definition if your dates are pre-determined.<br>" +
                        "<br>" +
                        "Click the + button to add frequency information for a given line range.<br>" +
                        "Enter the line range in start_line-end_line format (e.g. 1-10). " +
                        "You may leave off the second argument (e.g. enter 1-) if the definition " +
                        "continues for all known lines.<br>" +
                        "The 'ships per month' will be used to estimate build start dates for each " +
                        "line (see Master Schedule Definition).";

        RateDefinitionState _rateDefinitionState;
        
        /**
         * Refers to the rate list of the state's current rate definition. It is reloaded whenever
         * RATE_DEFINITION changes and edited in place by the toolbar actions.
         */
        List<Rate> _rateInfo;
        JTable _rateDefinitionTable;

        private CalendarComboBox _calendarComboBox;
        JTextField _dateField;
        private JPanel _optimizeOptionsPanel;
        private JTextField _targetFlowTimeField;
        JCheckBox _allowLaborIncreaseCheckBox;
        JCheckBox _allowPositionIncreaseCheckBox;

        private JPanel _southPanel;

        /**
         * Shows and parses a range as 'start-end', using -1 for an absent bound. Start 5 with end
         * 12 shows '5-12', start 5 with end -1 shows '5-', and start -1 shows an empty cell
         * whatever the end is.
         */
        private static class LineRangeColumn extends AuroraTableModel.AuroraTableColumn<Rate> {
            private static final String COLUMN_NAME = "line range";
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }
            @Override
            public Object getValue(Rate rate) {
                StringBuilder sb = new StringBuilder();
                int startLine = rate.getStartLine();
                if (startLine != -1) {
                    sb.append(startLine + "-");
                    int endLine = rate.getEndLine();
                    if (endLine != -1) {
                        sb.append(endLine);
                    }
                }
                return sb.toString();
            }
            @Override
            public boolean isEditable(Rate rate) { return true; }
            @Override
            public void setValue(Rate rate, Object value) {
                // Relies on LineRangeColumnEditor having accepted the text. '3-7' stores 3 and 7;
                // '3-' splits into a single part and stores 3 and -1; empty text stores -1 for
                // both.
                String lineRangeStr = ((String) value).trim();
                
                int startLine = -1;
                int endLine = -1;
                if (lineRangeStr.length() > 0) {
                    String[] split = lineRangeStr.split("-");
                    startLine = Integer.valueOf(split[0]);
                    if (split.length == 2) {
                        endLine = Integer.valueOf(split[1]);
                    }
                }
                rate.setStartLine(startLine);
                rate.setEndLine(endLine);
            }
        }

        /**
         * Only text that parses as a double is stored; any other input leaves the previous value
         * in place.
         */
        private static class ShipsPerMonthColumn extends AuroraTableModel.AuroraTableColumn<Rate> {
            private static final String COLUMN_NAME = "ships per month";
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }
            @Override
            public Object getValue(Rate rate) {
                return rate.getShipsPerMonth();
            }
            @Override
            public boolean isEditable(Rate rate) { return true; }
            @Override
            public void setValue(Rate rate, Object value) {
                if (AuroraUtil.isDouble((String) value)) {
                    rate.setShipsPerMonth(Double.parseDouble((String) value));
                }
            }
        }

        /**
         * Read-only column computed from ships per month and the state's scheduling calendar
         * through MasterScheduleDefinition.getTaktTime. It is recomputed on every read, so it only
         * needs repaint events when either input changes.
         */
        private static class TaktProjectionColumn extends AuroraTableModel.ReadOnlyTableColumn<Rate> {
            RateDefinitionPanel _rateDefinitionPanel;
            private static final String COLUMN_NAME = "projected takt time";
            public TaktProjectionColumn(RateDefinitionPanel rateDefinitionPanel) {
                _rateDefinitionPanel = rateDefinitionPanel;
            }
            @Override
            public String getColumnName() {
                return COLUMN_NAME;
            }
            @Override
            public Object getValue(Rate rate) {
                Double shipsPerMonth = rate.getShipsPerMonth();
                return MasterScheduleDefinition.getTaktTime(null, _rateDefinitionPanel._rateDefinitionState.getSchedulingCalendar(), shipsPerMonth);
            }
        }

        /**
         * The table, calendar box, date field and optimize panel are all created before they are
         * laid out. _southPanel must exist before maybeHideShowOptimizeOptionsPanel inspects its
         * children. The state listener is added last.
         */
        private RateDefinitionPanel(RateDefinitionState rateDefinitionState) {
            super(new BorderLayout(0, 5));

            _rateDefinitionState = rateDefinitionState;
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            String title = "Pattern Definition";
            JLabel titleLabel = new JLabel(title);
            TextUtils.adjustFont(titleLabel, true, true);

            String longHint = DialogUtils.enforceMaxWidthOnWrappableText(LONG_HINT, 500);
            JPanel hintPanel = DialogUtils.initHintPanel(SHORT_HINT, longHint, title);

            initTable();
            initCalendarComboBox();
            int columns = 12;
            _dateField = new JTextField(columns);
            updateDateField();
            // Changes to the basis date are picked up through a focus listener on the field.
            addDateFieldListener();
            initOptimizeOptionsPanel();

            JScrollPane tableScrollPane = new JScrollPane(_rateDefinitionTable);
            tableScrollPane.getViewport().setBackground(Color.white);

            JToolBar toolBar = buildToolBar();

            JPanel northPanel = new JPanel(new BorderLayout(0, 5));
            northPanel.add(titleLabel, BorderLayout.NORTH);
            northPanel.add(hintPanel, BorderLayout.SOUTH);
            add(northPanel, BorderLayout.NORTH);

            JPanel tablePanel = new JPanel(new BorderLayout());
            tablePanel.add(tableScrollPane);
            tablePanel.add(toolBar, BorderLayout.SOUTH);
            add(tablePanel);

            // build the bottom panel
            _southPanel = new JPanel(new MigLayout("insets 0, nogrid"));
            _southPanel.add(new JLabel("Manufacturing Calendar"));
            _southPanel.add(_calendarComboBox, "wrap");
            _southPanel.add(new JLabel("Build Basis Date"));
            _southPanel.add(_dateField);
            TextUtils.adjustFontOfPanelChildren(_southPanel, true, false);
            // Adds the optimize options below the calendar and date rows only when the state is in
            // OPTIMIZE mode.
            maybeHideShowOptimizeOptionsPanel();
            add(_southPanel, BorderLayout.SOUTH);

            // register listeners
            MouseAdapter mouseAdapter = new ClearRateSelectionMouseAdapter(this);
            addMouseListener(mouseAdapter);
            toolBar.addMouseListener(mouseAdapter);

            _rateDefinitionState.addPropertyChangeListener(this);
        }

        /**
         * Sends each state change to the matching widget. A calendar change also refreshes the
         * takt column, because the projected takt times depend on the calendar.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propName = evt.getPropertyName();
            if (propName.equals("RATE_DEFINITION")) {
                updateRateDefinitionTable();
            } else if (propName.equals("SCHEDULING_CALENDAR")) {
                updateCalendarComboBox();
                refreshProjectedTaktTimeColumn();
            } else if (propName.equals("BUILD_BASIS_DATE")) {
                updateDateField();
            } else if (propName.equals("SCHEDULE_MODE")) {
                maybeHideShowOptimizeOptionsPanel();
            } else if (propName.equals("TARGET_FLOW_TIME")) {
                updateTargetFlowTimeField();
            } else if (propName.equals("ALLOW_LABOR_INCREASE")) {
                updateAllowLaborIncreaseCheckBox();
            } else if (propName.equals("ALLOW_POSITION_INCREASE")) {
                updateAllowPositionIncreaseCheckBox();
            }
        }

        /**
         * Blank text means no target and returns null without a message. Non-blank text must be a
         * number of at least 0.001; verifyDoubleInput gives null on bad input, which makes Apply
         * stop in optimize mode.
         */
        Double getTargetFlowTime() {
            String targetFlowTimeStr = _targetFlowTimeField.getText();
            if (targetFlowTimeStr.trim().length() > 0) {
                Window parent = SwingUtilities.getWindowAncestor(this);
                return GuiUtil.verifyDoubleInput(targetFlowTimeStr, 0.001, parent, "Target flow time");
            }
            return null;
        }
        
        private void addDateFieldListener() {
            _dateField.addFocusListener(new BuildBasisDateFocusListener(this));
        }
        
        /**
         * Builds the widgets that appear only in optimize mode. Each checkbox is filled from the
         * state before the panel is assembled and gets a listener of its own.
         */
        private void initOptimizeOptionsPanel() {
            int columns = 6;
            _targetFlowTimeField = new JTextField(columns);
            updateTargetFlowTimeField();
            _allowLaborIncreaseCheckBox = new JCheckBox("Allow labor level to increase");
            _allowLaborIncreaseCheckBox.setToolTipText("Allow labor level to increase beyond starting quantity");
            _allowLaborIncreaseCheckBox.addActionListener(new AllowLaborIncreaseActionListener(this));
            updateAllowLaborIncreaseCheckBox();
            
            _allowPositionIncreaseCheckBox = new JCheckBox("Allow concurrent positions");
            String concurrentPositionsHint = "Allow optimizable positions to increase quantity (concurrent positions)";
            _allowPositionIncreaseCheckBox.setToolTipText(concurrentPositionsHint);
            _allowPositionIncreaseCheckBox.addActionListener(new AllowPositionIncreaseActionListener(this));
            updateAllowPositionIncreaseCheckBox();
            
            _optimizeOptionsPanel = new JPanel(new MigLayout("insets 0"));
            _optimizeOptionsPanel.add(new JLabel("Target Flow Time"));
            _optimizeOptionsPanel.add(_targetFlowTimeField);
            _optimizeOptionsPanel.add(_allowLaborIncreaseCheckBox);
            _optimizeOptionsPanel.add(_allowPositionIncreaseCheckBox);
            
            // The hint text comes from the properties loaded into TEXT_PROPERTIES.
            String optimizeIncreaseHint = TEXT_PROPERTIES.getProperty("OPTIMIZE_INCREASE_HINT");
            optimizeIncreaseHint = DialogUtils.enforceMaxWidthOnWrappableText(optimizeIncreaseHint, 450);
            _optimizeOptionsPanel.add(DialogUtils.initHintButton(optimizeIncreaseHint, null));
            
            TextUtils.adjustFontOfPanelChildren(_optimizeOptionsPanel, true, false);
        }

        private void initTable() {
            // updateRateDefinitionTable runs right after the table is created, so _rateInfo is set
            // before any action uses it. Single selection keeps getSelectedRow meaningful for the
            // add, delete and move actions.
            _rateDefinitionTable = new JTable(new RateDefinitionTableModel(new RateListProvider(this)));
            updateRateDefinitionTable();
            _rateDefinitionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _rateDefinitionTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            DefaultCellEditor defaultEditor = (DefaultCellEditor) _rateDefinitionTable.getDefaultEditor(Object.class);
            TextUtils.adjustFont(true, false, _rateDefinitionTable, defaultEditor.getComponent());
            
            //  Line Range column Editor
            _rateDefinitionTable.getColumn(LineRangeColumn.COLUMN_NAME).setCellEditor(new LineRangeColumnEditor());
        }

        /**
         * The selection is set from the state before the item listener is attached, so the initial
         * selection is not reported as a change.
         */
        private void initCalendarComboBox() {
            _calendarComboBox = new CalendarComboBox();
            updateCalendarComboBox();
            _calendarComboBox.addItemListener(new SchedulingCalendarItemListener(this));
        }
        
        /**
         * Resolves the selected combo item to a model calendar in three steps: husk, then the
         * wrapper looked up by its id, then the model element. A null at any step, such as no
         * selection or an unknown id, yields null.
         */
        final SchedulingCalendar getSelectedCalendar() {
            CalendarHusk selCalendar = (CalendarHusk) _calendarComboBox.getSelectedItem();
            SchedulingCalendarWrapper calendar = selCalendar == null ? null : 
                            GuiFacade.getGuiDataModel().getCalendarElement(selCalendar._calId);
            SchedulingCalendar calendarEl = calendar == null ? null : calendar.getModelElement();
            return calendarEl;
        }

        /**
         * Add and delete come first, then move up and move down after a separator; all of them act
         * on the single selected row.
         */
        private JToolBar buildToolBar() {
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            Border lineBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, Color.gray);
            toolBar.setBorder(BorderFactory.createCompoundBorder(lineBorder, toolBar.getBorder()));
            toolBar.add(new AddRateAction());
            toolBar.add(new DeleteSelectedRateAction());
            toolBar.addSeparator();
            toolBar.add(new MoveSelectedRateUpAction());
            toolBar.add(new MoveSelectedRateDownAction());
            return toolBar;
        }

        /**
         * Reloads the list reference from the state before notifying the table, so the table and
         * the actions work on the same list.
         */
        private void updateRateDefinitionTable() {
            _rateInfo = _rateDefinitionState.getRateDefinition().getRateInfo();
            ((RateDefinitionTableModel) _rateDefinitionTable.getModel()).fireTableDataChanged();
        }

        private void updateCalendarComboBox() {
            _calendarComboBox.setSelectedCalendar(_rateDefinitionState.getSchedulingCalendar());
        }

        private void updateDateField() {
            _dateField.setText(_calendarParser.format(_rateDefinitionState.getBuildBasisDate(), null));
        }

        /**
         * Shows the optimize panel in OPTIMIZE mode and hides it in SCHEDULE mode. The membership
         * check keeps it from being added twice or removed when it is absent. The invalidate,
         * validate and repaint calls lay the panel out again and redraw it after the change.
         */
        private void maybeHideShowOptimizeOptionsPanel() {
            boolean schedule = _rateDefinitionState.getScheduleMode() == ScheduleMode.SCHEDULE;
            boolean panelIsShowing = Lists.newArrayList(_southPanel.getComponents()).contains(_optimizeOptionsPanel);
            if (schedule && panelIsShowing) {
                _southPanel.remove(_optimizeOptionsPanel);
            } else if (!schedule && !panelIsShowing) {
                // 'newline' puts the optimize panel on its own row below the calendar and date
                // fields.
                _southPanel.add(_optimizeOptionsPanel, "newline");
            }
            invalidate();
            validate();
            repaint();
        }
        
        private void updateTargetFlowTimeField() {
            Double targetFlowTime = _rateDefinitionState.getTargetFlowTime();
            // '#.##' shows at most two decimals and drops trailing zeros: 12.3456 becomes '12.35'
            // and 8.0 becomes '8'.
            DecimalFormat format = new DecimalFormat("#.##"); // at most two decimal places
            _targetFlowTimeField.setText(targetFlowTime != null ? format.format(targetFlowTime) : null);
        }

        private void updateAllowLaborIncreaseCheckBox() {
            _allowLaborIncreaseCheckBox.setSelected(_rateDefinitionState.getAllowLaborIncrease());
        }

        private void updateAllowPositionIncreaseCheckBox() {
            _allowPositionIncreaseCheckBox.setSelected(_rateDefinitionState.getAllowPositionIncrease());
        }

        /**
         * Fires an update for each row's takt cell so the read-only values are recomputed with the
         * new calendar. The column index is found by header name.
         */
        private void refreshProjectedTaktTimeColumn() {
            RateDefinitionTableModel tableModel = (RateDefinitionTableModel) _rateDefinitionTable.getModel();
            int col = _rateDefinitionTable.getColumnModel().getColumnIndex(TaktProjectionColumn.COLUMN_NAME);
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                tableModel.fireTableCellUpdated(row, col);
            }
        }

        private class AddRateAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private AddRateAction() {
                super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
                putValue(Action.SHORT_DESCRIPTION, "Add a rate to the definition");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no row selected, the new rate goes at the end and follows the last rate.
                int selRow = _rateDefinitionTable.getSelectedRow();
                int[] lineRange = getDefaultLineRange(selRow);
                if (lineRange != null) {
                    addRate(selRow, lineRange);
                } else {
                    Window parent = SwingUtilities.getWindowAncestor(RateDefinitionPanel.this);
                    String error = "The last rate is open-ended so you cannot add a rate after it";
                    JOptionPane.showMessageDialog(parent, error, null, JOptionPane.ERROR_MESSAGE);
                }
            }

            /**
             * The default range for a new rate starts one after the preceding rate's end and is
             * left open. An empty list gives 1 to open; a preceding rate ending at 10 gives 11 to
             * open. If the preceding rate is already open-ended (end -1), null is returned and the
             * caller shows an error instead.
             */
            private int[] getDefaultLineRange(int selRow) {
                if (_rateInfo.isEmpty()) {
                    return new int[] {1, -1};
                } else {
                    Rate prevRate;
                    if (selRow >= 0) {
                        prevRate = _rateInfo.get(selRow);
                    } else {
                        prevRate = _rateInfo.get(_rateInfo.size() - 1);
                    }
                    int prevEndLine = prevRate.getEndLine();
                    if (prevEndLine == -1) {
                        return null;
                    } else {
                        return new int[] {prevEndLine + 1, -1};
                    }
                }
            }

            /**
             * Inserts the rate directly after the selected row, or appends it. It then refreshes
             * the table, finds the row again with indexOf, selects it and opens its line range
             * cell for editing with focus, so the user can type over the default.
             */
            private void addRate(int selRow, int[] lineRange) {
                Rate newRate = new Rate();
                newRate.setStartLine(lineRange[0]);
                newRate.setEndLine(lineRange[1]);
                if (selRow >= 0) {
                    int index = selRow + 1;
                    _rateInfo.add(index, newRate);
                } else {
                    _rateInfo.add(newRate);
                }
                ((RateDefinitionTableModel) _rateDefinitionTable.getModel()).fireTableDataChanged();
                int newSelRow = _rateInfo.indexOf(newRate);
                _rateDefinitionTable.setRowSelectionInterval(newSelRow, newSelRow);
                int lineRangeCol = _rateDefinitionTable.getColumnModel().getColumnIndex(LineRangeColumn.COLUMN_NAME);
                _rateDefinitionTable.editCellAt(newSelRow, lineRangeCol);
                // LineRangeColumn is always editable, so editCellAt starts an edit and the editor
                // component exists here.
                _rateDefinitionTable.getEditorComponent().requestFocusInWindow();
            }
        }

        private class DeleteSelectedRateAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private DeleteSelectedRateAction() {
                super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("minus"));
                putValue(Action.SHORT_DESCRIPTION, "Remove the selected row from the rate definition");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no row is selected.
                int selRow = _rateDefinitionTable.getSelectedRow();
                if (selRow >= 0) {
                    _rateInfo.remove(selRow);
                    ((RateDefinitionTableModel) _rateDefinitionTable.getModel()).fireTableDataChanged();
                }
            }
        }
        
        private class MoveSelectedRateUpAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private MoveSelectedRateUpAction() {
                super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("up"));
                String toolTip = "TODO";
                putValue(Action.SHORT_DESCRIPTION, DialogUtils.enforceMaxWidthOnWrappableText(toolTip, 300));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int selRow = _rateDefinitionTable.getSelectedRow();
                // The >= 1 test keeps row 0 in place. The rate is removed, reinserted one index
                // earlier and reselected.
                if (selRow >= 1) {
                    Rate rate = _rateInfo.remove(selRow);
                    int newRow = selRow - 1;
                    _rateInfo.add(newRow, rate);
                    ((RateDefinitionTableModel) _rateDefinitionTable.getModel()).fireTableDataChanged();
                    _rateDefinitionTable.setRowSelectionInterval(newRow, newRow);
                }
            }
        }
        
        private class MoveSelectedRateDownAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            private MoveSelectedRateDownAction() {
                super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("down"));
                String toolTip = "TODO";
                putValue(Action.SHORT_DESCRIPTION, DialogUtils.enforceMaxWidthOnWrappableText(toolTip, 300));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                int selRow = _rateDefinitionTable.getSelectedRow();
                // The last row cannot move down: with four rows, only rows 0 to 2 pass this test.
                if (selRow >= 0 && selRow < _rateDefinitionTable.getRowCount() - 1) {
                    Rate rate = _rateInfo.remove(selRow);
                    int newRow = selRow + 1;
                    _rateInfo.add(newRow, rate);
                    ((RateDefinitionTableModel) _rateDefinitionTable.getModel()).fireTableDataChanged();
                    _rateDefinitionTable.setRowSelectionInterval(newRow, newRow);
                }
            }
        }

        /**
         * Table model over the rate list, with three columns in this order: line range, ships per
         * month and projected takt time.
         */
        private class RateDefinitionTableModel extends AuroraTableModel<Rate> {
            private static final long serialVersionUID = 1L;

            private RateDefinitionTableModel(Provider<List<Rate>> rateInfoProvider) {
                super(rateInfoProvider);
            }

            @Override
            protected List<AuroraTableColumn<Rate>> initColumns() {
                List<AuroraTableColumn<Rate>> columns = Lists.newArrayList();
                columns.add(new LineRangeColumn());
                columns.add(new ShipsPerMonthColumn());
                columns.add(new TaktProjectionColumn(RateDefinitionPanel.this));
                return columns;
            }

            /**
             * After a ships-per-month edit, the takt cell of the same row is repainted, because
             * its value is derived from that column.
             */
            @Override
            public void setValueAt(Object aValue, int row, int column) {
                super.setValueAt(aValue, row, column);
                if (ShipsPerMonthColumn.COLUMN_NAME.equals(getColumnName(column))) {
                    fireTableCellUpdated(row, findColumn(TaktProjectionColumn.COLUMN_NAME));
                }
            }
        }
 
        /**
         * Keeps the editor open until the text is a valid range. The accepted forms are empty
         * text, 'N-', and 'N-M' with N at least 1 and M at least N. For example '4-' and '4-9'
         * commit, while '4', '0-3', '9-4', '-5' and '1-2-3' are refused.
         */
        private static class LineRangeColumnEditor extends DefaultCellEditor {
            private static final long serialVersionUID = 1L;
            
            /**
             * Field initialisers run after the super constructor returns, so editorComponent
             * already holds the JTextField passed to it.
             */
            private JTextField _textField = (JTextField) editorComponent;
            
            public LineRangeColumnEditor() {
                super(new JTextField());
                TextUtils.adjustFont(_textField, true, false);
            }

            @Override
            public boolean stopCellEditing() {
                String str = _textField.getText().trim();
                // Empty text commits, and the column then stores an open range with no start.
                if (str.length() == 0) {
                    return super.stopCellEditing();
                }
                String[] split = str.split("-");
                if (split.length < 1 || split.length > 2) {
                    return false;
                }
                // A single part is allowed only when the text ends with '-', because split drops
                // trailing empty parts: '4-' passes and '4' is refused.
                if (split.length == 1 && !str.endsWith("-")) {
                    return false;
                }

                // Bad numbers and broken range rules share one path: every failure ends in
                // NumberFormatException, returns false and keeps the editor open. '-5' splits into
                // an empty first part, which fails to parse.
                try {
                    int startLine = Integer.valueOf(split[0]);
                    if (startLine < 1) {
                        throw new NumberFormatException();
                    }
                    if (split.length == 2) {
                        int endLine = Integer.valueOf(split[1]);
                        if (endLine < startLine) {
                            throw new NumberFormatException();
                        }
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
                return super.stopCellEditing();
            }
        }
    }
    
    /**
     * Looks up the state's master schedule definition on every call. Anyone holding this provider
     * therefore sees the latest generated schedule, or null before one has been applied.
     */
    protected Provider<FiringOrderDefinition> _firingOrderDefinitionProvider = new Provider<FiringOrderDefinition>() {
        @Override public FiringOrderDefinition get() {
            return _rateDefinitionState.getMasterScheduleDefinition();
        }
    };
    
    /**
     * Taken from the menu bar at construction and handed to the model mappings panel.
     */
    protected FileActionHelper _fileActionHelper;
    /**
     * Chooses between composite build and serial run. It selects the titles, the hints, the OK
     * label, the serial-only checkboxes and the message OK sends.
     */
    protected boolean _createComposite;

    protected MasterScheduleDefinitionPanel _masterScheduleDefinitionPanel;
    protected RateDefinitionPanel _rateDefPanel;

    protected JRadioButton _scheduleRadioButton;
    protected JRadioButton _optimizeRadioButton;

    /**
     * OK treats a null checkbox as unticked.
     */
    protected JCheckBox _schedBasedOnSourceModels;
    
    /**
     * Rebuilt from scratch each time OK runs and exposed through this static field. It holds one
     * entry per rate whose range covers at least one selected line.
     */
    public static List<String> _rateReadinessInfo;
    
    /**
     * The one state object behind every panel; it is created before initGui so each widget can be
     * filled from it.
     */
    protected RateDefinitionState _rateDefinitionState;

    /**
     * Picks the window title from the mode and delegates to the full constructor.
     */
    public EditRateDefinitionDialog(Window owner, SchedulingMenuBar menuBar, boolean createComposite) {
        this(owner, menuBar, createComposite, 
                        createComposite ? "Define Composite Model for Rate Analysis" : "Define the Rate Definition");
    }
    
    public EditRateDefinitionDialog(Window owner, SchedulingMenuBar menuBar, boolean createComposite, String title) {
        // Application-modal, so the application's other windows are blocked while this dialog is
        // visible.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        _createComposite = createComposite;
        _fileActionHelper = menuBar.getFileActionHelper();
        initRateDefinitionState();
        initGui();
    }

    /**
     * Lays out the export/import toolbar, the mode hints and the Schedule/Optimize buttons. Below
     * them are two nested vertical split panes: the rate panel on top, then the master schedule
     * panel above the model mappings panel. The mode listener is attached only after the radio
     * buttons get their initial selection, so that setup does not write back to the state. If the
     * state already has a line range, Apply runs at the end, once every panel exists.
     */
    protected void initGui() {
        // TODO place hooks for master schedule creation tool
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new ExportRateDefinitionAction(_rateDefinitionState));
        toolBar.add(new ImportRateDefinitionAction(_rateDefinitionState));

        // the main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.decode("#696969")));

        // North panel
        JPanel northPanel = new JPanel(new MigLayout("nogrid, insets 5"));
        String shortHint = _createComposite ? SHORT_HINT_COMPOSITE : SHORT_HINT_SERIAL;
        String longHint = _createComposite ? LONG_HINT_COMPOSITE : LONG_HINT_SERIAL;
        longHint = DialogUtils.enforceMaxWidthOnWrappableText(longHint, 500);
        JPanel hintPanel = DialogUtils.initHintPanel(shortHint, longHint, _createComposite ?
                        "Define Composite Model for Rate Analysis" : "Define the Rate Definition");
        northPanel.add(hintPanel, "wrap");

        _scheduleRadioButton = new JRadioButton("Schedule");
        _optimizeRadioButton = new JRadioButton("Optimize");
        updateScheduleOptimizeRadioButtons();
        GuiUtil.createButtonGroup(_scheduleRadioButton, _optimizeRadioButton);
        northPanel.add(_scheduleRadioButton);
        northPanel.add(_optimizeRadioButton);

        northPanel.add(DialogUtils.initHintButton(
                "<html>Schedule: This will use the current resource availability and schedule in as short a " +
                                "time as possible.<br>Equivalent to using the 'Schedule' menu option.<br>" +
                                "<br>" +
                                "Optimize: This will attempt to schedule each line number within the start/end " +
                                "date bounds, reducing resource quanity where possible to find the minimum " +
                                "that meets the requirements.<br>" +
                                "The end date values are calculated automatically using the 'Target Flow Time' " +
                                "parameter, but they can be changed manually as well.<br>" +
                                "Use the checkboxes to determine whether Labor and/or Container Resources can go " +
                                "up in quantity as well as down.<br>" +
                                "Equivalent to using the 'Optimize Resource Usage' menu option, with default " +
                                "parameters and all optimizable resources selected for optimization.</html>",
                "Schedule vs. Optimize"));
        TextUtils.adjustFontOfPanelChildren(northPanel, true, false);
        mainPanel.add(northPanel, BorderLayout.NORTH);

        // split pane: on top, the master schedule definition panel, on bottom, model/resource mapping/selection
        JSplitPane childSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 0.7 gives 70 percent of any extra height to the master schedule panel
        // and 30 percent to the mappings panel.
        childSplitPane.setDividerLocation(0.7);
        childSplitPane.setResizeWeight(0.7);
        
        // The provider reads _rateDefPanel only when called, so it works only after that field is
        // set below; Apply must not run before then.
        Provider<Double> targetFlowTimeProvider = new Provider<Double>() { // need to proxy this, because the rate def panel is constructed after
            @Override
            public Double get() {
                return _rateDefPanel.getTargetFlowTime();
            }
        };
        _masterScheduleDefinitionPanel = new MasterScheduleDefinitionPanel(_rateDefinitionState,
                        targetFlowTimeProvider,
                        _firingOrderDefinitionProvider);
        childSplitPane.setTopComponent(_masterScheduleDefinitionPanel);

        JPanel thirdPanel = new JPanel(new BorderLayout());
        thirdPanel.add(initDefineModelMappingsPanel());
        // The recording and export checkboxes appear only for serial runs. Each manager keeps its
        // checkbox in step with the state through its own listeners.
        if (!_createComposite) {
            JPanel checkBoxPanel = new JPanel(new MigLayout("insets 0 5 5 5"));
            // The managers are kept reachable by the listeners they register on the checkbox and
            // the state, not by any field.
            checkBoxPanel.add(new MasterSchedulePropRecordingManager()._checkBox);
            checkBoxPanel.add(new IntermediateJobInfoExportManager()._checkBox);
            thirdPanel.add(checkBoxPanel, BorderLayout.SOUTH);
        }
        
        childSplitPane.setBottomComponent(thirdPanel);

        // split pane: on top, the rate definition panel, on bottom, the master schedule definition/model stuff
        JSplitPane parentSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        parentSplitPane.setDividerLocation(0.25);
        // A resize weight of 0.25 gives a quarter of any extra height to the rate panel.
        parentSplitPane.setResizeWeight(0.25);
        _rateDefPanel = new RateDefinitionPanel(_rateDefinitionState);
        parentSplitPane.setTopComponent(_rateDefPanel);
        parentSplitPane.setBottomComponent(childSplitPane);

        String longFinalHint = DialogUtils.enforceMaxWidthOnWrappableText(_createComposite ? FINAL_LONG_HINT_COMPOSITE : FINAL_LONG_HINT_STD, 500);
        JPanel finHintPanel = DialogUtils.initHintPanel(_createComposite ? FINAL_SHORT_HINT_COMPOSITE : FINAL_SHORT_HINT_STD,
                        longFinalHint, "Analysis Explanation");
        // Close hides the dialog without sending anything.
        JButton cancelButton = new JButton(new CloseAction());
        JButton okButton = new JButton(new OkAction());
        
        // => main panel
        mainPanel.add(parentSplitPane);

        JPanel southPanel = new JPanel(new MigLayout("nogrid, fill"));
        southPanel.add(finHintPanel, "wrap");
        southPanel.add(cancelButton, "center");
        southPanel.add(okButton);
        TextUtils.adjustFontOfPanelChildren(southPanel, true, false);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        // => contentPane
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(mainPanel);
        
        // register listeners
        new ScheduleOptimizeChangeListener();

        // Runs only when both bounds are known, for example when initRateDefinitionState seeded
        // them from the global firing order.
        if (_rateDefinitionState.getStartLine() != null && _rateDefinitionState.getEndLine() != null) {
            _masterScheduleDefinitionPanel.autoApplyLineRangeInput();
        }

        // Only SCHEDULE_MODE events reach this dialog's propertyChange.
        _rateDefinitionState.addPropertyChangeListener("SCHEDULE_MODE", this);
    }

    /**
     * Receives only SCHEDULE_MODE events, so it just reselects the matching radio button.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateScheduleOptimizeRadioButtons();
    }

    private void initRateDefinitionState() {
        _rateDefinitionState = new RateDefinitionState();
        FiringOrderDefinition<FiringOrderStep> firingOrderDefinition = (FiringOrderDefinition<FiringOrderStep>) GuiFacade
                        .getGuiDataModel().getGlobal("firing order");
        if (firingOrderDefinition != null) {
            List<FiringOrderStep> steps = firingOrderDefinition.getSteps();
            if (!steps.isEmpty()) {
                _rateDefinitionState.setStartLine(steps.get(0).getLineNumber());
                _rateDefinitionState.setEndLine(steps.get(steps.size() - 1).getLineNumber());
            }
        }
    }

    /**
     * Being protected, it can be overridden to supply a different mappings panel. It passes on the
     * state's mapping sub-state and the live firing order provider.
     */
    protected DefineModelMappingsPanel initDefineModelMappingsPanel() {
        return new DefineModelMappingsPanel(_rateDefinitionState.getDefineModelMappingsState(), _fileActionHelper, _firingOrderDefinitionProvider);
    }

    private void updateScheduleOptimizeRadioButtons() {
        // The two buttons share a button group, so selecting one deselects the other and only the
        // matching one needs to be set.
        boolean schedule = _rateDefinitionState.getScheduleMode() == ScheduleMode.SCHEDULE;
        (schedule ? _scheduleRadioButton : _optimizeRadioButton).setSelected(true);
    }

    /**
     * Registers itself on both radio buttons in its constructor, so creating an instance is enough
     * to attach it.
     */
    private class ScheduleOptimizeChangeListener implements ItemListener {
        private ScheduleOptimizeChangeListener() {
            _scheduleRadioButton.addItemListener(this);
            _optimizeRadioButton.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events are handled. The other button's DESELECTED event is ignored, so
            // each switch writes the mode once.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                boolean schedule = e.getSource() == _scheduleRadioButton;
                _rateDefinitionState.setScheduleMode(schedule ? ScheduleMode.SCHEDULE : ScheduleMode.OPTIMIZE);
            }
        }
    }
    
    /**
     * Keeps the export checkbox and the state's export flag in step, and asks for a target folder
     * whenever the box is ticked.
     */
    private class IntermediateJobInfoExportManager implements ActionListener, PropertyChangeListener {
        private JCheckBox _checkBox = new JCheckBox("Export intermediate job information");

        private IntermediateJobInfoExportManager() {
            updateCheckBox();
            TextUtils.adjustFont(_checkBox, true, false);
            _checkBox.addActionListener(this);
            _rateDefinitionState.addPropertyChangeListener("EXPORT_INTERMEDIATE_JOB_INFO", this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The flag is stored before the folder chooser opens. Cancelling the chooser leaves
            // the flag on and keeps any previously chosen folder.
            boolean b = _checkBox.isSelected();
            _rateDefinitionState.setExportIntermediateJobInfo(b);
            if (b) {
                askSelectExportFolder();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateCheckBox();
        }

        private void updateCheckBox() {
            _checkBox.setSelected(_rateDefinitionState.getExportIntermediateJobInfo());
        }

        /**
         * Opens in the remembered export directory, falling back to the projects directory. On
         * approval it stores the chosen folder and remembers its parent, so the next chooser opens
         * one level above the last choice.
         */
        private void askSelectExportFolder() {
            String dir = SchedulingFileManager.getExportDirectory();
            if (dir == null) {
                dir = SchedulingFileManager.getProjectsDirectory();
            }
            JFileChooser chooser = new JFileChooser(dir);
            chooser.setApproveButtonText("Select Folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = chooser.showOpenDialog(EditRateDefinitionDialog.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                File exportFolder = chooser.getSelectedFile();
                _rateDefinitionState.setIntermediateJobInfoExportFolder(exportFolder);
                SchedulingFileManager.setExportDirectory(exportFolder.getParent());
            }
        }
    }
    
    /**
     * Ties the master schedule recording checkbox to whether the state holds a layer definition to
     * partition by.
     */
    private class MasterSchedulePropRecordingManager implements ActionListener, PropertyChangeListener {
        private JCheckBox _checkBox = new JCheckBox("Record master schedule data for display");

        private MasterSchedulePropRecordingManager() {
            updateCheckBox();
            TextUtils.adjustFont(_checkBox, true, false);
            _checkBox.addActionListener(this);
            _rateDefinitionState.addPropertyChangeListener("MASTER_SCHEDULE_BASIS_PROPERTY", this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            boolean b = _checkBox.isSelected();
            // The check box follows the state, and is resynced after the layer dialog, so
            // cancelling the layer dialog leaves it unticked when no layer was chosen before.
            if (b) {
                askSelectLayerDefinition();
                updateCheckBox();
            } else {
                // Unticking stores null, which updateCheckBox reads as unticked.
                _rateDefinitionState.setMasterScheduleTargetProp(null);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateCheckBox();
        }

        private void updateCheckBox() {
            LayerDefinition def = _rateDefinitionState.getMasterScheduleTargetProp();
            _checkBox.setSelected(def != null);
        }

        private void askSelectLayerDefinition() {
            // The selection panel is given an empty list of layer definitions.
            LayerSelectionPanel layerSelectionPanel = new LayerSelectionPanel(
                    "Select the property to use to partition each line's data", new ArrayList<LayerDefinition>());
            int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                            layerSelectionPanel, "Select Partition Criteria", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Only OK stores the chosen layer; cancelling leaves the state as it was.
            if (result == JOptionPane.OK_OPTION) {
                _rateDefinitionState.setMasterScheduleTargetProp(layerSelectionPanel.getSelectedLayer());
            }
        }
    }
    
    /**
     * OK button: validates, confirms with the user, builds the trigger message from the state and
     * dispatches it.
     */
    protected class OkAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public OkAction() {
            super(_createComposite ? "Build Composite for Multi-Line Scheduling" : "Run Serial Multi-Line Scheduling");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The checks run in order and stop at the first refusal: input validation, the
            // unsaved-edit warning, the existing-jobs warning, then a load check for each mapped
            // model. The dialog is hidden only after a message has been sent.
            if (!validateUserInput()) {
                return;
            }

            if (!checkForStaleData()) {
                return;
            }
            
            if (!checkExistingJobs()) {
                return;
            }
            
            // check that the models can be loaded and get the model mappings
            AuroraMessage analysisTrigger = new AuroraMessage("RateReadinessMultiLineMultirunMsg");
            Map<String, Pair<SelectedPreferences.IoStrategy, String>> modelMappings = _rateDefinitionState.
                            getDefineModelMappingsState().getModelMappingsAsMap();
            // Every mapped model is checked, including ones that no selected step uses; the first
            // failure aborts the whole action.
            for (String model : modelMappings.keySet()) {
                Pair<IoStrategy, String> modelInfo = modelMappings.get(model);
                if (!checkOkToLoad(modelInfo.first, modelInfo.second)) {
                    return;
                }
            }
            analysisTrigger.setField("model mapping", modelMappings);
            
            // get the selected steps
            SelectedStepsState selectedStepsState = _rateDefinitionState.getSelectedStepsState();
            // The list from getSelectedSteps(true) goes into the message, while the iteration
            // count comes from the no-argument list.
            List<FiringOrderStep> selSteps = selectedStepsState.getSelectedSteps(true);
            analysisTrigger.setField("selected steps", selSteps);
            analysisTrigger.setField("number of iterations", selectedStepsState.getSelectedSteps().size());
            
            // get the supplemental columns
            analysisTrigger.setField("supplemental columns", _rateDefinitionState.getMasterScheduleDefinition().getSupplementalInfoColumns());

            // get the export destination if one was provided
            File exportDest = _rateDefinitionState.getExportIntermediateJobInfo() ?
                                _rateDefinitionState.getIntermediateJobInfoExportFolder() : null;
            // The folder's absolute path is added only after the existence check passes; a failed
            // check aborts the run.
            if (exportDest != null) {
                String exportDestPath = exportDest.getAbsolutePath();
                if (!FileLoadCoordinator.checkFileExistence(exportDestPath, null, "Cannot export to destination folder ", false, true)) {
                    return;
                } else {
                    analysisTrigger.setField("export destination", exportDestPath);
                }
            }
            
            // get the info for basing the schedule preferences update on
            LayerDefinition layerCapture = _rateDefinitionState.getMasterScheduleTargetProp();
            analysisTrigger.setField("master schedule chunk basis", layerCapture);
            
            // prepare the rate readiness text info string
            interpretRateInfoForDisplay(selSteps);

            if (_createComposite) {

                // set up the files for composite building
                List<Pair<IoStrategy, String>> fileList = Lists.newArrayList();
                List<PostGenerationAction> postGenManipulationActions = Lists.newArrayList();
                Set<Pair<IoStrategy, String>> modelsInUse = new HashSet<Pair<IoStrategy, String>>();
                // Builds one file entry and one post-generation action per selected step, in step
                // order. A model used by several steps appears once in modelsInUse but several
                // times in fileList. Only LineDefinition steps supply start and end dates; any
                // other step passes null for both.
                for (FiringOrderStep step : selSteps) {
                    // A step whose model has no mapping adds null, which the size check skips.
                    Pair<IoStrategy, String> model = modelMappings.get(step.getModel());
                    fileList.add(model);
                    modelsInUse.add(model);
                    
                    ShaiCalendar earlyStart = null;
                    ShaiCalendar lateEnd = null;
                    
                    if (step instanceof LineDefinition) {
                        LineDefinition lineDef = (LineDefinition) step;
                        earlyStart = lineDef.getStart();
                        lateEnd = lineDef.getEnd();
                    }
                    
                    PostGenerationAction postGenAction = new RateReadinessPostGenerationAction(
                                    step.getLineNumber(), step.getModel(), earlyStart, lateEnd);
                    postGenManipulationActions.add(postGenAction);
                }

                // The projected size is checked before any file is sent to the server.
                if (!checkCompositeModelProjectedSize(fileList)) {
                    System.out.println("Canceling over-large import");
                    return;
                }
                
                // In client-server mode, each distinct file-based model is sent once, then the
                // file entries are rewritten to server paths. Sending must come first. The pairs
                // in fileList are the same objects as those in modelMappings and modelsInUse, so
                // after setSecond the local path is gone.
                if (GuiFacade.getIsClientServer()) {
                    // send the models
                    for (Pair<IoStrategy, String> model : modelsInUse) {
                        if (model.first.equals(IoStrategy.FILE)) {
                            AuroraMessage modelTransferMsg = new AuroraMessage("ModelPreSendMsg");
                            modelTransferMsg.setField(FileManager.FILENAME_PARAM, model.second);
                            System.out.println("Dispatching " + model.second + " to server");
                            GuiFacade.getDispatcher().sendMessage(modelTransferMsg);
                        }
                    }

                    // swap in the server names
                    for (Pair<IoStrategy, String> model : fileList) {
                        if (model.first.equals(IoStrategy.FILE)) {
                            model.setSecond(FileMessageManipulator.deriveServerFilePath(model.second, FileManager.EXT));
                        }
                    }
                }
            
                // xmit the composite build start model
                analysisTrigger = new AuroraMessage("TriggerCompositeBuildMsg");
                if (fileList.size() > 0) {
                    String finalLoadFilename = fileList.get(fileList.size() - 1).second;
                    // Every 'cmp' in the last file's path is removed and ' - Composite.cmp' is
                    // appended to form the composite's file name.
                    String endFilename = finalLoadFilename.replace("cmp", "") + " - Composite.cmp";
                    analysisTrigger.setField("end filename", endFilename);
                }
                analysisTrigger.setField("files", fileList);
                analysisTrigger.setField("post gen action", postGenManipulationActions);
                analysisTrigger.setField("completion action", new SendMessageCompleteCompositeAction("CompositeBuildCompleteMsg"));
                // A null checkbox counts as false.
                boolean scheduleBasedOnSourceModels = _schedBasedOnSourceModels == null ? 
                                        Boolean.FALSE : _schedBasedOnSourceModels.isSelected();
                analysisTrigger.setField("schedule based on single-ship models", scheduleBasedOnSourceModels);
            }
            
            // The optimization flags go on whichever message is current; the two increase options
            // are added only in OPTIMIZE mode.
            boolean performOptimization = _rateDefinitionState.getScheduleMode() == ScheduleMode.OPTIMIZE;
            analysisTrigger.setField("perform optimization", performOptimization);
            if (performOptimization) {
                analysisTrigger.setField("allow labor increase", _rateDefinitionState.getAllowLaborIncrease());
                analysisTrigger.setField("allow position increase", _rateDefinitionState.getAllowPositionIncrease());
            }
            
            // dispatch and hide
            GuiFacade.getDispatcher().sendMessage(analysisTrigger);
            setVisible(false);
        }

        /**
         * A database model must resolve through getVerifiedDbModel. Any other strategy is treated
         * as a file path that must exist with the .cmp extension. Either failure returns false,
         * which aborts OK.
         */
        public boolean checkOkToLoad(IoStrategy strategy, String filename) {
            if (IoStrategy.DATABASE.equals(strategy)) {
                ModelInfo info = FileLoadCoordinator.getVerifiedDbModel(
                                "Cannot queue model for multirun", 
                                GuiFacade.getDatabaseInterface(), 
                                filename);
                if (info == null) {
                    return false;
                }
            } else {
                if (!FileLoadCoordinator.checkFileExistence(filename, ".cmp", "Cannot queue model for multirun ", true, false)) {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Collects each rate whose range covers at least one selected line; an open end is
         * extended to the highest selected line. For example, with lines {3, 4, 12} selected: rate
         * 1-5 covers 3 and is kept; rate 6-10 covers none; rate 11- gets an end of max(11, 12) =
         * 12 and is kept; rate 20- starts above 12 and is skipped.
         */
        private void interpretRateInfoForDisplay(List<FiringOrderStep> selSteps) {
            _rateReadinessInfo = new ArrayList<String>();
            Set<Integer> selectedLines = new HashSet<Integer>(selSteps.size());
            int maxLine = 0;
            for (FiringOrderStep selStep : selSteps) {
                int line = selStep.getLineNumber();
                selectedLines.add(line);
                if (line > maxLine) {
                    maxLine = line;
                }
            }
            
            List<Rate> rateInfo = _rateDefinitionState.getRateDefinition().getRateInfo();
            for (Rate rate : rateInfo) {
                int startLine = rate.getStartLine();
                int endLine = rate.getEndLine();
                if (endLine == -1) {
                    endLine = Math.max(startLine, maxLine);
                }
                if (startLine > maxLine) {
                    continue;
                }
                
                for (int ii = startLine; ii <= endLine; ii++) {
                    if (selectedLines.contains(ii)) {
                        _rateReadinessInfo.add(rate.toString());
                        // Stops at the first selected line found, so each rate is added at most
                        // once.
                        break;
                    }
                }
            }
        }

        /**
         * Proceeds without asking when the titular file has no unsaved edits. Otherwise only an
         * explicit Yes continues; closing the dialog counts as No.
         */
        private boolean checkForStaleData() {
            boolean needsSave = TitularFileFeedbackTracker.getSingleton().hasBeenEditedSinceSave();
            if (!needsSave) {
                return true;
            }
            
            String actionTerm = _createComposite ? "composite build" : "rate readiness run";
            
            int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                        "You have made edits to your model since the last save.\n" +
                        "The " + actionTerm + " will destructively modify the data in this session.\n" +
                        "It is recommended that you close out of the dialog, save the model, and then resume the " + actionTerm + ".\n" +
                        "\n" +
                        "Do you want to continue with the " + actionTerm + "?",
                        "Continue Analysis?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            
            if (result == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Counts activity elements that are instances but not work assignments; a missing property
         * reads as false through the default. If any are found, a warning worded for the current
         * mode is shown, and only Yes continues.
         */
        private boolean checkExistingJobs() {
            // concerned only about non-work assignment instances
            List<GuiModelElementWrapper> allActs = GuiFacade.getGuiDataModel().getElementsOfType("activity");
            int numNonWorkAssnInstances = 0;
            for (GuiModelElementWrapper act : allActs) {
                Boolean isInstance = act.getPropertyValue("isInstance", Boolean.FALSE);
                if (isInstance != null && isInstance) {
                    Boolean isWorkAssn = act.getPropertyValue("work assignment", Boolean.FALSE);
                    if (isWorkAssn == null || !isWorkAssn) {
                        numNonWorkAssnInstances++;
                    }
                }
            }
            
            if (numNonWorkAssnInstances > 0) {
                boolean isSingleton = numNonWorkAssnInstances == 1;
                // Picks the singular or plural: 1 gives 'job', 2 or more give 'jobs'.
                String jobTerm = "job" + (isSingleton ? "" : "s");

                if (_createComposite) {
                    int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                                "You have " + numNonWorkAssnInstances + " " + jobTerm + " in your model right now.\n" +
                                "The " + jobTerm + " will become part of your composite model, but because they are not " +
                                "part of the automated build process, the project properties will not be changed.\n" +
                                "If this was not intended, please do not continue the composite build.\n" +
                                "Instead, close out of the dialog, clean up the model appropriately, and then " +
                                "resume the composite build.\n" +
                                "\n" +
                                "Do you want to continue with the composite build?",
                                "Continue Build?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                    
                    if (result == JOptionPane.YES_OPTION) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                            "You have " + numNonWorkAssnInstances + " " + jobTerm + " in your model right now.\n" +
                            "The " + jobTerm + " will be cleared when the first line-specific model is loaded.\n" +
                            "The " + jobTerm + " will not hurt anything, but nor will they impact the multi-line run in any way.\n" +
                            "\n" +
                            "Do you want to continue with the run?",
                            "Continue Run?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                
                    if (result == JOptionPane.YES_OPTION) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            
            return true;
        }

        /**
         * Sums job counts read from the file information of FILE entries only. Database entries,
         * null entries, and files whose information or count is unavailable add nothing. For
         * example, three files of 12000 jobs give 36000: that stays under the error limit but
         * exceeds the 30000 warning limit.
         */
        private boolean checkCompositeModelProjectedSize(List<Pair<IoStrategy, String>> fileList) {
            //get the job count information from the files
            int totalActs = 0;
            for (Pair<IoStrategy,String> file : fileList) {
                if (file == null) {
                    continue;
                }
                FileInfo fileInfo = null;
                if (SelectedPreferences.IoStrategy.FILE.equals(file.getFirst())) {
                    fileInfo = FileInfoLoader.loadFileInfo(new File(file.getSecond()));
                }
                if (fileInfo != null) {
                    Integer jobCount = fileInfo.getJobCount();
                    if (jobCount != null) {
                        totalActs += jobCount;
                    }
                }
            }
            
            if (totalActs > ERROR_JOB_COUNT_THRESHOLD) {
                int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                        "Your selected files/lines will result in a composite model with " + totalActs + " jobs across "+  fileList.size() + " selected lines.\n" +
                                        "That is creater than the recommended maximum of 50,000 jobs.\n" +
                                        "You are likely to run out of memory, either during the import or when you subsequently attempt to schedule.\n" +
                                        "Are you sure you want to proceed?",
                        "Projected File Size Verification",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            
                if (result == JOptionPane.YES_OPTION) {
                    return true;
                } else {
                    return false;
                }
                
            }
            
            if (totalActs > WARNING_JOB_COUNT_THRESHOLD) {
                int result = JOptionPane.showConfirmDialog(EditRateDefinitionDialog.this,
                                "Your selected files/lines will result in a composite model with " + totalActs + " jobs across "+  fileList.size() + " selected lines.\n" +
                                                "That is greater than the recommended maximum of 30,000 jobs.\n" +
                                                "The import will likely work, and scheduling may work, but all response times will be slow.\n" +
                                                "Are you sure you want to proceed?",
                                "Projected File Size Verification",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
        
                if (result == JOptionPane.YES_OPTION) {
                    return true;
                } else {
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * Checks in order: at least one selected step, then a mapping for every model, then, in
         * serial mode only, a start date on each selected LineDefinition. Only the first problem
         * found is shown.
         */
        private boolean validateUserInput() {
            String error = null;
            String title = "Error";
            SelectedStepsState selectedStepsState = _rateDefinitionState.getSelectedStepsState();
            if (selectedStepsState.getSelectedSteps().isEmpty()) {
                error = "You must select at least one step to run";
                title = "Error: No Selections";
            } else {
                Set<String> modelsWithNoMapping = _rateDefinitionState.getDefineModelMappingsState().getModelsWithNoMapping();
                if (!modelsWithNoMapping.isEmpty()) {
                    error = "You must create a mapping for the following models: " + Joiner.on(", ").join(modelsWithNoMapping); 
                }
                // The title is set even when no mapping is missing; it is shown only if an error
                // was recorded.
                title = "Error: Missing Mapping";
            }

            if (error == null && !_createComposite) {
                List<Integer> linesMissingDates = Lists.newArrayList();
                boolean incomplete = false;
                for (FiringOrderStep step : selectedStepsState.getSelectedSteps()) {
                    // Steps that are not LineDefinition rows, and rows that already have a start
                    // date, are skipped.
                    if (!(step instanceof LineDefinition)) {
                        continue;
                    } else {
                        ShaiCalendar stepStart = ((LineDefinition) step).getStart();
                        if (stepStart != null) {
                            continue;
                        }
                    }
                    linesMissingDates.add(((LineDefinition) step).getLineNumber());
                    // At most ten lines are listed: with twelve undated lines, the first ten
                    // appear followed by '...'.
                    if (linesMissingDates.size() >= 10) {
                        incomplete = true;
                        break;
                    }
                }
                if (linesMissingDates.size() > 0) {
                    error = "You must define start dates for the following lines: " + Joiner.on(", ").join(linesMissingDates) + (incomplete ? "..." : "");
                    title = "Error: Missing Start Date Information";
                }
            }

            if (error != null) {
                JOptionPane.showMessageDialog(EditRateDefinitionDialog.this, error, title, JOptionPane.ERROR_MESSAGE);
            }
                
            return error == null;
        }
    }
    
    /**
     * Hides the dialog without sending anything; the state and the widgets keep their current
     * values.
     */
    protected class CloseAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CloseAction() {
            super("Close");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }
}
