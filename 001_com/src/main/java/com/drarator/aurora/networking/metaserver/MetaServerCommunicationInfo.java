/*
 * Constants shared by the meta server and its peers: JMS topic names, configuration keys, message
 * type names, parameter keys and heartbeat timings. Nested interfaces group the names and
 * parameters that belong to one kind of exchange.
 */
package com.drarator.aurora.networking.metaserver;

import com.drarator.aurora.networking.jms.JmsHandler;

public interface MetaServerCommunicationInfo {
	/**
	 * Topics come in pairs, one for each direction between the meta server and each peer type:
	 * GUI, clients, servers and LL helpers.
	 */
	public static final String METASERVER_TO_MS_GUI_TOPIC = "jms/topic.metaServerToMsGui";
	public static final String MS_GUI_TO_METASERVER_TOPIC = "jms/topic.msGuiToMetaServer";
	public static final String CLIENTS_TO_METASERVER_TOPIC = "jms/topic.clientsToMetaServer";
	public static final String METASERVER_TO_CLIENTS_TOPIC = "jms/topic.metaServerToClients";
	public static final String SERVERS_TO_METASERVER_TOPIC = "jms/topic.serversToMetaServer";
	public static final String METASERVER_TO_SERVERS_TOPIC = "jms/topic.metaServerToServers";
	public static final String LL_HELPERS_TO_METASERVER_TOPIC = "jms/topic.llHelpersToMetaServer";
	public static final String METASERVER_TO_LL_HELPERS_TOPIC = "jms/topic.metaServerToLLHelpers";

	/*
	 * Test topic for observing messages sent to and received by the meta server.
	 */
	public static final String METASERVER_TEST_TOPIC = "jms/topic.msTestTopic";

	/**
	 * These are keys looked up in configuration, not the broker URLs themselves.
	 */
	public static final String LOCAL_BROKER_URL_KEY = "LocalBrokerURL";

	public static final String EXTERNAL_BROKER_URL_KEY = "ExternalBrokerURL";

	public static final String START_OWN_BROKER_KEY = "StartOwnBroker";

	
	public static final String REPLY_TO_PARAM = "replyTo";
	/**
	 * Client/meta-server traffic uses the queue configuration, not the topics listed above.
	 */
	public static final JmsHandler.JmsConfiguration CLIENT_METASERVER_JMS_CONFIG = JmsHandler.JmsConfiguration.QUEUE;

	/**
	 * Names ending in MSG identify message types, while names ending in PARAM are keys for values
	 * carried inside those messages.
	 */
	public static final String QUERY_USER_INFO_MSG = "queryUserInfoMsg";
	public static final String USER_INFO_TARGET_PARAM = "target user";
	public static final String REPLY_USER_INFO_MSG = "replyUserInfoMsg";
	public static final String USER_INFO_PARAM = "user info";
	public static final String NOTIFY_CLIENT_LIST_UPDATED = "clientListUpdatedMsg";
	public static final String CLIENT_LIST_PARAM = "client list";
	public static final String PRIME_USER_PARAM = "prime user";
	public static final String CLIENT_INIT_INFO_MSG = "clientInitInfoMsg";
	

	public static final String SERVER_LOADED_MSG = "serverLoadedMsg";

	public static final String KILL_MSG = "killMsg";
	/**
	 * Param to indicate if auto-save should be enabled
	 */
	public static final String PERMIT_AUTO_SAVE_PARAM = "permit auto-save";

	/**
	 * Base message param for when there is only a single message param.
	 */
	public static final String MESSAGE_PARAM = "message";
	public static final String INFO_MSG = "infoMsg";

	public static final String CHANGE_MODEL_MSG = "changeModelMsg";

	public static final String CLIENT_DISCONNECT_MSG = "clientDisconnectMsg";
	public static final String CHANGE_PRIME_MSG = "primeUserChangedMsg";

	public static final String NEW_LLH_MSG = "newLLHMsg";

	public static final String LLH_INIT_INFO_MSG = "llhInitInfoMsg";

	public static final String SERVER_HEARTBEAT_MSG = "serverHeartbeatMsg";
	public static final String SERVER_HEARTBEAT_LOST_MSG = "serverHeartbeatLostMsg";

	public static final String CLIENT_HEARTBEAT_MSG = "clientHeartbeatMsg";
	public static final String CLIENT_HEARTBEAT_LOST_MSG = "clientHeartbeatLostMsg";

