package com.drarator.aurora.model.conflicts.unpackager;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.conflicts.ConstraintConflict;
import com.drarator.aurora.model.conflicts.TemporalConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

/**
 * Turns the generic constraint data into a TemporalConflict, with the relation of the temporal
 * constraint (e.g. "FS") taken from the model. The relation stays null if the constraint is not
 * a temporal constraint of the model.
 */
public class TemporalConflictConverter extends ConstraintConflictConverter
{
    /**
     * Package-private, so only code in this package creates this converter.
     */
    TemporalConflictConverter(RuleActionHandler actionHandler)
    {
        super(actionHandler);
    }

    @Override
    protected ConstraintConflict createConflict(Integer ordinal, Identifier constraintId,
            Identifier firstId, Identifier secondId, ShaiCalendar firstStart,
            ShaiCalendar firstEnd, ShaiCalendar secondStart, ShaiCalendar secondEnd,
            Map<String, Object> attribMap)
    {
        String relationString = null;
        // Any missing link (id, handler or model) skips the lookup rather than throwing.
        if (constraintId != null && _actionHandler != null && _actionHandler.getObjectModel() != null)
        {
            ModelElement constraint = _actionHandler.getObjectModel().getCoreElement(constraintId);
            if (constraint instanceof TemporalConstraint)
            {
                relationString = ((TemporalConstraint)constraint).getRelationString();
            }
        }
        // The conflict is built even when relationString stayed null because the element is absent
        // or not a TemporalConstraint.
        return new TemporalConflict(ordinal, constraintId, firstId, secondId, firstStart,
                firstEnd, secondStart, secondEnd, relationString);
    }
}
