/*
 * Lets code that expects a PublishSubscriber work over a CommunicationLink: every subscribe and
 * unsubscribe overload passes its arguments to the link unchanged, and acceptMsg sends the message
 * out through the link. The three calls that need to reorder or delay messages throw
 * UnsupportedOperationException, so only plain acceptMsg can be used to send.
 */
package com.drarator.aurora.messaging;

/**
 * Adapter presenting a {@link CommunicationLink} as a {@link PublishSubscriber}.
 * <br>
 * Subscription calls are forwarded to the link, accepted messages are sent out over it; reordering and delayed messages are not supported.
 * 
 *
 */
class CommunicationLinkToPublishSubscriberAdapter implements PublishSubscriber {
	/**
	 * Set once in the constructor and used by every forwarding method.
	 */
	private final CommunicationLink _link;
	
	CommunicationLinkToPublishSubscriberAdapter(CommunicationLink link) {
		_link = link;
	}

	@Override
	public void subscribe(Subscriber subscriber, AuroraMessageType msgType) {
		_link.subscribe(subscriber, msgType);
	}

	@Override
	public void subscribe(Subscriber subscriber, String msgType) {
		_link.subscribe(subscriber, msgType);
	}

	@Override
	public void subscribe(Subscriber subscriber, String msgType, int priority) {
		_link.subscribe(subscriber, msgType, priority);
	}

	@Override
	public void subscribe(Subscriber subscriber, AuroraMessageType msgType, int priority) {
		_link.subscribe(subscriber, msgType, priority);
	}

	@Override
	public void unsubscribe(Subscriber subscriber, String msgType) {
		_link.unsubscribe(subscriber, msgType);
	}

	@Override
	public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType) {
		_link.unsubscribe(subscriber, msgType);
	}

	@Override
	public void acceptMsg(AuroraMessage msg) {
		// The adapter keeps no queue of its own, so each message goes straight to the link in call
		// order.
		_link.sendOutgoingMessage(msg);
	}

	@Override
	public void acceptMsgFirst(AuroraMessage msg) {
		// Callers that need a message placed first must catch this exception or use acceptMsg
		// instead.
		throw new UnsupportedOperationException("CommunicationLink cannot reorder messages");
	}
	
	@Override
	public void publishMessageImmediately(AuroraMessage msg) {
		throw new UnsupportedOperationException("CommunicationLink cannot reorder messages");
	}

	@Override
	public void acceptDelayedMsg(CondMessage msg) {
		// A CondMessage is never checked here, so there is nothing that could later release it.
		throw new UnsupportedOperationException("CommunicationLink cannot send delayed message");
	}

}
