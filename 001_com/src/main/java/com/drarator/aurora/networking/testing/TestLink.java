/*
 * Base for the test producer and receiver: initLink builds the shared JMS link in virtual-topic
 * mode, and a failure is only printed, leaving _link unset.
 */
package com.drarator.aurora.networking.testing;

import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;

public class TestLink {
    JmsLink _link;

    protected void initLink(String inSenderId, String sendTopic, String receiveTopic, String brokerUrl) {
        try {
            _link = new JmsLink(false, inSenderId, sendTopic, receiveTopic, brokerUrl, JmsHandler.JmsConfiguration.VIRTUAL_TOPICS, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
