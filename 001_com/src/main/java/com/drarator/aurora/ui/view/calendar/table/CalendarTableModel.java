/*
 * Supplies a Sunday-first month grid to a Swing table: seven day-of-week columns and enough week
 * rows to hold the month. Each cell holds either the date it stands for, or null when it falls
 * before the 1st or after the last day. Values are computed on request from the stored year and
 * month. The two maps translate between column index and Calendar day-of-week numbers.
 */
package com.drarator.aurora.ui.view.calendar.table;

import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class CalendarTableModel extends AbstractTableModel {
    
    /**
     * Column 0 is Sunday, matching Calendar.SUNDAY = 1; the two maps are inverses of each other.
     */
    private static final Map<Integer,Integer> COL_TO_DAY_MAP = new HashMap<Integer,Integer>();
    private static final Map<Integer,Integer> DAY_TO_COL_MAP = new HashMap<Integer,Integer>();
    
    static {
        COL_TO_DAY_MAP.put(0, 1); // Sunday
        COL_TO_DAY_MAP.put(1, 2); // Monday
        COL_TO_DAY_MAP.put(2, 3); // Tuesday
        COL_TO_DAY_MAP.put(3, 4); // Wednesday
        COL_TO_DAY_MAP.put(4, 5); // Thursday
        COL_TO_DAY_MAP.put(5, 6); // Friday
        COL_TO_DAY_MAP.put(6, 7); // Saturday
        DAY_TO_COL_MAP.put(1, 0);
        DAY_TO_COL_MAP.put(2, 1);
        DAY_TO_COL_MAP.put(3, 2);
        DAY_TO_COL_MAP.put(4, 3);
        DAY_TO_COL_MAP.put(5, 4);
        DAY_TO_COL_MAP.put(6, 5);
        DAY_TO_COL_MAP.put(7, 6);
    }
    
    private SchedulingCalendarWrapper       _calendar = null;
    private int                             _year;
    private int                             _month;
    
    public CalendarTableModel(SchedulingCalendarWrapper calendar, int year, int month) {
        this._calendar = calendar;
        this._year = year;
        this._month = month;
    }
    
    @Override
    public String getColumnName(int col) {
        return SchedulingCalendarWrapper.getDayString(COL_TO_DAY_MAP.get(col));
    }

    @Override
    public int getColumnCount() {
        return COL_TO_DAY_MAP.size();
    }

    @Override
    public int getRowCount() {
        Calendar firstOfMonth = new ShaiCalendar(_year, _month, 1);
        int lastDay = firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rows follow the columns, which always start on Sunday: blank cells before the 1st plus
        // the days of the month.
        int offset = DAY_TO_COL_MAP.get(firstOfMonth.get(Calendar.DAY_OF_WEEK));
        // Rounds up to whole weeks, e.g. a 31-day month starting on Saturday (offset 6) needs (6 +
        // 31 + 6) / 7 = 6 rows.
        return (offset + lastDay + 6) / 7;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Calendar date = new ShaiCalendar(_year, _month, 1);
        int day = date.get(Calendar.DAY_OF_WEEK);
        // Days counted from the 1st, e.g. with the 1st on a Wednesday (offset 3), row 0 column 3
        // gives 0 and row 1 column 0 gives 4, the 5th.
        int today = row * 7 + col - DAY_TO_COL_MAP.get(day);
        int todayMax = date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        if (today < 0 || today > todayMax) return null;
        // A new calendar is built on each call, so each cell gets its own date object.
        date.add(Calendar.DATE, today);
        return date;
    }
    
    SchedulingCalendarWrapper getSchedulingCalendar() {
        return _calendar;
    }

}
