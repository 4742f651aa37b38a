/*
 * Supplies the constraint conflict converter with SameResourceConflict objects, keeping both
 * participants and their start and end times.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.ConstraintConflict;
import com.drarator.aurora.model.conflicts.SameResourceConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

public class SameResourceConflictConverter extends ConstraintConflictConverter
{
    SameResourceConflictConverter(RuleActionHandler actionHandler)
    {
        super(actionHandler);
    }

    @Override
    protected ConstraintConflict createConflict(Integer ordinal, Identifier constraintId,
            Identifier firstId, Identifier secondId, ShaiCalendar firstStart,
            ShaiCalendar firstEnd, ShaiCalendar secondStart, ShaiCalendar secondEnd,
            Map<String, Object> attribMap)
    {
        // The first pair of dates belongs to the first participant and the second pair to the
        // second, in the same order as the parameters.
        return new SameResourceConflict(ordinal, constraintId, firstId, secondId, firstStart,
                firstEnd, secondStart, secondEnd);
    }
}
