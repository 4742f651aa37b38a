/*
 * Describes plots with a time x axis and supplies TemporalLogicHelper, which does the shared work.
 * The helper estimates a span from the activities' or flows' "start date" and "end date" values
 * and fills in any missing bound. It stores the span in the plot definition and posts an x-axis
 * change event. Zooming works separately: it reads the dates the x axis logic reports and picks a
 * TemporalScale for the viewport width minus one vertical scroll bar.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.UIManager;

/**
 * A plot whose x axis is time. The displayed time span is kept in the plot definition's
 * "start date" and "end date" properties; {@link TemporalLogicHelper} works it out from the
 * scheduled elements and fits the zoom to it.
 *
 * @param <X> the x axis logic
 * @param <Y> the y axis logic
 */
public interface TemporalPlotLogic<X extends TemporalAxisLogic, Y extends AxisLogic<?>> {

    X getXAxisLogic();

    Y getYAxisLogic();

    /**
     * Sets the displayed time span to cover the plotted elements.
     */
    void initDisplayDates();

    /**
     * Zooms the time axis so that the whole displayed time span fits into the visible width.
     */
    void zoomOutToFitFullTimeSpan();

    /**
     * Common temporal behaviour of plot logics; each temporal plot logic holds one.
     */
    public static class TemporalLogicHelper {

        private final SchedulingPlotLogic _logic;
        private final PlotEventHandler _eventHandler;
        /**
         * Set once at construction. Only the no-argument initDisplayDates and estimateDates use
         * it; the overloads that take a flag ignore it.
         */
        private final boolean _includeActivities;

        /**
         * The estimated time span covers the activities.
         */
        public TemporalLogicHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler) {
            this(logic, eventHandler, true);
        }

