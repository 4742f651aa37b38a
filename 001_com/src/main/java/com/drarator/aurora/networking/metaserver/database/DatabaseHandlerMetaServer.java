/*
 * Meta-server database handler that records which user currently holds each known model, allowing
 * one at a time, and passes every lock request to a DatabaseLockTree it builds at construction.
 * User bookkeeping runs under this object's monitor; getInfoWithId takes the same monitor again,
 * which Java allows because monitors are reentrant.
 */
package com.drarator.aurora.networking.metaserver.database;

import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.metaserver.MetaServer;

import java.util.List;

public class DatabaseHandlerMetaServer extends DatabaseHandler
{
    protected DatabaseLockTree _lockTree;
    
    
    public DatabaseHandlerMetaServer(Dispatcher dispatcher, MetaServer metaServer)
    {
        _lockTree = new DatabaseLockTree(this, dispatcher, metaServer);
    }

    @Override
    public boolean permissionToOverwrite(String username, long id)
    {
        // Defaults to true, so an unknown model id or an empty or null user list allows the
        // overwrite.
        boolean permission = true;
        
        synchronized(this)
        {    
            ModelInfo info = getInfoWithId(id);
            if (info != null)
            {
                List<String> users = info.getCurrentUsers();
                if (users != null && !users.isEmpty())
                {
                    // Only the first listed user may overwrite: with users [ann], ann gets true
                    // and bob gets false.
                    permission = users.get(0).equals(username);
                }
            }
        }
        
        return permission;
    }

    protected ModelInfo getInfoWithId(long id)
    {
        synchronized(this)
        {    
            // Linear scan of _knownModels; the first model whose id matches is returned, and null
            // means no match.
            for (ModelInfo info : _knownModels)
            {
                if (info.getModelId().equals(id)) return info;
            }
        }
        
        return null;
    }

    public void addUser(String username, Long id)
    {
        if (id == null) return;
        
        synchronized(this)
        {
            // If the list already holds a user, including this same user, the call changes
            // nothing, so this method never grows a list past one entry.
            ModelInfo info = getInfoWithId(id);
            if (info != null)
            {
                List<String> users = info.getCurrentUsers();
                //only one user allowed at a time
                if (users.isEmpty()) users.add(username);
            }
        }
    }

    public void removeUser(String username, Long id)
    {
        if (id == null) return;
        
        synchronized(this)
        {    
            ModelInfo info = getInfoWithId(id);
            // Removing a user who is not listed leaves the list as it was.
            if (info != null) info.getCurrentUsers().remove(username);
        }
    }

    @Override
    public void updateKnownModels(ModelInfo info)
    {
        super.updateKnownModels(info);
    }


    /*
     ***********************************************************************
     * Lock methods
     ***********************************************************************
     */

    @Override
    public boolean acquireLock(String username, String lockKey, boolean writeAccess)
    {
        // The lock calls forward unchanged to the tree, which keeps all lock state.
        return _lockTree.acquireLock(username, lockKey, writeAccess);
    }
    
    @Override
    public boolean releaseLock(String username, String lockKey, boolean writeAccess)
    {
        return _lockTree.releaseLock(username, lockKey, writeAccess);
    }
    
    @Override
    public boolean lockAvailable(String username, String lockKey, boolean writeAccess)
    {
        return _lockTree.lockAvailable(username, lockKey, writeAccess);
    }
    
    public DatabaseLockTree getDatabaseLockTree()
    {
        return _lockTree;
    }

    public boolean releaseAllLocks(String username)
    {
        return _lockTree.releaseAllLocks(username);
    }
}
