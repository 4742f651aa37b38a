package com.drarator.boeing.ui.plugins.cumulativeuse.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.embroidery.EmbroideredCapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPanel;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the cumulative use lines in the Cumulative Use plot.
 */
public class CumulativeUseCalculator extends EmbroideredCapacityLayer.EmbroideredLayerCalculator {

    private final CumulativeUsePlotPanel _plotPanel;
    private final Map<Date, DailyRoutine> _dailyRoutines;
    private final List<ResourceAssignment> _relevantAssignments;
    private final YDeltaCalculator _yDeltaCalculator;
    /**
     * Decides whether updateMaps scales each assignment by its share of the activity's scheduled
     * duration.
     */
    private boolean _assignmentsArePreScaled;

    /**
     * Creates a new instance of this class.
     */
    public CumulativeUseCalculator(CumulativeUsePlotPanel plotPanel) {
        _assignmentsArePreScaled = false;
        // Insertion order keeps the cached days in date order, which the drawn path relies on
        // since shifts are appended day by day.
        _dailyRoutines = new LinkedHashMap<>();
        _relevantAssignments = new ArrayList<>();
        _plotPanel = plotPanel;
        _yDeltaCalculator = new YDeltaCalculator();
    }

    /**
     * Configures whether assignments passed to the <code>drawEmbroidery()</code> method
     * have already been scaled to their share of the activity's duration and quantity.
     * If false, assignment quantities and Y deltas will be scaled by the ratio of the
     * assignment duration to the activity's scheduled duration.
     */
    public void setAssignmentsArePreScaled(boolean assPreScaled) {
        _assignmentsArePreScaled = assPreScaled;
    }

    /**
     * Caches daily routines from calendar.
     */
    @Override
    public void prepare() {
        cacheDailyRoutines();
    }

