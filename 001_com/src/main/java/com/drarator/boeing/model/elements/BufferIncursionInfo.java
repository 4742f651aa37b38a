/*
 * Holds the buffer incursion reached by one activity, both as an absolute number of time units and
 * as a percentage. equals and hashCode identify an info by the activity plus the absolute
 * incursion. The percentage is left out of both, and out of toString as well. Externalization
 * writes the activity, the long and the double in that order and reads them back the same way.
 */
package com.drarator.boeing.model.elements;

import com.google.common.base.Objects;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BufferIncursionInfo implements Externalizable {

    private static final long serialVersionUID = -3575958472394729446L;

    /**
     * Activity this incursion information is for
     */
    protected Identifier      _activityId;

    /**
     * how many absolute time units this activity has incurred into its buffer
     */
    protected long            _bufferIncursion;

    /**
     * by what percent this activity has incurred into its buffer
     */
    protected double          _bufferIncursionPercent;

    public BufferIncursionInfo() {
        // externalizable interface requires the presence of a default constructor
    }

    public void setActivity( Identifier bufferId ) {

        _activityId = bufferId;
    }

    public Identifier getActivity() {

        return _activityId;
    }

    public void setBufferIncursion( long bufferIncursion ) {

        _bufferIncursion = bufferIncursion;
    }

    public long getBufferIncursion() {

        return _bufferIncursion;
    }

    public void setBufferIncursionPercent( double bufferIncursionPercent ) {

        _bufferIncursionPercent = bufferIncursionPercent;
    }

    public double getBufferIncursionPercent() {

        return _bufferIncursionPercent;
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {

        out.writeObject( _activityId );
        out.writeLong( _bufferIncursion );
        out.writeDouble( _bufferIncursionPercent );
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {

        _activityId = (Identifier) in.readObject();
        _bufferIncursion = in.readLong();
        _bufferIncursionPercent = in.readDouble();
    }

    @Override
    public String toString() {

        return new StringBuilder( "Buffer Incursion Info: Activity=" )
                .append( this.getActivity() )
                .append( ", incursion=" )
                .append( this.getBufferIncursion() )
                .toString();
    }

    /* (non-Javadoc) @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals( Object o ) {

        boolean isBufferIncursionInfo = false;
        if ( o instanceof BufferIncursionInfo ) {
            final BufferIncursionInfo other = (BufferIncursionInfo) o;
            // The primitive incursion is compared first. The activities are then compared with
            // Guava's null-safe Objects.equal, so two infos with null activities and the same
            // incursion are equal.
            if ( this.getBufferIncursion() == other.getBufferIncursion() ) {
                final Identifier thisAct = this.getActivity();
                final Identifier otherAct = other.getActivity();
                isBufferIncursionInfo = Objects.equal( thisAct , otherAct );
            }
        }
        return isBufferIncursionInfo;
    }

    /* (non-Javadoc) @see java.lang.Object#hashCode() */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal infos hash alike. For example, a null
        // activity and incursion 5 give 31 * 31 + 5 = 966.
        result = prime * result + ( ( _activityId == null ) ? 0 : _activityId.hashCode() );
        // Folds the long's high 32 bits into the low ones with xor before narrowing to int, so
        // incursions that differ only in the high bits still change the hash.
        result = prime * result + (int) ( this._bufferIncursion ^ ( this._bufferIncursion >>> 32 ) );
        return result;
    }
}
