/*
 * Wires an automated client's server-loss and heartbeat events into the API and queries the
 * metaserver for session data. setClient must run before setServerLostListener, because setClient
 * creates the ApiServerLostListener that the later call hands its passthrough to. Metaserver
 * queries first look up the JMS link, which exists only when _api is a NetworkedAuroraInterface,
 * and then pass it to CommUtilities.runProcess. Lost-server events reach the listener registered
 * by setClient, which shuts an ApiClient down and then forwards the event to any passthrough
 * listener.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.domain.api.networked.NetworkedAuroraInterface;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.api.ApiClient;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.autorun.AutomatedClient;
import com.drarator.aurora.networking.metaserver.clientside.ServerLostListener;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatReceivedListener;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.CommUtilities;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;
import java.util.Map;

public class ApiSystemModule extends AbstractApiModule {

	public ApiSystemModule(AuroraInterfaceImpl client) {
		super(client);
	}

	/**
	 * Registers the wrapper listener only when the entry client, health monitor and notifier are
	 * all non-null. Otherwise it prints a warning naming the first missing link and leaves the
	 * wrapper unregistered, but the wrapper still exists, so setServerLostListener can still be
	 * called.
	 */
	public void setClient(AutomatedClient client) {
		_apiClient = client;
		_apiServerLostListener = new ApiServerLostListener();
		
		if (_apiClient.getAuroraEntryClient() == null) {
			System.out.println("WARNING: Aurora entry client not available; can't set server lost listener");
		}
		else if (_apiClient.getAuroraEntryClient().getServerHealthMonitor() == null) {
			System.out.println("WARNING: ServerHealthMonitor not available; can't set server lost listener");
		}
		else if (_apiClient.getAuroraEntryClient().getServerHealthMonitor().getServerLostNotifier() == null) {
			System.out.println("WARNING: ServerLostNotifier not available; can't set server lost listener");			
		}
		else {
			_apiClient.getAuroraEntryClient().getServerHealthMonitor().getServerLostNotifier().setServerLostListener(_apiServerLostListener);
		}
	}

	/**
	 * Unlike setClient, this call checks nothing along the chain, so setClient must already have
	 * been given a client whose entry client and health monitor exist.
	 */
	public void addHeartbeatReceivedListener(HeartbeatReceivedListener listener) {
		this._apiClient.getAuroraEntryClient().getServerHealthMonitor().getServerHeartbeatReceiver().addHeartbeatReceivedListener(listener);
	}	
	
	/**
	 * The given listener is not registered directly; it becomes the wrapper's passthrough, so it
	 * only hears events that the wrapper forwards.
	 */
	public void setServerLostListener(ServerLostListener serverLostListener) {
		_apiServerLostListener.setPassthroughListener(serverLostListener);
		
	}
	
	/**
	 * Waits up to 60000 for a serverUseInfoMsg reply. When a reply arrives, the CommResult's
	 * payload is swapped from that message to its "server sessions" list. When no reply arrives,
	 * the result is returned with its original payload.
	 */
	public CommResult getAllServerSessions() {
		CommResult result = queryMetaserverAndWait(new AuroraMessage("getServerUseMsg"), "serverUseInfoMsg", 60000, null);
		AuroraMessage completionMsg = (AuroraMessage) result.getResult();
		if (completionMsg != null) {
			List<ServerData> serverData = (List<ServerData>) completionMsg.getField("server sessions");
			result.setResult(serverData);
		}
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}	
	
	public JmsLink getMetaserverLink() {
		if (_api instanceof NetworkedAuroraInterface) {
			return( ((NetworkedAuroraInterface) _api).getMetaServerLink());
		} else {
			return(null);
		}
	}

	/**
	 * With no metaserver link this returns a CommResult named after the trigger message, carrying
	 * the note "No MS link available", and throws nothing, so callers must check the result.
	 */
	public CommResult queryMetaserverAndWait(AuroraMessage triggerMsg, String completeMsg, long timeout,
			Map<String, String> notesMessages) {
		JmsLink msLink = getMetaserverLink();
		if (msLink == null) {
			CommResult noResult = new CommResult(triggerMsg.getMsgName());
			noResult.addNote("No MS link available");
			return (noResult);
		}
		return (CommUtilities.getInstance().runProcess(msLink, null, triggerMsg, completeMsg, timeout, notesMessages,
				_api.isDebugMode()));
	}
	
	/**
	 * Set only by setClient; the lost-listener's shutdown step reads it.
	 */
	protected AutomatedClient _apiClient;
	ApiServerLostListener _apiServerLostListener;
	
	/**
	 * Inner class, so heartbeatLost can reach the enclosing module's _apiClient.
	 */
	public class ApiServerLostListener implements ServerLostListener {
		
		public void setPassthroughListener(ServerLostListener passthroughListener) {
			this._passthroughListener = passthroughListener;
		}
		ServerLostListener _passthroughListener = null;
		
		public void heartbeatLostWarning(int failureCount, ShaiCalendar lastReceived) {
			if (_passthroughListener != null)
				_passthroughListener.heartbeatLostWarning(failureCount, lastReceived);
		}

		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			// the server is gone, so shut the client down before notifying anyone else
			if (_apiClient instanceof ApiClient)
				((ApiClient)_apiClient).shutdown(false);
			
			if (_passthroughListener != null)
				_passthroughListener.heartbeatLost(failureCount, lastReceived);
		}
	};	

}
