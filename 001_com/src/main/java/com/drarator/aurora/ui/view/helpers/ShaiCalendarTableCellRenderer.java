/*
 * Renders ShaiCalendar table cells as text through a DateFormat, by default the locale's date-time
 * format.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.util.ShaiCalendar;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class ShaiCalendarTableCellRenderer extends DefaultTableCellRenderer {
    public ShaiCalendarTableCellRenderer() {
        this(DateFormat.getDateTimeInstance());
    }


    public ShaiCalendarTableCellRenderer(DateFormat formatter) {
        _formatter = formatter;
    }

    @Override
	public void setValue(Object value) {
        // Null shows as empty; other values are cast to ShaiCalendar and formatted from getTime().
        setText((value == null) ? "" : _formatter.format(((ShaiCalendar)value).getTime()));
    }

    DateFormat _formatter;

	private static final long serialVersionUID = 1L;

}
