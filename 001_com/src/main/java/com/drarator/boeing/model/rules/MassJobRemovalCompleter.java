/*
 * Responds to "CompleteSendingMassJobRemovalMessages" by sending "CompleteMassJobRemoval". The
 * message is not sent directly but wrapped in a DelayForNCyclesMessage.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

public class MassJobRemovalCompleter extends SchedulingMessageRule {

    public MassJobRemovalCompleter() {
        super("CompleteSendingMassJobRemovalMessages");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException {
        AuroraMessage endMsg = new AuroraMessage("CompleteMassJobRemoval");
        // The message is held for two cycles before it is delivered.
        DelayForNCyclesMessage delay = new DelayForNCyclesMessage(endMsg, 2);
        srah.sendAuroraMessage(delay);
    }

}
