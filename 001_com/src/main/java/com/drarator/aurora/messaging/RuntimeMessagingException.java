/*
 * An unchecked messaging error, built with no text or with a message passed to the parent
 * exception.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.RuntimeAuroraException;

public class RuntimeMessagingException extends RuntimeAuroraException {

	private static final long serialVersionUID = 1L;

	public RuntimeMessagingException() {
		super();
	}

	public RuntimeMessagingException(String message) {
		super(message);
	}
}
