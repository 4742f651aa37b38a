/*
 * TimerTask that, on each run, builds a fresh DatabaseExpirationChecker and has it remove expired
 * models from the database it was given; DatabaseInterfaceImplMetaServer schedules it at a fixed
 * rate.
 */
package com.drarator.aurora.networking.metaserver.database;

import com.drarator.aurora.database.DatabaseExpirationChecker;
import com.drarator.aurora.database.DatabaseInterfaceImpl;

import java.util.TimerTask;

public class DatabaseExpirationCheckTimer extends TimerTask
{
    protected DatabaseInterfaceImpl _database;
    
    
    public DatabaseExpirationCheckTimer(DatabaseInterfaceImpl database)
    {
        _database = database;
    }

    @Override
    public void run()
    {
        DatabaseExpirationChecker expirationChecker = new DatabaseExpirationChecker();
        expirationChecker.removeExpiredDatabaseModels(_database);
    }
    
}