        /**
         * With includeActivities false the time span is estimated from the flows only.
         */
        public TemporalLogicHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler, boolean includeActivities) {
            _logic = logic;
            _eventHandler = eventHandler;
            _includeActivities = includeActivities;
        }

        public SchedulingPlotLogic getLogic() {
            return _logic;
        }

        public PlotEventHandler getEventHandler() {
            return _eventHandler;
        }

        public void initDisplayDates() {
            initDisplayDates(_includeActivities);
        }

        /**
         * Missing bounds of the estimate are filled in: no start means today (at midnight), no
         * end means one month after the start.
         */
        public void initDisplayDates(boolean includeActivities) {
            Pair<ShaiCalendar, ShaiCalendar> dates = estimateDates(includeActivities);
            ShaiCalendar start = dates.getFirst();
            ShaiCalendar end = dates.getSecond();
            if (start == null) {
                // Clearing hour, minute, second and millisecond gives the midnight that starts the
                // current day.
                start = new ShaiCalendar();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
            }
            // Also handles an end equal to or before the start, which can happen because start and
            // end may come from different elements. The span then becomes exactly one calendar
            // month from the start. The clone keeps start itself unchanged, since Calendar.add
            // changes the object it is called on.
            if (end == null || !end.after(start)) {
                end = start.clone();
                end.add(Calendar.MONTH, 1);
            }
            setDisplayDates(start, end);
        }

        protected Pair<ShaiCalendar, ShaiCalendar> estimateDates() {
            return estimateDates(_includeActivities);
        }

        /**
         * The earliest "start date" and the latest "end date" of the task elements; either is
         * null when no element has one. When {@link #enforceTwoYearMaximumForEstimatedDates()}
         * is on, the span is cut to two years after the start.
         */
        protected Pair<ShaiCalendar, ShaiCalendar> estimateDates(boolean includeActivities) {
            ShaiCalendar start = null;
            ShaiCalendar end = null;
            // A bound is taken only when the property value is a ShaiCalendar; null and other
            // types are skipped, so an element with neither date has no effect.
            for (GuiModelElementWrapper el : getTaskElements(_logic.getGuiDataModel(), includeActivities)) {
                Object elStart = el.getPropertyValue("start date");
                Object elEnd = el.getPropertyValue("end date");
                // start and end hold the objects getPropertyValue returned. The clones made before
                // each add keep those objects from being modified.
                if (elStart instanceof ShaiCalendar && (start == null || ((ShaiCalendar) elStart).before(start))) {
                    start = (ShaiCalendar) elStart;
                }
                if (elEnd instanceof ShaiCalendar && (end == null || ((ShaiCalendar) elEnd).after(end))) {
                    end = (ShaiCalendar) elEnd;
                }
            }
            // The cap applies only when both bounds exist. For example, an end five years after
            // the start becomes start plus two years, while an end eighteen months out stays as it
            // is.
            if (start != null && end != null && enforceTwoYearMaximumForEstimatedDates()) {
                ShaiCalendar maxEnd = start.clone();
                maxEnd.add(Calendar.YEAR, 2);
                if (end.after(maxEnd)) {
                    end = maxEnd;
                }
            }
            return new Pair<ShaiCalendar, ShaiCalendar>(start, end);
        }

        /**
         * The activities of the model, or its flows when useActivities is false.
         */
        protected List<GuiModelElementWrapper> getTaskElements(SchedulingGuiDataModel model, boolean useActivities) {
            List<GuiModelElementWrapper> result = new ArrayList<GuiModelElementWrapper>();
            // Activity ids come from getAllActivityIds and flow ids from getFlowList. Ids whose
            // lookup returns null are dropped, so callers see only elements that exist.
            List<Identifier> ids = useActivities ? model.getAllActivityIds() : model.getFlowList();
            for (Identifier id : ids) {
                GuiModelElementWrapper el = useActivities ? model.getActivity(id) : model.getFlow(id);
                if (el != null) {
                    result.add(el);
                }
            }
            return result;
        }

        /**
         * Protected hook: a subclass that returns false lets the estimated span be any length.
         */
        protected boolean enforceTwoYearMaximumForEstimatedDates() {
            return true;
        }

        /**
         * Stores the time span in the plot definition and tells the plot that the x axis changed.
         */
        public void setDisplayDates(ShaiCalendar start, ShaiCalendar end) {
            PlotDefinition plotDef = _logic.getDisplayLogic().getPlotDefinition();
            // Both properties are written before the event is posted, so anything reacting to the
            // event sees the new start and end together.
            plotDef.setProperty("start date", start);
            plotDef.setProperty("end date", end);
            _logic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));
        }

        public void zoomOutToFitFullTimeSpan() {
            // Fits whatever span the x axis logic reports when this is called, not the estimate
            // itself.
            TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();
            setTemporalZoom(new ShaiCalendar(xLogic.getStartDate()), new ShaiCalendar(xLogic.getEndDate()));
        }

        /**
         * Chooses the scale that shows the span from start to end in the visible width.
         */
        public void setTemporalZoom(ShaiCalendar start, ShaiCalendar end) {
            TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();
            long span = end.getTimeInMillis() - start.getTimeInMillis();
            // An empty or reversed span leaves the current scale untouched instead of passing a
            // zero or negative length to TemporalScale.create.
            if (span <= 0) {
                return;
            }
            // Width left once a vertical scroll bar is taken off, clamped to at least 1. For
            // example, viewport 800 with bar 17 gives 783, and viewport 10 with bar 17 gives 1.
            int viewSize = Math.max(1, getViewportSize() - getVerticalScrollBarWidth());
            xLogic.setScale(TemporalScale.create(viewSize, span));
        }

        protected int getViewportSize() {
            return _logic.getXAxisLogic().getViewportSize();
        }

        protected int getVerticalScrollBarWidth() {
            // UIManager.getInt returns 0 when the look and feel defines no integer
            // "ScrollBar.width". The width of a fresh vertical JScrollBar's preferred size is
            // measured instead.
            int width = UIManager.getInt("ScrollBar.width");
            if (width <= 0) {
                width = new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
            }
            return width;
        }
    }
}
