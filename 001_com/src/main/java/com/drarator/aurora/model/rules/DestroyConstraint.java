package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Rule for destroying constraints. This rule reads the constraint's endpoints and type, removes all references to the
 * constraint, destroys or re-parents its children and finally deletes the constraint itself.
 */
public class DestroyConstraint extends SchedulingMessageRule {

    public static final String DESTROY_CONSTRAINT_MSG = "GuiDestroyConstraint";

    /**
     * The Identifier of the constraint to destroy.
     */
    public static final String ID_PARAM = "name";

    /**
     * A Boolean, indicating whether or not the firer wants to do a direct deletion of the constraint rather than a
     * cascading one. Treated as <code>false</code> if absent.
     */
    public static final String DIRECT_DELETION = "direct deletion";

    /**
     * Constructor that registers this rule to receive messages of type <code>GuiDestroyConstraint</code>.
     */
    public DestroyConstraint() {
        super(DESTROY_CONSTRAINT_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // A missing "name" field leaves this null, and permitDestruction then decides what
        // happens; nothing below is reached for an element the handler does not hold.
        Identifier name = (Identifier) msg.getField(ID_PARAM);

        if (!permitDestruction(srah, name)) {
            return;
        }

        // The field is optional and read as a Boolean, so absence is mapped to FALSE here to keep
        // the later unboxing from failing.
        Boolean isDirectDeletion = (Boolean) msg.getField(DIRECT_DELETION);
        if (isDirectDeletion == null) {
            isDirectDeletion = Boolean.FALSE;
        }

        // Endpoints and type are read before anything is removed, because finalizeDeletion reports
        // them after the element itself is gone.
        Identifier first = (Identifier) srah.getPropertyValueSingle(name, "first");
        Identifier second = (Identifier) srah.getPropertyValueSingle(name, "second");
        String type = (String) srah.getPropertyValueSingle(name, "type");

        // Children are killed unless the message carries killChildren exactly equal to FALSE; a
        // missing field or any other value means cascade.
        boolean killChildren = !isFieldValue(msg, "killChildren", Boolean.FALSE);

        //Finally destroy the constraint.
        destroyConstraint(srah, name, first, second, type, killChildren, isDirectDeletion);
    }

    /**
     * Gate for fire. A nonexistent constraint is only printed and skipped, so destroying twice is
     * harmless rather than an error.
     */
    protected boolean permitDestruction(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
        if (!srah.hasElement(name)) {
            System.out.println(new StringBuilder("Could not destroy nonexistent constraint ").append(name).toString());
            return false;
        }
        return true;
    }

    /**
     * Order matters: references are dropped first so the children see no stale links, children are
     * handled while the constraint still exists to list them, and deletion comes last.
     */
    protected void destroyConstraint(SchedulingRuleActionHandler srah, Identifier name, Identifier first, Identifier second, String type, boolean killChildren, boolean directDeletion) throws DomainException {
        Identifier parent = (Identifier) srah.getPropertyValueSingle(name, "parent");

        boolean firstExists = srah.hasElement(first);
        // When the first endpoint is already gone its flag cannot be read, so the removal notice
        // reports the constraint as an instance.
        Boolean isInstance = firstExists ? (Boolean) srah.getPropertyValueSingle(first, "isInstance") : Boolean.TRUE;

        //Do the constraint reference removal.
        removeConstraintReferences(srah, name, parent, first, second, type);

        //Destroy or re-parent the children.
        destroyConstraintChildren(srah, name, parent, killChildren);

        //And, finally, kill the constraint.
        finalizeDeletion(srah, name, first, second, type, isInstance);
    }

    /**
     * Every unlink is guarded by an existence check except the resource-option ones, so endpoints
     * or a parent deleted earlier in a cascade do not stop the removal.
     */
    protected void removeConstraintReferences(SchedulingRuleActionHandler srah, Identifier name, Identifier parent, Identifier first, Identifier second, String type) throws DomainException {
        boolean firstExists = srah.hasElement(first);
        boolean secondExists = srah.hasElement(second);

        //Remove yourself from your parent's children lists from the start.
        if (parent != null && srah.hasElement(parent)) srah.removeFromList(parent, "children", name);

        //And from the first and second elements' constraint lists...
        if (firstExists) srah.removeFromList(first, "constraints", name);
        if (secondExists) srah.removeFromList(second, "constraints", name);

        //Remove resource options as well, if applicable.
        if ("sameResourceConstraintType".equals(type)) {
            Identifier roe1 = (Identifier) srah.getPropertyValueSingle(name, "roe1");
            Identifier roe2 = (Identifier) srah.getPropertyValueSingle(name, "roe2");

            srah.removeFromList(roe1, "constrained_by", name);
            srah.removeFromList(roe2, "constrained_by", name);
        }

        //Let the intermediate activity layer manager handle the removal as well.
        IntermediateActivityLayerManager.getIntermediateActivityLayerManager().handleConstraintRemoved(srah, first, second, name);
    }

    protected void destroyConstraintChildren(SchedulingRuleActionHandler srah, Identifier name, Identifier parent, boolean killChildren) throws DomainException {
        List<Identifier> children;

        // The children list is re-read on each pass instead of iterated once, since sending
        // DestroyConstraint for a child can change this constraint's children while the loop runs.
        while (true) {
            children = srah.getPropertyValueMultiple(name, "children", false);

            if (children == null || children.size() == 0) {
                //DONE!
                return;
            }

            //Skip children that no longer exist.
            Identifier child = children.remove(0);
            // A child that no longer exists is dropped from the local copy only; the loop moves on
            // to the next entry.
            if (!srah.hasElement(child)) continue;

            if (killChildren) {
                AttributeValue[] solipsistic = {new AttributeValue(ID_PARAM, child)};

                //And send out DestroyConstraint messages.
                srah.sendRuleMessage("DestroyConstraint", solipsistic);
            } else {
                //We don't want to kill the child, so we're going to set the
                //parent to the same parent of the deleted one, so as to keep the element from becoming parentless.
                srah.setProperty(child, "parent", parent);
                // With no parent the child is left parentless, because there is no list to add it
                // to.
                if (parent != null) srah.addToList(parent, "children", child);

            }
        }
    }

    /**
     * The element is deleted before the notice is sent, so listeners never find the constraint
     * still present.
     */
    protected void finalizeDeletion(SchedulingRuleActionHandler srah, Identifier name, Identifier first, Identifier second, String type, Boolean isInstance) throws DomainException {
        srah.deleteElement(name);

        // Message Controller that we're removing the constraint.

        AttributeValue[] fields = {new AttributeValue("uniqueName", name),
                new AttributeValue("isInstance", isInstance),
                new AttributeValue("type", type),
                new AttributeValue("first", first),
                new AttributeValue("second", second)};

        srah.sendAuroraMessage("DomainRemoveConstraint", fields);
    }

}
