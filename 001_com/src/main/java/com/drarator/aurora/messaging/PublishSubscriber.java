package com.drarator.aurora.messaging;

public interface PublishSubscriber {

	/**
	 * The overloads without a priority are expected to use a default, as Publisher uses
	 * MED_PRIORITY.
	 */
	public void subscribe(Subscriber subscriber, AuroraMessageType msgType);

	public void subscribe(Subscriber subscriber, String msgTypeName);

	public void subscribe(Subscriber subscriber, String msgTypeName, int priority);

	public void subscribe(Subscriber subscriber, AuroraMessageType msgType, int priority);

	public void unsubscribe(Subscriber subscriber, String msgTypeName);

	public void unsubscribe(Subscriber subscriber, AuroraMessageType msgType);

	/**
	 * Accepts message for notification.
	 */
	public void acceptMsg(AuroraMessage msg);

	/**
	 * Accepts message for notification, ahead of messages that are already
	 * scheduled.
	 */
	public void acceptMsgFirst(AuroraMessage msg);

	/**
	 * Publishes message immediately and synchronously, ignoring the usual
	 * prioritization scheme for messages.
	 */
	public void publishMessageImmediately(AuroraMessage msg);

	/**
	 * Accepts a message to keep on hold until a certain other message has
	 * arrived.
	 */
	public void acceptDelayedMsg(CondMessage msg);
}
