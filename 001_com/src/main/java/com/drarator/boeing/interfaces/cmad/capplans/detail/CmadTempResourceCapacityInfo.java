/*
 * Records one resource's capacity quantity for a single flow day and named shift, all set once by
 * the constructor. There are no getters, and toString builds its one-line text form.
 */
package com.drarator.boeing.interfaces.cmad.capplans.detail;

/**
 * Holds a resource's capacity quantity for a single flow day and shift.
 */
public class CmadTempResourceCapacityInfo {

    public CmadTempResourceCapacityInfo(String resourceName, int flowDay, String intervalName, double quantity) {
        _resourceName = resourceName;
        _flowDay = flowDay;
        _intervalName = intervalName;
        _quantity = quantity;
    }


    @Override
    public String toString() {
        // For example, resource "R", day 3, shift "A" and quantity 2 print as "R day 3, shift=A;
        // quantity=2.0". A whole quantity still shows ".0" because it is a double.
        return _resourceName + " day " + _flowDay + ", shift=" + _intervalName + "; quantity=" + _quantity;
    }


    ///////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS ////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    
    protected String _resourceName;
    protected int _flowDay;
    protected String _intervalName;
    protected double _quantity;
}
