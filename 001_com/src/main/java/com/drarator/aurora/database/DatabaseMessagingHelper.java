package com.drarator.aurora.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.interaction.NetworkedMessagingHelper;

/**
 * 
 * Messaging helper for database requests. In addition to the expected reply,
 * it also listens for database error messages and records the exception
 * received in them.
 *
 * @param <T> the type of the additional data received in the reply message
 */
public class DatabaseMessagingHelper<T> extends NetworkedMessagingHelper<T> {
	
	/**
	 * Create new messaging helper
	 * 
	 * @param link
	 *            CommunicationLink the client wants to use for the
	 *            request-reply process
	 * @param responseMessageType
	 *            Expected reply message type from the Service
	 * @param responseMessageField
	 *            Field in the Service reply message that contains the desired
	 *            key to a generic data object
	 * @param timeout
	 *            In MS. Time to wait before the request expires
	 * @param globalLock
	 *            The global locking object passed on to the superclass
	 */
	public DatabaseMessagingHelper(CommunicationLink link,
			String responseMessageType, String responseMessageField,
			long timeout, Object globalLock) {
		super(link, responseMessageType, responseMessageField, timeout, globalLock);
	}

	/**
	 * Subscribe to expected reply message, and to database errors
	 */
	@Override
	protected void subscribe() {
		super.subscribe();
		// Also listens on the same link for databaseErrorMsg, which the service sends when a
		// request fails, so the failure reaches this helper instead of only the expected reply.
		_link.subscribe(this, "databaseErrorMsg");
		
	}

	/**
	 * Handles messages from the Service. For a database error, records the
	 * exception and whether to display it immediately; other messages are
	 * handled by the superclass.
	 */
	@Override
	protected synchronized void handleMsg(AuroraMessage msg) {
		// Synchronized, so the exception and its display flag are set together with respect to
		// other calls of this method.
		String msgName = msg.getMsgName();
		if ("databaseErrorMsg"
				.equals(msgName)) {
			_receivedException = (Exception) msg
					.getField("exception");
			// If the message has no displayImmediately field, this stays null.
			_displayExceptionImmediately = (Boolean) msg
					.getField("displayImmediately");
		} else {
			super.handleMsg(msg);
		}
	}
}
