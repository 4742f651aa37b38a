package com.drarator.aurora.messaging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A container for a message to be sent when some condition on the container holds.<br>
 * Useful in the case when a message should be sent when some future operation completes.<br>
 *
 */
public abstract class CondMessage {
	private static final Logger LOGGER = LoggerFactory.getLogger(CondMessage.class);

	/** The message to be sent. */
	protected AuroraMessage _msg;
	
	/** Default c'tor - message must be set separately.*/
	public CondMessage() {
		
	}
	
	/** Specify a message to return when the condition is satisfied.*/
	public CondMessage(AuroraMessage msg) {
		_msg = msg;
	}
	
	/** Returns the message to send when the condition is satisfied.*/
	public final AuroraMessage getMessage() {
		// A missing message is only logged; null is still returned and the caller must handle it.
		if(_msg == null) LOGGER.error("message needs to be set in CondMessage before it is sent");
		return _msg;
	}
	
	/**
	 * Lets subclasses built with the default constructor attach the message later, before the
	 * condition is first satisfied.
	 */
	public final void setMessage(AuroraMessage msg) {
		_msg = msg;
	}

	/** Returns whether the condition is satisfied.*/
	public abstract boolean condSatisfied();
}
