package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public abstract class CreateActivity extends CreateSchedulable {

    public CreateActivity(String triggerMessageType) {
        super(triggerMessageType);
    }

    @Override
    public abstract void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException;

    /**
     * A helper method in createActivity, it creates an activities sub-elements:
     * If the original activity has a resource requirement list it 
     * sends a message to create an identical resource requirement for the new
     * activity.
     * 
     *  If the copyConstraints flag is set, constraints are also copied from 
     *  the original activity to the new one.
     *  
     * @param newActivity
     * @param oldActivity
     * @param srah
     * @param copyConstraints
     * @throws DomainException
     */
    protected void createReferencedElements(Identifier newActivity,
            Identifier oldActivity, SchedulingRuleActionHandler srah,
            boolean copyConstraints) throws DomainException {
    
        List<ResourceCombination> originalROL = srah.getPropertyValueMultiple(
                oldActivity, "resource requirement", true);
        // A list holding a single combination with no requirements is treated the same as an empty
        // list, so no copy message is sent.
        if (originalROL.isEmpty()
                || (originalROL.size() == 1 && !originalROL.get(0).hasRequirements())) {
            // no need to call
        } else {
            AttributeValue[] requirementFields = {
                    new AttributeValue("requirement", originalROL),
                    new AttributeValue("element", newActivity),
                    new AttributeValue("invokedByCopy", false) };
            srah.sendRuleMessage("CopyResourceRequirements", requirementFields);
        }
    
        if (copyConstraints) {
            // The original is passed as "parent" and the new activity as "child", so constraints
            // flow from the old activity to the new one.
            AttributeValue[] raucous = {
                    new AttributeValue("parent", oldActivity),
                    new AttributeValue("child", newActivity) };
            srah.sendRuleMessage("CopyConstraints", raucous);
        }
    }

}
