package com.drarator.boeing.interfaces.cmad.capplans.detail;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.List;

/**
 * A single capacity plan's resource and this resource's capacity routine.
 */
public class CmadResource  implements Serializable {

    private static final long serialVersionUID = -1830514420928718248L;


    //////////////////////////////////////////////////////////////////////////
    // BUILDING //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    public CmadResource() {
    }


    /**
     * Complete signature
     */
    public CmadResource(int capPlanId, 
                        String resourceName, 
                        boolean isTracking, boolean isConsumable, boolean isOptimizable, boolean isPlaneSpecific, 
                        String description) {
        _capPlanId = capPlanId;
        _resourceName = resourceName;
        _isTracking = isTracking;
        _isConsumable = isConsumable;
        _isOptimizable = isOptimizable;
        _isPlaneSpecific = isPlaneSpecific;
        _description = description;
    }


    /////////////////////////////////////////////////////////////////////////
    // PUBLIC /////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////


    /** Sets whether this resource is enabled */
    public void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }


    /** Returns whether this resource is enabled */
    public boolean isEnabled() {
        return _isEnabled;
    }


    public String getResourceName() {
        return _resourceName;
    }


    public boolean isTracking() {
        return _isTracking;
    }


    public void setIsTracking(boolean isTracking) {
        _isTracking = isTracking;
    }


    public boolean isConsumable() {
        return _isConsumable;
    }


    public void setIsConsumable(boolean isConsumable) {
        _isConsumable = isConsumable;
    }


    public boolean isOptimizable() {
        return _isOptimizable;
    }


    public void setIsOptimizable(boolean isOptimizable) {
        _isOptimizable = isOptimizable;
    }


    public boolean isPlaneSpecific() {
        return _isPlaneSpecific;
    }


    public void setIsPlaneSpecific(boolean isPlaneSpecific) {
        _isPlaneSpecific = isPlaneSpecific;
    }


    /** Returns the identifier of the calendar used for this resource, or null if none is set. */
    public Identifier getCalendar() {
    	return _calendar;
    }
    
    
    /** Sets the calendar associated with this resource */
    public void setCalendar(Identifier calendar) {
    	_calendar = calendar;
    }
    
    public String getDescription() {
        return _description;
    }


    public CmadCapacityRoutine getRoutine() {
        return _capacityRoutine;
    }


    public double getQuantity() {
        // -1 is the unset marker, so an explicit quantity of -1 is also treated as unset and
        // replaced with the derived value.
        if (_quantity == QUANT_NOT_SET) {
            // The derived value is computed on every call and is not stored back into _quantity.
            return deriveDefaultQuantity(this);
        }
        else {
            return _quantity;
        }
    }


    /** Sets the 'quantity' for this resource */
    public void setQuantity(double quantity) {
        _quantity = quantity;
    }


    /** 
     * If the quantity for this resource is not set, we derive it by taking the highest non-null
     * shift quantity in the resource's last day. Returns 0 if there is no routine or no positive quantity.
     */
    protected double deriveDefaultQuantity(CmadResource resource) {
        CmadCapacityRoutine routine = resource.getRoutine();
        if ((routine == null) || (routine.getDailyRoutines() == null) || (routine.getDailyRoutines().size() == 0))
            return 0;

        // last day - determine magnitude of resource
        List<CmadRoutineDayInfo> routines = routine.getDailyRoutines();
        // Only the last day in list order is used, so the routine should be sorted by flow day for
        // this to be the latest day.
        CmadRoutineDayInfo basisRoutine = routines.get(routines.size() - 1);
        List<CmadRoutineShiftInfo> shifts = basisRoutine.getShifts();
        // Starting at 0 means negative or all-null quantities give 0, e.g. shifts 3, null and 5
        // give 5.
        double maxShiftQuant = 0;
        
        // find the max
        for (CmadRoutineShiftInfo shift : shifts) {
            Double shiftQuant = shift.getQuantity();

            // new max
            if ((shiftQuant != null) && (shiftQuant > maxShiftQuant)) {
                maxShiftQuant = shiftQuant;
            }
        }
        return maxShiftQuant;
    }


    /**
     * Displays the <code>CmadResource</code> in a simple ASCII format.
     *
     * @return an ASCII representation of the <code>CmadResource</code>.
     */
    @Override
    public String toString() {
    	// The routine is printed through its compressed toString, or as "null" when no routine is
    	// set.
    	return 	_resourceName + ": " + _description + "\n" +
    	"\t" + "tracking=" + _isTracking + "\n" +
    	"\t" + "consumable=" + _isConsumable + "\n" +
    	"\t" + "optimizable=" + _isOptimizable + "\n" +
    	"\t" + "plane specific=" + _isPlaneSpecific + "\n" +
    	"\t" + "routine=" + _capacityRoutine;
    }


    /////////////////////////////////////////////////////////////////////////
    // PRIVATE DATA MEMBERS ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    protected boolean _isEnabled = true;
    protected int _capPlanId;
    protected String _resourceName;
    protected boolean _isTracking = false;
    protected boolean _isConsumable = false;
    protected boolean _isOptimizable = false;
    protected boolean _isPlaneSpecific = false;
    protected String _description;
    protected CmadCapacityRoutine _capacityRoutine;

    /** Identifier of the calendar associated with this resource */
    protected Identifier _calendar;
    
    /** The quantity for this resource type (pool) */
    protected double _quantity = QUANT_NOT_SET;

    /** Marks the quantity as not explicitly set, so it is derived from the routine */
    protected static final double QUANT_NOT_SET = -1.0;

    /** Flag for setting quantities between 0 and 1 to 1; currently off */
    protected static final boolean SET_LOW_QUANT_TO_1 = false;

    /** Flag for defaulting missing quantities to zero */
    protected static final boolean DEFAULT_TO_0 = true;
}
