/*
 * Builds a CapacityChangeConflict from the constraint id, element ids and time windows that
 * ConstraintConflictConverter has already resolved from the object model. The unpackager registers
 * it under the capacityChangeConflict enum name and gives it the same action handler it passes to
 * the other constraint-based converters.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.CapacityChangeConflict;
import com.drarator.aurora.model.conflicts.ConstraintConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

class CapacityConflictConverter extends ConstraintConflictConverter {

    CapacityConflictConverter(RuleActionHandler actionHandler) {
        super(actionHandler);
    }

    @Override
    protected ConstraintConflict createConflict(Integer ordinal,
            Identifier constraintId,
            Identifier firstId,
            Identifier secondId,
            ShaiCalendar firstStart,
            ShaiCalendar firstEnd,
            ShaiCalendar secondStart,
            ShaiCalendar secondEnd,
            Map<String, Object> attribMap)
    {
        return new CapacityChangeConflict(ordinal, constraintId, firstId, secondId,
                firstStart, firstEnd, secondStart, secondEnd);
    }

}
