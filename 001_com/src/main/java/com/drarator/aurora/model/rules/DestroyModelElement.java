package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Base class for model element deletion.
 */
public abstract class DestroyModelElement extends SchedulingMessageRule {
    public static final String ID_PARAM = "name";

    /**
     * Notification-type message to broadcast that this element has been removed.
     */
    protected String _removalNotificationMsg;

    /**
     * Creates the rule.
     *
     * @param triggerMessageType message type that triggers this rule
     * @param removalNotificationMsg message type broadcast when an element is removed
     */
    public DestroyModelElement(String triggerMessageType, String removalNotificationMsg) {
        // The base element rule only sends the notice and deletes; subclasses add any cascade.
        super(triggerMessageType);
        _removalNotificationMsg = removalNotificationMsg;
    }

    /**
     * Handles deletion of elements by sending out the removal notification message and the deleting from the element store.
     */
    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        Identifier name = (Identifier) msg.getField(ID_PARAM);

        destroyElement(srah, name);
    }

    /**
     * Custom method to handle removal of the element based on the passed name. This method is provided so subclasses that
     * need to execute this process again on an arbitrary model element can do so without duplication of code.
     *
     * @param srah the rule action handler
     * @param name the element to remove
     * @throws DomainException
     */
    public void destroyElement(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
        // Notify Controller.
        AttributeValue[] fields = {new AttributeValue("uniqueName", name)};

        // The notice goes out before the delete, unlike DestroyConstraint, which deletes first.
        srah.sendAuroraMessage(_removalNotificationMsg, fields);
        srah.deleteElement(name);
    }
}
