/*
 * Accepts a constraint only when its type property is "temporalConstraintType", its relation is
 * "FS" or "SF", and its first element equals the given id; every other constraint is rejected.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Inclusion helper which includes FS and SF temporal constraints whose first element is the given element.
 *
 */
public class SuccessorInclusionHelper implements ConstraintPropertyHandler.InclusionHelper, ConstraintProperties.TemporalConstraintProperties {

    @Override
    public boolean includeConstraint(Identifier elementID, Constraint constraint)
    {
        // Constants are compared first, so a missing type or relation counts as no match rather
        // than failing.
        if ("temporalConstraintType".equals(constraint.getPropertyValue("type")) &&
                ("FS".equals(constraint.getPropertyValue("relation")) ||
                "SF".equals(constraint.getPropertyValue("relation"))) &&
                elementID.equals(constraint.getFirstElement()))
            {
            return true;
        }
        return false;

    }
}
