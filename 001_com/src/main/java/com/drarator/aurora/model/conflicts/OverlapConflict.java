/*
 * Holds the state shared by conflicts in which several participants overlap within one time
 * window: a participant list plus start and end times. These values are set once, by the
 * constructor or by readExternal. The Conflict getters for participants and dates return the
 * fields as stored, and the high-level description falls back to the subclass's descriptive type.
 * Serialization appends the three fields after the superclass's data, so subclasses must call
 * super first and then add their own fields in a matching order.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * The base class for all conflict types that regard overlaps between
 * Schedulable objects over resources.
 */
public abstract class OverlapConflict extends Conflict {

    private static final long serialVersionUID = -8391251100195503564L;

    private List<Identifier>      _participants;
    private ShaiCalendar _startTime;
    private ShaiCalendar          _endTime;

    /**
     * Leaves every field null until readExternal fills them.
     */
    public OverlapConflict() {
        //for serialization
    }

    public OverlapConflict(Integer ordinal,
            List<Identifier> participants,
            ShaiCalendar startTime,
            ShaiCalendar endTime)
    {
        super(ordinal);
        _participants = participants;
        _startTime = startTime;
        _endTime = endTime;
    }

    @Override
    public List<Identifier> getConflictParticipants() {
        return _participants;
    }

    @Override
    public ShaiCalendar getStartDate() {
        return _startTime;
    }

    @Override
    public ShaiCalendar getEndDate() {
        return _endTime;
    }

    @Override
    public String getHighLevelDescription() {
        return getDescriptiveType();
    }

    // SERIALIZATION /////////////////////////////////////////////////////////////

    @Override
    public void writeExternal(ObjectOutput out)
            throws IOException
    {
        super.writeExternal(out);
        out.writeObject(_participants);
        out.writeObject(_startTime);
        out.writeObject(_endTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        // The reads must mirror writeExternal exactly: superclass data, then participants, start,
        // end. Swapping two of them would cast a value into the wrong field.
        super.readExternal(in);

        _participants = (List<Identifier>)in.readObject();
        _startTime = (ShaiCalendar)in.readObject();
        _endTime = (ShaiCalendar)in.readObject();
    }

}
