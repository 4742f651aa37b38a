package com.drarator.boeing.interfaces.cmad.capplans.detail;

import java.io.Serializable;

/**
 * Contains the routine information for a single shift + quantity.
 */
public class CmadRoutineShiftInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = -4669621438232927929L;


    //////////////////////////////////////////////////////////////////////////
    // BUILDING //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    public CmadRoutineShiftInfo() {
    }


    /**
     * Creates a null quantity representing a 'missing' shift
     */
    public CmadRoutineShiftInfo(int flowDay, CmadCapacityInterval interval) {
        _flowDay = flowDay;
        _interval = interval;
        // A null quantity marks a missing shift; the routine string prints it as "none" and the
        // default quantity skips it.
        _quantity = null;
    }


    public CmadRoutineShiftInfo(int flowDay, double quantity, CmadCapacityInterval interval) {
        // Chaining sets flow day and interval first; the quantity then overwrites the null.
        this(flowDay, interval);
        _quantity = quantity;
    }


    //////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS ////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    public Double getQuantity() {
        return _quantity;
    }


    public void setQuantity(Double quantity) {
        _quantity = quantity;
    }


    /**
     * Returns the name of this shift, if available
     */
    public String getShiftName() {
        // A shift without an interval has no name; a filler shift has an interval whose name is
        // null.
        if (_interval == null)
            return null;
        else
            return _interval._intervalName;
    }


    /**
     * Creates a copy of the object; the interval is shared
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // instantiate the clone
        CmadRoutineShiftInfo copy = new CmadRoutineShiftInfo();

        // primitives
        copy._flowDay = this._flowDay;
        // Double is immutable, so copying the reference acts as a value copy.
        copy._quantity = this._quantity;
        
        // contained objects
        copy._interval = this._interval;
        
        return copy;
    }


    //////////////////////////////////////////////////////////////////////////
    // PRIVATE DATA MEMBERS //////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    protected int _flowDay;
    protected Double _quantity;             // Double so it can be null
    protected CmadCapacityInterval _interval;
}
