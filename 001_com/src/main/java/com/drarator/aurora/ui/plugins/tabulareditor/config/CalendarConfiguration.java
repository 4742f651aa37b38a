/*
 * Configures calendars as a type without instances, so populateMatches drops any instance filter,
 * and supplies a CalendarCreationHelper bound to the given editor for creating new calendars.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.CalendarCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;

public class CalendarConfiguration extends ElementTypeConfigurationNoInstances
{
    public CalendarConfiguration()
    {
        super("calendar");
    }

    @Override
    public I_ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
    {
        return new CalendarCreationHelper(tabularEditor);
    }

}
