/*
 * Starts a new server session for one client on its own thread and waits until that server reports
 * that it has loaded. run asks the least busy level loading helper of the group to spawn the
 * server, then waits on a shared lock. receiveMsg handles the server's reply: it opens a link to
 * the reply queue, registers the server and wakes run. With a reply, run configures the server
 * from the session preferences and finishes creating the client; after a timeout it starts a
 * LoaderHealthHelper and marks itself timed out, so a later reply only gets a kill message.
 */
package com.drarator.aurora.networking.metaserver.clientmanagement;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.client.AuroraEntryClient;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.ClientServerManager;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderHealthHelper;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderInfo;
import com.drarator.aurora.networking.userprofile.UserListRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewClientHelper extends Thread implements Subscriber {
	
	private static final Logger LOGGER =  LoggerFactory.getLogger(NewClientHelper.class);

	protected MetaServer _metaServer;
	protected ClientServerManager _clientManager;
	protected int _convId;
	protected String _roleId;
	protected String _groupId;
	protected String _clientName;
	/**
	 * Lock and wait condition shared by run and receiveMsg; _replyRcvd, _serverName and _timedOut
	 * are read and written only while it is held.
	 */
	private final Object _waitForServerResponse;
	/**
	 * Set from the reply's "replyTo" field, so the server is known by its reply queue name.
	 */
	private String _serverName;
	private boolean _replyRcvd;
	protected String _activeMQUrl;

	protected int _serverNum;
	protected boolean _timedOut;
	
	
	protected AuroraEntryClient.SessionPreferences _sessionPreferences;
	protected Double _sanityCheckId;
	
	/**
	 * Must be called before start, because spawnServer puts _convId into the spawn message; until
	 * then it is 0.
	 */
	public void setConvId(int convId) {
		_convId = convId;
	}

	/**
	 * Constructs a helper that spawns a new server session for a client and
	 * waits synchronously for the server to report that it has loaded.
	 * 
	 * @param metaServer
	 * @param clientManager
	 * @param roleId
	 * @param clientName
	 * @param serverNum
	 * @param groupId
	 * @param activeMQUrl
	 * @param sessionPreferences
	 * @param sanityCheckId
	 */
	public NewClientHelper(MetaServer metaServer, ClientServerManager clientManager, 
			String roleId, String clientName, int serverNum, String groupId,
			String activeMQUrl, AuroraEntryClient.SessionPreferences sessionPreferences, Double sanityCheckId) {
		_metaServer = metaServer;
		_clientManager = clientManager;
		_roleId = roleId;
		_clientName = clientName;
		_serverNum = serverNum;
		_groupId = groupId;
		_activeMQUrl = activeMQUrl;
		_sessionPreferences = sessionPreferences;
		_waitForServerResponse = new Object();
		_timedOut = false;
		_sanityCheckId = sanityCheckId;

	}
	
	private String getUserName() {
		return _clientManager.getUserName(_roleId);
	}

	private String getServerLogId() {
		StringBuffer serverLogId = new StringBuffer();
		boolean isShared = false;
		// Shared sessions get "session (user)", private ones only the user name; e.g. session
		// "Run/2" and display name "A, B" give "Run_2 (A_B)".
		if (!_sessionPreferences.isPrivateSession()) {
			isShared = true;
			String sessionName = _sessionPreferences.getSessionName();
			// A null name becomes "no_session_name" after the replacements below.
			if (sessionName == null) sessionName = "no session name";
			sessionName = sessionName.replaceAll(" ", "_");
			sessionName = sessionName.replaceAll("/", "_");
			sessionName = sessionName.replaceAll(":", "_");
			// get rid of all "\"s and "*"s
			while (true) {
				String newSessionName = sessionName.replace('\\', '_');
				newSessionName =  newSessionName.replace('*', '_');
				// char replace already changes every occurrence, so the second pass finds no
				// change and ends the loop.
				if (newSessionName.equals(sessionName)) {
					break;
				}
				else {
					sessionName = newSessionName;
				}
			}
			serverLogId.append(sessionName);
			serverLogId.append(" (");
		}

		UserListRecord record = _clientManager.getUserRecord(_roleId);
		
		// Without a user record the role id stands in for the display name.
		String userName = (record == null) ? _roleId : record.getDisplayName();
		userName = userName.replaceAll(", ", "_");
		serverLogId.append(userName);
		
		if (isShared) serverLogId.append(")");
		
		
		return serverLogId.toString();
	}
	
	protected String spawnServer() {

		// Returns this name even when no LoaderInfo exists for it; run then repeats the lookup and
		// gives up.
		String helperName = _metaServer.getLeastBusyLoadingHelper(_groupId);
		LoaderInfo helper = _metaServer.getLoaderInfo(helperName);
		if (helper != null) {
			// Only logs that a secondary helper is used; the spawn request is still sent.
			if (!helper.isFirst())
				System.out.println("Trying to start new session on secondary LLH "
						+ helper);
			ClientInfo clientInfo = _metaServer.getClientInfo(_clientName);
			AuroraMessage spawnMsg = new AuroraMessage("spawnServerMsg");
			// The spawned server is given _serverNum as its id and _convId as its conversation, so
			// its reply reaches this subscriber.
			spawnMsg.setField("assignedId", _serverNum);
			spawnMsg.setField("convId", _convId);
			spawnMsg.setField("userName", clientInfo.getData().getUserName());
			spawnMsg.setField("long_username", getUserName());
			spawnMsg.setField("log ID", getServerLogId());
			spawnMsg.setField("shared", !_sessionPreferences.isPrivateSession());
			spawnMsg.setField("is high memory", _sessionPreferences.isHighMem());
			spawnMsg.setField("supplemental args", _sessionPreferences.getSupplementalServerParams());
			helper.getLink().sendOutgoingMessage(spawnMsg);
		} else {
			System.out.println("ERROR: could not find LLH to start server session");
		}

		return helperName;
	}

	/**
	 * Starts the complicated series of actions of starting up a server.
	 */
	public void run() {
		System.out.println("Trying to start a new server session for "
				+ _clientName);
		String loaderName = spawnServer();
		// A null loader here means no spawn message was sent, so there is nothing to wait for.
		LoaderInfo loader = _metaServer.getLoaderInfo(loaderName);
		if (loader == null) {
			System.out.println("No level loading helper found to spawn a new server");
			return;
		}
		synchronized (_waitForServerResponse) {
			// The flag is reset and checked under the same lock that receiveMsg takes, so a reply
			// cannot be lost between the check and the wait.
			_replyRcvd = false;
			// don't let it hang
			// notice we don't keep waiting for a response after a timeout
			while (!_replyRcvd) {
				// An interrupt is swallowed and the loop repeats, starting a new full wait.
				try {
					// Waits up to 180000 ms (three minutes); any return without a reply is handled
					// as a timeout.
					_waitForServerResponse.wait(180000);
					if (_replyRcvd) {
						// Both completion steps run while the lock is held, so _serverName is
						// already set by receiveMsg.
						completeServerCreation(loader);
						completeClientCreation();
					} else {
						// Registered with addSubscriber, given the returned conversation id, then
						// started, in that order.
						LoaderHealthHelper lhh = 
							new LoaderHealthHelper(_metaServer, loaderName);
						int lhhConvId = _metaServer.addSubscriber(lhh);
						lhh.setConvId(lhhConvId);
						lhh.start();
						// Set while the lock is held, so a reply that arrives afterwards takes the
						// kill branch in receiveMsg.
						_timedOut = true;
						System.out.println("Spawned server did not reply with server loaded message");
						_metaServer.getEventLogger().logEvent(
								1,
								1,
								4101,
								"NewClientHelper timed out waiting for server to load.");
						break;

					}
				} catch (InterruptedException ie) {
					
				}
			}
		}

	}

	/**
	 * Configures the newly loaded server from the session preferences and
	 * announces it.
	 *
	 */
	protected void completeServerCreation(LoaderInfo loader) {		
		
		// Looks up the server that receiveMsg registered through addServer under this name.
		ServerInfo server = _metaServer.getServerInfo(_serverName);
		if (server == null) {
			System.out.println("WARNING: server " + _serverName + " was just created, but could not be retrieved");
			return;
		}
		ClientInfo client = _metaServer.getClientInfo(_clientName);
		server.getData().setServerName(_serverName);
		// The session id is set only for auto-run sessions that name a session to join.
		if (_sessionPreferences.isAutoRun() && 
				_sessionPreferences.getSessionToJoin() != null) {				
			server.getData().setSessionId(_sessionPreferences.getSessionToJoin());
		}
		server.setLoaderInfo(loader);
		server.setServerNumber(_serverNum);
		server.getData().setAllowJoining(!_sessionPreferences.isPrivateSession());
		String sessionName = _sessionPreferences.getSessionName();
		// An empty or missing session name falls back to the client's user name, or "?" when the
		// client is unknown.
		if (sessionName == null || "".equals(sessionName)) {
			sessionName = (client == null) ? "?" : client.getData().getUserName();
		}
		server.getData().setSessionName(sessionName);
		server.getData().setAutoJoin(_sessionPreferences.autoAcceptJoinRequests());
		server.getData().setJoinMsg(_sessionPreferences.getStartupMessage());
		if (_sessionPreferences.isAutoRun() ) {
			System.out.println("Added auto-run session " + sessionName);
			server.getData().setAutoRun(_sessionPreferences.isAutoRun());
		}

		_clientManager.relateServerAndLoader(_serverName, loader);

		System.out.println("Added " + server.getData());
		_metaServer.getMetaServerMessagingHelper().notifyGuiOfNewServer(server);
		
		// Sends the auto-run flag to the server itself, whether true or false.
		AuroraMessage configSetMsg = new AuroraMessage("SetConfigurationMsg");
		configSetMsg.setField("param", "auto_run_session");
		configSetMsg.setField("value", _sessionPreferences.isAutoRun());
		server.getLink().sendOutgoingMessage(configSetMsg);

	}
	
	protected void completeClientCreation() {
		_clientManager.completeClientCreation(_clientName,
				_serverName, _sanityCheckId,
				_sessionPreferences, false);
	}


	/**
	 * Receives the server's "I'm done starting up" message, registers the
	 * server and wakes the waiting helper thread.
	 * @param msg
	 * @return ,shall we continue trying to deliver this to others?
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		synchronized (_waitForServerResponse) {
			String replyTo = (String) msg.getField("replyTo");
			JmsLink link = null;
			try {
				// The link is opened before the timeout check because both branches need it: one
				// registers it, the other sends the kill message over it.
				link = new JmsLink(false, "MetaServerOutToServerUnique",
						replyTo, null, _activeMQUrl, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
			} catch (Exception e) {
				_metaServer.getEventLogger().logEvent(
						1,
						1,
						4105,
						"Error connecting NewClientHelper to MetaServer: "
								+ e.getMessage());
				LOGGER.error("Unable to create JMSLink to server", e);
				// run is not woken here, so it keeps waiting until the timeout.
				return false;
			}

			/*
			 * if this helper has already timed out do NOT continue at this
			 * point, the client creation is doomed! make sure it dies
			 */
			if (!_timedOut) {
				// Registers the server before setting the flag and notifying, so
				// completeServerCreation can find it.
				_metaServer.addServer(link, replyTo);
				_replyRcvd = true;
				_serverName = replyTo;
				_waitForServerResponse.notifyAll();
			} else {
				AuroraMessage killMsg = new AuroraMessage("killMsg");
				killMsg
						.addContext("NewClientHelper.receiveMsg", null,
								"killing because client will have timed out");
				link.sendOutgoingMessage(killMsg);
			}
		}
		// Every path returns false, which stops delivery of the message to other subscribers.
		return false;
	}

}
