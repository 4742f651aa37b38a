/*
 * Attaches a JMS consumer with a target filter to a handler's destination and installs the given
 * listener on it. Failures are logged and folded into an error flag that is returned to the
 * caller.
 */
package com.drarator.aurora.networking.jms;

import com.drarator.aurora.util.eventlog.EventLogger;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkUtilities {
	private static final Logger LOGGER = LoggerFactory.getLogger(LinkUtilities.class);

	/**
	 * Returns the incoming erroredOut unchanged on success and true after any failure. The full
	 * stack trace is logged only when the caller passes false, so passing the previous result back
	 * in keeps repeated failures from flooding the log.
	 */
	public static boolean makeIncoming(JmsHandler handler, AbstractJmsListener listener, String senderId, boolean erroredOut) {
        // code to create consumers
        String messageSelector;
        try {
            Session session = handler.getSession();
            // The selector accepts messages whose target property is unset, set to the broadcast
            // value 'ALL', or set to this handler's own response target.
            messageSelector = "target is NULL OR target = 'ALL' OR target = '" + handler.getUniqueResponseTarget() + "'";
            System.out.println("Creating link with selector " + messageSelector);
            MessageConsumer cons;
            // A named durable subscription keyed by senderId is used only for plain durable
            // topics. Virtual topics, queues and non-durable topics get an ordinary consumer.
            // Passing false for noLocal means messages this connection publishes are still
            // delivered.
            if (!handler.isVirtualTopic() && handler.isDurable() && handler.isTopic()) {
                cons = session.createDurableSubscriber((Topic) handler.getDestination(), senderId, messageSelector, false);
            } else {
                cons = session.createConsumer(handler.getDestination(), messageSelector);
            }

            cons.setMessageListener(listener);

        } catch (Exception e) {
            String error = "Error creating JMS connections: ";
            EventLogger.getEventLogger().logEvent(1, 5, 4105, error + ": " + e.getMessage());

            System.err.println(error + e);
            if (!erroredOut) {
                erroredOut = true;
                LOGGER.error("Unexpected exception", e);
            }
        }
        return erroredOut;
    }
}
