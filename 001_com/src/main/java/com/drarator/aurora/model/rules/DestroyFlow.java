/*
 * Deletes a flow together with everything hanging off it. Child flows are handled first through
 * DestroyFlow rule messages. Then cleanupDependents removes the flow's resource requirements,
 * activities, parent link, incident constraints and backlinks. Finally the element is deleted and
 * DomainRemoveFlow is broadcast, followed by DestroyFlowComplete from fire.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>DestroyFlow</code> is a rule that handles flow destruction.
 */
public class DestroyFlow extends DestroySchedulable {
    public static final String TRIGGER_MSG = "GuiDestroyFlow";
    public static final String COMPLETE_MSG = "DestroyFlowComplete";


    /**
     * Constructor binding this rule to {@link #TRIGGER_MSG}.
     */
    public DestroyFlow() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Identifier name = (Identifier) msg.getField("name");

        // An unknown flow is ignored without any message, so no completion message is sent either.
        if (!srah.hasElement(name)) return;

        // Empty list of extra fields handed to each child's DestroyFlow message.
        List<AttributeValue> msgFields = new ArrayList<>();

        destroyFlow(srah, name, msgFields);

        srah.sendAuroraMessage(new AuroraMessage(COMPLETE_MSG));
    }

    /**
     * isInstance and the activity ids are read before cleanupDependents and deleteElement run,
     * because the notification needs them after the element is gone.
     */
    public void destroyFlow(SchedulingRuleActionHandler srah, Identifier name, List<AttributeValue> msgFields) throws DomainException {
        //---------------------------------------------------------------------------------------------------------------
        // Propogate deletion down the hierarchy to other child flows.
        //---------------------------------------------------------------------------------------------------------------
        srah.sendRuleMessageToChildren(name, "name", msgFields, "DestroyFlow");

        //---------------------------------------------------------------------------------------------------------------
        // Do the deed.
        //---------------------------------------------------------------------------------------------------------------
        Boolean isInstance = (Boolean) srah.getPropertyValueSingle(name, "isInstance");

        //---------------------------------------------------------------------------------------------------------------
        //Get activities so they can be passed off to the domain controller.
        //---------------------------------------------------------------------------------------------------------------
        List<Identifier> activities = srah.getPropertyValueMultiple(name, "activities", true);

        // This runs while the flow still exists, since cleanupDependents reads the flow's
        // activities and parent.
        cleanupDependents(srah, name);

        //Dependents are cleaned up before the flow itself is deleted.
        srah.deleteElement(name);

        // The activities list read earlier is sent to the controller along with the flow id and
        // instance flag.
        srah.sendAuroraMessage("DomainRemoveFlow",
                new AttributeValue("uniqueName", name),
                new AttributeValue("isInstance", isInstance),
                new AttributeValue("activities", activities));
    }

    /**
     * Removal order: resource requirements first, with killChildren FALSE, then activities, then
     * the parent link, then constraints, then backlinks.
     */
    protected void cleanupDependents(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
        //Remove all resource requirements with the flow as parent!
        srah.sendRuleMessage("DestroyResourceRequirement", new AttributeValue("element", name), new AttributeValue("killChildren", Boolean.FALSE));

        List<Identifier> activities = srah.getPropertyValueMultiple(name, "activities", true);

        int counter = 0;
        for (Identifier act : activities) {
            // Activities that no longer exist get no DestroyActivity message.
            if (!srah.hasElement(act)) continue;
            // flowDelete TRUE marks the activity deletion as part of a whole-flow deletion.
            srah.sendRuleMessage("DestroyActivity",
                    new AttributeValue("name", act),
                    new AttributeValue("flowDelete", Boolean.TRUE));
            ++counter;
        }

        Identifier parent = (Identifier) srah.getPropertyValueSingle(name, "parent");
        // The flow is unlinked only when it has a parent that still exists.
        if (parent != null && srah.hasElement(parent))
            srah.getPropertyValueMultiple(parent, "children", false).remove(name);
        // No killChildren field is sent, so each DestroyConstraint also destroys that constraint's
        // children.
        srah.sendRuleMessage("DestroyConstraints", new AttributeValue("element", name));

        // Inherited from DestroySchedulable and called last, after the other dependents are gone.
        manageBacklinks(srah, name);
    }
}
