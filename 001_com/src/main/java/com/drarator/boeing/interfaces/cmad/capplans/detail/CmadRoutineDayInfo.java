package com.drarator.boeing.interfaces.cmad.capplans.detail;

import com.drarator.aurora.util.MasterCloner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Encapsulates all shift information for a given capacity plan resource on a 
 * given day. The routine consists of flow days and corresponding shifts. 
 */
public class CmadRoutineDayInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 8400040497446358012L;


    //////////////////////////////////////////////////////////////////////////
    // BUILDING //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////


    public CmadRoutineDayInfo() {
    }
    
    
    public CmadRoutineDayInfo(int flowDay) {
        _flowDay = flowDay;
        _shifts = new ArrayList<>();
    }


    public void addShift(CmadRoutineShiftInfo shift) {
        // Days made with the no-argument constructor have a null shift list, so this throws until
        // a list is set.
        _shifts.add(shift);
    }


    protected void sortShifts() {
        // fillInMissing relies on this order: shift numbers must be ascending before gaps can be
        // found by position.
        Collections.sort(_shifts, new ShiftComparator());
    }


    /**
     * Compares routine shifts by their shift numbers
     */
    protected class ShiftComparator implements Comparator<CmadRoutineShiftInfo> {

        @Override
		public int compare(CmadRoutineShiftInfo o1, CmadRoutineShiftInfo o2) {
            // Every shift must have a non-null interval, or the comparison throws.
            Integer shift1 = o1._interval._shift;
            Integer shift2 = o2._interval._shift;
            return shift1.compareTo(shift2);
        }

    } // end ShiftComparator


    /**
     * Figures out whether there are any "missing" shifts and adds null
     * entries for them. We do this by checking whether a shift's number is
     * greater than expected for its position.
     */
    public void fillInMissing() {
        // The size is read on each pass, so an inserted filler is itself checked and the shift it
        // displaced is checked at the next index. Shifts 1, 3, 4 become 1, null-2, 3, 4. Numbering
        // is 1-based.
        for (int ii = 0; ii < _shifts.size(); ii++) {
            // get the shift
            CmadRoutineShiftInfo shift = _shifts.get(ii);

            // next shift too large?
            if (shift._interval._shift > ii+1) {
                // so, add a default entry
                _shifts.add(ii, new CmadRoutineShiftInfo(shift._flowDay, 
                                                         new CmadCapacityInterval(null, ii+1)));
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS //////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    public List<CmadRoutineShiftInfo> getShifts() {
        return _shifts;
    }
    
    
    public int getFlowDay() {
        return _flowDay;
    }

    
    /**
     * Creates a 'deep' copy of the object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // instantiate the clone
        CmadRoutineDayInfo copy = (CmadRoutineDayInfo) super.clone();

        // contained structures, minimal cloning
        copy._shifts = MasterCloner.clone(this._shifts);
        
        return copy;
    }


    ////////////////////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS //////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    
    protected int _flowDay;
    protected List<CmadRoutineShiftInfo> _shifts;
}
