/*
 * Pairs a server's ServerData with its communication link, loader info and number. Reads and
 * writes of the link go through a private lock. getStableCopy locks the ServerData itself, the
 * monitor its synchronized methods use, so the copy is not interleaved with their updates.
 */
package com.drarator.aurora.networking.metaserver.servermanagement;

import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderInfo;

public class ServerInfo {
	private ServerData _data;
	private CommunicationLink _link;
	LoaderInfo _llh; // loader link from server
	int _serverNumber;
	private Object _linkLock = new Object();
	
	public ServerInfo() {
		_data = new ServerData();
	}
	public ServerData getData() {
		return _data;
	}
	
	public ServerData getStableCopy() {
		synchronized(_data) {
			return new ServerData(_data);
		}
	}
	
	public void setLoaderInfo(LoaderInfo llh) {
		_llh = llh;
	}
	
	public LoaderInfo getLoaderInfo() {
		return _llh;
	}
	
	public void setServerNumber(int serverNumber) {
		_serverNumber = serverNumber;
	}
	
	public int getServerNumber() {
		return _serverNumber;
	}
	
	public CommunicationLink getLink() {
		synchronized(_linkLock) {
			return _link;
		}
	}
	
	public void setLink(CommunicationLink link) {
		synchronized(_linkLock) {
			_link = link;
		}
	}
}
