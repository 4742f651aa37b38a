package com.drarator.aurora.model.elements;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * represents some element on the model that has a start date and end date
 */
public interface DateBoundedElement 
{
    /**
     * Retrieve the start date of this element
     * @return
     */
    public ShaiCalendar getStartDate();
    
    /**
     * Retrieve the end date of this element
     * @return
     */
    public ShaiCalendar getEndDate();
    
    /**
     * allow the dates to be identified
     * @return
     */
    public Identifier getId();
}
