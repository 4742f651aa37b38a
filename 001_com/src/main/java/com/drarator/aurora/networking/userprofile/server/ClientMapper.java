package com.drarator.aurora.networking.userprofile.server;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.networking.jms.JmsLink;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the mapping of client names to dedicated communication links.
 */
public class ClientMapper {
	
	protected Map<String, JmsLink> clientMap;
	protected String msgBrokerUrl;
	
	public ClientMapper(String brokerUrl) {
		msgBrokerUrl = brokerUrl;
		clientMap = new HashMap<String, JmsLink>();
	}
	
	
	/**
	 * Get the reply link for the client with a given reply name; if no existing
	 * reply link is detected for this client, create a new link and map it to
	 * this client. 
	 */
	protected synchronized JmsLink getLink(String replyToName) {
		// Synchronized, so concurrent requests for the same reply name share one link.
		JmsLink replyToLink = clientMap.get(replyToName);
		if (replyToLink == null) {
			// If creation fails, nothing is mapped and null is returned, so a later call tries
			// again.
			try {
				replyToLink = new JmsLink(false, "ULServerToClient", replyToName, null,
										  msgBrokerUrl,
										  CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
				clientMap.put(replyToName, replyToLink);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return replyToLink;
	}
	
	
	protected synchronized void close() {
		for (JmsLink link : clientMap.values()) {
			link.close();
		}
	}
}
