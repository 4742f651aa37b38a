package com.drarator.aurora.messaging;

/**
 * Sends one message and returns its result, whose type depends on the helper.
 */
public interface MessagingHelper<T> {

	/**
	 * Sends the given message.
	 */
	public T sendMessage(AuroraMessage message);

}
