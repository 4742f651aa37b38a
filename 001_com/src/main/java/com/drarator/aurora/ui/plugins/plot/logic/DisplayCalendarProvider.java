package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Supplies the calendar a plot displays time in: the plot definition's "display calendar" when
 * set, otherwise the model's display calendar (the primary flow's "display calendar", then its
 * "calendar", then the root calendar). Listeners hear when the plot's choice changes.
 */
public class DisplayCalendarProvider extends CalendarProvider {

    private final SchedulingGuiDataModel _dataModel;
    private final PlotDefinition _plotDef;
    private final PlotEventHandler _eventHandler;

    public DisplayCalendarProvider(SchedulingGuiDataModel dataModel, PlotDefinition plotDef, PlotEventHandler eventHandler) {
        _dataModel = dataModel;
        _plotDef = plotDef;
        _eventHandler = eventHandler;
    }

    /**
     * The plot definition whose settings (e.g. "display calendar") this provider follows.
     */
    public PlotDefinition getPlotDefinition() {
        return _plotDef;
    }

    /**
     * Starts listening for plot definition changes.
     */
    public void init() {
        // Without an event handler plot definition changes are not announced, but getCalendar
        // still reads the current setting on each call.
        if (_eventHandler != null) {
            _eventHandler.attachListeners(this);
        }
    }

    /**
     * Stops listening.
     */
    public void closing() {
        if (_eventHandler != null) {
            _eventHandler.detachListeners(this);
        }
    }

    @PlotEventMethod(PlotDefinitionChangedEvent.class)
    public void handlePlotDefinitionChangedEvent(PlotDefinitionChangedEvent evt) {
        // Only a change of "display calendar" is announced; a change of the model's calendars is
        // not heard here.
        if ("display calendar".equals(evt.getSlot().getAttribute())) {
            notifyCalendarChange();
        }
    }

    @Override
    public SchedulingCalendarWrapper getCalendar() {
        // Read on each call, not cached. The property must hold an Identifier or null.
        Identifier calendarId = _plotDef == null ? null : (Identifier)_plotDef.getProperty("display calendar");
        if (calendarId == null) {
            calendarId = getDisplayCalendarId(_dataModel);
        }
        // Null when neither the plot nor the model names a calendar.
        return calendarId == null ? null : _dataModel.getCalendarElement(calendarId);
    }

    /**
     * The model's display calendar, or null if the model has none.
     */
    public static SchedulingCalendar getDisplayCalendar(SchedulingGuiDataModel dataModel) {
        Identifier calendarId = getDisplayCalendarId(dataModel);
        SchedulingCalendarWrapper calendar = calendarId == null ? null : dataModel.getCalendarElement(calendarId);
        // Gives the model's calendar itself, not its wrapper.
        return calendar == null ? null : calendar.getModelElement();
    }

    /**
     * The primary flow's "display calendar", then its "calendar", then the global root
     * calendar.
     */
    private static Identifier getDisplayCalendarId(SchedulingGuiDataModel dataModel) {
        Identifier calendarId = null;
        // The first flow instance is taken as the primary flow.
        FlowWrapper primaryFlow = dataModel.getFirstFlowInstance();
        if (primaryFlow != null) {
            if (primaryFlow.hasProperty("display calendar")) {
                // A "display calendar" that is present but null falls through to "calendar".
                calendarId = primaryFlow.getPropertyValue("display calendar");
            }
            if (calendarId == null && primaryFlow.hasProperty("calendar")) {
                calendarId = primaryFlow.getPropertyValue("calendar");
            }
        }
        if (calendarId == null) {
            // The global value must be an Identifier or null.
            calendarId = (Identifier)dataModel.getGlobalValue("rootCalendarId");
        }
        return calendarId;
    }
}
