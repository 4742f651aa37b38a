/*
 * Sends an add-element message through MessageDataChangeHelper on the given dispatcher, using the
 * GUI data model's change handler. It returns the identifier of the element the resulting change
 * event reports as its new value.
 */
package com.drarator.aurora.domain.api.impl;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageDataChangeHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.identifiers.Identifier;

public class MessageAddElementHelper extends MessageDataChangeHelper {
    public MessageAddElementHelper(Dispatcher dispatcher) {
        super(dispatcher, GuiFacade.getGuiDataModel().getChangeHandler(), "add element");
    }

    public Identifier sendAddMessage(AuroraMessage message) {
        DataChangeEvent change = super.sendMessage(message);
        // Null when the send produced no change event; otherwise the event's new value, cast to
        // Identifier.
        return change == null ? null : (Identifier) change.getNewValue();
    }
}
