/*
 * Describes a serializable interval between two calendars. It also keeps the epoch milliseconds of
 * each end, so overlap tests compare plain longs. The constructor, the setters and readExternal
 * all recompute those millis from the calendars, which keeps the two in step. Only the calendars
 * are written to the stream.
 */
package com.drarator.aurora.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TimeSpan implements Externalizable
{
    private static final long serialVersionUID = 8346118079249005698L;
    protected ShaiCalendar _startCal;
    protected ShaiCalendar _endCal;
    // Cached epoch millis of the start and end
    protected long _startTime;
    protected long _endTime;
    
    /**
     * Public no-argument constructor required by Externalizable; the fields stay unset until
     * readExternal or the setters fill them.
     */
    public TimeSpan() { }
    
    public TimeSpan(ShaiCalendar startCal, ShaiCalendar endCal)
    {
        _startCal = startCal;
        _endCal = endCal;
        _startTime = startCal.getTime().getTime();
        _endTime = endCal.getTime().getTime();
    }
    
    /**
     * Does this time span overlap with another one?
     */
    public boolean overlaps(TimeSpan span)
    {
        // Arrange asymmetric tests
        if (_startTime >= span._startTime && _startTime < span._endTime)
            return true;
        else if (span._startTime >= _startTime && span._startTime < _endTime)
            return true;
        else
            return false;
    }
    
    /**
     * Is the specified date within the time span?
     */
    public boolean isInSpan(ShaiCalendar date)
    {
        if (date == null)
            return false;
        
        // Half-open: a date equal to the start is inside, a date equal to the end is not. This
        // test uses the calendars rather than the cached millis.
        if (date.before(_startCal))
            return false;
        
        if (!date.before(_endCal))
            return false;
        
        return true;
    }
    
    public ShaiCalendar getStart()
    {
        return _startCal;
    }
    
    public ShaiCalendar getEnd()
    {
        return _endCal;
    }

    public void setStart(ShaiCalendar start)
    {
        _startCal = start;
        _startTime = _startCal.getTime().getTime();
    }

    public void setEnd(ShaiCalendar end)
    {
        _endCal = end;
        _endTime = _endCal.getTime().getTime();
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _startCal = (ShaiCalendar) in.readObject();
        _endCal = (ShaiCalendar) in.readObject();
        // The millis are not written to the stream, so they are rebuilt here from the calendars
        // just read.
        _startTime = _startCal.getTime().getTime();
        _endTime = _endCal.getTime().getTime();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_startCal);
        out.writeObject(_endCal);
    }
    
    @Override
    public String toString()
    {
        return _startCal.standardFormat() + "-" + _endCal.standardFormat();
    }
}
