/*
 * Registers the database message types with the UI dispatcher and builds the database delegator
 * for a client. Failing to load the core database messages ends the process with status 1, while
 * failing to load the settings messages is only logged and leaves settings database support off. A
 * MetaServerUpdater is created only when the request and server links are different objects, since
 * the check is by reference. Subscribers are set up last through an overridable hook, and the
 * delegator returned wraps both links.
 */
package com.drarator.aurora;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.settingsexport.SettingsDBInterface;
import com.drarator.aurora.domain.temporal.TemporalLoaderUI;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.networking.metaserver.clientside.MetaServerUpdater;
import com.drarator.aurora.ui.view.database.DatabaseMergeMoveSubscriber;
import com.drarator.aurora.ui.view.database.DatabaseMergeSubscriber;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessengerFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TemporalLoaderUI_Database extends TemporalLoaderUI
{	
	private static final Logger LOGGER = LoggerFactory.getLogger(TemporalLoaderUI_Database.class);
	
	@Override
	public DatabaseInterfaceDelegator initDatabaseInterface(CommunicationLink requestHandler, CommunicationLink server)
	{
		try
		{
			MessagingFacade.uiDispatcher().loadMessageTypes(DatabaseInterface.class.getResource("messages.txt"));
			
		}
		catch (IOException e)
		{
			LOGGER.error("FATAL: Could not load database messages in " + getClass().getSimpleName());
			System.exit(1);
		}
		
		try
		{
			MessagingFacade.uiDispatcher().loadMessageTypes(SettingsDBInterface.class.getResource("messages.txt"));
			// Reached only if the settings messages loaded, so the save/load factory turns
			// database support on only when those message types exist.
			SettingsSaveLoadMessengerFactory.setDatabaseEnabled(true);
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load criteria messages in " + getClass().getSimpleName());
		}
		
		if (requestHandler != server)
		{
			new MetaServerUpdater(requestHandler);
		}
		
		initDatabaseSubscribers();
		
		return new DatabaseInterfaceDelegator(requestHandler, server);
	}
	
	
	/**
	 * Subclasses may override this to register other or additional subscribers.
	 */
	protected void initDatabaseSubscribers()
	{
		new DatabaseMergeSubscriber();
		new DatabaseMergeMoveSubscriber();
	}
	
}
