/*
 * A constraint conflict that carries one extra piece of text, the relation string, next to the
 * constraint and the two elements' time windows kept by ConstraintConflict. Its type key is the
 * constraintConflicts enum name, which the unpackager maps to its temporal converter. The relation
 * string is serialized after all of the superclass's data.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TemporalConflict extends ConstraintConflict {

    private static final long serialVersionUID = -6930061249266102251L;

    public static final String CONFLICT_TYPE = "Temporal Conflict";

    /**
     * Assigned only by the constructor or by readExternal, and holds whatever text the caller
     * passed, null included.
     */
    private String _relationString;

    public TemporalConflict() {
        //for serialization
    }

    public TemporalConflict(Integer ordinal,
            Identifier constraintId,
            Identifier firstId,
            Identifier secondId,
            ShaiCalendar firstStart,
            ShaiCalendar firstEnd,
            ShaiCalendar secondStart,
            ShaiCalendar secondEnd,
            String relationString)
    {
        super(ordinal, constraintId, firstId, secondId,
                firstStart, firstEnd, secondStart, secondEnd);
        _relationString = relationString;
    }

    @Override
    public String getDescriptiveType() {
        return CONFLICT_TYPE;
    }

    @Override
    public String getConflictType() {
        return ConflictTypeEnum.constraintConflicts.name();
    }

    public String getRelationString() {
        return _relationString;
    }

    // SERIALIZATION /////////////////////////////////////////////////////////////

    @Override
    public void writeExternal(ObjectOutput out)
            throws IOException
    {
        super.writeExternal(out);
        out.writeObject(_relationString);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        // Must remain the last read, because writeExternal writes the relation string after every
        // superclass field.
        _relationString = (String)in.readObject();
    }

}
