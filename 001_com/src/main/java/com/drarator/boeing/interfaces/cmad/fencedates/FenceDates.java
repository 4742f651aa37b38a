/*
 * Holds the fence start and end dates of a schedule line plus its line number, control code and
 * security marking, filled through setters by the accessor's row format; only the two dates have
 * getters, and toString prints them as start-end.
 */
package com.drarator.boeing.interfaces.cmad.fencedates;

import com.drarator.aurora.util.ShaiCalendar;

/**
 * <p>Represents the fence dates of a schedule line as returned by GetScheduleFenceDates.</p>
 */
public class FenceDates
{
    public void setFenceStart(ShaiCalendar fenceStart) { _fenceStart = fenceStart; }
    public ShaiCalendar getFenceStart() { return _fenceStart; }
    
    public void setFenceEnd(ShaiCalendar fenceEnd) { _fenceEnd = fenceEnd; }
    public ShaiCalendar getFenceEnd() { return _fenceEnd; }
    
    public void setLineNumber(Integer lineNumber) { _lineNumber = lineNumber; }
    
    public void setControlCode(String controlCode) { _controlCode = controlCode; }
    
    public void setSecurityMarking(String securityMarking) { _securityMarking = securityMarking; }

    @Override
    public String toString()
    {
        return(_fenceStart + "-" + _fenceEnd);
    }
    
    protected ShaiCalendar _fenceStart;
    protected ShaiCalendar _fenceEnd;
    protected Integer _lineNumber;
    protected String _controlCode;
    protected String _securityMarking;
}
