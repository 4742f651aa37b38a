/*
 * Adjusts the temporal plot logic's helper for the Gantt. The estimated date range is widened so
 * it covers the start and end of every plotted element, and task elements are narrowed to those
 * the entity filter decorator lets in, when activities are used and such a decorator exists.
 * Zoom-to-fit scales the data area alone once the axis buffers take a third or more of the
 * viewport. The two-year limit on estimated dates applies only when no entity filter decorator is
 * set.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;
import java.util.stream.Collectors;

public class GanttTemporalLogicHelper extends TemporalPlotLogic.TemporalLogicHelper {

    public GanttTemporalLogicHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler) {
        super(logic, eventHandler);
    }

    @Override
    public Pair<ShaiCalendar, ShaiCalendar> estimateDates() {
        // Starts from the superclass estimate and widens it in place; a null start or end in
        // either the estimate or an element is simply replaced or ignored. Every plot element here
        // must be a GanttPlotElement.
        Pair<ShaiCalendar, ShaiCalendar> estimatedDates = super.estimateDates();
        for (PlotEntity plotEntity : getLogic().getEntities()) {
            for (PlotElement plotElement : plotEntity.getPlotElements()) {
                GanttPlotElement ganttElement = (GanttPlotElement) plotElement;
                ShaiCalendar elementStart = ganttElement.getStartCalendar();
                ShaiCalendar elementEnd = ganttElement.getEndCalendar();
                if (elementStart != null && (estimatedDates.getFirst() == null ||
                    elementStart.before(estimatedDates.getFirst()))) {
                    estimatedDates.setFirst(elementStart);
                }
                if (elementEnd != null && (estimatedDates.getSecond() == null ||
                    elementEnd.after(estimatedDates.getSecond()))) {
                    estimatedDates.setSecond(elementEnd);
                }
            }
        }
        return estimatedDates;
    }
    
    @Override
    protected List<GuiModelElementWrapper> getTaskElements(SchedulingGuiDataModel model,
                                                           boolean useActivities) {
        List<GuiModelElementWrapper> taskElements = super.getTaskElements(model, useActivities);
        if (!useActivities) {
            return taskElements;
        }
        FilteredActivitiesPlotDecorator<?> entityFilterDecorator =
            getLogic().getEntityFilterDecorator();
        if (entityFilterDecorator == null) {
            return taskElements; // no filter
        }
        // Keeps only the elements whose id the decorator reports as filtered in; the decorator is
        // read once before streaming.
        return taskElements.stream().filter(elem ->
            entityFilterDecorator.isFilteredIn(elem.getId())).collect(Collectors.toList());
    }

    @Override
    public void setTemporalZoom(ShaiCalendar start, ShaiCalendar end) {
        TemporalAxisLogic xLogic = (TemporalAxisLogic) getLogic().getXAxisLogic();
        int buffers = xLogic.getLeftBuffer() + xLogic.getRightBuffer();
        int viewSize = getViewportSize();
        // Uses integer division: with a 900 pixel viewport the default zoom applies while the
        // buffers total under 300.
        if (buffers < viewSize / 3) {
            super.setTemporalZoom(start, end);
        } else {
            // fit the data area (without buffers) into the visible width
            viewSize -= xLogic.getLeftBuffer() + getVerticalScrollBarWidth();
            // Clamping both values to at least 1 keeps the ratio positive and avoids dividing by
            // zero when the viewport or data area is tiny.
            viewSize = Math.max(1, viewSize);  // ensure reasonable value
            double currentSize = xLogic.getSize();
            currentSize -= (double) (xLogic.getLeftBuffer() + xLogic.getRightBuffer());
            currentSize = Math.max(1.0, currentSize); // ensure reasonable value
            xLogic.changeScale(((double) viewSize) / currentSize);
        }
    }

    @Override
    protected boolean enforceTwoYearMaximumForEstimatedDates() {
        // The two-year cap is kept only when no entity filter decorator is set.
        if (getLogic().getEntityFilterDecorator() == null) {
            return true;
        } else {
            return false;
        }
    }
}
