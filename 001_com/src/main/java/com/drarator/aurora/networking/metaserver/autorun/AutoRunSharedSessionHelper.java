/*
 * Adapts the shared-session messaging helper for an automated auto-save client. Display requests
 * and offers are both accepted without checks, and session state is read from and written to the
 * client's UI helper.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.client.SharedSessionMessagingHelper;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.persistence.UISessionState;

public class AutoRunSharedSessionHelper extends SharedSessionMessagingHelper {

	protected AutoSaveAutomatedClient _client;

	/**
	 * Sets up subscribers, so this auto-run client accepts and sends displays
	 * without checks.
	 * 
	 * @param client
	 * @param metaServerLink
	 */
	public AutoRunSharedSessionHelper(
			AutoSaveAutomatedClient client,
			JmsLink metaServerLink) {
		super(metaServerLink, true);
		_client = client;
	}

	@Override
	protected UISessionState getSessionState() {
		// Reads the client's live UI state directly, so what is sent reflects its current value at
		// send time.
		return _client._uiHelper._uiState;
	}

	@Override
	protected HandleDisplayRequest getDisplayRequestHandler() {
		return new AutoRunHandleDisplayRequest();
	}

	@Override
	protected HandleDisplayOfferSubscriber getDisplayOfferHandler() {
		return new AutoRunHandleDisplayOffer();
	}

	protected class AutoRunHandleDisplayRequest extends HandleDisplayRequest {

		@Override
		protected boolean checkSendDisplays(AuroraMessage msg) {
			// Returning true unconditionally makes this client answer every display request with
			// no approval step.
			return true;
		}
	}

	protected class AutoRunHandleDisplayOffer extends HandleDisplayOfferSubscriber {

		@Override
		protected boolean checkAcceptDisplays(AuroraMessage msg) {
			// Every display offer is accepted. The offered state then flows into setSessionState
			// below.
			return true;
		}

		@Override
		protected void setSessionState(UISessionState sessionState) {
			// Replaces the client's UI state through its helper rather than assigning _uiState
			// directly.
			_client._uiHelper.setUiState(sessionState);
		}
	}
}
