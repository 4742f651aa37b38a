/*
 * Builds a one-sentence hint for a same resource conflict when its constraint's two resource
 * requirements ask for different quantities. buildConflictHint walks from the conflict to its
 * constraint and then to the constraint's two resource option elements, looking each up through
 * the action handler's object model. Any missing or unexpected piece along the way yields an
 * absent hint rather than an exception.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Optional;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.SameResourceConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.SameResourceConstraint;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Hints at a likely cause of a same resource conflict: the two resource requirements that must
 * use the same resource ask for different quantities of it, so no single resource choice can
 * satisfy both.
 */
public class SameResourceQuantDiffConflictHinter implements ConflictHinter
{
    protected final RuleActionHandler _actionHandler;

    public SameResourceQuantDiffConflictHinter(RuleActionHandler actionHandler)
    {
        _actionHandler = actionHandler;
    }

    @Override
    public Optional<String> buildConflictHint(Conflict baseConflict)
    {
        // Without an object model no element can be looked up, so getElement relies on this check
        // having passed.
        if (!(baseConflict instanceof SameResourceConflict) || _actionHandler == null
                || _actionHandler.getObjectModel() == null)
            return Optional.absent();

        SameResourceConflict conflict = (SameResourceConflict)baseConflict;
        ModelElement constraint = getElement(conflict.getConstraint());
        if (!(constraint instanceof SameResourceConstraint))
            return Optional.absent();

        ModelElement roe1 = getElement(((SameResourceConstraint)constraint).getROE1());
        ModelElement roe2 = getElement(((SameResourceConstraint)constraint).getROE2());
        // A null lookup also fails instanceof, so unknown identifiers end here.
        if (!(roe1 instanceof ResourceRequirement) || !(roe2 instanceof ResourceRequirement))
            return Optional.absent();

        Double quantity1 = ((ResourceRequirement)roe1).getQuantity();
        Double quantity2 = ((ResourceRequirement)roe2).getQuantity();
        // Double.equals compares exact values, so for example 2.0 and 3.0 give the hint "(2.0 and
        // 3.0)", while a null or equal quantities give none.
        if (quantity1 == null || quantity2 == null || quantity1.equals(quantity2))
            return Optional.absent();

        return Optional.of("The resource requirements that must use the same resource ask for different quantities ("
                + quantity1 + " and " + quantity2 + ").");
    }

    private ModelElement getElement(Identifier id)
    {
        return (id == null) ? null : _actionHandler.getObjectModel().getCoreElement(id);
    }
}
