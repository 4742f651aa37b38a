/*
 * Meta-server variant of DatabaseInterfaceImpl that, besides the client link the base class uses,
 * also listens on the server link for saved-model replies and schedules periodic removal of
 * expired models. Replies are routed by the replyTo field of a request: names containing Client go
 * back over the meta server's shared client link, other names over the matching server's own link.
 * User and lock calls are forwarded to the DatabaseHandlerMetaServer that backs it.
 */
package com.drarator.aurora.networking.metaserver.database;

import com.drarator.aurora.database.DatabaseInterfaceImpl;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.util.ConfigObject;

import java.util.Date;
import java.util.Timer;

public class DatabaseInterfaceImplMetaServer extends DatabaseInterfaceImpl
{
    protected MetaServer _metaServer;
    protected DatabaseExpirationCheckTimer _expirationChecker;

    public DatabaseInterfaceImplMetaServer(CommunicationLink clientLink,
            CommunicationLink serverLink,
            DatabaseHandlerMetaServer dbi,
            MetaServer metaServer,
            ConfigObject config)
    {
        super(clientLink,
              dbi,
              CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER),
              config);

        // The server link gets both the base class subscriptions and the replySaveToDatabaseMsg
        // listener added by the override below.
        subscribeForMessages(serverLink);
        _metaServer = metaServer;
        
        //set up a timer that periodically removes expired models
        _expirationChecker = new DatabaseExpirationCheckTimer(this);
        Timer timeoutTimer = new Timer("DB Expiration Timer");
        long checkFrequency = 100000L;
        // The first check runs 30 s after construction, then every 100000 ms, that is 100 s; the
        // Timer runs on its own non-daemon thread.
        Date firstTime = new Date(System.currentTimeMillis() + (1000L * 30L));
        timeoutTimer.scheduleAtFixedRate(_expirationChecker, firstTime, checkFrequency);
    }

    @Override
    protected void subscribeForMessages(CommunicationLink link)
    {
        super.subscribeForMessages(link);
        
        link.subscribe(new Subscriber()
        {
            @Override
            public boolean receiveMsg(AuroraMessage msg)
            {
                ModelInfo modelInfo = (ModelInfo) msg.getField("modelInfo");
                // Each reply carries a ModelInfo that refreshes the handler's known-model list.
                getHandler().updateKnownModels(modelInfo);

                return true;
            }
        }, "replySaveToDatabaseMsg");
    }
    
    @Override
    protected DatabaseHandlerMetaServer getHandler()
    {
        return (DatabaseHandlerMetaServer)_handler;
    }

    @Override
    protected CommunicationLink.TargetedCommunicationHelper getReplyTo(AuroraMessage msg)
    {
        if (msg == null) return null;
        
        String name = (String)msg.getField("replyTo");
        // Any name containing Client is taken as a client; for replyTo ClientA the reply goes over
        // the client link aimed at the request's response target field, and an unregistered client
        // yields null.
        if (name.contains("Client"))
        {
            ClientInfo ci = _metaServer.getClientInfo(name);
            if (ci == null) return null;
            
            return new CommunicationLink.TargetedCommunicationHelper(
                   _metaServer.getClientLink(),
                   (String)msg.getField("response target"));
        }
        else
        {
            ServerInfo si = _metaServer.getServerInfo(name);
            if (si == null) return null;
            
            // Server replies use that server's own link with no target; an unknown server name
            // yields null.
            return new CommunicationLink.TargetedCommunicationHelper(
                    si.getLink(),
                    null);
        }
    }

    public void addUser(String username, Long id)
    {
        if (getHandler() == null) return;
        getHandler().addUser(username, id);
    }
    
    public void removeUser(String username, Long id)
    {
        if (getHandler() == null) return;
        
        getHandler().removeUser(username, id);
    }

    @Override
    public void deleteModel(long id, String username, CommunicationLink.TargetedCommunicationHelper link)
    {
        // The id is set as current before the base deletion runs.
        setCurrentModelIdLocal(id);
        
        super.deleteModel(id, username, link);
    }

    public DatabaseLockTree getDatabaseLockTree()
    {
        if (getHandler() == null) return null;
        return getHandler().getDatabaseLockTree();
    }

    public boolean releaseAllLocks(String username)
    {
        // With no handler this reports success rather than failure.
        if (getHandler() == null) return true;
        return getHandler().releaseAllLocks(username);
    }
}
