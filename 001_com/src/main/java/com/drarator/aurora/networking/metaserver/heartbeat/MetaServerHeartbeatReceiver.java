package com.drarator.aurora.networking.metaserver.heartbeat;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.ClientServerManager;
import com.drarator.aurora.networking.metaserver.MetaServerCommunicationInfo;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks every client on one link, using each client's alive flag for the current check period.
 */
public class MetaServerHeartbeatReceiver extends AbstractHeartbeatReceiver {
	private ClientServerManager.ClientManager _clients;
	private List<MetaServerHeartbeatLostListener> _listeners = new ArrayList<MetaServerHeartbeatLostListener>();
	
	public MetaServerHeartbeatReceiver(CommunicationLink incomingLink, String heartbeatMessage,
			ClientServerManager.ClientManager clients) {
		super(incomingLink, heartbeatMessage);
		this._clients = clients;
	}
	
	/**
	 * Adds a listener to receive notifications of lost heartbeat. 
	 */
	public void addLostListener(MetaServerHeartbeatLostListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}
	
	private void notifyLostListeners(String clientName, int failCount) {
		synchronized (_listeners) {
			for (MetaServerHeartbeatLostListener listener : _listeners)
				listener.heartbeatLost(clientName, failCount);
		}
	}
	
	/**
	 * Sets all client beat flags to false. This flag is set to true when a client
	 * is heard from, triggering a reset of the beat lost count.
	 */
	@Override
	protected void preSleep() {
		for (ClientInfo ci : _clients.getClients()) {
			ci.setIsAlive(false);
		}
	}

	@Override
	protected void heartbeatReceived(AuroraMessage msg) {
		// replyTo identifies the client; it may be null for messages that are not heartbeats.
		String clientTag = (String) msg.getField("replyTo");
		if (!_clients.hasElement(clientTag)) {
			// Not all messages from clients are heartbeat messages, so not
			// all messages have a replyTo field.
			for (String prelimMsg : MetaServerCommunicationInfo.PRE_POST_CLIENT_MSGS) {
				// Initialization and termination messages from unregistered clients are ignored
				// without being counted.
				if (prelimMsg.equals(msg.getMsgName()))
					// This is okay---as long as no client call precedes 
					// initialization.
					return;
			}
			
			if (clientTag != null && clientTag.startsWith("jms/topic.metaServerToClients")) {
				// message from client that is post termination
				return;
			}
		}
		
		printHeartbeatInfo(msg, null);
		ClientInfo client = _clients.getElement(clientTag);
		// A message from an unknown client that is not exempted above is printed but otherwise
		// ignored.
		if (client != null) {
			if (DEBUG_HEARTBEATS)
				System.out.println(client.getData().getUserName() + " is alive");
			client.setIsAlive(true);
		} 
	}
	
	@Override
	protected void checkReceived() {
		for (ClientInfo ci : _clients.getClients()) {
			// A client not heard from during the period has its lost count incremented, and
			// listeners receive the new count on every miss.
			if (!ci.isAlive()) {
				ci.incrementHeartbeatLostCount();
				notifyLostListeners(ci.getData().getClientName(), 
						ci.getHeartbeatLostCount());
			} else
				ci.resetHeartbeatLostCount();
		}
	}

}
