/*
 * Adds database support to the temporal loader core. During message setup it adds the database
 * message set to the core dispatcher. initDatabaseInterface initialises Hibernate from a
 * subclass-supplied config factory and chooses a delegating or a local implementation. It then
 * loads the settings message set and attaches the settings exporters to that interface.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.DatabaseInterfaceImpl;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.settingsexport.CriteriaCoordinatorDBInterface;
import com.drarator.aurora.database.settingsexport.CriteriaModelDBInterface;
import com.drarator.aurora.database.settingsexport.GanttConfigurationDBInterface;
import com.drarator.aurora.database.settingsexport.LabelManagerDBInterface;
import com.drarator.aurora.database.settingsexport.SettingsDBInterface;
import com.drarator.aurora.database.settingsexport.TabularConfigurationDBInterface;
import com.drarator.aurora.database.settingsexport.UISessionDBInterface;
import com.drarator.aurora.domain.temporal.TemporalLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.util.ConfigObject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TemporalLoaderCore_Database extends
        TemporalLoaderCore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TemporalLoaderCore_Database.class);

    protected void initializeMessages() {
        // Parent message sets load first, then the database set; failing to find the database set
        // ends the process with status 1.
        super.initializeMessages();
        initializeDbMessages();
    }

    protected void initializeDbMessages() {
        Dispatcher dispatcher = MessagingFacade.coreDispatcher();
        try {
            // load database message set
            dispatcher.loadMessageTypes(
                    DatabaseInterface.class.getResource("messages.txt"));
        } catch (IOException e1) {
            LOGGER.error("FATAL: Could not load database messages in BoeingLoaderCore");
            System.exit(1);
        }
    }

    public DatabaseInterface initDatabaseInterface(ConfigObject config,
                                                   CommunicationLink metaServerLink,
                                                   CommunicationLink vaaLink,
                                                   CommunicationLink clientsLink,
                                                   boolean usingMetaServer)
    {
        DatabaseInterface dbInterface;
        Dispatcher dispatcher = MessagingFacade.coreDispatcher();
        HibernateConfigFactory dbConfig = createHibernateConfigFactory();

        // A subclass returning null from createHibernateConfigFactory disables the database: the
        // method returns null and nothing else is set up.
        if( dbConfig != null ) {
            try {
                HibernateUtil.init(dbConfig);
            }
            catch(Exception e) {
                e.printStackTrace();
                System.out.println("Could not load Hibernate config; cannot use DB");
                // A Hibernate init failure also yields null after printing the stack trace, before
                // any interface or settings handler is built.
                return null;
            }

            // With a meta server, requests go through a DatabaseInterfaceDelegator over the
            // meta-server and clients links. Otherwise a local DatabaseInterfaceImpl serves them,
            // built from a new DatabaseHandler, the server-side exception handler and config.
            if( usingMetaServer )
                dbInterface = new DatabaseInterfaceDelegator(metaServerLink, clientsLink);
            else {
                DatabaseHandler dbHandler = new DatabaseHandler();
                dbInterface = new DatabaseInterfaceImpl(clientsLink, dbHandler,
                      CentralExceptionHandler.getInstance( CentralExceptionHandler.AppSystem.SERVER ),
                      config);
            }

            // A missing settings message set is only logged; the settings interfaces below are
            // still created.
            try {
                dispatcher.loadMessageTypes(
                        SettingsDBInterface.class.getResource("messages.txt"));
            } catch (IOException e) {
                LOGGER.error("Unable to load criteria messages in BoeingLoaderClient");
            }
            // the user settings of the save/load dialogs with the database as their store
            new UISessionDBInterface(dbInterface);
            // As with the UI session interface, each of these is constructed only for what its
            // constructor does with dbInterface; no reference is kept here.
            new TabularConfigurationDBInterface(dbInterface);
            new LabelManagerDBInterface(dbInterface);
            new GanttConfigurationDBInterface(dbInterface);
            new CriteriaModelDBInterface(dbInterface);
            new CriteriaCoordinatorDBInterface(dbInterface);
        }
        else
            dbInterface = null;

        return dbInterface;
    }

    protected abstract HibernateConfigFactory createHibernateConfigFactory();
}
