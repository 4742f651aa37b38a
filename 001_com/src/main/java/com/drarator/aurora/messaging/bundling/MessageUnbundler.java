/*
 * Recovers the list packed by MessageBundler, checking first that the message carries the bundled
 * name and then returning its "messages" field.
 */
package com.drarator.aurora.messaging.bundling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.RuntimeMessagingException;

import java.util.List;

/**
 * Used to recreate a list of messages that were sent
 */
public class MessageUnbundler {
    public static List<AuroraMessage> unbundleMessage(AuroraMessage bundledMsg) {
        // Calling equals on the constant means a null message name reaches the exception rather
        // than failing inside the comparison.
        if (!MessageBundler.BUNDLED_MSG.equals(bundledMsg.getMsgName())) {
            throw new RuntimeMessagingException("MessageUnbundler: unbundleMessage called with a non-bundled message");
        }
        
        List<AuroraMessage> messages = (List<AuroraMessage>) bundledMsg.getField("messages");
        
        return messages;
    }
}
