package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.preferences.SelectedPreferences;

public class SettingsSaveLoadMessengerFactory
{
	/**
	 * Static state set at startup; a messenger created before these are set falls back to null.
	 */
	private static boolean _databaseEnabled;
	private static CommunicationLink _metaServerLink;

	public static void setDatabaseEnabled(boolean enabled)
	{
		_databaseEnabled =  enabled;
	}
	
	public static void setMetaServerLink(CommunicationLink link)
	{
		_metaServerLink = link;
	}
	
	/**
	 * Picks the transport from the user's selected settings store. Returns null when the database
	 * is chosen but not enabled, when the meta server is chosen without a link, or for any other
	 * store; callers must check for null.
	 */
	public static SettingsSaveLoadMessenger createMessenger()
	{
		//create the messenger according to the preference. if user has selected a backend which is not configured at the moment
		//then we do not create anything and return null. the ui is responsible to shut down certain buttons
		//or prevent the actions from being executed and handle them gracefully
		SelectedPreferences prefs = GuiFacade.getUserPreferences().getSelectedPreferences();
		SelectedPreferences.UserSettingsStore selectedStore = prefs.getUserSettingsStore();
		if(selectedStore == SelectedPreferences.UserSettingsStore.DATABASE && _databaseEnabled)
		{
			return new SettingsSaveLoadMessenger_Database(GuiFacade.getDispatcher());
		}
		else if(selectedStore == SelectedPreferences.UserSettingsStore.FILES_ON_METASERVER && _metaServerLink != null)
		{
			return new SettingsSaveLoadMessenger_MetaServer(_metaServerLink);
		}
		else
		{
			return null; //from ui we should check if there is a messenger before storing/retrieving settings
		}
	}
	
	private static class SettingsSaveLoadMessenger_MetaServer implements SettingsSaveLoadMessenger
  {
    private final CommunicationLink _metaServerLink;

    public SettingsSaveLoadMessenger_MetaServer(CommunicationLink metaServerLink)
    {
      _metaServerLink = metaServerLink;
    }

    @Override
    public void subscribe(String msgType, Subscriber subscriber)
    {
    	_metaServerLink.subscribe(subscriber, msgType);
    }

    @Override
    public void unsubscribe(String msgType, Subscriber subscriber)
    {
    	_metaServerLink.unsubscribe(subscriber, msgType);
    }

    @Override
    public void send(AuroraMessage msg)
    {
    	_metaServerLink.sendOutgoingMessage(msg);
    }
  }
	
	private static class SettingsSaveLoadMessenger_Database implements SettingsSaveLoadMessenger
	{
		private final GuiMessageHandler _msgHandler;

		public SettingsSaveLoadMessenger_Database(GuiMessageHandler msgHandler)
		{
			_msgHandler = msgHandler;
		}

		@Override
		public void subscribe(String msgType, Subscriber subscriber)
		{
			_msgHandler.subscribeToMessage(msgType, subscriber);
		}

		@Override
		public void unsubscribe(String msgType, Subscriber subscriber)
		{
			// The handler takes subscriber first, then type, the reverse of this interface.
			_msgHandler.unsubscribeToMessage(subscriber, msgType);
		}

    @Override
    public void send(AuroraMessage msg)
    {
    	_msgHandler.sendMessage(msg);
    }
	}
}
