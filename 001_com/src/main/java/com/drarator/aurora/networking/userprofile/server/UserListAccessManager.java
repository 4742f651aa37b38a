/*
 * Gates clients' user-list requests behind a lock that only one user can hold at a time.
 * receiveMsg sends init-info and save requests to screenMsgForServer, and sends lock requests and
 * releases to requestLock or releaseLock. currUserId and currUsername are the shared state: a
 * request goes on to the server only when its replyTo name equals currUserId. Otherwise the client
 * gets the matching reply, carrying UserListLockLostException. Every change of holder is reported
 * to the GUI dispatcher through sendLockChanged, and the data-dump helper calls the same method so
 * a dump carries the current holder.
 */
package com.drarator.aurora.networking.userprofile.server;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.ClientServerManager;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;

import java.util.HashMap;
import java.util.Map;

public class UserListAccessManager extends AccessManager {
	public static final String CLIENTS_TO_ACCESS_MANAGER_TOPIC = "jms/topic.clientsToAcessManager";
	public static final String ACCESS_MANAGER_TO_CLIENTS_TOPIC = "jms/topic.acessManagerToClients";

	public static final String REQUEST_LOCK_MSG = "requestLock";
	public static final String REPLY_LOCK_MSG = "replyLock";

	public static final String RELEASE_LOCK_MSG = "releaseLock";
	public static final String RELEASE_LOCK_FORCED_PARAM = "forced";
	public static final String KILL_MSG = "killUserManagers";

	protected Dispatcher guiDispatcher;
	/**
	 * currUserId is matched against the replyTo name of incoming messages, and both fields are
	 * null while the lock is free.
	 */
	protected String currUsername /* User Profile user ID */, currUserId /* MetaServer user ID */;

	public UserListAccessManager(ClientServerManager clientManager, String brokerUrl, String runtimeDir,
			Dispatcher guiDispatcher, MetaServer metaServer) {
		super(clientManager, brokerUrl, runtimeDir, ACCESS_MANAGER_TO_CLIENTS_TOPIC, CLIENTS_TO_ACCESS_MANAGER_TOPIC);
		this.guiDispatcher = guiDispatcher;
		// Subscribing here lets a release sent through the GUI dispatcher reach receiveMsg by the
		// same path as a release from a client.
		this.guiDispatcher.subscribe(this, RELEASE_LOCK_MSG);

		// add data dump helper to meta server
		metaServer.addDataDumpHelper(new RoleManagerDataDumpHelper());
		System.out.println("User Manager Server Ready");
	}

	protected void subscribe() {
		userManagersLink.subscribe(this, UserListServer.REQUEST_INIT_INFO_MSG);
		userManagersLink.subscribe(this, UserListServer.SAVE_MODEL_MSG);
		userManagersLink.subscribe(this, REQUEST_LOCK_MSG);
		userManagersLink.subscribe(this, RELEASE_LOCK_MSG);
	}

	protected void sendLockChanged() {
		// The username is null after a release, so listeners can tell a free lock from a held one.
		AuroraMessage lockMessage = new AuroraMessage("userLockGuiLockChangedMsg");
		lockMessage.setField("userName", currUsername);
		guiDispatcher.acceptMsg(lockMessage);
	}

	// this message is sent when we want to kill the role manager's participating clients.
	public void exit() {
		// send kill message to shut down clients
		AuroraMessage msg = new AuroraMessage(KILL_MSG);
		// The kill message goes out before super.exit so that clients are told to shut down.
		userManagersLink.sendOutgoingMessage(msg);

		super.exit();
	}

	public boolean receiveMsg(AuroraMessage msg) {
		String msgName = msg.getMsgName();
		// The replyTo name serves both as the sender's identity for lock checks and as the key for
		// its reply link.
		String replyName = (String) msg.getField("replyTo");

		JmsLink replyLink = clientMapper.getLink(replyName);

		if (UserListServer.REQUEST_INIT_INFO_MSG.equals(msgName) || UserListServer.SAVE_MODEL_MSG.equals(msgName)) {
			screenMsgForServer(msg, msgName, replyName, replyLink);
		} else if (RELEASE_LOCK_MSG.equals(msgName)) {
			Boolean forced = (Boolean) msg.getField(RELEASE_LOCK_FORCED_PARAM);
			// A missing forced field counts as false, so only the holder can release.
			if (forced == null) {
				forced = false;
			}
			releaseLock(replyName, forced);
		} else if (REQUEST_LOCK_MSG.equals(msgName)) {
			String username = (String) msg.getField(UserListServer.USERNAME_PARAM);
			System.out.println("Received role manager lock request from " + username);
			requestLock(username, replyName, replyLink);
		}

		return false;
	}

	// checks that the user holds the lock before forwarding the message
	protected void screenMsgForServer(AuroraMessage msg, String type, String replyName, JmsLink replyLink) {
		// Example: if "a" holds the lock and "b" sends saveModel, the names differ, so "b" gets
		// replySaveModel with the exception and no save runs.
		if (replyName.equals(currUserId)) {
			// if this user indeed holds the lock, forward the request to the server
			server.receiveMsg(msg);
		} else {
			// otherwise reply to the client that the lock is no longer in its possession
			Map<String, Object> data = new HashMap<>();
			data.put("exception", new UserListLockLostException());

			String replyType;
			// receiveMsg calls this only for init-info and save requests, so every other type is
			// answered as a save.
			if (UserListServer.REQUEST_INIT_INFO_MSG.equals(type)) {
				replyType = UserListServer.REPLY_INIT_INFO_MSG;
			} else {
				// this is a save request
				replyType = UserListServer.REPLY_SAVE_MODEL_MSG;
			}
			replyLink.sendOutgoingMessage(new AuroraMessage(replyType, data));
		}
	}

	protected void releaseLock(String userId, boolean forced) {
		// A forced release clears the lock whoever sent it. Otherwise only the holder's release
		// has any effect, and releases from anyone else are ignored without a reply.
		if (forced || userId.equals(currUserId)) {
			releaseLock();
		}
	}

	/**
	 * Synchronized together with requestLock, so the two holder fields never change apart.
	 */
	public synchronized void releaseLock() {
		currUserId = null;
		currUsername = null;
		sendLockChanged();
	}

	public synchronized boolean requestLock(String username, String userId, JmsLink replyLink) {
		boolean permission;
		Map<String, Object> data = new HashMap<>();

		// Example: with "a" holding the lock, a request from "a" is granted again and refreshes
		// the username, while a request from "b" is refused. The refusal carries the holder's
		// username.
		if (currUserId == null || currUserId.equals(userId)) {
			permission = true;

			// set current state to this user
			currUserId = userId;
			currUsername = username;
			sendLockChanged();
		} else {
			permission = false;
			data.put("username", currUsername);
		}

		data.put("permission", permission);
		// Without a reply link the lock state still changes, and the result reaches only the
		// caller.
		if (replyLink != null) {
			replyLink.sendOutgoingMessage(new AuroraMessage(REPLY_LOCK_MSG, data));
		}
		return permission;
	}

	protected class RoleManagerDataDumpHelper extends MetaServerMessagingHelper.DataDumpHelper {
		public RoleManagerDataDumpHelper() {}

		/**
		 * The dispatcher passed in is ignored, and the lock state is published through
		 * guiDispatcher.
		 */
		public void sendDataDump(Dispatcher dispatcher) {
			sendLockChanged();
		}
	}
}
