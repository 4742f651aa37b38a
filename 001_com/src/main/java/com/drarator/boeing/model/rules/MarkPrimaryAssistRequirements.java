/*
 * Responds to its trigger message by setting the "is primary" attribute on labor requirements of
 * every activity whose "isInstance" flag is true. fire picks the activities, the two-argument
 * setPrimaryAssistInfo walks each resource requirement combination, and the three-argument
 * overload marks that combination's requirements. isReqLabor and isRsrcLabor decide what counts as
 * labor by reading each resource's "resource type". Requirements that are not labor are never
 * edited, so any "is primary" value they already have stays as it is.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * For each instance activity, goes through its resource requirement
 * combinations. Within each combination, the first requirement that refers to
 * labor resources is marked as the "Primary" requirement and any other labor
 * requirements are marked as not primary (primary-assists).
 * 
 */
public class MarkPrimaryAssistRequirements extends SchedulingMessageRule {

    /**
     * Message ID that triggers this rule.
     */
    public static final String TRIGGER_MSG = "MarkPrimaryAssistRequirementsMsg";

    public MarkPrimaryAssistRequirements() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException {
        List<ModelElement> activities = srah
                .getElementsOfType("activity");
        for (ModelElement act : activities) {
            Boolean isInstance = (Boolean) act
                    .getPropertyValue("isInstance");
            // A missing flag is treated the same as false, so the activity is skipped.
            if ((isInstance == null) || !isInstance) {
                continue;
            }
            setPrimaryAssistInfo(srah, act);
        }
    }

    protected void setPrimaryAssistInfo(SchedulingRuleActionHandler srah,
            ModelElement act) throws DomainException {
        List<ResourceCombination> reqCombos = (List<ResourceCombination>) act
                .getPropertyValue("resource requirement");
        // Activities with no combinations, or an empty list, need no edits.
        if ((reqCombos == null) || reqCombos.isEmpty()) {
            return;
        }
        for (ResourceCombination combo : reqCombos) {
            setPrimaryAssistInfo(srah, act, combo);
        }
    }

    protected void setPrimaryAssistInfo(SchedulingRuleActionHandler srah,
            ModelElement act, ResourceCombination combo) throws DomainException {
        // The flag is reset for each combination, so every combination gets its own primary. For
        // example, requirements [tool, laborA, laborB] give laborA true and laborB false, and tool
        // is not edited.
        boolean isFirstLabor = true;
        for (Identifier req : combo.getRequirements()) {
            if (isReqLabor(srah, req)) {
                boolean isPrimary = false;
                if (isFirstLabor) {
                    isPrimary = true;
                    isFirstLabor = false;
                }
                // Every labor requirement is written, including the ones set to false, so an
                // earlier true value on a later requirement is cleared.
                EditUtilities.editElement(srah, req,
                        "is primary",
                        isPrimary, "EditResourceOptionElement");
            }
        }
    }

    protected boolean isReqLabor(SchedulingRuleActionHandler srah, Identifier req)
            throws DomainException {
        // A requirement's "resource" can name either a single resource or a set of resources, and
        // "elem_type" tells them apart.
        Identifier rsrcOrSet = (Identifier) srah.getPropertyValueSingle(req,
                "resource");
        String type = (String) srah.getPropertyValueSingle(rsrcOrSet,
                "elem_type");
        if ("resource".equals(type)) {
            return isRsrcLabor(srah, rsrcOrSet);
        }
        // Any element type other than "resource" is read as a set. It counts as labor if at least
        // one member is labor, and as not labor when it has no "resources" list.
        List<Identifier> resources = srah.getPropertyValueMultiple(rsrcOrSet,
                "resources", false);
        if (resources == null) {
            return false;
        }
        for (Identifier rsrc : resources) {
            if (isRsrcLabor(srah, rsrc)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isRsrcLabor(SchedulingRuleActionHandler srah,
            Identifier rsrc) throws DomainException {
        String rsrcType = (String) srah.getPropertyValueSingle(rsrc,
                "resource type");
        // The match is exact and case-sensitive, so "labor" would not count.
        if ("Labor".equals(rsrcType)) {
            return true;
        }
        return false;
    }
}
