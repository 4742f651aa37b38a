/*
 * Copies a capacity constraint for a copied task: the copy becomes a child of the source
 * constraint, takes the given element as its first end and keeps the source's second element, so
 * both constraints point at the same second element.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyCapacityConstraint extends CopyConstraint {

    @Override
    protected Identifier createCopy(SchedulingRuleActionHandler srah, Identifier constraint, Identifier first,
            Identifier second, boolean autoLink) throws DomainException {
        // Callers must pass a first element and no second one; these checks run only when the JVM
        // has assertions enabled.
        assert(first != null);
        assert(second == null);
        Identifier taskId = first;
        Identifier resourceId = (Identifier) srah.getPropertyValueSingle(constraint, "second");
        Identifier newConstraint = srah.copyElement(constraint);
        srah.setProperty(newConstraint, "children", Lists.newArrayList());
        srah.addToList(constraint, "children", newConstraint);
        srah.setProperty(newConstraint, "parent", constraint);
        srah.setProperty(newConstraint, "first", taskId);
        srah.setProperty(newConstraint, "second", resourceId);      
        return newConstraint;
    }

}
