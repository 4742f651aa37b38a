/*
 * Orders entries by count ascending, breaking ties by date, so entries with equal counts sort
 * chronologically.
 */
package com.drarator.aurora.ui.plugins.charts;

import java.util.Comparator;

public class ActivityCountEntryComparator implements Comparator<ActivityCountEntry>  {
    
    @Override
    public int compare(ActivityCountEntry o1, ActivityCountEntry o2) {
        if(o1.getCount()!=o2.getCount())
            return Double.compare(o1.getCount(), o2.getCount());
        else return o1.getDate().compareTo(o2.getDate());
    }
    
}
