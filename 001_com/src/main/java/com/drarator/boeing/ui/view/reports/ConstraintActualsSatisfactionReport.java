/*
 * Builds a table report that compares each temporal constraint between two jobs with those jobs'
 * start and end dates, and lets the user set a flag on every constraint whose status summary is
 * neither satisfied nor pending. The public generateReport queues the work on the GUI thread pool.
 * There ConstraintAnalysisHelper walks every "constraint" element and builds a
 * ConstraintSatisfactionRow for each temporal pair it keeps, then fills in the row's verdict with
 * a relation-specific evaluator. The rows go into a ConstraintSatisfactionTableModel kept in
 * _mostRecentModel. The display callback reads that field to wire its flagging button, which sends
 * one GuiEditConstraint message per unsatisfied row.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.rules.EditConstraint;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.FlaggedConstraintInfo;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ColorIcon;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.menu.SetFlagSubmenuBuilder;
import com.drarator.aurora.ui.view.reports.AutoFilterableTabularReport;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.model.rules.SetPreferenceConstraintsActiveFlag;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class ConstraintActualsSatisfactionReport
    extends
    AutoFilterableTabularReport<ConstraintActualsSatisfactionReport.ConstraintSatisfactionRow, JComponent, Object> {
    /**
     * Report title returned by getReportName.
     */
    public static final String NAME = "Constraint/Actuals Analysis Report";

    /**
     * Status strings shared by the evaluators, by flagging and by isSatisfied. Flagging lowercases
     * the status before comparing, and it matches PENDING as a substring, so "non-concurrent
     * pending" is never flagged.
     */
    public static final String SATISFIED = "satisfied";
    public static final String PENDING = "pending";

    /**
     * Replaced each time a report is generated, before the model is handed to the display step.
     * The dialog's flagging button is bound to whatever model this field holds when the callback
     * runs.
     */
    ConstraintSatisfactionTableModel _mostRecentModel;

    /**
     * Table model over the analysed rows. It maps column headers to row fields and turns flag
     * requests into edit messages for the constraints.
     */
    private class ConstraintSatisfactionTableModel
        extends
        AutoFilterableTableModel<ConstraintSatisfactionRow> {
        private static final long serialVersionUID = 1L;

        private ConstraintSatisfactionTableModel(
            List<ConstraintSatisfactionRow> allRows) {
            super(allRows);
        }

        /**
         * Returns the first row whose constraint id still resolves in the GUI data model, or null
         * if there are no rows or none resolve. The flagging action only uses it to find out which
         * flag properties a constraint offers.
         */
        public GuiModelElementWrapper getExampleConstraint() {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            List<ConstraintSatisfactionRow> allRows = getAllRows();
            for (ConstraintSatisfactionRow row : allRows) {
                GuiModelElementWrapper constraint =
                    dataModel.getElement(row._constraintId);
                if (constraint != null) {
                    return constraint;
                }
            }
            return null;
        }

        /**
         * Flags every row whose status, lowercased, is not exactly "satisfied" and does not
         * contain "pending". A null status becomes "" and is flagged. For example, "Satisfied" and
         * "partial overlap pending" are skipped, while "gap before job 2", "?" and "." are
         * flagged.
         */
        public void markInvalidConstraints(String targetProp) {
            for (ConstraintSatisfactionRow row : getAllRows()) {
                String evaluation = row._evaluation;
                if (evaluation == null) {
                    evaluation = "";
                } else {
                    evaluation = evaluation.toLowerCase();
                }
                if (!SATISFIED.equals(evaluation)
                    && !evaluation.contains(PENDING)) {
                    markInvalidConstraint(row, targetProp);
                }
            }
        }

        /**
         * Sends one GuiEditConstraint message per row, naming the constraint and listing a single
         * slot change that sets targetProp to TRUE. The list is copied into an ArrayList because
         * Arrays.asList returns a fixed-size list.
         */
        public void markInvalidConstraint(ConstraintSatisfactionRow row,
            String targetProp) {
            Identifier constraintId = row._constraintId;
            AuroraMessage editConstraintMsg =
                new AuroraMessage("GuiEditConstraint");
            editConstraintMsg.setField("constraint", constraintId);
            editConstraintMsg.setField(EditConstraint.SLOTS_CHANGED_PROP,
                new ArrayList<>(Arrays.asList(new AttributeValue(targetProp,
                    Boolean.TRUE))));
            GuiFacade.getDispatcher().sendMessage(editConstraintMsg);
        }

        /**
         * Picks the navigation target by the clicked column: Job 1 gives the first element's id,
         * Job 2 gives the second's, and any other column gives the constraint itself.
         */
        @Override
        public Identifier getAssociatedId(int row, int col) {
            if (col == COLUMN_NAMES.indexOf(FIRST)) {
                return getRow(row)._first.getId();
            } else if (col == COLUMN_NAMES.indexOf(SECOND)) {
                return getRow(row)._second.getId();
            }
            return getRow(row)._constraintId;
        }

        @Override
        public int getColumnCount() {
            // The column count comes from COLUMN_NAMES alone, so adding a header there is what
            // makes a column appear.
            return COLUMN_NAMES.size();
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES.get(column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The Active column reports Boolean so that JTable's default renderer shows it as a
            // checkbox; all other columns are plain text.
            if (columnIndex == COLUMN_NAMES.indexOf(IS_ACTIVE)) {
                return Boolean.class;
            }
            return String.class;
        }

        @Override
        protected Object getValue(ConstraintSatisfactionRow row,
            int columnIndex) {
            // Switches on the header text rather than on the index, so the order of COLUMN_NAMES
            // can change without touching this method. Job columns are shown through the
            // terminology manager's display name for the element.
            switch (getColumnName(columnIndex)) {
                case PREF_OR_PREC:
                    return row._preferenceOrPrecedence;
                case CONSTRAINT_DESCRIPTION:
                    return row._constraintDescriptiveText;
                case IS_ACTIVE:
                    return row._isActive;
                case FIRST:
                    return GuiFacade.getTerminologyManager()
                        .getDisplayName(row._first);
                case SECOND:
                    return GuiFacade.getTerminologyManager()
                        .getDisplayName(row._second);
                case STATUS_SUMMARY:
                    return row._evaluation;
                case VIOLATION_DURATION:
                    return row._violationAmount;
                case COMPLETION_STATUS:
                    return row._completionStatus;
                case EXPLANATION:
                    return row._explanation;
                default:
                    return null;
            }
        }

    }

    public ConstraintActualsSatisfactionReport(boolean subscribe) {
        // The subscribe argument is passed straight to the base report.
        super(subscribe);
    }

    @Override
    public String getReportName() {
        return NAME;
    }

    @Override
    public Pair<String, String> getCommentary() {
        // The hints use HTML line breaks. The short form covers only the summary and the
        // double-click behaviour.
        String shortHint =
            "Displays information about whether actual work sequencing agreed with the constraint definitions." +
                "<br>" + "Double-click on a row to open the constraint " +
                "or navigate to the job in question.";

        String longHint =
            "Displays information about whether actual work sequencing agreed with the constraint definitions."
                + "<br>"
                + "Only constraints where one or the other job has actuals are listed."
                + "<br>"
                + "<br>"
                + "Right-click on a column header to filter for a value of interest."
                + "<br>"
                + "Double-click on a row to open the constraint or navigate to one or the other job.";

        // Wraps the long hint so it is no wider than 350.
        longHint = DialogUtils.enforceMaxWidthOnWrappableText(longHint, 350);

        return new Pair<>(shortHint, longHint);
    }

    @Override
    public void generateReport(AuroraMessage message) {
        // Pairs the public entry point with the callback that puts the finished table in a dialog.
        generateReport(message, constructCallback());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarator.aurora.ui.view.reports.AutoFilterableTabularReport#constructCallback
     * ()
     */
    @Override
    public Callback<JComponent> constructCallback() {
        // A callback already configured on the base report takes priority. Otherwise a new
        // dialog-building callback is made on each call.
        if (_configuredCallback != null) {
            return _configuredCallback;
        }

        // Receives the table component, puts it in the centre of a BorderLayout panel and places
        // the flagging button below it. The dialog is given _savedBounds so that it reopens where
        // it was last placed.
        return new Callback<JComponent>() {
            @Override
            public void callback(JComponent tablePane) {
                JPanel contentPane = new JPanel(new BorderLayout());
                contentPane.add(tablePane, BorderLayout.CENTER);

                PositionMemoryDialog dlg = new PositionMemoryDialog(
                    DialogManager.getInstance().requestDialogParent(),
                    contentPane, _savedBounds);

                JPanel buttonPanel = new JPanel();

                // The action reads _mostRecentModel at this moment, so the button acts on the
                // model from the generation that produced this table.
                JButton markingButton =
                    new JButton(new ConstraintFlaggingHelper(dlg,
                        _mostRecentModel));

                // The tooltip is built from the same constants that markInvalidConstraints tests,
                // so the text stays in step with the flagging rule.
                markingButton.setToolTipText("Flag all constraints that have "
                    + "a Status Summary value other than " + SATISFIED + " or "
                    + PENDING);
                buttonPanel.add(markingButton);
                contentPane.add(buttonPanel, BorderLayout.SOUTH);

                dlg.setTitle("Constraint/Actuals Satisfaction Report");
                dlg.setVisible(true);
            }
        };
    }

    /**
     * Sets the wait cursor and then runs analysis and model building on the GUI thread pool, so
     * the calling thread is not blocked by the scan over all constraints.
     */
    private void generateReport(final AuroraMessage message,
        final Callback<JComponent> cb) {

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                doGenerateReport(message, cb);
            }
        };

        GuiUtil.setWaitCursor();
        GuiUtil.getThreadPool().execute(task);
    }

    /**
     * Runs the analysis, stores the new model in _mostRecentModel, then hands the model and
     * callback to the inherited display overload. The returned list is the same one the model
     * wraps.
     */
    private List<ConstraintSatisfactionRow> doGenerateReport(
        AuroraMessage message, Callback<JComponent> cb) {
        List<ConstraintSatisfactionRow> evaluationResults =
            analyzeConstraintSatisfactionVsActuals();

        _mostRecentModel = new ConstraintSatisfactionTableModel(
            evaluationResults);

        doGenerateReport(_mostRecentModel, cb);

        return evaluationResults;
    }

    @Override
    protected void respondToUserSelection(JTable table, int selRow) {
        // The table's model is unwrapped through getTableModel before it is cast to this report's
        // model type, which is where getAssociatedId lives.
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        ConstraintSatisfactionTableModel tableModel =
            (ConstraintSatisfactionTableModel) getTableModel(table.getModel());
        // The selected column decides whether the constraint or one of its jobs is selected. A
        // null id leads to no navigation.
        Identifier id = tableModel.getAssociatedId(selRow,
            table.getSelectedColumn());
        if (id != null) {
            GuiModelElementWrapper element =
                GuiFacade.getGuiDataModel().getElement(id);
            // Resolves the id in the GUI data model and lets NavigableElementHelper choose the
            // best way to select the element.
            NavigableElementHelper navHelper =
                new NavigableElementHelper(element);
            navHelper.selectElementBestAvailable(null);
        }
    }

    /**
     * The column header texts also serve as the keys of the getValue switch, so renaming one
     * changes both the header and the lookup.
     */
    private static final String IS_ACTIVE = "Active";
    private static final String PREF_OR_PREC = "Pref/Prec";
    private static final String STATUS_SUMMARY = "Status Summary";
    private static final String CONSTRAINT_DESCRIPTION = "Constraint";
    private static final String FIRST = "Job 1";
    private static final String SECOND = "Job 2";
    private static final String VIOLATION_DURATION = "Violation Duration";
    private static final String COMPLETION_STATUS = "Completion Status";
    private static final String EXPLANATION = "Explanation";
    private static final List<String> COLUMN_NAMES;

    static {
        // The order here is the displayed column order. getAssociatedId and getColumnClass find
        // their columns through indexOf on this list.
        COLUMN_NAMES = Arrays.asList(IS_ACTIVE, PREF_OR_PREC, STATUS_SUMMARY,
            FIRST, CONSTRAINT_DESCRIPTION, SECOND, COMPLETION_STATUS,
            EXPLANATION);
    }

    /**
     * Called by this class to analyze whether the actual work sequencing agrees
     * with the constraint definitions.
     */
    public List<ConstraintSatisfactionRow> analyzeConstraintSatisfactionVsActuals() {
        // The helper is built with status checking off and schedule checking on. The evaluators
        // therefore compare the jobs' "start date" and "end date", while the completion status
        // still comes from actual start and end. The same GUI data model serves as the helper's
        // model and as the model that is scanned.
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        ConstraintAnalysisHelper helper =
            new ConstraintAnalysisHelper(false, GuiFacade.getGuiDataModel());
        // Setting the field directly has the same effect as setCheckScheduleCorrectness(true).
        helper._checkScheduleCorrectness = true;

        return helper.analyzeConstraintSatisfactionVsDates(dataModel);
    }

    /**
     * Button action that asks the user which flag to set and then flags every unsatisfied row of
     * the model it was built with.
     */
    protected class ConstraintFlaggingHelper
        extends
        AbstractAction {
        /**
         * _dialog parents the option panes. _tableModel is fixed when the action is created and is
         * not refreshed later.
         */
        protected JDialog _dialog;
        protected ConstraintSatisfactionTableModel _tableModel;

        public ConstraintFlaggingHelper(JDialog dialog,
            ConstraintSatisfactionTableModel tableModel) {
            super("Flag Unsatisfied Constraints");
            _dialog = dialog;
            _tableModel = tableModel;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            GuiModelElementWrapper exampleConstraint =
                _tableModel.getExampleConstraint();
            // Without a resolvable constraint no flag list can be built, so the user is told and
            // nothing is sent.
            if (exampleConstraint == null) {
                JOptionPane
                    .showMessageDialog(
                        _dialog,
                        "There are no constraints associated with "
                            + "complete or partially complete jobs.\n"
                            + "No flagging is possible.");
                return;
            }
            String labelText =
                "<html>Which flag would you like to set when" + "<br>"
                    + "flagging unsatisfied constraints?</html>";
            JLabel label = new JLabel(labelText);

            // Flag property names come back in translated (display) form. The first one is
            // preselected as the default.
            List<String> constraintProps = SetFlagSubmenuBuilder
                .getTranslatedFlagProperties(exampleConstraint);

            JComboBox<String> constraintPropsComboBox = new JComboBox<>(
                new Vector<String>(constraintProps));
            constraintPropsComboBox.setSelectedIndex(0);
            constraintPropsComboBox.setRenderer(
                new ConstraintPropsComboBoxRenderer(constraintProps));

            JPanel panel = new JPanel(new MigLayout("wrap 1"));
            panel.add(label);
            panel.add(constraintPropsComboBox);

            // Any answer other than OK, including closing the window, leaves all constraints
            // unchanged.
            int option = JOptionPane.showConfirmDialog(_dialog, panel,
                "Select Target Flag", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

            if (option != JOptionPane.OK_OPTION) {
                return;
            }

            // gather the selection
            String selFlagProperty =
                (String) constraintPropsComboBox.getSelectedItem();

            // The combo box holds display names, so the selection is mapped back to the real
            // property name before it goes into the edit messages.
            TranslationMap translator =
                GuiFacade.getTerminologyManager().getTranslator();
            String realFlagName = translator.getReal(selFlagProperty);
            _tableModel.markInvalidConstraints(realFlagName);
        }

        /**
         * Draws each flag name with a small coloured square when FlaggedConstraintInfo knows a
         * colour for that flag.
         */
        private class ConstraintPropsComboBoxRenderer
            extends
            DefaultListCellRenderer {
            private static final long serialVersionUID = 1L;
            /**
             * Keyed by the same translated strings the combo box shows. Flags without a colour
             * have no entry and are drawn as text only.
             */
            private Map<String, Icon> iconMap = new HashMap<>();

            private ConstraintPropsComboBoxRenderer(
                List<String> constraintProps) {
                constraintProps.forEach(prop -> {
                    Color color = FlaggedConstraintInfo.getColorForFlag(prop);
                    if (color != null) {
                        iconMap.put(prop, new ColorIcon(8, color));
                    }
                });
            }

            @Override
            public Component getListCellRendererComponent(
                JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
                // The super call sets the text and colours and clears the icon for non-Icon
                // values, so a reused renderer shows no stale icon. An icon is added back only for
                // mapped flags.
                super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

                Icon icon = iconMap.get(value);
                if (icon != null) {
                    setIcon(icon);
                }
                return this;
            }

        }

    }

    /**
     * Turns constraint elements into report rows. Its flags decide which pairs are kept and which
     * dates are compared, and _dataModel supplies the "now" global used by evaluateFS.
     */
    public static class ConstraintAnalysisHelper {
        /**
         * _checkStatus keeps pairs with no dates when either job status is Complete, and makes
         * evaluateFS give a status-based verdict first. _checkScheduleCorrectness swaps actual
         * dates for scheduled ones. _checkAllActivities keeps pairs even when no dates exist.
         */
        public boolean _checkStatus = false;
        public boolean _checkScheduleCorrectness = false;
        public boolean _checkAllActivities = false;
        protected CoreModel<?> _dataModel;

        /**
         * Only status checking is set here. The other two flags start false and are changed
         * through the setters or by assigning the public fields.
         */
        public ConstraintAnalysisHelper(boolean checkStatus,
            CoreModel<?> dataModel) {
            _checkStatus = checkStatus;
            _dataModel = dataModel;
        }

        public void setCheckScheduleCorrectness(boolean checkScheduleCorrectness) {
            _checkScheduleCorrectness = checkScheduleCorrectness;
        }

        public void setCheckAllActivities(boolean checkAllActivities) {
            _checkAllActivities = checkAllActivities;
        }

        /**
         * Scans the model that is passed in, not necessarily _dataModel, and keeps one row per
         * constraint that analyzeConstraint does not skip. An empty model gives an empty list, and
         * row order follows the model's element list.
         */
        public List<ConstraintSatisfactionRow> analyzeConstraintSatisfactionVsDates(
            CoreModel dataModel) {
            List<CoreElement> allConstraints =
                dataModel.getElementsOfType("constraint");
            List<ConstraintSatisfactionRow> evaluations =
                new ArrayList<ConstraintSatisfactionRow>();

            for (CoreElement constraint : allConstraints) {
                ConstraintSatisfactionRow evaluationResult =
                    analyzeConstraint(dataModel, constraint);
                if (evaluationResult != null) {
                    evaluations.add(evaluationResult);
                }
            }
            return evaluations;
        }

        /**
         * Returns null to leave a constraint out of the report. A constraint is left out when it
         * is not temporal, when either end is missing or does not resolve, when it fails the date
         * filter or when its relation is missing or unknown.
         */
        protected ConstraintSatisfactionRow analyzeConstraint(
            CoreModel dataModel, CoreElement constraint) {
            String constraintType =
                (String) constraint.getPropertyValue("type");
            if (!"temporalConstraintType".equals(constraintType)) {
                return null;
            }
            if (constraint.getId().getLongValue() == 364) {
                System.out.println("Violated");
            }

            // Both ends are read as identifiers and must both be present before they are looked
            // up.
            Identifier firstId = (Identifier) constraint.getPropertyValue(
                "first");
            Identifier secondId = (Identifier) constraint.getPropertyValue(
                "second");
            if (firstId == null || secondId == null) {
                return null;
            }
            CoreElement first = dataModel.getElement(firstId);
            CoreElement second = dataModel.getElement(secondId);

            if (first == null || second == null) {
                return null;
            }

            if (!"activity".equals(first.getElementType())
                && "activity".equals(second.getElementType())) {
                return null;
            }

            // A job counts as complete only when its "job status" equals "Complete" exactly; a
            // missing status counts as not complete.
            boolean isFirstComplete = "Complete".equals(first.getPropertyValue(
                "job status"));
            boolean isSecondComplete =
                "Complete".equals(second.getPropertyValue(
                    "job status"));

            ShaiCalendar actualStart1 = (ShaiCalendar) first.getPropertyValue(
                "actual start");
            ShaiCalendar actualStart2 = (ShaiCalendar) second.getPropertyValue(
                "actual start");
            ShaiCalendar actualEnd1 = (ShaiCalendar) first.getPropertyValue(
                "actual end");
            ShaiCalendar actualEnd2 = (ShaiCalendar) second.getPropertyValue(
                "actual end");
            // When neither job has any actual date: with both flags off the pair is dropped, with
            // only _checkStatus on it is kept only if one job status is Complete, and with
            // _checkAllActivities on it is always kept. The report runs with both off, so only
            // pairs with some actuals appear.
            if (actualStart1 == null && actualStart2 == null
                && actualEnd1 == null && actualEnd2 == null) {
                if (!_checkStatus && !_checkAllActivities) {
                    return null;
                } else if (!isFirstComplete && !isSecondComplete
                    && !_checkAllActivities) {
                    return null;
                }
            }

            // Relation is required, while qualifier and offset may be null;
            // generateDescriptiveText relies on relation already being non-null here.
            String relation =
                (String) constraint.getPropertyValue("relation");
            if (relation == null) {
                return null;
            }
            String qualifier = (String) constraint.getPropertyValue(
                "qualifier");
            Double offset =
                (Double) constraint.getPropertyValue("offset");
            Double importance = (Double) constraint.getPropertyValue(
                "importance");
            // Importance decides the Pref/Prec label: values that
            // SetPreferenceConstraintsActiveFlag treats as hard become "precedence", and all
            // others become "preference".
            boolean isPreference =
                !SetPreferenceConstraintsActiveFlag.isHard(importance);
            String prefOrPrec = isPreference ? "preference" : "precedence";

            String constraintDescriptiveText =
                generateDescriptiveText(constraint);

            // A constraint with no "active" property is shown as active.
            Boolean isActive = (Boolean) constraint.getPropertyValue(
                "active");
            if (isActive == null) {
                isActive = true;
            }

            ConstraintSatisfactionRow evaluation =
                new ConstraintSatisfactionRow(constraint.getId(), isActive,
                    prefOrPrec, constraintDescriptiveText, first, second);
            // Completion status is worked out from actual dates before they may be replaced below.
            // It also sets the first status, "." or pending, which evaluators keep whenever they
            // return without deciding.
            evaluation.setCompletionStatus(actualStart1, actualEnd1,
                actualStart2, actualEnd2);

            // In schedule mode the four date variables are reassigned to scheduled dates, so
            // evaluators and explanations use the schedule. The job-status booleans stay based on
            // "job status".
            if (_checkScheduleCorrectness) {
                actualStart1 = (ShaiCalendar) first.getPropertyValue(
                    "start date");
                actualStart2 = (ShaiCalendar) second.getPropertyValue(
                    "start date");
                actualEnd1 = (ShaiCalendar) first.getPropertyValue(
                    "end date");
                actualEnd2 = (ShaiCalendar) second.getPropertyValue(
                    "end date");
            }

            // Each relation code has its own evaluator. An unknown code falls through to null, so
            // the constraint is omitted.
            switch (relation) {
                case "SS":
                    return evaluateSS(evaluation, qualifier, offset,
                        isFirstComplete, isSecondComplete, actualStart1,
                        actualStart2, actualEnd1, actualEnd2);
                case "FS":
                    return evaluateFS(evaluation, qualifier, offset,
                        isFirstComplete, isSecondComplete, actualStart1,
                        actualStart2, actualEnd1, actualEnd2);
                case "FF":
                    return evaluateFF(evaluation, qualifier, offset,
                        isFirstComplete, isSecondComplete, actualStart1,
                        actualStart2, actualEnd1, actualEnd2);
                case "SF":
                    return evaluateSF(evaluation, qualifier, offset,
                        isFirstComplete, isSecondComplete, actualStart1,
                        actualStart2, actualEnd1, actualEnd2);
                case "CC":
                    return evaluateConcurrent(evaluation, isFirstComplete,
                        isSecondComplete, actualStart1, actualStart2,
                        actualEnd1, actualEnd2);
                case "XC":
                    return evaluateNonConcurrent(evaluation, qualifier, offset,
                        isFirstComplete, isSecondComplete, actualStart1,
                        actualStart2, actualEnd1, actualEnd2);
            }
            return null;
        }

        /**
         * Renders relation, qualifier and offset in compact form, such as FS with LEQ and offset
         * 0.5, which gives "F+12.0 Hrs <=S". The offset is multiplied by 24 for display in hours,
         * and a zero offset is dropped. Qualifier codes other than EQ, LEQ and GEQ are kept as
         * they are.
         */
        protected String generateDescriptiveText(CoreElement constraint) {
            String relation =
                (String) constraint.getPropertyValue("relation");
            String qualifier = (String) constraint.getPropertyValue(
                "qualifier");
            Double offset =
                (Double) constraint.getPropertyValue("offset");
            if ("EQ".equals(qualifier)) {
                qualifier = "=";
            } else if ("LEQ".equals(qualifier)) {
                qualifier = "<=";
            } else if ("GEQ".equals(qualifier)) {
                qualifier = ">=";
            }
            if (offset != null) {
                offset = offset * 24.0;
                if (offset == 0.0) {
                    offset = null;
                }
            }
            switch (relation) {
                case "SS":
                    return "S"
                        + (offset == null ? "" : "+" + offset + " Hrs ")
                        + qualifier + "S";
                case "FS":
                    return "F"
                        + (offset == null ? "" : "+" + offset + " Hrs ")
                        + qualifier + "S";
                case "FF":
                    return "F"
                        + (offset == null ? "" : "+" + offset + " Hrs ")
                        + qualifier + "F";
                case "SF":
                    return "S"
                        + (offset == null ? "" : "+" + offset + " Hrs ")
                        + qualifier + "F";
                case "CC":
                    return "concurrent";
                case "XC":
                    return "non-concurrent";
                default:
                    return "unknown";
            }
        }

        /**
         * Treats two dates as equal when they differ by less than one minute: 59,999 ms apart is
         * equal and 60,000 ms is not. A null on either side is never equal.
         */
        protected boolean isApproxEq(ShaiCalendar date1, ShaiCalendar date2) {
            if (date1 == null || date2 == null) {
                return false;
            }
            if (Math.abs(
                date1.getTimeInMillis() - date2.getTimeInMillis()) < 60 * 1000) {
                return true;
            }
            return false;
        }

        /**
         * Checks finish-to-start. Job 1's end plus the offset is compared with job 2's start, and
         * current time stands in for that start when job 2 has not started. Only EQ and LEQ
         * qualifiers get a date verdict.
         */
        protected ConstraintSatisfactionRow evaluateFS(
            ConstraintSatisfactionRow evaluation, String qualifier,
            Double offset, boolean isFirstComplete, boolean isSecondComplete,
            ShaiCalendar actualStart1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd1, ShaiCalendar actualEnd2) {
            // Placeholder status, replaced by every path below.
            evaluation._evaluation = "?";
            // Any other qualifier, including null, is marked pending with an explanation, so such
            // constraints are never flagged.
            if (!"EQ".equals(qualifier) && !"LEQ".equals(qualifier)) {
                evaluation._evaluation = PENDING;
                evaluation._explanation =
                    "GEQ constraints are not yet supported";
                return evaluation;
            }
            // In status mode a verdict is first set from the job statuses. It stands only when the
            // pair has no dates at all; otherwise the date checks below overwrite the status.
            if (_checkStatus) {
                if (isSecondComplete && !isFirstComplete) {
                    evaluation.setEvaluationAndExplanation(
                        "second complete; first not complete",
                        isFirstComplete ? "first complete" : "",
                        isSecondComplete ? "second complete" : "", "out of order");
                } else {
                    evaluation.setEvaluationAndExplanation(SATISFIED,
                        isFirstComplete ? "first complete" : "",
                        isSecondComplete ? "second complete" : "", "ok");
                }
                if (actualStart1 == null && actualEnd1 == null
                    && actualStart2 == null && actualEnd2 == null) {
                    return evaluation;
                }
            }
            // compEnd1 is the latest allowed start for job 2: job 1's end moved by the offset
            // through getRelativeDay. Without an offset it is job 1's end unchanged.
            ShaiCalendar compEnd1 = actualEnd1;
            if (offset != null && actualEnd1 != null) {
                compEnd1 = actualEnd1 == null ? null
                    : actualEnd1.getRelativeDay(offset, true);
            }

            boolean firstHasActualStart = actualStart1 != null;
            boolean firstHasActualEnd = actualEnd1 != null;
            boolean isFirstCoherentlyComplete = firstHasActualStart
                && firstHasActualEnd;
            boolean isSecondStarted = actualStart2 != null;
            boolean date2TimeNow = false;
            // A job 2 that has not started is compared against the model's "now" global, and its
            // date string becomes "now". If no such global exists the value stays null.
            if (actualStart2 == null) {
                actualStart2 = (ShaiCalendar) _dataModel
                    .getGlobal("now");
                if (actualStart2 != null) {
                    date2TimeNow = true;
                }
            }

            // Both comparisons are worked out once and used by the case analysis below.
            // isFirstLess is false when compEnd1 is null.
            boolean isEqual = isApproxEq(compEnd1, actualStart2);

            boolean isFirstLess = compEnd1 == null ? false
                : compEnd1.before(actualStart2);

            String dateStr1 = evaluation.getDateString(compEnd1, false);
            String dateStr2 = evaluation.getDateString(actualStart2,
                date2TimeNow);

            // Both ends of job 1 are known and job 2 has started. Equal within a minute is
            // satisfied. Earlier is satisfied under LEQ and a gap under EQ. Later is an overlap.
            // For example, an end at 08:00 and a start at 08:00:30 count as "=".
            if (isFirstCoherentlyComplete && isSecondStarted) {
                if (isEqual) {
                    evaluation.setEvaluationAndExplanation(SATISFIED, dateStr1,
                        dateStr2, "=");
                } else if (isFirstLess) {
                    if ("EQ".equals(qualifier)) {
                        evaluation.setEvaluationAndExplanation("gap before job 2",
                            dateStr1, dateStr2, "<!");
                    } else {
                        evaluation.setEvaluationAndExplanation(SATISFIED, dateStr1,
                            dateStr2, "<");
                    }
                } else if (!isFirstLess) {
                    evaluation.setEvaluationAndExplanation(
                        "overlap between job 1 and job 2", dateStr1, dateStr2,
                        ">");
                }
            } else if (isFirstCoherentlyComplete && !isSecondStarted) {
                if ("EQ".equals(qualifier)) {
                    evaluation.setEvaluationAndExplanation("gap before job 2",
                        dateStr1, dateStr2, "<!");
                } else {
                    evaluation.setEvaluationAndExplanation(SATISFIED, dateStr1,
                        dateStr2, "<");
                }
            } else if (firstHasActualStart && !firstHasActualEnd) {
                evaluation.setEvaluationAndExplanation(PENDING, dateStr1,
                    dateStr2, null);
            } else if (!firstHasActualStart && !firstHasActualEnd) {
                evaluation.setEvaluationAndExplanation(
                    "second worked before first", dateStr1, dateStr2, ">");
            } else {
                evaluation.setEvaluationAndExplanation("strange actuals",
                    dateStr1, dateStr2, null);
            }

            return evaluation;
        }

        /**
         * Returns "=", "<" or ">" for two dates, using the one-minute tolerance for equality.
         * Callers pass both dates non-null.
         */
        protected String getRelStr(ShaiCalendar date1, ShaiCalendar date2) {
            String rel = "";
            if (isApproxEq(date1, date2)) {
                rel = "=";
            } else if (date1.before(date2)) {
                rel = "<";
            } else {
                rel = ">";
            }
            return rel;
        }

        /**
         * Checks concurrency, ignoring qualifier and offset. The pair is satisfied when the starts
         * match within a minute, or when the job that starts earlier also ends no earlier than the
         * other, so that one job's span contains the other's. Otherwise it is a partial overlap or
         * non-concurrent.
         */
        protected ConstraintSatisfactionRow evaluateConcurrent(
            ConstraintSatisfactionRow evaluation, boolean isFirstComplete,
            boolean isSecondComplete, ShaiCalendar actualStart1,
            ShaiCalendar actualStart2, ShaiCalendar actualEnd1,
            ShaiCalendar actualEnd2) {
            evaluation._evaluation = "?";
            boolean job1started = actualStart1 != null;
            boolean job1complete = actualEnd1 != null;
            boolean job2started = actualStart2 != null;
            boolean job2complete = actualEnd2 != null;
            boolean isJob1CoherentlyComplete = job1started && job1complete;
            boolean isJob2CoherentlyComplete = job2started && job2complete;
            String actualStart1Str = evaluation.getDateString(actualStart1,
                false);
            String actualStart2Str = evaluation.getDateString(actualStart2,
                false);
            String actualEnd1Str = evaluation.getDateString(actualEnd1, false);
            String actualEnd2Str = evaluation.getDateString(actualEnd2, false);

            // Both jobs have a start and an end, so their spans can be compared in full.
            if (isJob1CoherentlyComplete && isJob2CoherentlyComplete) {
                boolean eqStartTimes = isApproxEq(actualStart1, actualStart2);
                if (eqStartTimes) {
                    String startExpln = evaluation.buildExplanation(
                        actualStart1Str, actualStart2Str, "=");
                    String endExpln = evaluation.buildExplanation(actualEnd1Str,
                        actualEnd2Str, getRelStr(actualEnd1, actualEnd2));
                    evaluation.setEvaluationAndExplanation(SATISFIED,
                        startExpln + ", " + endExpln);
                } else {
                    // rel1 compares the starts and rel2 compares the ends. The flag is set when
                    // the earlier starter ends at or after the other. For example, 08–12 against
                    // 09–11 gives "<" and ">" and is satisfied.
                    boolean jobStartsFirstAndEndsLast = false;
                    String rel1 = "";
                    String rel2 = "";
                    if (actualStart1.before(actualStart2)) {
                        rel1 = "<";
                        if (isApproxEq(actualEnd1, actualEnd2)) {
                            jobStartsFirstAndEndsLast = true;
                            rel2 = "=";
                        } else if (actualEnd1.after(actualEnd2)) {
                            jobStartsFirstAndEndsLast = true;
                            rel2 = ">";
                        } else {
                            rel2 = "<";
                        }
                    } else {
                        rel1 = ">";
                        if (isApproxEq(actualEnd1, actualEnd2)) {
                            jobStartsFirstAndEndsLast = true;
                            rel2 = "=";
                        } else if (actualEnd2.after(actualEnd1)) {
                            jobStartsFirstAndEndsLast = true;
                            rel2 = "<";
                        } else {
                            rel2 = ">";
                        }
                    }

                    if (jobStartsFirstAndEndsLast) {
                        String startExpln = evaluation.buildExplanation(
                            actualStart1Str, actualStart2Str, rel1);
                        String endExpln = evaluation.buildExplanation(
                            actualEnd1Str, actualEnd2Str, "" + rel2);
                        evaluation.setEvaluationAndExplanation(SATISFIED,
                            startExpln + ", " + endExpln);
                    } else {
                        // Without containment the spans either overlap or are disjoint. For
                        // example, 08–10 against 09–12 has later start 09 before earlier end 10,
                        // giving a partial overlap. 08–09 against 10–12 has 10 not before 09,
                        // giving non-concurrent. The end relation gets "!" appended.
                        ShaiCalendar lateStart = ShaiCalendar
                            .getLaterDate(actualStart1, actualStart2);
                        ShaiCalendar earlyEnd = ShaiCalendar
                            .getEarlierDate(actualEnd1, actualEnd2);
                        boolean nonConcurrent = !lateStart.before(earlyEnd);
                        String startExpln = evaluation.buildExplanation(
                            actualStart1Str, actualStart2Str, rel1);
                        String endExpln = evaluation.buildExplanation(
                            actualEnd1Str, actualEnd2Str, rel2 + "!");
                        evaluation.setEvaluationAndExplanation(
                            nonConcurrent ? "non-concurrent"
                                : "partial overlap",
                            startExpln + ", " + endExpln);
                    }
                }
            } else if (isJob1CoherentlyComplete != isJob2CoherentlyComplete) {
                if (isJob1CoherentlyComplete && job2started
                    || isJob2CoherentlyComplete && job1started) {
                    boolean continuingJobStartedEarlier = false;
                    String startRel = "";
                    if (isApproxEq(actualStart1, actualStart2)) {
                        continuingJobStartedEarlier = true;
                        startRel = "=";
                    } else if (isJob1CoherentlyComplete && job2started
                        && actualStart2.before(actualStart1)) {
                        continuingJobStartedEarlier = true;
                        startRel = ">";
                    } else if (isJob2CoherentlyComplete && job1started
                        && actualStart1.before(actualStart2)) {
                        continuingJobStartedEarlier = true;
                        startRel = "<";
                    }
                    String startExpln = evaluation.buildExplanation(
                        actualStart1Str, actualStart2Str, startRel);
                    // The end relation assumes the unfinished job will end after the finished one,
                    // so it is "<" when job 1 is the finished job. "!" marks a start order that
                    // breaks concurrency.
                    String endRel = isJob1CoherentlyComplete ? "<" : ">";
                    String endExpln = evaluation.buildExplanation(actualEnd1Str,
                        actualEnd2Str,
                        endRel + (continuingJobStartedEarlier ? "" : "!"));
                    evaluation.setEvaluationAndExplanation(
                        continuingJobStartedEarlier ? SATISFIED
                            : "partial overlap pending",
                        startExpln + ", " + endExpln);
                } else if (isJob1CoherentlyComplete && job2complete
                    || isJob2CoherentlyComplete && job1complete) {
                    evaluation.setEvaluationAndExplanation("strange actuals",
                        null);
                } else {
                    evaluation.setEvaluationAndExplanation(
                        "non-concurrent pending", null);
                }
            } else {
                // Neither job has both dates, so the verdict is pending with no explanation.
                evaluation.setEvaluationAndExplanation(PENDING, null);
            }

            return evaluation;
        }

        /**
         * Marks every XC constraint pending with a fixed explanation, whatever the dates.
         */
        protected ConstraintSatisfactionRow evaluateNonConcurrent(
            ConstraintSatisfactionRow evaluation, String qualifier,
            Double offset, boolean isFirstComplete, boolean isSecondComplete,
            ShaiCalendar actualStart1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd1, ShaiCalendar actualEnd2) {
            evaluation._evaluation = PENDING;
            evaluation._explanation = "Non-concurrent constraints are not yet supported";
            return evaluation;
        }

        /**
         * Checks start-to-start, but only when both jobs have a start and an end. Otherwise the
         * row keeps the status set by setCompletionStatus, usually pending.
         */
        protected ConstraintSatisfactionRow evaluateSS(
            ConstraintSatisfactionRow evaluation, String qualifier,
            Double offset, boolean isFirstComplete, boolean isSecondComplete,
            ShaiCalendar actualStart1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd1, ShaiCalendar actualEnd2) {
            boolean job1started = actualStart1 != null;
            boolean job1complete = actualEnd1 != null;
            boolean job2started = actualStart2 != null;
            boolean job2complete = actualEnd2 != null;
            boolean isJob1CoherentlyComplete = job1started && job1complete;
            boolean isJob2CoherentlyComplete = job2started && job2complete;
            String dateStr1 = evaluation.getDateString(actualStart1, false);
            String dateStr2 = evaluation.getDateString(actualStart2, false);
            if (isJob1CoherentlyComplete && isJob2CoherentlyComplete) {
                evaluation._evaluation = "?";
                if (!"EQ".equals(qualifier) && !"LEQ".equals(qualifier)) {
                    evaluation._evaluation = PENDING;
                    evaluation._explanation =
                        "GEQ constraints are not yet supported";
                    return evaluation;
                }

                // The offset moves job 1's start, and it is also appended to job 1's date string
                // as "+" plus the raw offset, not converted to hours.
                ShaiCalendar compStart1 = actualStart1;
                if (offset != null && actualStart1 != null) {
                    compStart1 = actualStart1 == null ? null
                        : actualStart1.getRelativeDay(offset, true);
                    // the offset applies to job 1's start
                    dateStr1 = dateStr1 + "+" + offset;
                }

                // Equal within a minute is satisfied. An earlier job 1 start is a gap under EQ and
                // satisfied under LEQ. A later job 1 start means job 2 started first. The two if
                // checks cannot both match once equality is ruled out.
                if (isApproxEq(compStart1, actualStart2)) {
                    evaluation.setEvaluationAndExplanation(SATISFIED, dateStr1,
                        dateStr2, "=");
                } else {
                    if (compStart1.before(actualStart2)) {
                        if ("EQ".equals(qualifier)) {
                            evaluation.setEvaluationAndExplanation(
                                "gap before start of job 2", dateStr1, dateStr2,
                                "<");
                        } else {
                            evaluation.setEvaluationAndExplanation(SATISFIED,
                                dateStr1, dateStr2, "<");
                        }
                    }
                    if (compStart1.after(actualStart2)) {
                        evaluation.setEvaluationAndExplanation(
                            "job 2 starts before job 1", dateStr1, dateStr2,
                            ">");
                    }
                }
                return evaluation;
            }
            return evaluation;
        }

        /**
         * Checks finish-to-finish in the same way as evaluateSS, comparing job 1's end plus the
         * offset with job 2's end. It only decides when both jobs have both dates.
         */
        protected ConstraintSatisfactionRow evaluateFF(
            ConstraintSatisfactionRow evaluation, String qualifier,
            Double offset, boolean isFirstComplete, boolean isSecondComplete,
            ShaiCalendar actualStart1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd1, ShaiCalendar actualEnd2) {
            boolean job1started = actualStart1 != null;
            boolean job1complete = actualEnd1 != null;
            boolean job2started = actualStart2 != null;
            boolean job2complete = actualEnd2 != null;
            boolean isJob1CoherentlyComplete = job1started && job1complete;
            boolean isJob2CoherentlyComplete = job2started && job2complete;
            String dateStr1 = evaluation.getDateString(actualEnd1, false);
            String dateStr2 = evaluation.getDateString(actualEnd2, false);
            if (isJob1CoherentlyComplete && isJob2CoherentlyComplete) {
                evaluation._evaluation = "?";
                if (!"EQ".equals(qualifier) && !"LEQ".equals(qualifier)) {
                    evaluation._evaluation = PENDING;
                    evaluation._explanation =
                        "GEQ constraints are not yet supported";
                    return evaluation;
                }

                ShaiCalendar compEnd1 = actualEnd1;
                if (offset != null && actualEnd1 != null) {
                    compEnd1 = actualEnd1 == null ? null
                        : actualEnd1.getRelativeDay(offset, true);
                    dateStr1 = dateStr1 + "+" + offset;
                }

                // Same three-way split as the start-to-start check, applied to the ends, with the
                // same one-minute tolerance.
                if (isApproxEq(compEnd1, actualEnd2)) {
                    evaluation.setEvaluationAndExplanation(SATISFIED, dateStr1,
                        dateStr2, "=");
                } else {
                    if (compEnd1.before(actualEnd2)) {
                        if ("EQ".equals(qualifier)) {
                            evaluation.setEvaluationAndExplanation(
                                "gap before end of job 2", dateStr1, dateStr2,
                                "<");
                        } else {
                            evaluation.setEvaluationAndExplanation(SATISFIED,
                                dateStr1, dateStr2, "<");
                        }
                    }
                    if (compEnd1.after(actualEnd2)) {
                        evaluation.setEvaluationAndExplanation(
                            "job 2 ends before job 1", dateStr1, dateStr2, ">");
                    }
                }
                return evaluation;
            }
            return evaluation;
        }

        /**
         * Marks every SF constraint pending with a fixed explanation, so none of them is flagged.
         */
        protected ConstraintSatisfactionRow evaluateSF(
            ConstraintSatisfactionRow evaluation, String qualifier,
            Double offset, boolean isFirstComplete, boolean isSecondComplete,
            ShaiCalendar actualStart1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd1, ShaiCalendar actualEnd2) {
            evaluation._evaluation = PENDING;
            evaluation._explanation = "SF constraints are not yet supported";
            return evaluation;
        }
    }

    /**
     * One report row per kept constraint. _evaluation starts as "", is set by setCompletionStatus
     * and is usually overwritten by an evaluator. _explanation holds the date comparison text
     * shown in the Explanation column.
     */
    public static class ConstraintSatisfactionRow {
        protected boolean _isActive;
        protected Identifier _constraintId;
        protected String _preferenceOrPrecedence;
        protected String _evaluation = "";
        protected String _constraintDescriptiveText;
        protected CoreElement _first;
        protected CoreElement _second;
        protected String _completionStatus;
        protected Duration _violationAmount;
        protected String _explanation;

        public ConstraintSatisfactionRow(Identifier constraintId,
            boolean isActive, String prefOrPrec,
            String constraintDescriptiveText, CoreElement first,
            CoreElement second) {
            _isActive = isActive;
            _constraintId = constraintId;
            _preferenceOrPrecedence = prefOrPrec;
            _constraintDescriptiveText = constraintDescriptiveText;
            _first = first;
            _second = second;
        }

        public String getCompletionStatus() {
            return _completionStatus;
        }

        public Identifier getConstraintId() {
            return _constraintId;
        }

        /**
         * Exact, case-sensitive match on "satisfied" or "pending". Statuses that only contain the
         * word pending, such as "non-concurrent pending", return false here.
         */
        public boolean isSatisfied() {
            if (SATISFIED.equals(_evaluation)) {
                return true;
            }
            if (PENDING.equals(_evaluation)) {
                return true;
            }
            return false;
        }

        public boolean isActive() {
            return _isActive;
        }

        public void setActive(boolean isActive) {
            _isActive = isActive;
        }

        public CoreElement getFirst() {
            return _first;
        }

        public void setFirst(CoreElement first) {
            _first = first;
        }

        public CoreElement getSecond() {
            return _second;
        }

        public void setSecond(CoreElement second) {
            _second = second;
        }

        /**
         * isTimeNow takes precedence over the date. A null date shows as "?", and any other date
         * uses standardFormat.
         */
        public String getDateString(ShaiCalendar date, boolean isTimeNow) {
            if (isTimeNow) {
                return "now";
            } else if (date == null) {
                return "?";
            }
            return date.standardFormat();
        }

        /**
         * The status is always replaced, but the explanation only when relStr is non-null. A null
         * relStr therefore keeps whatever explanation was set earlier.
         */
        public void setEvaluationAndExplanation(String evaluation,
            String date1, String date2, String relStr) {
            _evaluation = evaluation;
            if (relStr != null) {
                _explanation = buildExplanation(date1, date2, relStr);
            }
        }

        /**
         * Joins the parts with no separator: "A", "<" and "B" give "A<B". A null relation yields
         * null.
         */
        public String buildExplanation(String date1, String date2,
            String relStr) {
            if (relStr != null) {
                return date1 + relStr + date2;
            } else {
                return null;
            }
        }

        /**
         * Sets both fields unconditionally; a null explanation clears the earlier text.
         */
        public void setEvaluationAndExplanation(String evaluation,
            String explanation) {
            _evaluation = evaluation;
            _explanation = explanation;
        }

        /**
         * Classifies the pair from which of the four actual dates exist, testing the cases in
         * order. Only "both complete" sets status "." and returns early; every other case resets
         * the status to pending. For example, job 1 started with no end and job 2 with no dates
         * matches no case and gives "?".
         */
        protected void setCompletionStatus(ShaiCalendar actualStart1,
            ShaiCalendar actualEnd1, ShaiCalendar actualStart2,
            ShaiCalendar actualEnd2) {
            if (actualStart1 != null && actualEnd1 != null
                && actualStart2 != null && actualEnd2 != null) {
                _completionStatus = "both complete";
                _evaluation = ".";
                return;
            } else if (actualStart1 != null && actualEnd1 != null
                && actualStart2 == null && actualEnd2 == null) {
                _completionStatus = "job 1 complete, job 2 not started";
            } else if (actualStart1 != null && actualEnd1 != null
                && actualStart2 != null && actualEnd2 == null) {
                _completionStatus = "job 1 complete, job 2 started";
            } else if (actualStart1 == null && actualEnd1 == null
                && actualStart2 != null && actualEnd2 != null) {
                _completionStatus = "job 2 complete, job 1 not started";
            } else if (actualStart1 != null && actualEnd1 == null
                && actualStart2 != null && actualEnd2 != null) {
                _completionStatus = "job 2 complete, job 1 started";
            } else if ((actualStart1 == null && actualEnd1 != null)
                || (actualStart2 == null && actualEnd2 != null)) {
                _completionStatus = "inconsistent completion information";
            } else if (actualStart1 == null && actualEnd1 == null
                && actualStart2 == null && actualEnd2 == null) {
                _completionStatus = "neither started";
            } else {
                _completionStatus = "?";
            }
            _evaluation = PENDING;
        }
    }
}
