package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public abstract class Publisher {
	/**
	 * Lower numbers are posted first.
	 */
	public static final int HIGH_PRIORITY = 0;
	public static final int MED_PRIORITY = 1;
	public static final int LOW_PRIORITY = 2;
	public static final int NUM_PRIORITIES = 3;

	protected MsgAuditor _auditor;
	/**
	 * Checked by publishMessage before posting.
	 */
	protected boolean _verifyMsgs; // flag for runtime verification of messages
	protected SubscriberLayer _subscriberHier;

	public Publisher(CentralExceptionHandler ceHandler) {
		this(false, ceHandler);
	}

	public Publisher(boolean verifyMsgs, CentralExceptionHandler ceHandler) {
		// The root of the subscriber tree is named "Message"; MessagingDebug paths must start with
		// this name.
		_subscriberHier = new SubscriberLayer("Message", ceHandler);
		_auditor = AuroraMessageType.getAuditor();
		_verifyMsgs = verifyMsgs;
	}

	/**
	 * Loads the message definitions for the system from the given URL.
	 */

	public void loadMessageTypes(URL msgTypeURL) throws IOException {
		AuroraMessageType.loadMessageTypes(msgTypeURL);
	}

	public void addMessageType(String newMsg, String parentMsg, Map<String, Object> data) {
		AuroraMessageType.addMessageType(newMsg, parentMsg, data);
	}

	public void subscribe(Subscriber subscriber, AuroraMessageType msgType) {
		subscribe(subscriber, msgType, MED_PRIORITY);
	}

	public void subscribe(Subscriber subscriber, String msgType) {
		subscribe(subscriber, msgType, MED_PRIORITY);
	}

	public void subscribe(Subscriber subscriber, String msgType, int priority) {
		// Builds a new type object per call; unsubscribe does the same, so matching depends on the
		// subscriber layer.
		subscribe(subscriber, new AuroraMessageType(msgType), priority);
	}

	public void subscribe(Subscriber subscriber, AuroraMessageType msgType, int priority) {
		_subscriberHier.addSubscriber(subscriber, msgType, priority);
	}

	public void unsubscribe(Subscriber subscriber, String msgType) {
		unsubscribe(subscriber, new AuroraMessageType(msgType));
	}

	public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType) {
		_subscriberHier.unsubscribe(subscriber, msgType);
	}

	/**
	 * Posts the message to the subscribers, verifying it first if enabled.
	 */
	protected void publishMessage(AuroraMessage msg) {
		if (_verifyMsgs)
			_auditor.verifyParams(msg);

		// posts at each priority (0 = high, 2 = low) in turn, stopping as soon
		// as a post returns false
		for (int priority = HIGH_PRIORITY; priority < NUM_PRIORITIES; priority++) {
			// A false result stops lower priorities from receiving this message.
			if (!_subscriberHier.postMessage(msg, priority))
				break;
		}
	}

	// getters and setters

	protected SubscriberLayer getSubscriberLayer() {
		return _subscriberHier;
	}

}
