/*
 * Gives a copied element its own versions of the original's constraints. For each constraint of
 * the original, it first tries to fill the empty end of an existing copy of that constraint, such
 * as one left by a copy made without auto-link. Otherwise it asks a copy rule chosen by constraint
 * type to make a new copy. The constraints gathered this way are announced one by one with
 * DomainInsertConstraint after the loop, and the list is returned to the sender.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyConstraints extends SchedulingMessageRule
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CopyConstraints.class);
    public static final String PARAM_AUTO_SELECT_OTHER = "auto-link";

    public CopyConstraints() {
        super("CopyConstraints");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // Here parent is the original element and child is its copy; the names describe the copy
        // relation, not constraint ends.
        Identifier parent = (Identifier) msg.getField("parent");
        Identifier child = (Identifier) msg.getField("child");
        List<Identifier> parentConstraints = srah.getPropertyValueMultiple(parent, "constraints", false);
        
        List<Identifier> newConstraints = Lists.newArrayListWithExpectedSize(parentConstraints.size());
        // Kept as a Boolean because the field may be absent; a null value counts as off in the
        // check further down.
        Boolean autoSelectOther = (Boolean) msg.getField(PARAM_AUTO_SELECT_OTHER);
        for (Identifier parentConstraint : parentConstraints) {
            String parentConstraintType = (String) srah.getPropertyValueSingle(parentConstraint, "type");
            // Picks which end the copy takes over: for a constraint with first=A and second=B,
            // copying A gives true and the copy goes into the first slot, while copying B gives
            // false and it goes into the second slot.
            boolean firstElementIsBeingCopied = parent.equals(srah.getPropertyValueSingle(
                    parentConstraint, "first"));
            Identifier existingConstraint = linkToExistingConstraint(srah, child, parentConstraint,
                    parentConstraintType, firstElementIsBeingCopied);
            // A completed existing copy counts as a result and is announced below like a new one,
            // and no further copy is made for this constraint.
            if (existingConstraint != null) {
                newConstraints.add(existingConstraint);
                continue;
            }
            
            List<Object> results = null;      
            if (isResourceConstraint(parentConstraintType)) {
                results = srah.sendRuleMessage("CopyResourceConstraint",
                        new AttributeValue(CopyConstraint.PARAM_TARGET_CONSTRAINT, parentConstraint),
                        new AttributeValue(firstElementIsBeingCopied ? CopyConstraint.PARAM_FIRST : CopyConstraint.PARAM_SECOND, child),
                        new AttributeValue(CopyConstraint.PARAM_AUTO_SELECT_OTHER, autoSelectOther));
            }
            else if (isCapacityChangeConstraint(parentConstraintType)) {
                Identifier newConstraint = createCapacityConstraint(srah, child, parentConstraint,
                        firstElementIsBeingCopied);
                // Capacity copies are collected whether or not auto-link is on, but only when the
                // copied element is the first end.
                if (newConstraint != null) newConstraints.add(newConstraint);
            }
            else {
                results = srah.sendRuleMessage("CopyConstraint",
                        new AttributeValue(CopyConstraint.PARAM_TARGET_CONSTRAINT, parentConstraint),
                        new AttributeValue(firstElementIsBeingCopied ? CopyConstraint.PARAM_FIRST : CopyConstraint.PARAM_SECOND, child),
                        new AttributeValue(CopyConstraint.PARAM_AUTO_SELECT_OTHER, autoSelectOther));

            }
            // New copies from the other two rules are collected only when auto-link is on and the
            // result is not empty; without auto-link they are neither announced nor returned by
            // this rule.
            if (autoSelectOther != null && autoSelectOther && results != null && results.size() > 0)  {
                newConstraints.add((Identifier) results.get(0));
            }
        }
        
        for (Identifier newConstraint : newConstraints) {
            srah.sendAuroraMessage("DomainInsertConstraint", new AttributeValue("uniqueName", newConstraint),
                    new AttributeValue("properties", srah.getPropertyMap(newConstraint)));
        }

        srah.returnValue(msg, newConstraints);
    }

    /**
     * Makes a capacity constraint copy only when the copy sits in the first slot. It then adds the
     * copy to the constraints lists of the copied element and of the second element it shares with
     * the source. In the second slot nothing is made, and null tells the caller to collect
     * nothing.
     */
    private Identifier createCapacityConstraint(SchedulingRuleActionHandler srah, Identifier child, Identifier parentConstraint, boolean firstElementIsBeingCopied) throws DomainException {
        if (firstElementIsBeingCopied) {
            List<?> results = srah.sendRuleMessage("CopyCapacityConstraint",
                        new AttributeValue(CopyConstraint.PARAM_TARGET_CONSTRAINT, parentConstraint),
                        new AttributeValue(CopyConstraint.PARAM_FIRST, child));
            Identifier newConstraint = (Identifier) results.get(0);
            Identifier secondEl = (Identifier) srah.getPropertyValueSingle(newConstraint, "second");
            srah.addToList(child, "constraints", newConstraint);
            srah.addToList(secondEl, "constraints", newConstraint);
            return newConstraint;  
        }
        else {
            return null;
        }
    }

    /**
     * Scans the source constraint's earlier copies for one whose slot for this element is still
     * empty, fills it and returns it, taking the first match. Copies that are no longer present
     * are skipped with a warning. Null means a fresh copy is needed, including when the source has
     * no children list.
     */
    private Identifier linkToExistingConstraint(SchedulingRuleActionHandler srah, Identifier child,
            Identifier parentConstraint, String parentConstraintType, boolean firstElementIsBeingCopied)
            throws DomainException {
        List<Identifier> constraintChildren = srah.getPropertyValueMultiple(parentConstraint, "children", false);
        if (constraintChildren != null) {
            for (Identifier constraintChild : constraintChildren) {
                if (!srah.hasElement(constraintChild)) {
                    LOGGER.warn("Missing constraint " + constraintChild);
                    continue;
                }
                Identifier childConstraintFirst = (Identifier) srah.getPropertyValueSingle(constraintChild, "first");
                Identifier childConstraintSecond = (Identifier) srah.getPropertyValueSingle(constraintChild, "second");

                if (firstElementIsBeingCopied && childConstraintFirst == null) {
                    linkFirstToExistingConstraint(srah, parentConstraintType, child, constraintChild, childConstraintSecond);
                    return constraintChild;
                }

                if (! firstElementIsBeingCopied && childConstraintSecond == null) {
                    linkSecondToExistingConstraint(srah, parentConstraintType, child, constraintChild, childConstraintFirst);
                    return constraintChild;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Completes a half-filled copy: sets the element as its first end and adds the constraint to
     * the constraints lists of both ends. For resource types it also sends a
     * LinkResourceConstraint message.
     */
    private void linkFirstToExistingConstraint(SchedulingRuleActionHandler srah, String constraintType, 
            Identifier child, Identifier constraintChild, Identifier childConstraintSecond) throws DomainException {
        srah.setProperty(constraintChild, "first", child);
        srah.addToList(childConstraintSecond, "constraints", constraintChild);
        srah.addToList(child, "constraints", constraintChild);
        if (isResourceConstraint(constraintType)) {
            srah.sendRuleMessage("LinkResourceConstraint", new AttributeValue(CopyConstraint.PARAM_TARGET_CONSTRAINT, constraintChild), new AttributeValue(CopyConstraint.PARAM_FIRST, child));
        }
    }

    /**
     * Same steps as the first-end case, applied to the second end.
     */
    private void linkSecondToExistingConstraint(SchedulingRuleActionHandler srah, String parentConstraintType, 
            Identifier child, Identifier constraintChild, Identifier childConstraintFirst) throws DomainException {
        srah.setProperty(constraintChild, "second", child);
        srah.addToList(childConstraintFirst, "constraints", constraintChild);
        srah.addToList(child, "constraints", constraintChild);
        if (isResourceConstraint(parentConstraintType)) {
            srah.sendRuleMessage("LinkResourceConstraint", new AttributeValue(CopyConstraint.PARAM_TARGET_CONSTRAINT, constraintChild), new AttributeValue(CopyConstraint.PARAM_SECOND, child));
        }
    }

    private boolean isCapacityChangeConstraint(String constraintType) {
        return "capacityChangeConstraintType".equals(constraintType);
    }

    /**
     * Only the same-resource and resource-maintenance types count, and these go through the
     * resource-specific copy and link messages.
     */
    protected boolean isResourceConstraint(String constraintType) {
        if ("sameResourceConstraintType".equals(constraintType) ||
                "resourceMaintenanceConstraintType".equals(constraintType))
        {
            return true;
        } else {
            return false;
        }
    }
}
