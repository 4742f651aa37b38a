/*
 * Holds capacity as a start date, an end date and two lists read together by index, where each
 * duration pairs with the quantity at the same position. The no-argument constructor leaves both
 * dates null with empty lists.
 */
package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent capacity as a start date, an end date and a series of durations with their quantities.
 *
 */
public class CapacityRoutineAnalogue
{

    protected ShaiCalendar _startDate;

    protected ShaiCalendar _endDate;

    protected List<Long> _durations;

    protected List<Double> _quantities;

    public CapacityRoutineAnalogue()
    {
        _durations = new ArrayList<Long>();
        _quantities = new ArrayList<Double>();
    }
    
    public CapacityRoutineAnalogue(ShaiCalendar startDate, ShaiCalendar endDate, List<Long> durations, List<Double> quantities)
    {
        _startDate = startDate;
        _endDate = endDate;
        // Copies the given lists, so later changes to the caller's lists don't reach this object.
        _durations = new ArrayList<Long>(durations);
        _quantities = new ArrayList<Double>(quantities);
    }

    public ShaiCalendar getStartDate()
    {
        return _startDate;
    }

    public void setStartDate(ShaiCalendar startDate)
    {
        _startDate = startDate;
    }

    public ShaiCalendar getEndDate()
    {
        return _endDate;
    }

    public void setEndDate(ShaiCalendar endDate)
    {
        _endDate = endDate;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds to it changes this object
     * directly.
     */
    public List<Long> getDurations()
    {
        return _durations;
    }

    public List<Double> getQuantities()
    {
        return _quantities;
    }

    /**
     * Empties both lists but leaves the start and end dates as they were.
     */
    public void clear()
    {
        _durations.clear();
        _quantities.clear();
    }
}
