/*
 * Abstract source of a scheduling calendar that uses a Swing EventListenerList to tell registered
 * listeners, through notifyCalendarChange, that the calendar should be fetched again; subclasses
 * supply getCalendar and decide when to notify.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;

import javax.swing.event.EventListenerList;

public abstract class  CalendarProvider {

    private final EventListenerList _listeners = new EventListenerList();

    public abstract SchedulingCalendarWrapper getCalendar();

    protected void notifyCalendarChange() {
        // getListeners returns a new array, so a listener removing itself during the callback does
        // not disturb this loop.
        CalendarProviderListener[] listeners = _listeners.getListeners(
            CalendarProviderListener.class);
        for(CalendarProviderListener listener : listeners)
            listener.displayCalendarChanged();
    }

    public void addCalendarProviderListener(CalendarProviderListener l) {
        _listeners.add(CalendarProviderListener.class, l);
    }

    public void removeCalendarProviderListener(CalendarProviderListener l) {
        _listeners.remove(CalendarProviderListener.class, l);
    }

}
