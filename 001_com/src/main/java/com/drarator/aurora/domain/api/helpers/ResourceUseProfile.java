/*
 * Describes a resource's quantity as a series of steps: each start date pairs with the quantity at
 * the same index, and the single end date closes the last step. The lists are filled by a
 * constructor or by addShift, which appends one date and one quantity together. clear empties both
 * lists but keeps the end date. toShortString sums up the span and the minimum and maximum
 * quantity, while toString lists every step.
 */
package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.domain.api.impl.ApiLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utility class holding a resource's quantities over a series of start dates up to an end date
 *
 */
public class ResourceUseProfile
{
    protected List<Date> _startDates;
    
    protected List<Double> _quantities;
    
    protected Date _endDate;
    
    public ResourceUseProfile()
    {
        _startDates = new ArrayList<>();
        _quantities = new ArrayList<>();
    }

    /**
     * Create a new object using the given data.
     */
    public ResourceUseProfile(List<Date> startDates, Date endDate, List<Double> quantities)
    {
        // Copies both lists, so later changes to the caller's lists don't reach this object.
        _startDates = new ArrayList<>(startDates);
        _quantities = new ArrayList<>(quantities);
        _endDate = endDate;
    }
    
    /**
     * @param dates the start dates followed by the end date as the last element; must not be empty
     * @param quantities the quantity for each start date
     */
    public ResourceUseProfile(List<Date> dates, List<Double> quantities)
    {
        this._startDates = new ArrayList<Date>(dates);
        // Splits one combined list: dates [d1, d2, d3] yield start dates [d1, d2] and end date d3.
        this._endDate = _startDates.remove(_startDates.size() - 1);
        this._quantities = new ArrayList<Double>(quantities);
    }
    
    public void clear()
    {
        _startDates.clear();
        _quantities.clear();
    }
    
    public void addShift(Date startDate, double quantity)
    {
        _startDates.add(startDate);
        _quantities.add(quantity);
    }
    
    public void setEndDate(Date endDate)
    {
        _endDate = endDate;
    }
    
    public List<Date> getStartDates()
    {
        return _startDates;
    }
    
    public List<Double> getQuantities()
    {
        return _quantities;
    }
    
    public Date getEndDate()
    {
        return _endDate;
    }
    
    public String toShortString()
    {
        // With no quantities the loop never runs, so min prints as Double.MAX_VALUE and max as its
        // negative.
        double min = Double.MAX_VALUE;
        // Starts from -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double,
        // and a series of only negative quantities would never lower it.
        double max = -Double.MAX_VALUE;
        for(double quantity: _quantities)
        {
            min = Math.min(min, quantity);
            max = Math.max(max, quantity);
        }
        
        StringBuilder buf = new StringBuilder();
        buf.append("Profile[ ");
        if (!_startDates.isEmpty())
        {
            buf.append(ApiLogger.formatDate(_startDates.get(0)) + " to ");
        }
        if (_endDate != null)
        {
            buf.append(ApiLogger.formatDate(_endDate) + ", ");
        }
        buf.append("min = " + min + ", max = " + max);
        buf.append(" ]");
        return buf.toString();
    }
    
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("Profile[ ");
        for(int i = 0; i < _startDates.size(); i++)
        {
            Date date = _startDates.get(i);
            // Reads the quantity by the date's index, so the quantities list must be at least as
            // long as the start dates.
            Double quantity = _quantities.get(i);
            buf.append(ApiLogger.formatDate(date));
            buf.append(" = ");
            buf.append(quantity);
            buf.append(", ");
        }
        if (_endDate != null)
        {
            // The end date is printed without a quantity, right after the last step's trailing ",
            // ".
            buf.append(ApiLogger.formatDate(_endDate));
        }
        buf.append(" ]");
        return buf.toString();
    }
}
