/*
 * Records one sample that pairs how far the critical chain is complete with how much of the
 * project buffer has been incurred, stamped with a calendar time. The values are held boxed but
 * written by hand as two primitive doubles followed by the calendar, and readExternal must consume
 * them in that same order. The constructor clamps a negative completion percentage to zero, while
 * the setters store values unchanged.
 */
package com.drarator.boeing.model.elements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BufferIncursionDataPoint implements Externalizable {

    private static final long serialVersionUID         = -6432724469583727534L;

    protected Double          _percentCriticalChainComplete;
    protected Double          _percentProjectBufferIncursion;
    protected Calendar       _timestamp;

    public BufferIncursionDataPoint() {

        // Necessary for externalizability
    }

    public BufferIncursionDataPoint(double percentCriticalChainComplete, double percentProjectBufferIncursion, Calendar timestamp) {

        // For example, (-3.5, 12.0, t) stores 0.0 and 12.0. The incursion percentage is not
        // clamped, so a negative one is kept as given.
        if ( percentCriticalChainComplete < 0 ) {
            // We bound low values to 0.
            percentCriticalChainComplete = 0;
        }

        this.setPercentCriticalChainComplete( percentCriticalChainComplete );
        this.setPercentProjectBufferIncursion( percentProjectBufferIncursion );
        this.setTimestamp( timestamp );
    }

    /** @return the percentCriticalChainComplete */
    public Double getPercentCriticalChainComplete() {

        return _percentCriticalChainComplete;
    }

    /** @param percentCriticalChainComplete
     *            the percentCriticalChainComplete to set */
    public void setPercentCriticalChainComplete( Double percentCriticalChainComplete ) {

        _percentCriticalChainComplete = percentCriticalChainComplete;
    }

    /** @return the percentProjectBufferIncursion */
    public Double getPercentProjectBufferIncursion() {

        return _percentProjectBufferIncursion;
    }

    /** @param percentProjectBufferIncursion
     *            the percentProjectBufferIncursion to set */
    public void setPercentProjectBufferIncursion( Double percentProjectBufferIncursion ) {

        _percentProjectBufferIncursion = percentProjectBufferIncursion;
    }

    /** @return the timestamp */
    public Calendar getTimestamp() {

        return _timestamp;
    }

    /** @param timestamp
     *            the timestamp to set */
    public void setTimestamp( Calendar timestamp) {

        _timestamp = timestamp;
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {

        // writeDouble unboxes both Double fields, so each must hold a value before writing.
        out.writeDouble( _percentCriticalChainComplete );
        out.writeDouble( _percentProjectBufferIncursion );
        out.writeObject( _timestamp );
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {

        _percentCriticalChainComplete = in.readDouble();
        _percentProjectBufferIncursion = in.readDouble();
        // The cast requires the calendar read back to be a GregorianCalendar, whatever Calendar
        // type the field held.
        _timestamp = (GregorianCalendar) in.readObject();
    }

    @Override
    public String toString() {

        // A new SimpleDateFormat is made on each call. The pattern prints year, month, day, hour
        // and minute separated by colons, and %f shows each percentage with six decimals.
        DateFormat df = new SimpleDateFormat( "yyyy:MM:dd:HH:mm" );
        return String.format( "BufferIncursionData[ PercentCriticalChainComplete = %f PercentProjectBufferIncursion = %f Time = %s ]" ,
                _percentCriticalChainComplete , _percentProjectBufferIncursion , df.format( _timestamp.getTime() ) );
    }
}