    /**
     * Given the specified group, returns the load increases for each shift.
     */
    public List<ShiftDataItem> getShiftData(AssignmentGroup group) {
        List<ShiftDataItem> shiftData = new ArrayList<>();
        initRelevantAssignments(group);
        // Must follow initRelevantAssignments, because the quantity and Y-delta maps are built
        // only from the assignments it has just selected.
        _yDeltaCalculator.refresh();
        for (Date date : _dailyRoutines.keySet()) {
            DailyRoutine routine = _dailyRoutines.get(date);
            // Each shift restarts from the day's midnight, and the end is the start plus the
            // shift's length, so an 8-hour shift starting at 6.0 runs 06:00 to 14:00.
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < routine.getNumberShifts(); i++) {
                cal.setTime(date);
                cal.add(Calendar.MILLISECOND, convertShiftTime(routine.getShiftStart(i)));
                Date shiftStart = cal.getTime();
                cal.add(Calendar.MILLISECOND, convertShiftTime(routine.getShiftHours(i)));
                Date shiftEnd = cal.getTime();
                Map<Date, Pair<Double, Integer>> loadIncreases = buildLoadIncreaseMap(shiftStart, shiftEnd);
                shiftData.add(new ShiftDataItem(shiftStart, shiftEnd, loadIncreases));
            }
        }
        return shiftData;
    }

    /**
     * Caches the daily routines for each day in the time range and maps them by date.
     */
    private void cacheDailyRoutines() {
        _dailyRoutines.clear();
        SchedulingCalendarWrapper calendar = getCalendar();
        Calendar cal = Calendar.getInstance();
        for (Date date : getAllDays()) {
            cal.setTime(date);
            _dailyRoutines.put(date, calendar.getDailyRoutine(cal));
        }
    }

    /**
     * Returns the scheduling calendar, which is needed to get daily routines.
     */
    private SchedulingCalendarWrapper getCalendar() {
        return _plotPanel.getPlotDisplay().getDisplayCalendarProvider().getCalendar();
    }

    /**
     * Returns the list of days in the time range that the cumulative use plot covers.
     */
    private List<Date> getAllDays() {
        List<Date> allDays = new ArrayList<>();
        TemporalAxisLogic xLogic = _plotPanel.getLogic().getXAxisLogic();
        Date startDate = xLogic.getStartDate();
        Date endDate = xLogic.getEndDate();
        // Both ends are cut to midnight and the loop includes the end day, so a range inside one
        // day still yields one day.
        startDate = GuiUtil.zeroOutDate(startDate);
        endDate = GuiUtil.zeroOutDate(endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        Date date = cal.getTime();
        while (date.before(endDate) || date.equals(endDate)) {
            allDays.add(date);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            date = cal.getTime();
        }
        return allDays;
    }

    /**
     * Generates a list of assignments relevant to cumulative use being drawn for a group.
     */
    private void initRelevantAssignments(AssignmentGroup group) {
        _relevantAssignments.clear();
        for (ResourceAssignment assignment : group.getAssignments().getAll()) {
            if (assignmentIsRelevant(assignment)) {
                _relevantAssignments.add(assignment);
            }
        }
    }

    /**
     * Returns true if the assignment is considered relevant to being included in calculations
     * for the cumulative use plot.  An assignment will be considered relevant if its activity
     * is explicitly marked as not being a work assignment.
     */
    private boolean assignmentIsRelevant(ResourceAssignment assignment) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        Identifier id = assignment.getResourceOptionElementId();
        ResourceOptionElementWrapper resourceOption = dataModel.getResourceOptionElement(id);
        ResourceRequirement resourceRequirement = resourceOption.getModelElement();
        id = resourceRequirement.getElement();
        ActivityWrapper activity = (ActivityWrapper) dataModel.getElement(id);
        Boolean workAssignment = (Boolean) activity.getPropertyValue("work assignment");
        // A missing property counts as not relevant; only an explicit false is included.
        return workAssignment != null && !workAssignment;
    }

    /**
     * Converts the specified amount of time in hours into milliseconds.
     */
    private int convertShiftTime(double numHours) {
        // An int holds under about 596 hours of milliseconds, so a shift start or length in hours
        // stays well inside it; 7.5 hours gives 27,000,000.
        return (int) Math.round(numHours*(3600*1000));
    }

    /**
     * Generates a map of load increases at different points in time for a shift.
     */
    private Map<Date, Pair<Double, Integer>> buildLoadIncreaseMap(Date shiftStart, Date shiftEnd) {
        Map<Date, Pair<Double, Integer>> loadIncreases = new HashMap<>();
        for (ResourceAssignment assignment : _relevantAssignments) {
            Date assignmentStart = assignment.getStartDate().getTime();
            Date assignmentEnd = assignment.getEndDate().getTime();
            double resourceQuantity = _yDeltaCalculator.getResourceQuantity(assignment);
            int yDelta = _yDeltaCalculator.getYDelta(assignment);
            // Assignments that start exactly at or after the shift end, or that end at or before
            // the shift start, add nothing to this shift.
            if ((assignmentStart.before(shiftStart)) && (assignmentEnd.after(shiftStart))) {
                // The special case where the assignment starts before the shift but
                // ends during/after the shift, in which case we increase from the
                // start of the shift.
                updateLoadIncreaseMap(loadIncreases, shiftStart, resourceQuantity, yDelta);
            } else if (assignmentStart.equals(shiftStart)) {
                // The special case where the assignment starts simultaneously with
                // the shift start, in which case we increase from the start of the shift.
                updateLoadIncreaseMap(loadIncreases, shiftStart, resourceQuantity, yDelta);
            } else if ((assignmentStart.after(shiftStart)) && assignmentStart.before(shiftEnd)) {
                // The special case where the assignment starts during the shift, in which
                // case we increase from the start of the assignment.
                updateLoadIncreaseMap(loadIncreases, assignmentStart, resourceQuantity, yDelta);
            }
        }
        return loadIncreases;
    }

    /**
     * Updates the load increase map with the given load and start time.
     */
    private void updateLoadIncreaseMap(Map<Date, Pair<Double, Integer>> loadIncreases, Date date, double resourceQuantity, int yDelta) {
        // Assignments that start at the same instant are merged into one step, with quantities and
        // pixel deltas added together.
        if (loadIncreases.containsKey(date)) {
            Pair<Double, Integer> pair = loadIncreases.get(date);
            double existingQuantity = pair.getFirst();
            int existingDelta = pair.getSecond();
            double newQuantity = existingQuantity + resourceQuantity;
            int newDelta = existingDelta + yDelta;
            loadIncreases.put(date, new Pair<>(newQuantity, newDelta));
        } else {
            loadIncreases.put(date, new Pair<>(resourceQuantity, yDelta));
        }
    }

    @Override
    public void drawEmbroidery(Graphics2D g2d, AssignmentGroup group, TemporalAxisLogic xLogic, SpatialAxisLogic yLogic) {
        // Starting and ending on the baseline across the whole axis makes the line flat outside
        // shifts.
        int startX = xLogic.getScreenLocation(xLogic.getStartDate());
        int endX = xLogic.getScreenLocation(xLogic.getEndDate());
        GeneralPath path = new GeneralPath();
        // The baseline is the bottom pixel of the group's row, and loads are drawn upward from it.
        int yBaseline = group.getStart() + group.getPixelSize();
        path.moveTo(startX, yBaseline);
        for (ShiftDataItem shiftDataItem : getShiftData(group)) {
            addToCumulativeUseLine(path, shiftDataItem.getShiftStart(), shiftDataItem.getShiftEnd(), shiftDataItem.getLoadIncreases(), yBaseline, xLogic);
        }
        path.lineTo(endX, yBaseline);
        g2d.draw(path);
    }

    /**
     * Adds a shift's portion to the cumulative use line.
     */
    private void addToCumulativeUseLine(GeneralPath path, Date shiftStart, Date shiftEnd, Map<Date, Pair<Double, Integer>> loadIncreases, int yBaseline, TemporalAxisLogic xLogic) {
        int x = xLogic.getScreenLocation(shiftStart);
        int y = yBaseline;
        // Draws to the shift start while still at the baseline.
        path.lineTo(x, y);
        List<Date> increasePoints = new ArrayList<>(loadIncreases.keySet());
        // Steps must be applied in time order so that each rise stacks on the ones before it.
        Collections.sort(increasePoints);
        for (Date increasePt : increasePoints) {
            x = xLogic.getScreenLocation(increasePt);
            path.lineTo(x, y);
            Pair<Double, Integer> pair = loadIncreases.get(increasePt);
            int load = pair.getSecond();
            // Screen Y grows downward, so subtracting the delta raises the line.
            y -= load;
            path.lineTo(x, y);
        }
        x = xLogic.getScreenLocation(shiftEnd);
        path.lineTo(x, y);
        // The line returns to the baseline at the shift end, so load never carries into the next
        // shift.
        y = yBaseline;
        path.lineTo(x, y);
    }

    /**
     * A data item for cumulative use results related to a shift.
     */
    public static class ShiftDataItem {

        private final Date _shiftStart;
        private final Date _shiftEnd;
        private final Map<Date, Pair<Double, Integer>> _loadIncreases;

        /**
         * Creates a new instance of this class.
         */
        private ShiftDataItem(Date shiftStart, Date shiftEnd, Map<Date, Pair<Double, Integer>> loadIncreases) {
            _shiftStart = shiftStart;
            _shiftEnd = shiftEnd;
            _loadIncreases = loadIncreases;
        }

        /**
         * Returns the start time of the shift.
         */
        public Date getShiftStart() {
            return _shiftStart;
        }

        /**
         * Returns the end time of the shift.
         */
        public Date getShiftEnd() {
            return _shiftEnd;
        }

        /**
         * Returns a map of load increases at different points in time for a shift.
         */
        public Map<Date, Pair<Double, Integer>> getLoadIncreases() {
            return _loadIncreases;
        }
    }

    /**
     * Turns durations and resource quantities contained in an assignment into values that
     * can be used to visualize the cumulative use.
     */
    private class YDeltaCalculator {

        private final SpatialAxisLogic _yLogic;
        private final Map<ActivityWrapper, Double> _activityDurationMap;
        private final Map<ResourceAssignment, Double> _resourceQuantityMap;
        private final Map<ResourceAssignment, Integer> _yDeltaMap;

        /**
         * Creates a new instance of this class.
         */
        private YDeltaCalculator() {
            _yLogic = _plotPanel.getLogic().getYAxisLogic();
            _activityDurationMap = new HashMap<>();
            _resourceQuantityMap = new HashMap<>();
            _yDeltaMap = new HashMap<>();
        }

        /**
         * Clears the internal state and generates a map of adjusted resource quantities
         * and Y deltas for use in the cumulative use visualization.
         */
        private void refresh() {
            _activityDurationMap.clear();
            _resourceQuantityMap.clear();
            _yDeltaMap.clear();
            for (ResourceAssignment assignment : _relevantAssignments) {
                updateMaps(assignment);
            }
        }

        /**
         * Generates the maps of adjusted resource quantities and Y deltas.
         */
        private void updateMaps(ResourceAssignment assignment) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            Identifier id = assignment.getResourceOptionElementId();
            ResourceOptionElementWrapper resourceOption = dataModel.getResourceOptionElement(id);
            ResourceRequirement resourceRequirement = resourceOption.getModelElement();
            id = resourceRequirement.getElement();
            ActivityWrapper activity = (ActivityWrapper) dataModel.getElement(id);
            Boolean workAssignment = (Boolean) activity.getPropertyValue("work assignment");
            if ((workAssignment != null) && (!workAssignment)) {
                if (!_activityDurationMap.containsKey(activity)) {
                    Double durationHours = (Double) activity.getPropertyValue("scheduled duration");
                    // The property is read as hours and unboxed, so a missing scheduled duration
                    // fails here.
                    double durationMillis = durationHours * (3600 * 1000);
                    // Cached per activity so that several assignments of one activity read it once
                    // per refresh.
                    _activityDurationMap.put(activity, durationMillis);
                }
                double fullQuantity = assignment.getQuantity();
                int fullDelta = _yLogic.getScreenRange(assignment, false).getSize();
                double ratio = 1.0;
                if (!_assignmentsArePreScaled) {
                    // Example: a 2-hour assignment of an 8-hour activity gives ratio 0.25, so
                    // quantity 4.0 becomes 1.0 and a 40-pixel range becomes 10 pixels.
                    ratio = getAssignmentDuration(assignment)/_activityDurationMap.get(activity);
                }
                double quantity = ratio*fullQuantity;
                _resourceQuantityMap.put(assignment, quantity);
                // Rounding each assignment separately means summed deltas can differ by a pixel
                // from the scaled total.
                int yDelta = (int) Math.round(ratio*fullDelta);
                _yDeltaMap.put(assignment, yDelta);
            }
        }

        /**
         * Returns the duration of the assignment in milliseconds.
         */
        private double getAssignmentDuration(ResourceAssignment assignment) {
            return assignment.getEndDate().getMilliDifference(assignment.getStartDate());
        }

        /**
         * Returns the resource quantity for the given assignment, scaled by its share of the
         * activity's duration.
         */
        private double getResourceQuantity(ResourceAssignment assignment) {
            // Unboxing assumes refresh already covered this assignment; every entry in
            // _relevantAssignments passes the same work-assignment test, so one exists.
            return _resourceQuantityMap.get(assignment);
        }

        /**
         * Returns the Y delta for the given assignment, scaled by its share of the
         * activity's duration.
         */
        private int getYDelta(ResourceAssignment assignment) {
            return _yDeltaMap.get(assignment);
        }
    }
}
