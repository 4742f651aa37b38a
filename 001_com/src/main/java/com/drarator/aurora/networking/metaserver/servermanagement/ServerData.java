/*
 * Holds the metaserver's record of one running server: its names, session, model id, joining
 * flags, program category, startup time and connected clients. Most accessors synchronize on the
 * instance, and ServerInfo.getStableCopy locks the same monitor to take a consistent copy. The
 * first client added becomes the prime user. Equality and hashing use only allowJoining, the
 * server name and the session name, so records with different client lists can still compare
 * equal.
 */
package com.drarator.aurora.networking.metaserver.servermanagement;

import com.google.common.base.Objects;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The metaserver's view of a server.
 */
public class ServerData implements Serializable {
	private static final long serialVersionUID = -2335197807432812270L;
	private String _serverName;
	private String _sessionName;
	private String _sessionId;
	private Long _modelId;
	private String _primeUser;
	private String _primeUserName;
	private List<ClientData> _connectedClients = new ArrayList<ClientData>();
	private boolean _allowJoining = false;
	private boolean _autoJoin = false;
	private String _joinMsg = null;
	private boolean _autoRun = false;
	private String _programCategory;
	private ShaiCalendar _startupTime = new ShaiCalendar(true, true);
	
	public ServerData(){}
	
	//clones data, but doesn't deep-copy the clients
	public ServerData(ServerData origin) {
		_serverName = origin._serverName;
		_sessionName = origin._sessionName;
		_sessionId = origin._sessionId;
		_modelId = origin._modelId;
		_primeUser = origin._primeUser;
		_primeUserName = origin._primeUserName;
		_connectedClients = new ArrayList<ClientData>(origin._connectedClients);
		_allowJoining = origin._allowJoining;
		_autoJoin = origin._autoJoin;
		_joinMsg = origin._joinMsg;
		_autoRun = origin._autoRun;
		_programCategory = origin._programCategory;
		_startupTime = origin._startupTime;
	}
	
	public ShaiCalendar getStartupTime() {
		return _startupTime;
	}
	
	public synchronized String getServerName() {
		return _serverName;
	}

	public synchronized void setServerName(String serverName) {
		this._serverName = serverName;
	}
	
	public synchronized String getSessionName() {
		return _sessionName;
	}
	
	public synchronized String getSessionId() {
		return _sessionId;
	}
	
	public synchronized void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}
	
	public synchronized void setSessionName(String sessionName) {
		this._sessionName = sessionName;
	}
	
	public synchronized boolean allowsJoining() {
		return _allowJoining;
	}
	
	public synchronized void setAllowJoining(boolean allowJoining) {
		this._allowJoining = allowJoining;
	}
	
	public synchronized boolean isAutoJoin() {
		return _autoJoin;
	}

	public synchronized void setAutoJoin(boolean autoJoin) {
		this._autoJoin = autoJoin;
	}
	
	public synchronized String getJoinMsg() {
		return _joinMsg;
	}

	public synchronized void setJoinMsg(String joinMsg) {
		this._joinMsg = joinMsg;
	}

	public synchronized boolean isAutoRun() {
		return _autoRun;
	}
	
	public synchronized void setAutoRun(boolean autoRun) {
		this._autoRun = autoRun;
	}
	
	public synchronized void setProgramCategory(String programCategory) {
		this._programCategory = programCategory;
	}
	
	public synchronized String getProgramCategory() {
		return _programCategory;
	}
	
	public synchronized void addClient(ClientData client) {
		// The prime user is chosen only when the list is empty, so after every client leaves, the
		// next one to join becomes prime. removeClient never clears the prime user. A client with
		// a null role gives an empty program category.
		if (_connectedClients.size() == 0) {
			setPrimeUser(client.getClientName());
			setPrimeUserName(client.getRichUserName());
			UserListRecord role = client.getRole();
			setProgramCategory(role == null ? "" : role.getProgramCategory());
		}
		_connectedClients.add(client);
	}
	
	public synchronized void removeClient(ClientData client) {
		// List.remove removes only the first occurrence, so a client added twice stays listed once
		// after one removal.
		_connectedClients.remove(client);
	}
	
	public synchronized Collection<ClientData> getClients() {
		// Callers get a snapshot, so they can iterate it without holding this lock while other
		// threads add or remove clients.
		Collection<ClientData> clients = new ArrayList<ClientData>(_connectedClients);
		return clients;
	}
	
	public synchronized Long getModelId() {
		return _modelId;
	}

	public synchronized void setModelId(Long modelId) {
		this._modelId = modelId;
	}
	
	public String getPrimeUser() {
		return _primeUser;
	}
	
	public void setPrimeUser(String primeUser) {
		this._primeUser = primeUser;
	}
	
	public String getPrimeUserName() {
		return _primeUserName;
	}
	
	public void setPrimeUserName(String primeUser) {
		this._primeUserName = primeUser;
	}
	
	@Override
	public int hashCode() {
		// The three fields are summed, using the same fields as equals so equal records hash
		// equally. For example, allowJoining true with both names null gives 1.
		int code = _allowJoining ? 1 : 0;
		code += _serverName == null ? 0 : _serverName.hashCode();
		code += _sessionName == null ? 0 : _sessionName.hashCode();
		
		return code;
	}
	
	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null.
		if (!(obj instanceof ServerData)) return false;
		
		ServerData other = (ServerData)obj;
	
		if (_allowJoining != other._allowJoining)
			return false;
		
		if (!Objects.equal(_serverName, other._serverName))
			return false;
		
		if (!Objects.equal(_sessionName, other._sessionName))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Server ");
		str.append("\""+_sessionName+"\" "+_programCategory+" ");
		// The topic prefix is stripped for display, so "jms/topic.metaServerToServers_abc" is
		// shown as "(abc)".
		String prettyUniqueServer = _serverName.replace("jms/topic.metaServerToServers_","");
		str.append(" ("+prettyUniqueServer+") ");
		if (_allowJoining) {
			str.append("(shared session; prime=");
			String prettyUniquePrime =  _primeUser == null ? "???" : _primeUser.replace("jms/topic.metaServerToClients_", "");
			str.append(prettyUniquePrime);
			str.append(")");
		}
		str.append("[");
		str.append(_connectedClients);
		str.append("]");
		
		return str.toString();
	}

}
