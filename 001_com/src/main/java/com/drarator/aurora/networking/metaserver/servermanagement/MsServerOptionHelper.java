/*
 * Answers client queries for this metaserver's server options. The constructor subscribes to query
 * messages on the client link. readServerOptions loads the options from config and tags each one
 * with this metaserver's name as its data source. Each query is answered with that list, sent to
 * the target named in the request. readServerOptions must therefore run before the first query
 * arrives, because the handler reads _serverInfo.
 */
package com.drarator.aurora.networking.metaserver.servermanagement;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.client.ServerOptionHelper;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.util.ConfigObject;

import java.util.List;

public class MsServerOptionHelper {
	public static final String QUERY_SERVER_OPTIONS_MSG = "QueryServerOptions"; // nothing expected
	public static final String SEND_SERVER_OPTIONS_MSG = "SendServerOptions";
	public static final String SERVER_OPTIONS_PARAM = "server options"; // List<ServerConnectionInfo>
	
	MetaServer _metaServer;
	ServerOptionHelper.StructuredServerInfo _serverInfo;
	
	public MsServerOptionHelper(MetaServer metaServer) {
		_metaServer = metaServer;
		initCommunications();
	}
	
	public void readServerOptions(ConfigObject config) {
		ServerOptionHelper optionHelper = new ServerOptionHelper();
		_serverInfo = optionHelper.getLocalServerInfo(config, false);
		for (ServerOptionHelper.ServerConnectionInfo serverInfo : _serverInfo.getServerOptions())
			serverInfo.setDataSource("MS "+_metaServer.getServerName());
	}
	
	protected void initCommunications() {
		
		_metaServer.getClientLink().subscribe(new Subscriber() {
			public boolean receiveMsg(AuroraMessage msg) {
				handleServerOptionRequest(msg);
				return true;
			}
		}, QUERY_SERVER_OPTIONS_MSG);
		
	}
	
	protected void handleServerOptionRequest(AuroraMessage msg) {
		System.out.println("Received server option request");
		
		// The requester names its own reply destination in the "response target" field, and the
		// answer is sent only there.
		String clientTarget = (String) msg.getField("response target");
		AuroraMessage dispatchMsg = new AuroraMessage(SEND_SERVER_OPTIONS_MSG);
		List<ServerOptionHelper.ServerConnectionInfo> serverOptions = _serverInfo.getServerOptions();
		
		System.out.println("\tSending "+serverOptions+" options");
		dispatchMsg.setField(SERVER_OPTIONS_PARAM, serverOptions);
		_metaServer.sendMsgToClient(dispatchMsg, clientTarget);
	}
}
