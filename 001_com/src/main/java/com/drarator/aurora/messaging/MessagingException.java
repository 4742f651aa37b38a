/*
 * Checked messaging failure, thrown for example by MsgAuditor when a definitions file is
 * malformed.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.AuroraException;

public class MessagingException extends AuroraException {
	private static final long serialVersionUID = 1L;

	public MessagingException() {
		super();
	}

	public MessagingException(String msg) {
		super(msg);
	}
}
