/*
 * Message names and parameter keys for shared-session join requests and responses, grouped as
 * constants in a nested interface.
 */
package com.drarator.aurora.networking.client;

public interface ClientCommunicationInfo
{
	interface SharedSessionCommunication
	{
		static final String JOIN_REQUEST_MSG = "requestJoinMsg";
		static final String JOIN_REQUEST_RESPONSE_MSG = "respondJoinRequestMsg";
		static final String TEXT_PARAM = "text";
		static final String RESPONSE_PARAM = "response";
	}
}
