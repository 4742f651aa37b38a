/*
 * Callback for objects that refresh when a CalendarProvider's calendar changes.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import java.util.EventListener;

public interface CalendarProviderListener extends EventListener {

    void displayCalendarChanged();

}
