package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderData;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.BorderLayout;

/**
 * A MetaServerGUI tab view that shows a summary of which
 * users are connected to the server and with what clients they
 * are connected.  The information is shown by the view given
 * at construction time.
 */
public class MetaServerUserTab extends MetaServerGuiTab
{
  //**********************
  // Fields
  //**********************

  private static final long serialVersionUID = 961845319633248899L;

  /** Message sent when a server is added */
  public static final String ADD_SERVER_MSG = "msGuiAddServerMsg";

  /** Message sent when a server is removed */
  public static final String REMOVE_SERVER_MSG = "msGuiRemoveServerMsg";

  /** The parameter name for a ServerData object. */
  public static final String SERVER_PARAM = "server info";

  /** The parameter name for the loader name. */
  public static final String LOADER_PARAM = "loader info";

  /** Message sent when a client is added */
  public static final String ADD_CLIENT_MSG = "msGuiAddClientMsg";

  /** Message sent when a client is removed */
  public static final String REMOVE_CLIENT_MSG = "msGuiRemoveClientMsg";

  /** The parameter name for a ClientData object. */
  public static final String CLIENT_PARAM = "client info";

  /** Message sent when a loading helper is added */
  public static final String ADD_LOADING_HELPER_MSG = "msGuiAddLoadingHelperMsg";

  /** Message sent when a loading helper is removed */
  public static final String REMOVE_LOADING_HELPER_MSG = "msGuiRemoveLoadingHelperMsg";

  /** Message sent when a loading helper changes */
  public static final String LOADING_HELPER_CHANGE_MSG = "msGuiLoadingHelperChangeMsg";

  /** The view given to us at construction time */
  private final MetaServerUserView _view;

  //**********************
  // Constructors
  //**********************

  /**
   * Creates a MetaServerUserTab.
   * @param dispatcher provides access to the message handler that handles the aurora
   * messaging communications
   * @param view provides the user view that we should display
   */
  public MetaServerUserTab(GuiMessageHandler dispatcher, MetaServerUserView view)
  {
    // Subscription and GUI setup are deferred because both use _view, which is still null while
    // the superclass constructor runs.
    super(dispatcher, false, false);

    _view = view;

    // Subscribing before the view is added means messages may update the view before it is
    // displayed.
    subscribe();
    initGui();
  }

  //*************************
  // MetaServerGuiTab
  //*************************

  @Override
  protected void subscribe()
  {
    //listen for the list update requests
    _dispatcher.subscribeToMessage(ADD_SERVER_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        // The loader name arrives as a separate parameter and can be null if the sender omits it.
        _view.addServer((ServerData) msg.getField(SERVER_PARAM),
                        (String) msg.getField(LOADER_PARAM));
        return true;
      }
    });

    //listen for the list update requests
    _dispatcher.subscribeToMessage(REMOVE_SERVER_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        _view.removeServer((ServerData) msg.getField(SERVER_PARAM));
        return true;
      }
    });

    //listen for the list update requests
    _dispatcher.subscribeToMessage(ADD_CLIENT_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        _view.addClient((ServerData) msg.getField(SERVER_PARAM),
                        (ClientData) msg.getField(CLIENT_PARAM));
        return true;
      }
    });

    //listen for the list update requests
    _dispatcher.subscribeToMessage(REMOVE_CLIENT_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        _view.removeClient((ServerData) msg.getField(SERVER_PARAM),
                           (ClientData) msg.getField(CLIENT_PARAM));
        return true;
      }
    });

    //listen for the list update requests
    _dispatcher.subscribeToMessage(ADD_LOADING_HELPER_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        // This handler and the change handler read the field "loader", not LOADER_PARAM, so
        // senders must use that key.
        _view.addLoadingHelper((LoaderData) msg.getField("loader"));
        return true;
      }
    });

    //listen for the list update requests
    _dispatcher.subscribeToMessage(REMOVE_LOADING_HELPER_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        // Removal reads the key "loaderName", a different key from the one add uses.
        _view.removeLoadingHelper((String) msg.getField("loaderName"));
        return true;
      }
    });

    //listen for changes to loaders
    _dispatcher.subscribeToMessage(LOADING_HELPER_CHANGE_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        _view.updateLoadingHelper((LoaderData) msg.getField("loader"));
        return true;
      }
    });
  }

  @Override
  protected void initGui()
  {
    // The view fills the whole tab.
    add(_view, BorderLayout.CENTER);
  }
}
