/*
 * Holds one loader host's registration as the meta server sees it: a LoaderData with its name,
 * group, URL, server count and availability, plus the communication link, the heartbeat URL and
 * the time it became unavailable. Nearly every accessor is synchronized on the instance, so count
 * and availability changes do not interleave. Changing availability stamps the time and tells the
 * meta server's GUI. Losing a client while unavailable makes the host available again.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.MetaServer;

import java.io.Serializable;

public class LoaderInfo implements Serializable
{
    private static final long serialVersionUID = -301371410982624259L;

    protected LoaderData      _loaderData;
    protected CommunicationLink  _link;
    protected long            _setToUnavailable; // Timestamp when it was set to unavailable; Long.MAX_VALUE while available
    protected String          _heartbeatUrl;
    protected MetaServer      _metaServer;
    protected boolean         _isFirst = false;

    /**
     * The meta server must be non-null before setAvailable runs, because that method dereferences
     * it. _setToUnavailable keeps its default of 0 until setAvailable or setSetToUnavailable is
     * called.
     */
    public LoaderInfo(MetaServer metaServer, String uniqueName, CommunicationLink link, String groupId, String url, String heartbeatUrl)
    {
        _metaServer = metaServer;
        _loaderData = new LoaderData( uniqueName, groupId, url);
        setLink( link);
        setHeartbeatURL(heartbeatUrl);
    }

    public boolean isFirst()
    {
        return _isFirst;
    }

    public void setFirst(boolean isFirst)
    {
        _isFirst = isFirst;
    }

    public LoaderData getLoaderData()
    {
        return _loaderData;
    }

    public synchronized void incrementCount()
    {
    	_loaderData.incrementCount();
    }

    public synchronized void decrementCount()
    {
        // Availability is read before the LoaderData call, so the check reflects the state before
        // this client left.
        boolean wasAvailable = _loaderData.isAvailable();
    	_loaderData.decrementCount();

        if ( ! wasAvailable)
        {
            System.out.println(String.format("A client has disconnected from the LLH at %s, so it will be set to available again.", this.getURL()));
            // The lock is reentrant, so this nested synchronized call does not block. For example,
            // an unavailable host losing a client becomes available, and its timestamp is reset to
            // Long.MAX_VALUE.
            setAvailable(true);
        }
    }

    public synchronized boolean isAvailable()
    {
        return _loaderData.isAvailable();
    }

    public synchronized void setAvailable( boolean available)
    {
        System.out.println(String.format("Setting the LLH at %s to available=%s", this.getURL(), available));
        _loaderData.setAvailable(available); 

        // Long.MAX_VALUE marks an available host, while a real timestamp lets callers measure how
        // long it has been unavailable.
        if (available)
        {
            _setToUnavailable = Long.MAX_VALUE;
        }
        else
        {
            _setToUnavailable = System.currentTimeMillis();
        }

        // This notification runs on every call, even when the value does not change, and while the
        // lock is still held.
        _metaServer.getMetaServerMessagingHelper().notifyGuiOfChangedLlh(this);
    }

    public synchronized String getGroupId()
    {
        return _loaderData.getGroupId();
    }

    public synchronized void setGroupId(String groupId)
    {
    	_loaderData.setGroupId(groupId);
    }

    public synchronized CommunicationLink getLink()
    {
        return _link;
    }

    public synchronized void setLink(CommunicationLink link)
    {
        _link = link;
    }

    public synchronized int getServerCount()
    {
        return _loaderData.getServerCount();
    }

    public synchronized void setServerCount( int serverCount)
    {
        _loaderData.setServerCount(serverCount);
    }

    public synchronized void setURL( String url)
    {
    	_loaderData.setURL(url);
    }

    public synchronized String getURL()
    {
        return _loaderData.getURL();
    }

    public synchronized void setHeartbeatURL( String url)
    {
    	_heartbeatUrl = url;
    }

    public synchronized String getHeartbeatURL()
    {
        return _heartbeatUrl;
    }

    public synchronized long getSetToUnavailable()
    {
        return _setToUnavailable;
    }

    /**
     * This sets the timestamp alone: LoaderData availability and the GUI are left untouched.
     */
    public synchronized void setSetToUnavailable(long setToUnavailable)
    {
        this._setToUnavailable = setToUnavailable;
    }

    public synchronized String getUniqueName()
    {
        return _loaderData.getUniqueName();
    }

    public synchronized void setUniqueName( String uniqueName)
    {
    	_loaderData.setUniqueName(uniqueName);
    }
}
