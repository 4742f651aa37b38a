/*
 * Holds one client's state on the metaserver. It keeps a ClientData identity, the reply target for
 * responses, a dedicated JmsLink to that client, and liveness tracking through an alive flag and a
 * count of lost heartbeats that callers increment and reset.
 */
package com.drarator.aurora.networking.metaserver.clientmanagement;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServerCommunicationInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClientInfo {
    public static final boolean USE_UNIQUE_LINK = true;
    private ClientData _data;
    private CommunicationLink _link;

    private String _replyTarget;

    private AtomicBoolean _isAlive;
    private int _heartbeatLostCount;

    public ClientInfo(String replyTarget, String clientName, String userName, String roleId, String serverUrl) throws Exception {
        _replyTarget = replyTarget;

        _data = new ClientData();
        _data.setClientName(clientName);
        _data.setUserName(userName);
        _data.setRoleId(roleId);

        // A new client starts out alive with zero lost heartbeats.
        _isAlive = new AtomicBoolean(true);
        _heartbeatLostCount = 0;

        // The link is opened in the constructor, so any exception from creating it escapes and no
        // ClientInfo is built. The client name is passed to the link alongside the server URL.
        _link = new JmsLink(false, "MetaServerOutToClientUnique", clientName, null, serverUrl,
                MetaServerCommunicationInfo.CLIENT_METASERVER_JMS_CONFIG,
                CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
    }


    public String getCommunicationTarget() {
        return _replyTarget;
    }

    public CommunicationLink getLink() {
        return _link;
    }

    public ClientData getData() {
        return _data;
    }

    public boolean isAlive() {
        return _isAlive.get();
    }

    public void setIsAlive(boolean alive) {
        _isAlive.set(alive);
    }

    public int getHeartbeatLostCount() {
        return _heartbeatLostCount;
    }

    public void resetHeartbeatLostCount() { _heartbeatLostCount = 0; }

    /**
     * The counter only grows here; it returns to 0 only through resetHeartbeatLostCount.
     */
    public void incrementHeartbeatLostCount() {
        _heartbeatLostCount++;
    }
}
