/*
 * Points a constraint's "roe1" and "roe2" properties at roes in the resource requirements of the
 * "first" and "second" elements named in the message, and adds the constraint to each chosen roe's
 * "constrained_by" list. For each participant, link first looks for one of the participant's roes
 * that is already a child of the constraint's current roe. Failing that, it takes the first
 * participant roe whose properties equal those of the current roe, ignoring "element" and
 * "constrained_by".
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public class LinkResourceConstraint extends SchedulingMessageRule {

    public LinkResourceConstraint() {
        super("Not Triggered");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Identifier constraint = (Identifier)msg.getField("constraint");
        Identifier first = (Identifier)msg.getField("first");
        Identifier second = (Identifier)msg.getField("second");
        // Each side is optional; a null participant leaves that side of the constraint unchanged.
        if (first != null) {
            link(constraint, srah, first, "roe1");
        }
        if (second != null) {
            link(constraint, srah, second, "roe2");
        }
    }

    static Identifier findChildRoe(SchedulingRuleActionHandler srah, Identifier constraintRoe, Identifier constrainedSchedulable) throws DomainException {
        // Returns null when either the child list or the requirement list is absent; combinations
        // without requirements are skipped.
        List<Identifier> constraintRoeChildren = srah.getPropertyValueMultiple(constraintRoe, "children", false);
        if (constraintRoeChildren == null) {
            return null;
        }
        List<ResourceCombination> resourceRequirements =
                srah.getPropertyValueMultiple(constrainedSchedulable, "resource requirement", false);
        if (resourceRequirements == null) {
            return null;
        }
        for (ResourceCombination requirements : resourceRequirements) {
            if (!requirements.hasRequirements()) {
                continue;
            }
            for (Identifier roe : requirements.getRequirements()) {
                // The first match in combination order, then requirement order, wins: with
                // children [A,B] and combinations [[C],[B,A]], B is returned.
                if (constraintRoeChildren.contains(roe)) {
                    return roe;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected void link(Identifier constraint, SchedulingRuleActionHandler srah, Identifier participant, String propName) throws DomainException {
        Identifier constraintRoe = (Identifier)srah.getPropertyValueSingle(constraint, propName);
        Identifier targetRoe = findChildRoe(srah, constraintRoe, participant);
        if (targetRoe == null){
            // no child roe matched; fall back to a roe of the participant whose properties match
            targetRoe = findCorrespondingRoe(srah, participant, constraintRoe);
            if (targetRoe == null){
                // When nothing matches, no property is changed for this side, though for "roe2"
                // the "roe1" side has already been linked by fire.
                throw new DomainException("Unable to match constraint " + propName + " to element roe");
            }
        }
        srah.setProperty(constraint, propName, targetRoe);
        srah.addToList(targetRoe, "constrained_by", constraint);
    }

    @SuppressWarnings("unchecked")
    protected Identifier findCorrespondingRoe(SchedulingRuleActionHandler srah, Identifier participant, Identifier targetRoe) throws DomainException {
        List<ResourceCombination> combos = srah.getPropertyValueMultiple(participant, "resource requirement", false);
        if (combos == null){
            return null;
        }
        for (ResourceCombination combo : combos) {
            List<Identifier> reqs = combo.getRequirements();
            for (Identifier roe : reqs){
                // Returns the first roe, in combination and then requirement order, that matches
                // the target roe.
                if (propertiesMatchExceptClient(srah, roe, targetRoe)){
                    return roe;
                }
            }
        }
        return null;
    }

    protected boolean propertiesMatchExceptClient(SchedulingRuleActionHandler srah, Identifier roe1, Identifier roe2) throws DomainException {
        // Only roe1's property names are compared, so a property present only on roe2 does not
        // affect the result; Objects.equal treats two nulls as equal.
        Collection<String> propNames = srah.getPropertyNames(roe1);
        for (String prop : propNames){
            // These two properties are skipped so that roes belonging to different elements, or
            // with different constraint links, can still match.
            if ("element".equals(prop) || "constrained_by".equals(prop)){
                continue;
            }
            Object val1 = srah.getPropertyValueSingle(roe1, prop);
            Object val2 = srah.getPropertyValueSingle(roe2, prop);
            if (!Objects.equal(val1,val2)){
                return false;
            }
        }
        return true;
    }

}
