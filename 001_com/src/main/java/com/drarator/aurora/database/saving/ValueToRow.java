package com.drarator.aurora.database.saving;

import java.util.List;

/**
 * Interface governing classes that know how a given type of Value objects (straight 
 * value, Component or collection) is converted into a row of data (List of objects).
 * 
 *
 */
public interface ValueToRow {
    
    /**
     * Method that returns a list of bean property values that will be persisted as 
     * fields in a single table row. 
     * 
     * Note: parsing bean values is a two-step process. Because some values need 
     * to be iterated on and some static fields are appended. However, if the returned 
     * list is a "live" object (i.e. returned value is the same List object every 
     * time), it is important that the next method called on Value is consuming all 
     * the values/moving to the next List before the next method is called.
     * 
     * @param value  - a bean (or one of its sub-beans) yielding one or more 
     * rows in a table.
     * @return a list of bean property values that will be persisted as fields 
     * in a single table row.
     */
    public List<Object> getRow (Object value);
}
