package com.drarator.aurora.domain.api.networked;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.domain.api.impl.ApiLoaderUI;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.networking.metaserver.clientside.MetaServerUpdater;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Special implementation of the loader UI to establish a database interface to the meta-server */
public class NetworkedApiLoaderUI extends ApiLoaderUI {
	private static final Logger LOGGER = LoggerFactory.getLogger(NetworkedApiLoaderUI.class);
	
	/** Registers the special message handler and returns a special interface to uses in the api */
	@Override
	public DatabaseInterfaceDelegator initDatabaseInterface(CommunicationLink requestHandler, CommunicationLink server){
		try{
        	// preload messages for the database
        	MessagingFacade.uiDispatcher().loadMessageTypes(DatabaseInterface.class.getResource("messages.txt"));
        }
        catch (IOException e){
        	LOGGER.error("FATAL: Could not load database messages in APILoaderClientNetworked");
        	System.exit(1);
        }
        
        // register to accept meta-server messages
        if (requestHandler != server){
        	initMetaServerUpdater(requestHandler);
        }
        
        return new DatabaseInterfaceDelegator(requestHandler, server);
	}
	
	protected void initMetaServerUpdater(CommunicationLink requestHandler){
		new MetaServerUpdater(requestHandler);
	}
    
}
