package com.drarator.aurora.messaging.bundling;

import com.drarator.aurora.messaging.AuroraMessage;

import java.util.List;

/**
 * Used to create bundled messages so several messages can be sent together as one message.
 * 
 * NOTE: It is of note that only serializable fields will be passed on with a bundled message
 * Nonserializable fields are not passed on, and therefore not resent to their destination
 */
public class MessageBundler {
    /**
     * Message name checked by MessageUnbundler to recognise bundles.
     */
    public static final String BUNDLED_MSG = ("BundledMessage");
    
    /**
     * @param originalMsgs A list of all the msgs to bundle
     * @param targetLink If not null, the "target" field of the bundled message is set to it
     * @return The message containing all of the messages, or null if there are none
     */
    public static AuroraMessage createBundledMessage(String targetLink, List<AuroraMessage> originalMsgs) {
        AuroraMessage bundledMsg = null;
        
        if (originalMsgs.size() > 0) {
            bundledMsg = new AuroraMessage(BUNDLED_MSG);
            bundledMsg.setField("messages", originalMsgs);
            if (targetLink != null) bundledMsg.setField("target", targetLink);
        } 
        
        return bundledMsg;
    }
}
