/*
 * Answers authentication requests from clients. Each requestAuthentication message names a reply
 * channel, a username, a password and a category. The username is mapped to an internal role id
 * through the client manager, and the credentials are checked against the user list server by the
 * rule for the category. A replyAuthentication message carrying a boolean "permission" field then
 * goes back on the per-client link that ClientMapper returns for the reply name.
 */
package com.drarator.aurora.networking.userprofile.server;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.ClientServerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A server component responsible for providing authentication regarding organization role
 * credentials to other components that require these authentications in order to verify
 * the identities and privileges of different user roles. One such authentication is
 * access to the Role Manager user interface.
 */
public class AuthenticationAccessManager extends AccessManager {

	public static final String CLIENTS_TO_ACCESS_MANAGER_TOPIC = "jms/topic.clientsToAuthenticationManager";
	public static final String ACCESS_MANAGER_TO_CLIENTS_TOPIC = "jms/topic.authenticationManagerToClients";
	public static final String REQUEST_AUTHENTICATION_MSG = "requestAuthentication";
	public static final String REPLY_AUTHENTICATION_MSG = "replyAuthentication";
	/**
	 * These category strings must equal the category field that clients send, or the request is
	 * treated as unknown.
	 */
	public static final String ROLE_MANAGER_CAT = "Role Manager Administrator";
	public static final String AURORA_ADMIN_CAT = "Aurora Administrator";
	public static final String CATEGORY_PARAM = "category";
	public static final String USERNAME_PARAM = "username";

	protected String currUsername;
	protected String currUserId;
	
	public AuthenticationAccessManager(ClientServerManager clientManager, String brokerUrl, String runtimeDir) {
		// Passes the manager-to-clients topic as the send topic and the clients-to-manager topic
		// as the receive topic, matching the parameter order of the base constructor. That
		// constructor also calls subscribe, after the link has been created.
		super(clientManager, brokerUrl, runtimeDir, ACCESS_MANAGER_TO_CLIENTS_TOPIC, CLIENTS_TO_ACCESS_MANAGER_TOPIC);
		
		System.out.println("Authentication Manager Server Ready");
	}
	
	
	@Override
	protected void subscribe() {
		userManagersLink.subscribe(this, REQUEST_AUTHENTICATION_MSG);
	}
	

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		if (REQUEST_AUTHENTICATION_MSG.equals(msgName)) {
			String replyName = (String)msg.getField("replyTo");
			// Reuses the link cached for this reply name or creates and caches a new one.
			JmsLink replyLink = clientMapper.getLink(replyName);
			
			String username = (String)msg.getField(USERNAME_PARAM);
			String password = (String)msg.getField("password");
			String category = (String)msg.getField(CATEGORY_PARAM);
			requestAuthentication(category, username, password, replyLink);
		}
		
		return false;
	}
	
	
	private void requestAuthentication(String accessCategory, String username,
			String password, JmsLink replyLink) {
		boolean authorized = false;
		//get the official role id corresponding to the username given to the
		//authentication request 
		String internalRoleId = _clientManager.getRoleId(username);
		// When the client manager has no role id for the username, the username itself is used as
		// the id.
		if (internalRoleId == null) {
			System.out.println("Could not find official ID for " + username);
			internalRoleId = username;
		}

		System.out.println("Checking authentication for " + internalRoleId + 
				" (" + username + ")");
		
		if (ROLE_MANAGER_CAT.equals(accessCategory)) {
			authorized = server.isUserAdministrator(internalRoleId, password);
		}
		else if (AURORA_ADMIN_CAT.equals(accessCategory)) {
			authorized = server.isAuroraAdministrator(internalRoleId, password);
		}
		else {
			// For an unknown category authorized stays false, and a reply is still sent.
			System.out.println("ERROR: received authentication request for unknown category "
							+ accessCategory);
		}
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("permission", authorized);
		// A reply is sent for every request, whatever the category. The login dialog reads this
		// "permission" field as a Boolean.
		replyLink.sendOutgoingMessage(new AuroraMessage(REPLY_AUTHENTICATION_MSG, data));
	}
	
}
