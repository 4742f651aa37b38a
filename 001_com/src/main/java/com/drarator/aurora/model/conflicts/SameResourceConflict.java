/*
 * A constraint conflict variant with no state of its own. It passes the constraint id, the two
 * element ids and their start and end times straight to ConstraintConflict. It supplies only its
 * display name and its type key, the sameResourceConflict enum name, which is also the key the
 * unpackager maps to its converter.
 */
package com.drarator.aurora.model.conflicts;

import com.drarator.aurora.ui.view.conflicts.ConflictTypeEnum;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

public class SameResourceConflict extends ConstraintConflict {

    private static final long serialVersionUID = 8272721258394535501L;

    public SameResourceConflict() {
        //for serialization
    }

    public SameResourceConflict(Integer ordinal,
            Identifier constraintId,
            Identifier firstId,
            Identifier secondId,
            ShaiCalendar firstStart,
            ShaiCalendar firstEnd,
            ShaiCalendar secondStart,
            ShaiCalendar secondEnd)
    {
        super(ordinal, constraintId, firstId, secondId,
                firstStart, firstEnd, secondStart, secondEnd);
    }

    @Override
    public String getDescriptiveType() {
        return "Same Resource Conflict";
    }

    @Override
    public String getConflictType() {
        return ConflictTypeEnum.sameResourceConflict.name();
    }

}
