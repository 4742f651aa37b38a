/*
 * Weekday editor that holds a weekday number, translating it to and from weekday text through
 * ShaiCalendar.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.util.ShaiCalendar;

public class WeekdayWidget_IntType extends WeekdayWidget {
    private static final long serialVersionUID = 1L;

    public Object getValue() throws Exception {
        String value = (String) super.getValue();
        return ShaiCalendar.getWeekdayFromText(value);
    }
    
    public void setValue(Object o) {
        // Strings are shown as given; any other non-null value must be an Integer, and null shows
        // an empty entry.
        if (o instanceof String) {
            super.setValue(o);
        } else {
            Integer intVal = (Integer)o;
            String strVal = intVal == null ? "" : ShaiCalendar.getWeekdayName(intVal);
            super.setValue(strVal);
        }
   }
    
 }