	public static final String MS_HEARTBEAT_MSG = "msHeartbeatLostMsg";
	public static final String MS_HEARTBEAT_LOST_MSG = "msHeartbeatLostMsg";

	public static final String UPDATE_DB_ACCESS = "updateDbAccess";
	public static final String CONNECT_TO_DB = "connectDb";

	/**
	 * Groups four message names, two of them drawn from the nested interfaces declared below.
	 * Referring to them before their declaration is legal because interface fields are
	 * compile-time constants.
	 */
	public static final String[] PRE_POST_CLIENT_MSGS = {
			SessionQuery.SESSION_QUERY_MSG,
			QUERY_USER_INFO_MSG,
			MsgForwarding.FORWARD_MSG,
			CLIENT_DISCONNECT_MSG};

	/**
	 * Periods are in milliseconds: 15,000 to send, 20,000 to check, 7,000 for the fast check. The
	 * normal check window is longer than the send period, so at least one beat should land in each
	 * window.
	 */
	public static final long HEARTBEAT_SEND_PERIOD = 15 * 1000;
	public static final long HEARTBEAT_CHECK_PERIOD = 20 * 1000;
	public static final long FAST_HEARTBEAT_CHECK_PERIOD = 7 * 1000;
	
	/**
	 * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
	 */
	public static final long LLH_AVAILABILITY_RESET_PERIOD = 5 * 60 * 1000;

	/**
	 * Unlike the periods above, these are seconds held as doubles: 180 before a warning and 360
	 * before termination.
	 */
	public static final double HB_TROUBLE_WAIT_FOR_WARNING_SEC = 3 * 60;
	public static final double HB_TROUBLE_WAIT_FOR_TERMINATE_SEC = 6 * 60;
	
	public static interface NewServer {
		public static final String USERNAME_PARAM = "userName";
		public static final String LONG_USERNAME_PARAM = "long_username";
		public static final String LOG_ID_PARAM = "log ID";

		public static final String IS_HIGH_MEM = "is high memory";
		/**
		 * Name of the param that holds additional args for the new server
		 */
		public static final String SUPPLEMENTAL_SERVER_ARGS = "supplemental args";
	}

	public static interface ServerUseQuery {
		public static final String SERVER_USE_QUERY_MSG = "getServerUseMsg";
		public static final String SERVER_USE_RESPONSE_MSG = "serverUseInfoMsg";
		public static final String SERVER_SESSIONS_PARAM = "server sessions";
	}

	/**
	 * Inside this interface, an unqualified MESSAGE_PARAM means "message to forward". The outer
	 * interface's "message" key must be referenced as MetaServerCommunicationInfo.MESSAGE_PARAM.
	 */
	public static interface MsgForwarding {
		public static final String FORWARD_MSG = "forwardMsg";
		public static final String DEST_PARAM = "destination";
		public static final String DEST_TARGET_PARAM = "destination target";
		public static final String ORIGIN_PARAM = "origin";
		public static final String ORIGIN_TARGET_PARAM = "origin param";
		public static final String MESSAGE_PARAM = "message to forward";

		public static final String ORIGIN_ROLE_ID = "origin role ID";
		
		public static final String AUTO_ACCEPT_RESPONSE = "auto-accept response";
	}

	public static interface NewClient {
		public static final String NEW_CLIENT_MSG = "newClientMsg";

		public static final String GROUP_ID_PARAM = "groupId";
		public static final String USERNAME_PARAM = "username";
		public static final String ROLE_PARAM = "role_id";
		
		/**
		 * Name of the param that holds the session preferences of the new client
		 */
		public static final String SESSION_PREFERENCES = "session preferences";

		/**
		 * IP address of the client that is connecting.
		 */
		public static final String IP_ADDRESS = "IP Address";
	}

	/**
	 * ROLE_PARAM here is "role id", a different key from NewClient's "role_id", so use the
	 * constant that matches the message being built.
	 */
	public static interface SessionQuery {
		public static final String SESSION_QUERY_MSG = "sessionQueryMsg";
		public static final String ROLE_PARAM = "role id";
		// response parameters/fields
		public static final String SESSION_QUERY_RESPONSE_MSG = "sessionQueryResponseMsg";
		public static final String SESSION_INFO_PARAM = "session info";
		public static final String SESSION_INFO_COMMENT_PARAM = "session info comments";
	}
}
