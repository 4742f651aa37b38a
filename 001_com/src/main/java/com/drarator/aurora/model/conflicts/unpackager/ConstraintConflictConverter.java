/*
 * Resolves the data shared by constraint-based conflicts before a subclass builds the concrete
 * object. It reads the ordinal and constraint id from the map and looks the constraint up in the
 * action handler's object model to find its first and second elements. It then looks up each
 * element for its start and end dates. Anything that cannot be found stays null, and the subclass
 * hook receives these values together with the raw map for any type-specific attributes.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ConstraintConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

abstract class ConstraintConflictConverter extends ConflictConverter {

    protected final RuleActionHandler _actionHandler;

    ConstraintConflictConverter(RuleActionHandler actionHandler) {
        _actionHandler = actionHandler;
    }

    @Override
    protected Conflict createConflict(Map<String, Object> attribMap) {
        // The map must hold an Integer under "constraintId"; a missing ordinal is simply passed on
        // as null.
        Integer ordinal = (Integer)attribMap.get("ordinal");
        Integer constraintInt = (Integer)attribMap.get("constraintId");
        Identifier constraintId = new Identifier(constraintInt.intValue());

        Identifier firstId = null;
        Identifier secondId = null;
        ShaiCalendar firstStart = null;
        ShaiCalendar firstEnd = null;
        ShaiCalendar secondStart = null;
        ShaiCalendar secondEnd = null;
        // Without a handler or object model the conflict is still built, with both element ids and
        // all four dates left null.
        if (constraintId != null &&
                _actionHandler != null && _actionHandler.getObjectModel() != null) {
            Constraint constraint = (Constraint)_actionHandler.getObjectModel()
                    .getCoreElement(constraintId);
            if (constraint != null) {
                firstId = constraint.getFirstElement();
                secondId = constraint.getSecondElement();
                // Elements are looked up only when the constraint itself was found. A missing
                // element leaves only its own two dates null, while the ids taken from the
                // constraint are kept.
                Schedulable firstEl = (Schedulable)_actionHandler.getObjectModel()
                        .getCoreElement(firstId);
                Schedulable secondEl = (Schedulable)_actionHandler.getObjectModel()
                        .getCoreElement(secondId);

                if (firstEl != null) {
                    firstStart = firstEl.getStartDate();
                    firstEnd = firstEl.getEndDate();
                }
                if (secondEl != null) {
                    secondStart = secondEl.getStartDate();
                    secondEnd = secondEl.getEndDate();
                }
            }
        }

        return createConflict(ordinal, constraintId, firstId, secondId,
                firstStart, firstEnd, secondStart, secondEnd, attribMap);
    }

    protected abstract ConstraintConflict createConflict(Integer ordinal,
            Identifier constraintId,
            Identifier firstId,
            Identifier secondId,
            ShaiCalendar firstStart,
            ShaiCalendar firstEnd,
            ShaiCalendar secondStart,
            ShaiCalendar secondEnd,
            Map<String, Object> attribMap);

}
