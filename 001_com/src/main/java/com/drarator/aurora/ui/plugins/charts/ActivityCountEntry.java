/*
 * Pairs a count with its date, one point of a cumulative series, as built by sortedCumulativeCount
 * and consumed by the averaging code.
 */
package com.drarator.aurora.ui.plugins.charts;

import java.util.Calendar;

public class ActivityCountEntry  {
    private double count;
    private Calendar date;
    
    public ActivityCountEntry(double count, Calendar date) {
        this.count = count;
        this.date = date;
    }
    
    
    public double getCount() {
        return count;
    }
    
    public Calendar getDate() {
        return date;
    }
    @Override
    public String toString() {
        return "ActivityCountEntry [count=" + count + ", date=" + date.getTime() + "]";
    }
    
}
