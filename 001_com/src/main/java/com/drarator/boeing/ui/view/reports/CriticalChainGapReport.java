/*
 * Finds gaps between consecutive activities of the active critical chain and explains each one,
 * showing either a four-row summary or one row per gap. getSortedCriticalChain gathers the flagged
 * instance activities and orders them by start and then end date. The data builders walk
 * neighbouring pairs, measure each gap with determineGap and classify it with determineGapCause,
 * which tries a temporal constraint, then resource start drivers, and otherwise falls back to
 * calendar. updateContentPane reads _outOfDate only after building the table data, so the warning
 * label matches the pass just made.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class CriticalChainGapReport extends TabularReport {


    /**
     * Row labels of the summary table; the total label is prefixed with HTML non-breaking spaces
     * to set it apart from the rows above.
     */
    private static final String CALENDAR_GAP_PROPERTY = "Gap caused by Calendars";
    private static final String TEMPORAL_CONSTRAINT_GAP_PROPERTY = "Gap caused by Temporal Constraints";
    private static final String RESOURCE_REQUIREMENT_GAP_PROPERTY = "Gap caused by Resource Contention";
    private static final String TOTAL_GAP_PROPERTY = "<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Total Critical Chain Gap</html>";

    private static final String FIRST_JOB_COLUMN = "First Job";
    private static final String SECOND_JOB_COLUMN = "Second Job";
    private static final String GAP_DURATION_COLUMN = "Gap Duration";
    private static final String GAP_START_COLUMN = "Gap Start";
    private static final String GAP_END_COLUMN = "Gap End";
    private static final String PROBABLE_CAUSE_COLUMN = "Probable Cause";

    /**
     * Column order must match the element order of the String arrays built in
     * getDetailedReportData.
     */
    private static final String[] DETAILED_COLUMN_HEADERS = new String[] {
            FIRST_JOB_COLUMN, SECOND_JOB_COLUMN,
            GAP_DURATION_COLUMN, GAP_START_COLUMN, GAP_END_COLUMN,
            PROBABLE_CAUSE_COLUMN
    };

    /**
     * Sized from the headers and filled with String.class in the static block below; static
     * initializers run in source order, so the array exists before it is filled.
     */
    private static final Class<?>[] DETAILED_COLUMN_CLASSES = new Class[DETAILED_COLUMN_HEADERS.length];

    /**
     * Taken from the facade once, at construction; every model lookup in this class goes through
     * it.
     */
    protected SchedulingGuiDataModel _dataModel = GuiFacade.getGuiDataModel();

    static {
        Arrays.fill(DETAILED_COLUMN_CLASSES, String.class);
    }

    /**
     * One panel reused across rebuilds and dialogs; updateContentPane empties and refills it
     * rather than replacing it.
     */
    private JPanel _contentPane = new JPanel(new BorderLayout());

    /**
     * Set by the data builders when any gap has a cause other than calendar; it decides whether
     * the red warning label is shown.
     */
    private boolean _outOfDate = false;
    /**
     * True shows the summary table, false the detailed one; the report starts on the summary.
     */
    private boolean _summary = true;

    /**
     * Static, so one Rectangle is shared by every instance and handed to each dialog this report
     * opens.
     */
    private static final Rectangle SAVED_BOUNDS = new Rectangle();

    public CriticalChainGapReport(boolean subscribe) {
        super(subscribe);
    }

    @Override
    public JToolBar getToolBar(JTable table) {
        // The label names the view a click switches to, not the current one; updateContentPane
        // calls getToolBar again, so after each click a new button with the flipped label replaces
        // this one.
        JButton viewButton = new JButton(_summary ? "Detail" : "Summary");
        viewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _summary = !_summary;
                updateContentPane();
            }
        });
        JToolBar toolBar = super.getToolBar(table);
        toolBar.add(new JToolBar.Separator());
        toolBar.add(viewButton);
        return toolBar;
    }

    /**
     * Rebuilds before returning so a newly opened dialog shows the current state of the model.
     */
    JPanel getContentPane() {
        updateContentPane();
        return _contentPane;
    }

    private void updateContentPane() {
        // Clearing first keeps the old toolbar and table from stacking up when the view is
        // toggled.
        _contentPane.removeAll();

        JTable table;

        if (_summary) {
            // The summary reuses SchedulingSummaryReport's column headers and classes instead of
            // defining its own.
            table = getTable(getSummaryReportData(), SchedulingSummaryReport.COLUMNS, SchedulingSummaryReport.COLUMN_CLASSES);
            table.setRowHeight(25);
        } else {
            table = getTable(getDetailedReportData(), DETAILED_COLUMN_HEADERS, DETAILED_COLUMN_CLASSES);
        }

        GuiUtil.setPreferredColumnWidths(table);
        JPanel centerPanel = new JPanel(new BorderLayout());

        // This check must come after the getTable call above, since building the report data is
        // what sets _outOfDate.
        if (_outOfDate) {
            JLabel outOfDateLabel = new JLabel("Critical Chain analysis is either not current, or something is causing gaps in your critical chain.");
            outOfDateLabel.setForeground(Color.RED);
            outOfDateLabel.setFont(GuiUtil.DEFAULT_BOLD_FONT);
            outOfDateLabel.setHorizontalAlignment(JLabel.CENTER);
            centerPanel.add(outOfDateLabel, BorderLayout.NORTH);
        }

        centerPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        _contentPane.add(getToolBar(table), BorderLayout.NORTH);
        _contentPane.add(centerPanel, BorderLayout.CENTER);
        _contentPane.revalidate();
        // The parent is null on the very first build, because generateReport hands the panel to
        // the dialog only after getContentPane returns; toggles inside an open dialog take this
        // branch.
        if (_contentPane.getParent() != null) {
            HighlightedDialog.makeChildrenMatch(_contentPane.getParent());
        }
    }

    /**
     * Each call opens a new dialog over the main window around the shared content panel; the
     * message argument is not read.
     */
    @Override
    public void generateReport(AuroraMessage message) {
        // Open a Dialog
        JDialog dialog = new PositionMemoryDialog(GuiFacade.getMainWindow(), getReportName(), false,
                390, 520, SAVED_BOUNDS);
        dialog.setContentPane(getContentPane());
        dialog.setVisible(true);
    }

    /**
     * Sums gaps per cause. Calendar gaps count toward the total but leave _outOfDate false. For
     * example, a 1.0-day calendar gap and a 0.5-day temporal gap give rows of 1.0 day for
     * calendar, 0.5 day for temporal, None for resource and 1.5 days in total, and they set
     * _outOfDate.
     */
    private Object[][] getSummaryReportData() {
        _outOfDate = false;
        double calendarDuration = 0;
        double constraintDuration = 0;
        double resourceDuration = 0;
        double totalDuration = 0;

        List<BoeingActivityWrapper> criticalChain = getSortedCriticalChain();
        BoeingActivityWrapper previous = null;
        // previous trails current by one, so a chain of n activities yields n - 1 pairs; an empty
        // or single-activity chain leaves every row at None.
        for (BoeingActivityWrapper current : criticalChain) {
            if (previous != null) {
                double gap = determineGap(previous, current);
                // A result of zero means a missing date, an overlap or an exact touch; only
                // positive gaps are classified.
                if (gap > 0) {
                    Pair<GapCause, String> cause = determineGapCause(previous, current);
                    switch (cause.getFirst()) {
                        case TEMPORAL_CONSTRAINT:
                            constraintDuration += gap;
                            _outOfDate = true;
                            break;
                        case RESOURCE_REQUIREMENT:
                            resourceDuration += gap;
                            _outOfDate = true;
                            break;
                        case CALENDAR:
                            calendarDuration += gap;
                            break;
                    }
                    totalDuration += gap;
                }
            }
            previous = current;
        }

        List<Object[]> reportData = new ArrayList<Object[]>();
        reportData.add(new Object[] { CALENDAR_GAP_PROPERTY, calendarDuration > 0 ? daysDurationToString(calendarDuration) : "None" });
        reportData.add(new Object[] { TEMPORAL_CONSTRAINT_GAP_PROPERTY, constraintDuration > 0 ? daysDurationToString(constraintDuration) : "None"});
        reportData.add(new Object[] { RESOURCE_REQUIREMENT_GAP_PROPERTY, resourceDuration > 0 ? daysDurationToString(resourceDuration) : "None"});
        reportData.add(new Object[] { TOTAL_GAP_PROPERTY, totalDuration > 0 ? daysDurationToString(totalDuration) : "None"});
        return reportData.toArray(new Object[0][]);
    }

    /**
     * Builds one row per positive gap with both IP numbers, the gap length, the previous end and
     * the current start as month/day/year with time, and the cause text. A chain without gaps
     * gives an empty table and clears _outOfDate.
     */
    private Object[][] getDetailedReportData(){
        _outOfDate = false;
        List<Object[]> reportData = new ArrayList<Object[]>();

        List<BoeingActivityWrapper> criticalChain = getSortedCriticalChain();
        BoeingActivityWrapper previous = null;
        for (BoeingActivityWrapper current : criticalChain) {
            if (previous != null) {
                double gap = determineGap(previous, current);
                if (gap > 0) {
                    Pair<GapCause, String> cause = determineGapCause(previous, current);
                    if (cause.getFirst() != GapCause.CALENDAR) {
                        _outOfDate = true;
                    }
                    reportData.add(new String[] { previous.getIpNumber(), current.getIpNumber(),
                            daysDurationToString(gap), previous.getEndDate().format("MM/dd/yyyy HH:mm:ss"),
                            current.getStartDate().format("MM/dd/yyyy HH:mm:ss"), cause.getSecond() });
                }
            }
            previous = current;
        }

        return reportData.toArray(new Object[0][]);
    }

    /**
     * Keeps activities whose instance flag and "active critical chain" property both equal
     * Boolean.TRUE, so null or non-Boolean values are left out; activities that are not of the
     * wrapper subclass are skipped without notice.
     */
    protected List<BoeingActivityWrapper> getSortedCriticalChain() {
        List<BoeingActivityWrapper> criticalChain = new ArrayList<BoeingActivityWrapper>();
        List<Identifier> activityIDs = _dataModel.getAllActivityIds();

        for (Identifier activityID : activityIDs) {
            ActivityWrapper activity = _dataModel.getActivity(activityID);
            if (Boolean.TRUE.equals(activity.isInstance()) &&
                    Boolean.TRUE.equals(activity.getPropertyValue("active critical chain"))) {
                if (activity instanceof BoeingActivityWrapper) {
                    criticalChain.add((BoeingActivityWrapper)activity);
                }
            }
        }


        // Orders by start date, with ties broken by end date, so that list neighbours are exactly
        // the pairs whose gaps get measured.
        Collections.sort(criticalChain, new Comparator<BoeingActivityWrapper>() {

            // A null date sorts before any set date: an activity with no start comes first, and
            // among equal starts a null end precedes a set one.
            private int compareCalendars(ShaiCalendar cal1, ShaiCalendar cal2) {
                if (cal1 == null && cal2 == null) {
                    return 0;
                } else if (cal1 == null) {
                    return -1;
                } else if (cal2 == null) {
                    return 1;
                } else {
                    return cal1.compareTo(cal2);
                }
            }

            @Override
            public int compare(BoeingActivityWrapper o1, BoeingActivityWrapper o2) {
                int compare = compareCalendars(o1.getStartDate(), o2.getStartDate());
                if (compare == 0) {
                    return compareCalendars(o1.getEndDate(), o2.getEndDate());
                } else {
                    return compare;
                }
            }
        });

        return criticalChain;
    }



    /**
     * Measures only forward gaps, in fractional days. A missing date, an overlap or an exact touch
     * all yield 0. A difference of 43,200,000 ms becomes 43,200,000 / 1000 / 86400 = 0.5 days.
     */
    protected double determineGap(BoeingActivityWrapper previous, BoeingActivityWrapper current) {
        if (previous.getEndDate() == null || current.getStartDate() == null) {
            return 0.0;
        }
        if (previous.getEndDate().before(current.getStartDate())) {
            long ms = previous.getEndDate().getMilliDifference(current.getStartDate());
            return ms/1000.0/86400.0;
        } else {
            return 0.0;
        }
    }

    /**
     * Tests causes in a fixed order and returns the first that matches: an off-chain constrained
     * activity ending exactly at current's start, then start drivers that are all off the chain,
     * and otherwise calendar.
     */
    protected Pair<GapCause, String> determineGapCause(BoeingActivityWrapper previous, BoeingActivityWrapper current) {
        BoeingActivityWrapper temporalActivity = getImmediateNonCriticalChainPredecessor(current);
        if (temporalActivity != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Delayed by temporal constraint between ");
            sb.append(temporalActivity.getIpNumber());
            sb.append(" and ");
            sb.append(current.getIpNumber());
            return new Pair<GapCause, String>(GapCause.TEMPORAL_CONSTRAINT, sb.toString());
        }

        List<BoeingActivityWrapper> startDrivers = getNonCriticalChainStartDrivers(current);
        if (startDrivers != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Waiting for resource(s) being held by ");
            // counter puts a comma before every driver except the first, giving text such as "A,
            // B, C".
            int counter = 0;
            for (BoeingActivityWrapper startDriver : startDrivers) {
                if (counter++ > 0) {
                    sb.append(", ");
                }
                sb.append(startDriver.getIpNumber());
            }
            return new Pair<GapCause, String>(GapCause.RESOURCE_REQUIREMENT, sb.toString());
        }


        return new Pair<GapCause, String>(GapCause.CALENDAR, "Delayed by Calendar");
    }

    /**
     * Returns the first constrained neighbour that is of the wrapper subclass, lacks the critical
     * chain flag and has an end date equal to this activity's start, or null if none qualifies.
     * Only the date match is tested, not the direction of the constraint.
     */
    protected BoeingActivityWrapper getImmediateNonCriticalChainPredecessor(BoeingActivityWrapper activity) {
        List<Identifier> constraints = activity.getConstraints();
        for (Identifier constraintID : constraints) {
            ConstraintWrapper constraint = _dataModel.getConstraint(constraintID);
            Identifier otherActivityID = constraint.getOtherElement(activity.getUniqueName());
            GuiModelElementWrapper otherEl = _dataModel.getActivity(otherActivityID);
            if (!(otherEl instanceof BoeingActivityWrapper)) {
                continue;
            }
            BoeingActivityWrapper otherActivity = (BoeingActivityWrapper)otherEl;
            if (!Boolean.TRUE.equals(otherActivity.getPropertyValue("active critical chain"))) {
                if (otherActivity.getEndDate() != null &&
                        otherActivity.getEndDate().equals(activity.getStartDate())) {
                    return otherActivity;
                }
            }
        }

        return null;
    }

    /**
     * Returns the drivers only when there is at least one and none carries the critical chain
     * flag. A single on-chain driver makes the result null, which sends determineGapCause on to
     * the calendar cause.
     */
    protected List<BoeingActivityWrapper> getNonCriticalChainStartDrivers(BoeingActivityWrapper activity) {
        List<Identifier> startDriverIDs = activity.getStartDrivers();
        if (startDriverIDs == null || startDriverIDs.isEmpty()) {
            return null;
        }

        List<BoeingActivityWrapper> startDrivers = new ArrayList<BoeingActivityWrapper>();
        for (Identifier startDriverID : startDriverIDs) {
            startDrivers.add((BoeingActivityWrapper)_dataModel.getActivity(startDriverID));
        }

        boolean nonCriticalChain = true;

        for (BoeingActivityWrapper startDriver : startDrivers) {
            if (Boolean.TRUE.equals(startDriver.getPropertyValue("active critical chain"))) {
                nonCriticalChain = false;
                break;
            }
        }

        if (!nonCriticalChain) {
            return null;
        }

        return startDrivers;
    }

    @Override
    public String getReportName() {
        return "Critical Chain Gap Report";
    }

    /**
     * Listed in the order determineGapCause tests them; only CALENDAR leaves _outOfDate untouched.
     */
    protected static enum GapCause {
        TEMPORAL_CONSTRAINT, RESOURCE_REQUIREMENT, CALENDAR
    }
}
