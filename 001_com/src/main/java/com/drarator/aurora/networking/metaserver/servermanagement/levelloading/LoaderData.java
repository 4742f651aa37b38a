/*
 * Tracks one level-loading helper's identity (unique name, group ID, URL) together with a count of
 * servers and an availability flag. Every accessor is synchronized on the instance, so the count
 * and flag stay consistent across threads, and decrementCount also turns an unavailable entry back
 * to available.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import java.io.Serializable;

public class LoaderData implements Serializable
{
    private static final long serialVersionUID = -301371410982624259L;

    /**
     * Starts at 0 from the constructor and changes only through incrementCount, decrementCount or
     * setServerCount.
     */
    protected int             _serverCount;
    protected String          _groupId;
    /**
     * True on construction; only setAvailable and decrementCount change it.
     */
    protected boolean         _available;
    protected String          _uniqueName;
    protected String          _url;

    public LoaderData(String uniqueName, String groupId, String url)
    {
        setUniqueName(uniqueName);
        setGroupId(groupId);
        setURL(url);
        setServerCount(0);
        setAvailable(true);
    }

    public synchronized void incrementCount()
    {
        _serverCount++;
    }

    /**
     * The decrement and the availability reset run under one lock, so no other thread can see the
     * lowered count while the flag is still false.
     */
    public synchronized void decrementCount()
    {
        _serverCount--;

        if (!_available)
        {
            System.out.println(String.format(
                    "A client has disconnected from the LLH at %s, so it will be set to available again.", _url));
            setAvailable(true);
        }
    }

    public synchronized boolean isAvailable()
    {
        return _available;
    }

    public synchronized void setAvailable(boolean available)
    {
        _available = available;
    }

    public synchronized String getGroupId()
    {
        return _groupId;
    }

    public synchronized void setGroupId(String groupId)
    {
        _groupId = groupId;
    }

    public synchronized int getServerCount()
    {
        return _serverCount;
    }

    public synchronized void setServerCount(int serverCount)
    {
        _serverCount = serverCount;
    }

    public synchronized void setURL(String url)
    {
        _url = url;
    }

    public synchronized String getURL()
    {
        return _url;
    }

    public synchronized String getUniqueName()
    {
        return _uniqueName;
    }

    public synchronized void setUniqueName(String uniqueName)
    {
        _uniqueName = uniqueName;
    }
}
