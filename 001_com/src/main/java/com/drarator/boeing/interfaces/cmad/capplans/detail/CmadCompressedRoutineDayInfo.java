package com.drarator.boeing.interfaces.cmad.capplans.detail;

/**
 * Supports the representation of compressed routine days, which contain a
 * (start) flow day and end flow day
 */
public class CmadCompressedRoutineDayInfo extends CmadRoutineDayInfo {

    private static final long serialVersionUID = 7042963858771034052L;


    //////////////////////////////////////////////////////////////////////
    // BUILDING //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    /**
     * Copies the shifts of shiftOrigin into a day spanning startFlowDay
     * through endFlowDay.
     */
    public CmadCompressedRoutineDayInfo(CmadRoutineDayInfo shiftOrigin, int startFlowDay, int endFlowDay) {
        super(startFlowDay);
        // The start flow day is stored in the inherited _flowDay; for a single day the end equals
        // the start.
        _finalFlowDay = endFlowDay;

        // The shift objects are shared with shiftOrigin, not copied, so a change to a shift shows
        // in both.
        if (shiftOrigin._shifts != null)
            for (CmadRoutineShiftInfo shift : shiftOrigin._shifts)
                addShift(shift);
    }


    //////////////////////////////////////////////////////////////////////
    // PUBLIC ////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    public int getFinalFlowDay() {
        return _finalFlowDay;
    }


    //////////////////////////////////////////////////////////////////////
    // PRIVATE DATA MEMBERS //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////


    protected int _finalFlowDay;
}
