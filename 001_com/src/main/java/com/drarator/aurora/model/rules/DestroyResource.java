package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>DestroyResource</code> is a rule that tells all children to delete before it deletes itself. It also removes
 * the resource's option elements, constraints, resource set memberships and capacity routines.
 */
public class DestroyResource extends DestroySchedulable {
    public static final String TRIGGER_MSG = "GuiDestroyResource";
    private static final Logger LOGGER = LoggerFactory.getLogger(DestroyResource.class);

    /**
     * Constructor bind this rule to receive messages with type <code>GuiDestroyResource</code>. This binds the rule
     * appropriately.
     */
    public DestroyResource() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Identifier name = (Identifier) msg.getField("name");
        List<AttributeValue> msgFields = new ArrayList<>();

        destroyResource(srah, name, msgFields);
    }

    public void destroyResource(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> msgFields) throws DomainException {
        //Now, before we do anything, we need to follow rulebook--no delete on root.
        Identifier rootRsrc = (Identifier) srah.getGlobal("rootResourceId");

        // Comparison is null-safe, so a null name matches a null root id and is refused the same
        // way.
        if (Objects.equal(rootRsrc, name)) {
            AuroraMessage msg = new AuroraMessage("ShowMessage");
            msg.setField("title", "Cannot Delete Root");
            msg.setField("message", "The root resource cannot be deleted.");
            srah.sendAuroraMessage(msg);
            return;
        }

        //---------------------------------------------------------------------------------------------------------------
        // Propogate deletion down the hierarchy.
        //---------------------------------------------------------------------------------------------------------------
        srah.sendRuleMessageToChildren(name, "name", msgFields, "DestroyResource");

        //3. Remove the resource from its parent.
        Identifier parent = (Identifier) srah.getPropertyValueSingle(name, "parent");
        // Unlike DestroyConstraint, parent is not checked for null or existence here.
        srah.removeFromList(parent, "children", name);

        //The resource option elements need to be destroyed as well.
        List<Identifier> requirements = srah.getPropertyValueMultiple(name, "required_by", true);
        for (Identifier id : requirements) {
            AttributeValue[] happy = {
                    new AttributeValue("killChildren", Boolean.FALSE),
                    new AttributeValue("resourceOptionElement", id),
                    new AttributeValue("whichOption", srah.getPropertyValueSingle(id, "whichOption"))};
            srah.sendRuleMessage("DestroyResourceOptionElement", happy);
        }

        //Destroy the constraints attached to the resource.
        AttributeValue[] firestartah = {new AttributeValue("element", name),
                new AttributeValue("killChildren", Boolean.FALSE)};
        srah.sendRuleMessage("DestroyConstraints", firestartah);

        //Remove the resource from the resource sets it belongs to.
        List<Identifier> resourceSets = srah.getPropertyValueMultiple(name, "member_of", true);

        for (Identifier set : resourceSets) {
            try {
                // A new resource list minus this one is sent through EditResourceSet, so that rule
                // applies the change; one failing set is logged and the rest still run.
                List<Identifier> list1 = srah.getPropertyValueMultiple(set, "resources", true);
                list1.remove(name);

                List<AttributeValue> ambarcelona = new ArrayList<>(1);
                ambarcelona.add(new AttributeValue("resources", list1));

                AttributeValue[] buff = {new AttributeValue("name", set), new AttributeValue("slotsChangedArray", ambarcelona)};

                srah.sendRuleMessage("EditResourceSet", buff);
            } catch (DomainException de) {
                LOGGER.error("Unexpected exception", de);
            }
        }

        //Destroy the resource's capacity plan routines as well.
        List<Identifier> capacityPlan = srah.getPropertyValueMultiple(name, "capacity plan", true);

        if (capacityPlan != null && !capacityPlan.isEmpty()) {
            for (Identifier capRoutine : capacityPlan) {
                // The reference to this resource is not cleaned up again, since the resource
                // itself is being deleted.
                AttributeValue[] capRoutineFields = {new AttributeValue("name", capRoutine), new AttributeValue("cleanup resource reference", Boolean.FALSE)};
                srah.sendRuleMessage("DestroyCapacityRoutine", capRoutineFields);
            }
        }

        manageBacklinks(srah, name);

        // Message Controller that we're removing the resource.

        AttributeValue[] fields = {new AttributeValue("uniqueName", name),
                new AttributeValue("isInstance", srah.getPropertyValueSingle(name, "isInstance"))};

        srah.sendAuroraMessage("DomainRemoveResource", fields);

        srah.deleteElement(name);
    }

}
