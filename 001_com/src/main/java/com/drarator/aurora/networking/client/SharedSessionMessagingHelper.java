/*
 * Coordinates a group of clients that share one session, talking to a metaserver link and to the
 * local GUI dispatcher. The constructor creates a set of inner subscribers that register
 * themselves. They react to client-list updates, data-dump requests, prime-role requests and
 * replies, display offers and requests, join requests and popups. All of them read or change the
 * helper's shared state: the client list, the prime client's name, one reusable option pane for
 * timed requests, and a session dialog built on first use. A message that names a target is
 * handled only by the client whose unique topic equals that name; a message with no target is
 * handled by every client. Menu and toolbar enablement follows whether this client is prime, and
 * is recomputed when a client-list update changes that.
 */
package com.drarator.aurora.networking.client;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.LoadUISessionAction;
import com.drarator.aurora.ui.view.helpers.CloseableOptionPane;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Provides functionality for AMX clients that need to work together. Includes some "communicator" functionality,
 * and also GUI restructuring to support scenarios where the client is a subordinate member of a group of clients.
 */
public class SharedSessionMessagingHelper
    {
    public static final boolean DISABLE_MENUS_WHEN_SHARED = false;

    // Messages for IMPORT/EXPORT of UI state (displays) between clients
    public static final String REQUEST_DISPLAYS_MSG = "RequestDisplaysMsg";
    /**
     * Message name declared here; no code in this class sends or subscribes to it.
     */
    public static final String REJECT_REQUEST_DISPLAYS_MSG = "RejectRequestDisplaysMsg";
    /**
     * Carries a session state to one client; sendUiSessionStateToRequestor sends it and
     * HandleDisplayOfferSubscriber receives it.
     */
    public static final String OFFER_DISPLAYS_MSG = "OfferDisplaysMsg";
    /**
     * Boolean field on display offers; when it is true the receiver loads the displays without
     * asking its user first.
     */
    public static final String DISPLAYS_REQUESTED_PARAM = "displays were requested";

    /**
     * Name sent by sendUiSessionState; subscribers match on this string value, which differs from
     * the constant's identifier.
     */
    public static final String SEND_DISPLAYS_MSG = "AutoLoadUiSessionSettingsMsg";

    /**
     * Sent to the prime client by requestPrimeUserRole, carrying the timeout in seconds under
     * AUTO_ACCEPT_TIMEOUT_PARAM (30 from that method).
     */
    public static final String REQUEST_PRIMARY_MSG = "RequestPrimaryRole";
    /**
     * PrimeTransferRequestHandler reacts to this by closing the pending dialog and telling the
     * prime user that the request went through automatically.
     */
    public static final String REQUEST_PRIMARY_TIME_UP_MSG = "RequestPrimaryRoleTimeIsUp";
    /**
     * Integer number of seconds; the countdown in showMessageWithTimeout shows it and decrements
     * it once per second.
     */
    public static final String AUTO_ACCEPT_TIMEOUT_PARAM = "RequestAutoAcceptTimeOut";
    /**
     * Reply to a prime request; carries a Boolean under REQUEST_ACCEPTED_PARAM and an optional
     * COMMENT_PARAM text.
     */
    public static final String RESPOND_PRIMARY_REQUEST_MSG = "RespondRequestPrimaryRole";
    public static final String REQUEST_ACCEPTED_PARAM = "is ok to transfer";  // BOOLEAN
    public static final String CHANGE_PRIMARY_MSG = "ChangePrimaryRole";

    /**
     * Informational popup; HandlePopUpInfo shows the text stored under MSG_PARAM.
     */
    public static final String POP_UP_MSG = "ShowPopUpMsg";
    public static final String MSG_PARAM = "message";  // string

    /**
     * Compared with the receiver's unique topic in messageIsForThisClient; when the field is
     * absent, every client accepts the message.
     */
    public static final String TARGET_NAME_PARAM = "target name"; // string
    /**
     * Display name of the sender wrapped in single quotes, built by initSpecificClientMsgParams
     * and used in dialog text on the receiver.
     */
    public static final String SENDER_GUI_ID_PARAM = "sender name";  // string
    /**
     * Replies use this value as their target, so it must equal the sender's unique topic for
     * messageIsForThisClient to match.
     */
    public static final String SENDER_LINK_PARAM = "sender link"; // string; this is the value of "clientName" in ClientData
    /**
     * Free text for the receiver's popup; may be null, and processResult then builds default
     * wording.
     */
    public static final String COMMENT_PARAM = "comment"; // string

    /**
     * Overwritten by every constructor call, so the most recently built helper is the one
     * returned; it stays null until a helper is built.
     */
    protected static SharedSessionMessagingHelper _instance = null;
    
    // Messaging link
    protected JmsLink _metaServerLink;
    
    // System state
    protected List<ClientData> _clientList = new ArrayList<ClientData>();
    /**
     * Client name of the prime client as last reported by clientListUpdatedMsg; it stays an empty
     * string until the first update replaces it.
     */
    protected String _primeUser = "";

    // System-wide vars
    protected boolean _sessionSharingInitialized = false;
    /**
     * A single option pane shared by every timed dialog; while it is open, new prime requests are
     * refused, so only one is pending at a time.
     */
    protected CloseableOptionPane _requestPanel = new CloseableOptionPane();
    /**
     * Set only through setConfiguration; when true, updateMenuAccess puts a confirmation in front
     * of Open and sends Save to the controller.
     */
    protected boolean _isAutoRun = false;
    /**
     * The same instance sends requests and receives the replies, so its waiting flag pairs each
     * request with its answer.
     */
    protected PrimeTransferRequestor _primeRequestor;

    /**
     * Session dialog, created on the first ShowSessionGui action and reused afterwards; while it
     * is null, updateUserView does nothing.
     */
    protected SharedSessionActionDialog _userView;

    /**
     * When true, this client also pushes its displays to every client a data dump is answered for.
     */
    protected boolean _autoSendDisplays = false;

    /**
     * Null until setConfiguration is called.
     */
    protected ConfigObject _config;
    

    /**
     * Same as the two-argument constructor with auto-send of displays turned off.
     */
    public SharedSessionMessagingHelper(JmsLink metaServerLink)
        {
        this(metaServerLink, false);
        }

    /**
     * Every handler subscribes itself in its own constructor, so the instances created here don't
     * need to be kept.
     */
    public SharedSessionMessagingHelper(JmsLink metaServerLink, boolean autoSendDisplays)
        {
        // Replaces any previously built helper as the static instance.
        _instance = this;

        // Must be assigned before any SharedSessionSubscriber is created below, because their
        // constructors subscribe through this link.
        _metaServerLink = metaServerLink;
        _autoSendDisplays = autoSendDisplays;

        // Creating handler for join requests about this client
        new JoinRequestHandler();

        // Now handling hook to react to gui creation
        new SharedSessionSubscriber("GuiWindowInit")
            {
            // GuiWindowInit can fire once per GUI initializer; only the first call adds the menu
            // entry and toolbar button, which would otherwise be added again.
            @Override
            protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
                {
                if (!_sessionSharingInitialized) // use this to prevent multiple responses (when multiple gui initializers fire off)
                    {
                    addSessionGuiAccess();
                    // At this point a menu bar exists, so the prime-based enablement is applied
                    // for the first time.
                    updateMenuAccess();
                    }
                _sessionSharingInitialized = true;

                return(true);
                }  // end handleMessage(...)
            };

        // Creating handler for client list updates from the metaserver
        new ClientListUpdater();

        // Creating handler for data dump requests
        new DataDumpRequestor();

        // Handlers for display offers and display requests
        getDisplayOfferHandler();
        // Both factories are protected and overridable; the returned handlers are dropped because
        // they subscribe on their own.
        getDisplayRequestHandler();

        // Creating handler for responses to this client's prime requests ("RespondRequestPrimaryRole");
        // also a handler for incoming prime requests from other users
        _primeRequestor = new PrimeTransferRequestor();
        // Incoming prime requests are answered here, while _primeRequestor handles the replies to
        // this client's own requests.
        new PrimeTransferRequestHandler();

        // Standard handler for popups (informational)
        new HandlePopUpInfo();
        }  // end SharedSessionMessagingHelper(...)


    /**
     * Returns an instance of the shared session manager if it's been created; null otherwise
     * 
     * @return
     */
    public static SharedSessionMessagingHelper getSharedSessionManager()
        {
        // Returns the last helper built, or null if none was built.
        return(_instance);
        }

    /**
     * Handles incoming requests for this client's display
     * 
     * @return
     */
    protected HandleDisplayRequest getDisplayRequestHandler()
        {
        return(new HandleDisplayRequest());
        }

    /**
     * Creates the handler for displays loading (and subscribes to the messages)
     * 
     * @return
     */
    protected HandleDisplayOfferSubscriber getDisplayOfferHandler()
        {
        return(new HandleDisplayOfferSubscriber());
        }
    

    /**
     * _isAutoRun changes only when the key is present, so an absent key keeps the earlier value
     * (false unless set before); config must not be null because hasParam is called on it.
     */
    public void setConfiguration(ConfigObject config)
        {
        _config = config;

        if (_config.hasParam("auto_run_session"))
            {
            // Reading whether this client runs as an auto-run session
            _isAutoRun = _config.getBooleanParam("auto_run_session", Boolean.FALSE);
            }
        }  // end setConfiguration(...)


    /**
     * Utility method; sends the given message directly to the metaserver.
     * 
     * @param msg
     */
    public void sendMessageToMetaServer(AuroraMessage msg)
        {
        // Sends without a forwarding wrapper; MessagingHelper wraps with
        // packageMessageForForwarding only when the origin is known.
        _metaServerLink.sendOutgoingMessage(msg);
        }

    /**
     * Returns whether this client should be automatically taken to prime (without requiring user
     * interaction to make the transfer request).
     * 
     * @return
     */
    public boolean isAutoRun()
        {
        // Reflects the auto_run_session setting last read by setConfiguration.
        return(_isAutoRun);
        }

    public List<ClientData> getClientList()
        {
        // Returns the list object last received. ClientListUpdater replaces the reference on each
        // update, so a caller holding an old list sees no later changes.
        return(_clientList);
        }

    public String getPrimeUser()
        {
        return(_primeUser);
        }

    public ClientData getPrimeUserData()
        {
        // Null only after an update without a prime user field; the starting empty string passes
        // this check and simply matches no client that has a non-empty name.
        if (_primeUser == null)
            return(null);

        for (ClientData client : _clientList)
            {
            if (_primeUser.equals(client.getClientName()))
                return(client);
            }

        return(null);
        }

    /**
     * Matches this link's unique topic against each client name; returns null while this client is
     * missing from the list, e.g. before the first clientListUpdatedMsg.
     */
    public ClientData getThisUser()
        {
        String thisTopic = _metaServerLink.getUniqueTopic();
        for (ClientData client : _clientList)
            {
            if (thisTopic.equals(client.getClientName()))
                return(client);
            }

        return(null);
        }

    /**
     * False whenever this client is not in the list, even if _primeUser already names its topic.
     */
    public boolean thisIsPrimeUser()
        {
        ClientData thisUser = getThisUser();
        if (thisUser == null)
            return(false);

        return(thisUser.getClientName().equals(getPrimeUser()));
        }
    

    /**
     * Called when the client state has changed; updates the "current user" view (if present), on the EDT
     */
    protected void updateUserView()
        {
        // Nothing to refresh until the user has opened the session dialog once.
        if (_userView == null)
            return;

        // Now on the EDT to update the view with the current client list
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                _userView.updateModel();
                }
            });
        }  // end updateUserView()
    

    /**
     * Buttons are looked up by the same name as the menu item; a missing button is skipped.
     */
    protected void updateToolbarEnablement(SchedulingMenuBar menuBar, String menuItemName, boolean prime)
        {
        JButton button = menuBar.getToolbarButton(menuItemName);
        if (button != null)
            button.setEnabled(prime);
        }

    /**
     * Updates the menu as needed to enable/disable items based on whether prime user is listed. Note: this version
     * is specific to AMX/FlowCharter
     */
    protected void updateMenuAccess()
        {
        // The prime flag sets the enable state of each file command: enabled on the prime client,
        // disabled on the others, and updated again on every prime change.
        boolean prime = thisIsPrimeUser();
        SchedulingMenuBar menuBar = (SchedulingMenuBar)GuiFacade.getMenuBar();

        // No menu bar yet means nothing to adjust; the GuiWindowInit handler calls this method
        // again once the GUI has been built.
        if (menuBar == null)
            return;

        // Selectively disabling items on the existing menu

        ///
        // File menu
        ///

        Component newItem = menuBar.getMenuItem("File", "New");
        disableItem(newItem, menuBar, prime);
        updateToolbarEnablement(menuBar, "New", prime);
        updateToolbarEnablement(menuBar, "Open", prime);

        Component openItem = menuBar.getMenuItem("File", "Open");
        if (_isAutoRun)  // Auto-run session: confirm file switches and route saves to the server
            {
            JMenuItem openMenuItem = getMenuItem(openItem, menuBar);
            // This client property marks an item that is already wrapped. The method runs again on
            // every prime change, and wrapping twice would nest one confirmation inside another.
            if (openMenuItem != null && openMenuItem.getClientProperty("confirmationLayer") == null)
                {
                openMenuItem.putClientProperty("confirmationLayer", Boolean.TRUE);
                // Replaces the item's listeners with one that asks the user first and then runs
                // the original listeners.
                addConfirmationLayer(openMenuItem,
                        "You are working in the Aurora Production File. If you open a file, it will change the Aurora Production Session to use the other file. Are you sure you want to proceed?",
                        "Confirm Production File Switch");
                }

            // The save menu item sends a save trigger to the controller instead
            JMenuItem saveItem = getMenuItem(menuBar.getMenuItem("File", "Save"), menuBar);
            if (saveItem != null)
                {
                // Removes the local save listeners, including an autoSaveListener added by an
                // earlier call, so exactly one save listener is left.
                stripListeners(saveItem);
                
                ActionListener autoSaveListener = new ActionListener()
                    {
                    @Override
                    public void actionPerformed(ActionEvent e)
                        {
                        System.out.println("Requesting production file save (to server)");
                        
                        // Trigger the production server to save with pass-through information
                        AuroraMessage saveTriggerMsg = new AuroraMessage("controllerSaveFile");
                        // Addressed to the current prime client by name, with this client's sender
                        // fields and an ALL pass-through target.
                        initSpecificClientMsgParams(saveTriggerMsg, getPrimeUser());
                        GuiFacade.getDispatcher().sendMessage(saveTriggerMsg);
                        }
                    };
                
                saveItem.addActionListener(autoSaveListener);
                }

            // Enabling the TeamCenter import/export items only for API clients
            Boolean isApiClient = GuiFacade.getGuiDataModel().getConfigObject().getBooleanParam("auto_run_session");
            // This reads the GUI data model's configuration, not _config; a null result is treated
            // as false.
            if (isApiClient == null)
                {
                isApiClient = false;
                }
            // Items are matched by their visible Import/Export labels; a label that isn't found is
            // skipped without notice.
            String[] teamCenterItems = {"Notify Teamcenter of Model Updates",
                    "Notify Teamcenter of Schedule Updates",
                    "Notify Teamcenter of All Updates (Model+Schedule)",
                    "Refresh Data from Teamcenter"};
            
            for (String tcItem : teamCenterItems)
                {
                JMenuItem menuItem = getMenuItem(menuBar.getMenuItem("Import/Export", tcItem), menuBar);
                if (menuItem != null)
                    {
                    // This block runs only when _isAutoRun is true, so the configuration flag
                    // decides these items, whatever the prime status.
                    menuItem.setEnabled(isApiClient);
                    }
                }
            }  // end if: automatic file open operation
        else
            disableItem(openItem, menuBar, prime); // standard behavior: disable the item

        Component reopenItem = menuBar.getMenuItem("File", "Reopen...");
        // Reopen and Close also follow the prime flag; Close updates its toolbar button as well.
        disableItem(reopenItem, menuBar, prime);

        Component closeItem = menuBar.getMenuItem("File", "Close");
        disableItem(closeItem, menuBar, prime);
        updateToolbarEnablement(menuBar, "Close", prime);
        }  // end updateMenuAccess()


    /**
     * Confirms the given menu item's action with the user with a confirmation dialog
     * 
     * @param menuItem
     * @param warning
     * @param title
     */
    protected void addConfirmationLayer(JMenuItem menuItem, String warning, String title)
        {
        // Takes a snapshot of the listeners before they are stripped; only these are replayed, so
        // listeners added later run without confirmation.
        final String finalWarning = warning;
        final String finalTitle = title;
        final ActionListener[] actionListeners = menuItem.getActionListeners();

        stripListeners(menuItem);

        ActionListener newActionListener = new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // 1. Prompt the user to confirm
                int result = JOptionPane.showConfirmDialog(DialogManager.getInstance().requestDialogParent(), finalWarning,
                        finalTitle,
                        JOptionPane.YES_NO_OPTION);

                // In JOptionPane, OK_OPTION and YES_OPTION are both 0, so this is a yes check;
                // closing the dialog returns CLOSED_OPTION and counts as no.
                boolean answer = (result == JOptionPane.YES_OPTION) || (result == JOptionPane.OK_OPTION);

                // 2. If yes, trigger the listeners
                if (answer)
                    {
                    // Replays the captured listeners with the original event, so they see the same
                    // source and command.
                    for (ActionListener action : actionListeners)
                        {
                        action.actionPerformed(e);
                        }
                    }
                else
                    System.out.println("Ignoring action based on user response"); 
                }  // end actionPerformed(...)
            };  // end new ActionListener()

        // After this the wrapper is the item's only listener.
        menuItem.addActionListener(newActionListener);
        }  // end addConfirmationLayer(...)


    protected void stripListeners(JMenuItem menuItem)
        {
        // Loops over the returned array, so removing listeners doesn't disturb the loop; every
        // ActionListener goes, whoever added it.
        ActionListener[] actionListeners = menuItem.getActionListeners();

        for (ActionListener listener : actionListeners)
            menuItem.removeActionListener(listener);
        }
    

    /**
     * Disables the menu corresponding to the given name; its entries are set to the given enablement
     * 
     * @param menuName
     * @param enabled
     */
    protected void disableMenu(SchedulingMenuBar menuBar, String menuName, boolean enabled)
        {
        // The menu header itself is always disabled; only its entries and their matching toolbar
        // buttons take the enabled value.
        if (menuBar == null)
            return;

        JMenu menu = menuBar.getMenu(menuName, false);
        if (menu == null)
            return;

        // Menu item is disabled
        menu.setEnabled(false);

        // Setting each entry in this menu, along with its matching toolbar buttons
        for (int ii=0; ii<menu.getMenuComponentCount(); ii++)
            {
            Component component = menu.getMenuComponent(ii);

            disableItem(component, menuBar, enabled);
            }  // end for ii
        }  // end disableMenu(...)


    /**
     * Null components are ignored, so lookup results can be passed in directly. Toolbar buttons
     * are matched only for JMenuItem entries and only when a menu bar is given.
     */
    protected void disableItem(Component component, SchedulingMenuBar menuBar, boolean enabled)
        {
        if (component == null)
            return;

        component.setEnabled(enabled);

        if (menuBar == null)
            return;

        if (component instanceof JMenuItem)
            {
            menuBar.disableMatchingToolbarButtons((JMenuItem)component, enabled);
            }
        }  // end disableItem(...)


    /**
     * Returns the component cast to JMenuItem; returns null when the component is missing, is not
     * a JMenuItem, or no menu bar was given.
     */
    protected JMenuItem getMenuItem(Component component,
            SchedulingMenuBar menuBar)
        {
        if (component == null)
            return(null);

        if (menuBar == null)
            return(null);

        if (component instanceof JMenuItem)
            {
            return((JMenuItem)component);
            }

        return(null);
        }  // end getMenuItem(...)
    
    
    /**
     * Handles packaging a message into a forward message, which plays nicely with the metaserver's
     * client-level message forwarding. This is the inverse of the unwrapping step in {@link SharedSessionSubscriber}.
     * Coupled to the metaserver to some degree.
     *  
     * @param msg
     * @param destination
     * @param destChannel
     * @param roleId
     * @param autoAcceptResponse
     * @return
     */
    public static AuroraMessage packageMessageForForwarding(AuroraMessage msg, String destination,
            String destChannel, String roleId, AuroraMessage autoAcceptResponse)
        {
        // Packaging the request for auto-fulfillment at the metaserver end
        AuroraMessage packagedRequestMsg = new AuroraMessage("forwardMsg");
        // Of these fields, only "message to forward" is read back by SharedSessionSubscriber,
        // which takes the origin from "origin" and "origin param" instead.
        packagedRequestMsg.setField("message to forward", msg);
        packagedRequestMsg.setField("destination", destination);
        packagedRequestMsg.setField("destination target", destChannel);
        packagedRequestMsg.setField("origin role ID", roleId);
        // May be null; MessagingHelper always passes null here.
        packagedRequestMsg.setField("auto-accept response", autoAcceptResponse);

        return(packagedRequestMsg);
        }


    /**
     * Loads given information into a session state message, and sends it to the given endpoint
     * @param recipient
     */
    public void sendUiSessionState(final String recipient)
        {
        // Returns right away; the state is captured and the message sent later, on the EDT.
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                UISessionState sessionState = getSessionState();

                // Prepare and send the displays load message
                AuroraMessage sessionStateMsg = new AuroraMessage(SEND_DISPLAYS_MSG);
                sessionStateMsg.setField("session state param", sessionState);
                // Delivered only to the recipient's link, which is the response target named in
                // the data dump request.
                sessionStateMsg.setField("pass through link target", recipient);

                // The displays load message is held back until the data dump has completed;
                // its delivery is specified explicitly on the UI dispatcher
                DelayForMsgCondMessage delayedGuiLoad = new DelayForMsgCondMessage(
                        MessagingFacade.uiDispatcher(), sessionStateMsg, "DataDumpCompleteMsg");

                // The delayed wrapper is what holds the displays back until DataDumpCompleteMsg
                // appears.
                GuiFacade.getDispatcher().sendDelayedMessage(delayedGuiLoad);
                }  // end run()
            });  // end invokeLater(...)
        }  // end sendUiSessionState(...)


    /**
     * Returns the current display session state, prepared for saving
     * @return
     */
    protected UISessionState getSessionState()
        {
        // prepareSave always runs before the state is returned, so every caller gets a state ready
        // to be serialized.
        UISessionState sessionState = GuiFacade.getGuiDataModel().getSessionState();

        // Preparing the current session state for saving
        sessionState.prepareSave();
        return(sessionState);
        }

    
    /**
     * Sends the session state (i.e., non-file information) to the given client
     * 
     * @param requestor
     * @param requested
     */
    public void sendUiSessionStateToRequestor(String requestor, boolean requested)
        {
        // Unlike sendUiSessionState, this runs on the caller's thread and sends at once, without
        // waiting for a data dump.
        AuroraMessage msg = new AuroraMessage(SharedSessionMessagingHelper.OFFER_DISPLAYS_MSG);
        System.out.println("Sending displays to " + requestor);
        
        // The target is the requestor, so only that client's messageIsForThisClient accepts the
        // offer, even though the pass-through target is ALL.
        initSpecificClientMsgParams(msg, requestor);
        
        // Indicates whether the displays were requested by the recipient
        msg.setField(SharedSessionMessagingHelper.DISPLAYS_REQUESTED_PARAM, requested);
        
        // Now gather the session state
        UISessionState sessionState = getSessionState();

        // The state is attached after prepareSave, through getSessionState.
        msg.setField("session state param", sessionState);
        GuiFacade.getDispatcher().sendMessage(msg);
        }  // end sendUiSessionStateToRequestor(...)


    /**
     * Initializes the given message's fields based on the current client (to be processed/displayed)
     * on the target client/user. From the sender's perspective.
     * 
     * @param msg
     * @param target
     */
    protected void initSpecificClientMsgParams(AuroraMessage msg, String target)
        {
        // Receivers compare this value with their own unique topic in messageIsForThisClient.
        msg.setField(SharedSessionMessagingHelper.TARGET_NAME_PARAM, target);

        // If this client is known, initializing the target info
        ClientData thisUser = getThisUser();
        // If this client is not in the list, the sender fields are left out entirely.
        if (thisUser != null)
            {
            // Translates names in "family, given" style into "given family";
            // names with more than one comma are left as they are
            String userName = thisUser.getDetailedUserName();
            String prettyUserName = userName;
            if (userName != null)
                {
                // Example: "Family, Given" splits into 2 pieces and becomes "Given Family"; a name
                // with no comma (1 piece) or two commas (3 pieces) is kept as it is.
                String[] bits = userName.split(",");
                if (bits.length == 2)
                    {
                    prettyUserName = bits[1].trim() + " " + bits[0].trim();
                    }
                }
            else
                {
                // Uses the short user name when no detailed name is recorded.
                prettyUserName = thisUser.getUserName();
                }

            // Populating target ID names for gui display and for message sending
            msg.setField(SENDER_GUI_ID_PARAM, "'" + prettyUserName + "'");
            // Recipients reply to this client name, which closes the loop with TARGET_NAME_PARAM
            // on the reply.
            msg.setField(SENDER_LINK_PARAM, thisUser.getClientName());
            }  // end if: this client is known

        // Addressing the pass-through link to all clients
        msg.setField("pass through link target", "ALL");
        }  // end initSpecificClientMsgParams()
    

    /**
     * Does nothing without a GUI. The View menu entry and the toolbar button share one
     * ShowSessionGui, so both open the same dialog.
     */
    protected void addSessionGuiAccess()
        {
        if (!GuiFacade.hasGui())
            return;

        // Maps the menu item as needed...
        SchedulingMenuBar menuBar = (SchedulingMenuBar)GuiFacade.getMenuBar();

        // Adding GUI access for the session-info gui
        menuBar.addMenuSeparator("View");
        ShowSessionGui showSessionGuiAction = new ShowSessionGui();
        JMenuItem menuItem = GuiUtil.createMenuItem("Session Sharing", showSessionGuiAction, '0');
        menuItem.setIcon(GuiUtil.USERS_ICON);
        menuBar.addMenuItem("View", "Session Sharing", menuItem);

        
        // Creating a toolbar button, connecting to the user info gui
        menuBar.addToolBarButton(GuiUtil.USERS_ICON, showSessionGuiAction,
                "Show Shared Session Information");
        }  // end addSessionGuiAccess()

    
    /**
     * A message with no target is treated as a broadcast and accepted; a targeted one must equal
     * this link's unique topic exactly.
     */
    protected boolean messageIsForThisClient(AuroraMessage msg)
        {
        String destinationUser = (String)msg.getField(SharedSessionMessagingHelper.TARGET_NAME_PARAM);
        if (destinationUser == null)
            return(true);

        String thisTopic = _metaServerLink.getUniqueTopic();
        System.out.println("Destination = " + destinationUser + "; This = " + thisTopic);
        return(destinationUser.equals(thisTopic));
        }   // end messageIsForThisClient(...)

    
    /**
     * Leaves _primeUser unchanged; the local value changes only when ClientListUpdater handles the
     * next client list.
     */
    protected void sendPrimeTransferMsg(ClientData clientData)
        {
        // Sending prime user change notification to the metaserver for processing
        AuroraMessage msg = new AuroraMessage("primeUserChangedMsg");
        // clientData must not be null; its client name is dereferenced here.
        msg.setField("prime user", clientData.getClientName());
        sendMessageToMetaServer(msg);
        }
    

    ///////////////////////////////////////
    //  Internal classes
    ///////////////////////////////////////

    // Focuses and shows the session info window
    protected class ShowSessionGui implements ActionListener
        {
        /**
         * The first click parents the dialog to the window of the clicked component; later clicks
         * reuse that dialog with the same parent.
         */
        public void actionPerformed(ActionEvent evt)
            {
            String thisTopic = _metaServerLink.getUniqueTopic();

            if (_userView == null) // create the dialog if needed
                {
                Window window = SwingUtilities.getWindowAncestor((Component)evt.getSource());
                _userView = new SharedSessionActionDialog(window, SharedSessionMessagingHelper.this, thisTopic);
                _userView.pack();
                _userView.setLocationRelativeTo(window);
                }

            // Now focused on the window
            _userView.setVisible(true);
            }
        }  // end class ShowSessionGui
    

    /**
     * Handles incoming prime user requests, and their timeouts, addressed to this client
     */
    public class PrimeTransferRequestHandler implements Subscriber
        {
        /**
         * Display name of the latest requester, kept so notifyTimeUp can name it after the request
         * message is gone.
         */
        protected String _user;
        protected int _timeLimit;

        /**
         * Listens on the local dispatcher for both incoming requests and the timeout notice.
         */
        public PrimeTransferRequestHandler()
            {
            GuiFacade.getDispatcher().subscribeToMessage(REQUEST_PRIMARY_MSG, this);
            GuiFacade.getDispatcher().subscribeToMessage(REQUEST_PRIMARY_TIME_UP_MSG, this);
            }

        /**
         * Handles request-for-prime messages received by this (prime) client, and notices that
         * the time to answer such a request is up.
         */
        public boolean receiveMsg(AuroraMessage msg)
            {
            // Every client receives these messages; requests for other clients are passed on
            // unhandled.
            if (!messageIsForThisClient(msg))
                return(true);

            if (REQUEST_PRIMARY_MSG.equals(msg.getMsgName()))
                {
                askUserWhetherToAllowTransfer(msg);
                }
            else if (REQUEST_PRIMARY_TIME_UP_MSG.equals(msg.getMsgName()))
                {
                notifyTimeUp();
                }
            else
                {
                System.out.println("PrimeTransferRequestHandler does not know how to handle " + msg);
                }

            // Done (returning true to allow others to handle maybe)
            return(true);
            }  // end receiveMsg(...)


        /**
         * Prime user recipient gets message asking permission to relinquish prime user status
         * 
         * @param msg
         */
        protected void askUserWhetherToAllowTransfer(AuroraMessage msg)
            {
            // The reply goes to the requester's link name taken from the request.
            String replyTo = (String)msg.getField(SENDER_LINK_PARAM);

            // Only allow one request at a time
            if (_requestPanel.isOpen())
                {
                // A busy prime client refuses at once with a comment; that reply also clears the
                // requester's waiting flag.
                sendResponse(new MessagingHelper(replyTo), RESPOND_PRIMARY_REQUEST_MSG, REQUEST_ACCEPTED_PARAM, false,
                        "The prime user already has an outstanding transfer request.");
                return;
                }

            // Seconds allowed for an answer; requestPrimeUserRole sends 30.
            Integer timeout = (Integer)msg.getField(AUTO_ACCEPT_TIMEOUT_PARAM);
            // Stored so notifyTimeUp can name the requester later.
            _user = (String)msg.getField(SENDER_GUI_ID_PARAM);

            String message = _user + " has requested the prime user role.\n"
                    + "Will you allow them to take it?";

            // Runs on worker threads and returns at once; the reply is sent when the pane closes.
            showMessageWithTimeout(message, new MessagingHelper(replyTo), RESPOND_PRIMARY_REQUEST_MSG,
                    REQUEST_ACCEPTED_PARAM, timeout);
            }  // end askUserWhetherToAllowTransfer(...)


        /**
         * Notifies the user that the timeout has expired
         */
        protected void notifyTimeUp()
            {
            // Closes the shared pane the same way the countdown does on timeout.
            _requestPanel.closeOptionPane();
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    "You did not respond to " + _user + "'s prime user request in the given time period.\n"
                            + "The request was accepted automatically.");
            }
        }  // end class PrimeTransferRequestHandler


    /**
     * Shows a dialog with given message; allows the user to accept or dismiss it within the time period for
     * the given response, and then responds (on a new thread!) to the given return information.
     */
    protected void showMessageWithTimeout(final String message, final MessagingHelper replyHelper, final String replyMsg, final String approvedParam, final Integer timeout)
        {
        // Two threads share _requestPanel: this one blocks on the confirm dialog and replies when
        // it returns; the second counts down and closes the pane.
        new Thread()
            {
            @Override
            public void run()
                {
                // Blocks this worker thread until the user answers or the pane is closed from
                // outside.
                int response = _requestPanel.showConfirmDialog(GuiFacade.getMainWindow(),
                        message + "\n" + timeout + "...", "Confirm Transfer?",
                        JOptionPane.YES_NO_OPTION);

                // Any answer other than Yes, including No or closing the dialog, counts as refusal
                // unless the pane was closed from outside.
                boolean transfer = (response == JOptionPane.YES_OPTION);
                String comment = null;

                // If the time is up, respond to msg with automatic transfer
                if (_requestPanel.wasClosedExternally())
                    {
                    // A close from outside (countdown expiry or notifyTimeUp) overrides the answer
                    // with approval, so no answer means yes.
                    transfer = true;
                    comment = "The prime user did not respond within " + timeout + " seconds. "
                            + "Your request has been approved automatically.";
                    }

                // The reply is sent from this worker thread, not the EDT.
                sendResponse(replyHelper, replyMsg, approvedParam, transfer, comment);
                }  // end run()
            }.start();  // end runnable

        // Giving the user an allotted amount of time to respond
        new Thread()
            {
            // Example with timeout 30: the pane first shows 30, then after each one-second sleep
            // shows 29 down to 0; after 0 it is closed, about 30 seconds after opening.
            @Override
            public void run()  // note: not at all safe for repeated calls, as optionPane is shared
                {
                // Decrementing the counter once per second
                for (int ii=timeout.intValue()-1; ii>=0; ii--)
                    {
                    try
                        {
                        sleep(1000);
                        }
                    catch (InterruptedException e)
                        {
                        // An interrupt only ends this one-second wait early; the countdown carries
                        // on.
                        e.printStackTrace();
                        }

                    _requestPanel.updateMessage(message + "\n" + ii + "...");
                    // Stops once the user has answered, so an already closed pane is not closed
                    // again.
                    if (!_requestPanel.isOpen())
                        return;
                    }  // end for ii

                // Timed out; closing the pane
                _requestPanel.closeOptionPane();
                }  // end run()
            }.start();
        }  // end showMessageWithTimeout(...)


    /**
     * The comment may be null; receivers such as processResult then build their own wording.
     */
    protected void sendResponse(MessagingHelper replyHelper, String msg, String approvedParam, boolean approved,
            String comment)
        {
        AuroraMessage reply = new AuroraMessage(msg);
        reply.setField(approvedParam, approved);
        reply.setField(COMMENT_PARAM, comment);
        replyHelper.sendMessage(reply);
        }  // end sendResponse(...)

    /**
     * Helper class for outputting forwarded messages
     */
    protected class MessagingHelper
        {
        /**
         * True only for the single-argument constructor; the reply then goes through the local
         * dispatcher, addressed by target name.
         */
        protected boolean _sendViaReplyTo;

        protected String _replyTo;

        /**
         * Origin link and channel taken from an unwrapped forwardMsg; both are null for messages
         * received directly.
         */
        protected String _origin;
        protected String _originChannel;


        /**
         * Used to answer requests addressed by SENDER_LINK_PARAM.
         */
        public MessagingHelper(String replyTo)
            {
            _sendViaReplyTo = true;

            _replyTo = replyTo;
            }  // end MessagingHelper(...)


        /**
         * Used with the origin values from SharedSessionSubscriber, which may both be null.
         */
        public MessagingHelper(String origin, String originChannel)
            {
            _origin = origin;
            _originChannel = originChannel;
            }

        /**
         * Sends the given message appropriately (replyTo, forward, or straight to metaserver without forwarding)
         */
        public void sendMessage(AuroraMessage reply)
            {
            // Three routes, chosen in order: by reply address; straight to the metaserver when no
            // origin is known; or wrapped for forwarding to the origin.
            if (_sendViaReplyTo)
                {
                // Adds the target and this client's sender fields so the receiving side can filter
                // the reply and answer it.
                initSpecificClientMsgParams(reply, _replyTo);
                GuiFacade.getDispatcher().sendMessage(reply);
                }
            else if (_origin == null)
                {
                // No origin known; sending straight to the metaserver
                sendMessageToMetaServer(reply);
                }
            else
                {
                // Packaging the reply for auto-fulfillment at the metaserver end
                AuroraMessage packagedResponse = packageMessageForForwarding(reply, _origin, _originChannel,
                        GuiFacade.getUserId(), null);
                // The origin role ID is this GUI's user id; no auto-accept response is attached.
                sendMessageToMetaServer(packagedResponse);
                }  // end else: ping the source
            }  // end sendMessage(...)
        }  // end class MessagingHelper


    /**
     * Handles messages for transfer requests between the local client and (possibly) another
     * client. This class takes on the delegate role used for requesting prime user transfer privileges.
     */
    public class PrimeTransferRequestor implements Subscriber
        {
        /**
         * Set when a request is sent and cleared by the first matching reply, so a late or
         * duplicate reply is logged and ignored.
         */
        protected boolean _isWaitingForResponse = false;
        /**
         * Incremented each time a request is sent.
         */
        protected int _requestId = 0;

        /**
         * Creates the delegate (and is itself the subscriber)
         */
        public PrimeTransferRequestor()
            {
            // Subscribing to the response (within this local client)
            GuiFacade.getDispatcher().subscribeToMessage(RESPOND_PRIMARY_REQUEST_MSG, this);
            }


        /**
         * A reply is accepted only while a request is pending and only when it is addressed to
         * this client.
         */
        @Override
        /**
         * Entry point for replies to this client's outstanding prime requests
         */
        public boolean receiveMsg(AuroraMessage msg)
            {
            if (!messageIsForThisClient(msg))
                return(true);

            // Handling the final step, after receiving a response to the request
            if (_isWaitingForResponse)
                {
                // Cleared before processResult shows its modal popup, so a new request is allowed
                // once this answer has arrived.
                _isWaitingForResponse = false;

                Boolean isOk = (Boolean)msg.getField(REQUEST_ACCEPTED_PARAM);
                String comment = (String)msg.getField(COMMENT_PARAM);
                // On acceptance, processResult also asks the metaserver to make this client prime.
                processResult(isOk, comment);
                }
            else
                {
                // Not waiting; ignoring
                System.out.println("Received an unexpected or belated prime transfer response: " + msg);
                System.out.println("Ignoring.");
                }  // end if: accept or ignore the response

            return(true);
            }  // end receiveMsg(...)


        /**
         * Sends a request for the "prime user" status to the given target client
         * 
         * @param targetClient
         */
        public void requestPrimeUserRole(ClientData targetClient)
            {
            // Shortcut: when this client and the prime share a role ID, the role moves without
            // asking and without setting the waiting flag. Guava's Objects.equal treats two null
            // role IDs as equal too.
            ClientData primeUser = getPrimeUserData();
            ClientData thisUser = getThisUser();

            // If this client shares the prime user's role ID, the transfer is accepted right away
            if (primeUser != null && thisUser != null && Objects.equal(primeUser.getRoleId(), thisUser.getRoleId()))
                {
                System.out.println("Auto-accepting prime request because both this and prime are "
                        + primeUser.getRoleId());
                // The shortcut goes through the same acceptance path as a confirmed reply,
                // including the prime-change message.
                processResult(true, "Transfer auto-accepted because you were the original prime user.");
                return;
                }

            // Short-circuit the process if there's already a request outstanding, so requests don't "trip
            // over each other"
            if (_isWaitingForResponse)
                {
                // Checked after the shortcut, so a same-role transfer still goes ahead while
                // another request is pending.
                JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                        "You can only have one prime user request active at a time");
                return;
                }

            ////////////////////////////////
            //  Request has not been responded to...
            //  proceeding with the ask
            ////////////////////////////////

            // Initializing the timeout
            int timeoutSecs = 30;

            // 1. Generate the request
            AuroraMessage msg = new AuroraMessage(REQUEST_PRIMARY_MSG);
            // The prime client's countdown and its automatic approval both use this value.
            msg.setField(SharedSessionMessagingHelper.AUTO_ACCEPT_TIMEOUT_PARAM, timeoutSecs);

            // Setting target name key info
            initSpecificClientMsgParams(msg, targetClient.getClientName());

            // 2. Waiting for response at the receiveMsg(...) top
            _isWaitingForResponse = true;
            // Raised together with the waiting flag.
            _requestId++;

            // Targeted at targetClient's name, so only that client's PrimeTransferRequestHandler
            // acts on it.
            GuiFacade.getDispatcher().sendMessage(msg);
            }  // end requestPrimeUserRole(...)

        /**
         * Processes the result of a prime transfer request
         */
        protected void processResult(Boolean isOk, String comment)
            {
            // Default comment for the popup
            if (comment == null)
                {
                // Default text when the reply had no comment, e.g. an explicit No gives "The prime
                // user has denied your request for the prime user role."
                comment = "The prime user has " + (isOk ? "confirmed" : "denied")
                        + " your request for the prime user role.";
                }

            // Send the change message, if the request was accepted
            if (isOk)
                {
                System.out.println("Asking the MS to change the prime user to this client");
                // Requires this client to be in the list; getThisUser returns null otherwise, and
                // sendPrimeTransferMsg dereferences its argument.
                sendPrimeTransferMsg(getThisUser());
                }

            // Now popping up an informational dialog for the user
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), comment);
            }  // end processResult(...)
        }  // end class PrimeTransferRequestor


    /**
     * Reacts to request display messages stemming from a client other than this one
     */
    public class HandleDisplayRequest implements Subscriber
        {
        /**
         * Subscribes to REQUEST_DISPLAYS_MSG on the local dispatcher.
         */
        public HandleDisplayRequest()
            {
            GuiFacade.getDispatcher().subscribeToMessage(SharedSessionMessagingHelper.REQUEST_DISPLAYS_MSG, this);
            }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
            {
            // Requests without a target pass this check on every client, so each of them asks its
            // own user.
            if (!messageIsForThisClient(msg))
                return(true);

            // Asking this user for permission to send them over
            boolean sendDisplays = checkSendDisplays(msg);

            // Address used for the offer or the refusal popup.
            String replyTo = (String)msg.getField(SharedSessionMessagingHelper.SENDER_LINK_PARAM);

            // Yes sends an offer with DISPLAYS_REQUESTED_PARAM set to true, which the requester
            // loads without asking again; No sends a popup that HandlePopUpInfo shows on the
            // requester.
            if (sendDisplays)
                {
                // Sending this client's UI session state (displays) to the requestor specified
                sendUiSessionStateToRequestor(replyTo, true);
                }
            else
                {
                // Sending a rejection message instead
                AuroraMessage reply = new AuroraMessage(SharedSessionMessagingHelper.POP_UP_MSG);
                initSpecificClientMsgParams(reply, replyTo);

                // The refusal text uses GuiFacade's username, not the formatted sender name.
                reply.setField(SharedSessionMessagingHelper.MSG_PARAM, GuiFacade.getUsername() + " declined your request for displays.");
                GuiFacade.getDispatcher().sendMessage(reply);
                }  // end if: send the displays, or reject the request

            return(true);
            }  // end receiveMsg(...)


        /**
         * Asks the front user whether they want to send their displays
         * @return
         */
        protected boolean checkSendDisplays(AuroraMessage msg)
            {
            // Quoted display name set by the requester's initSpecificClientMsgParams.
            String sourceUser = (String)msg.getField(SharedSessionMessagingHelper.SENDER_GUI_ID_PARAM);

            String message = sourceUser + " has requested a copy of your displays. Will you send them?";

            // Modal, so it blocks the handling thread until answered; closing the dialog counts as
            // no.
            int response = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Send Displays?",
                    JOptionPane.YES_NO_OPTION);

            boolean sendDisplays = (response == JOptionPane.YES_OPTION);
            return(sendDisplays);
            }  // end checkSendDisplays(...)
        }  // end HandleDisplayRequest


    /**
     * Loads displays offered by another client into the current client. If you're making code for this class,
     * and you're getting errors in the UI work, make sure you are on the EDT (consider using
     * {@link SwingUtilities#invokeLater(Runnable)}).
     */
    public class HandleDisplayOfferSubscriber extends LoadUISessionAction.AutoLoadMessagingHelper
        {
        /**
         * Subscribes this helper to OFFER_DISPLAYS_MSG on the local dispatcher.
         */
        @Override
        protected void subscribe()
            {
            GuiFacade.getDispatcher().subscribeToMessage(OFFER_DISPLAYS_MSG, this);
            }

        /**
         * The address filter and the user's consent are checked before the inherited loading runs.
         */
        @Override
        /**
         * Takes the raw (not-yet-processed) session state from a message and loads the appropriate displays into
         * the local UI
         * 
         * If you're going to write any new code for this, make sure it's on the appropriate thread first
         */
        protected void setSessionState(AuroraMessage msg)
            {
            System.out.println("Received displays message");
            // Offers for other clients are logged and dropped.
            if (!messageIsForThisClient(msg))
                {
                System.out.println("\tNot for this client");
                return;
                }

            // Asking this user for permission to get them
            boolean replaceDisplays = checkAcceptDisplays(msg);
            // Only an accepted offer reaches the inherited loading; a refused offer is dropped
            // without a reply.
            if (replaceDisplays)
                {
                System.out.println("Replacing displays");
                super.setSessionState(msg);
                }
            }  // end setSessionState(...)


        /**
         * Asks the front user whether they want to replace their current displays with the ones from this message
         * @return
         */
        protected boolean checkAcceptDisplays(AuroraMessage msg)
            {
            // Displays that this user requested are accepted without asking
            boolean replaceDisplays = false;

            // A missing field counts as unrequested and leads to the prompt; a field that is
            // present must hold a Boolean.
            if (msg.hasField(DISPLAYS_REQUESTED_PARAM) && (Boolean)msg.getField(DISPLAYS_REQUESTED_PARAM))
                {
                replaceDisplays = true;
                }
            else
                {
                // Quoted sender name from the offering client's initSpecificClientMsgParams.
                String sourceUser = (String)msg.getField(SharedSessionMessagingHelper.SENDER_GUI_ID_PARAM);
                String message = sourceUser
                        + " has sent you a set of displays; would you like to accept them?\nThis will replace your current displays.";

                int response = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Replace Displays?",
                        JOptionPane.YES_NO_OPTION);

                // No or closing the dialog keeps the current displays.
                replaceDisplays = (response == JOptionPane.YES_OPTION);
                }  // end else: no special parameter

            return(replaceDisplays);
            }  // end checkAcceptDisplays(...)
        }


    /**
     * General-purpose subscriber for a target message, received directly or forwarded through the metaserver;
     * forwarded packages are unwrapped before handling
     */
    public class SharedSessionSubscriber implements Subscriber
        {
        /**
         * Name of the message this subscriber handles, whether it arrives directly or inside a
         * forwardMsg package.
         */
        protected String _targetMsg;

        /**
         * Subscribes to three routes: forwarded packages on the link, the target message on the
         * link, and the target message on the local dispatcher.
         */
        public SharedSessionSubscriber(String targetMsg)
            {
            _targetMsg = targetMsg;
            // Every instance receives every forwardMsg and drops the packages that wrap a
            // different message name.
            _metaServerLink.subscribe(this, "forwardMsg", 0);
            _metaServerLink.subscribe(this, _targetMsg, 0);
            GuiFacade.getDispatcher().subscribeToMessage(_targetMsg, this, 0);
            }

        @Override
        public boolean receiveMsg(AuroraMessage msg)
            {
            // Both stay null for messages received directly; MessagingHelper then replies straight
            // to the metaserver.
            String origin = null;
            String originChannel = null;

            // Unwrapping forwarded message packages into a directly communicable format
            if ("forwardMsg".equals(msg.getMsgName()))
                {
                origin = (String)msg.getField("origin");
                originChannel = (String)msg.getField("origin param");
                // Everything after this point works on the inner message, so target filtering uses
                // the inner message's fields.
                msg = (AuroraMessage)msg.getField("message to forward");
                // A package without an inner message is dropped.
                if (msg == null)
                    return(true);

                // Ignore any messages that aren't instances of the target
                if (!_targetMsg.equals(msg.getMsgName()))
                    return(true);
                }  // end if: this is a forwarded message

            // Applied to the unwrapped message for both routes.
            if (!messageIsForThisClient(msg))
                return(true);

            // Handling highly specific message
            return(handleMessage(msg, origin, originChannel));
            }  // end receiveMsg(...)


        /**
         * The default ignores the message and returns true; receiveMsg passes the return value on
         * to its caller.
         */
        protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
            {
            // To be overridden by classes that extend this class
            return(true);
            }  // end handleMessage(...)

        }  // end class SharedSessionSubscriber


    /**
     * General-purpose popup handler to be consistent
     */
    public class HandlePopUpInfo extends SharedSessionSubscriber
        {
        public HandlePopUpInfo()
            {
            // Uses the shared subscription routes, so a popup may arrive directly or forwarded.
            super(POP_UP_MSG);
            }

        @Override
        protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
            {
            String msgTxt = (String)msg.getField(SharedSessionMessagingHelper.MSG_PARAM);
            // Modal on the main window; it blocks the handling thread until dismissed.
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), msgTxt);
            return(true);
            }  // end handleMessage(...)
        }  // end class HandlePopUpInfo


    /**
     * Answers requestJoinMsg with a timed yes/no dialog; the reply respondJoinRequestMsg carries
     * the Boolean under "response" and goes back to the forwarding origin when there is one,
     * otherwise straight to the metaserver.
     */
    public class JoinRequestHandler extends SharedSessionSubscriber
        {
        public JoinRequestHandler()
            {
            super("requestJoinMsg");
            }

        @Override
        protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
            {
            String joinText = (String)msg.getField("text");
            Integer timeout = (Integer)msg.getField(AUTO_ACCEPT_TIMEOUT_PARAM);
            // No answer before the timeout counts as approval, as with prime requests, and both
            // share the same option pane.
            showMessageWithTimeout(joinText, new MessagingHelper(origin, originChannel),
                    "respondJoinRequestMsg", "response", timeout);
            // Returns false, unlike the other handlers here.
            return(false);
            }
        }  // end class JoinRequestHandler


    /**
     * Reacts to data dump requests by the MS, on behalf of any other client
     */
    public class DataDumpRequestor extends SharedSessionSubscriber
        {
        public DataDumpRequestor()
            {
            // Handled only on the prime client; other clients return at once.
            super("RequestDataDumpMsg");
            }

        @Override
        protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
            {
            // Only the prime user answers data dump requests
            if (!thisIsPrimeUser())
                return(true);

            // The client to be updated
            String recipient = (String)msg.getField("response target");

            // Sending a title info message, too
            // Note: only used with the GUI
            if (GuiFacade.hasGui())
                {
                // Sent only when a GUI exists, since it reads the title tracker singleton.
                TitularFileFeedbackTracker.TitleInfo titleInfo = TitularFileFeedbackTracker.getSingleton()
                        .getTitleInfo();

                AuroraMessage titleMessage = new AuroraMessage("SetTitleInfo");
                titleMessage.setField("title info", titleInfo);
                // Addressed by pass-through target to the client being updated, ahead of any
                // displays.
                titleMessage.setField("pass through link target", recipient);
                GuiFacade.getDispatcher().sendMessage(titleMessage);
                }

            // Now also sending the client its auto-load-session info (if this is that kind of client)
            if (_autoSendDisplays)
                {
                try
                    {
                    // Blocks the handling thread for one second before queueing the displays;
                    // sendUiSessionState still holds them until DataDumpCompleteMsg.
                    Thread.sleep(1000);
                    }
                catch (InterruptedException e)
                    {
                    // An interrupt only cuts the pause short; the displays are still sent.
                    e.printStackTrace();
                    }

                // Sending the displays to the recipient (prepared on the EDT)
                sendUiSessionState(recipient);
                }  // end if: auto-send client; should bring up its gui state

            return(true);
            }  // end handleMessage(...)
        }  // end class DataDumpRequestor


    /**
     * Updates the client list (i.e., local copy thereof) when the MS notifies of an update
     */
    public class ClientListUpdater extends SharedSessionSubscriber
        {
        public ClientListUpdater()
            {
            // Subscribes to clientListUpdatedMsg on both the link and the local dispatcher,
            // including forwarded copies.
            super("clientListUpdatedMsg");
            }

        @Override
        protected boolean handleMessage(AuroraMessage msg, String origin, String originChannel)
            {
            System.out.println("Received client list update");
            // Unchecked cast; the list object from the message becomes _clientList itself.
            List<ClientData> clientInfo = (List<ClientData>)msg.getField("client list");

            // Remembering the prime user status, to update the menus only if it changes
            boolean wasPrimeUser = thisIsPrimeUser();

            // Updating the copy of the client list here (before popups can intervene and cause confusion)
            _clientList = clientInfo;

            // Getting the latest prime info
            _primeUser = (String)msg.getField("prime user");

            // Updating this client's menu state if it has just become or surrendered "prime user" status
            if (wasPrimeUser != thisIsPrimeUser())
                {
                // Example: before the update _primeUser names another client and afterwards it
                // names this one, so wasPrimeUser is false and the new value true, and the menus
                // get enabled; an update that leaves prime status the same skips this.
                System.out.println("\tThis user is " + (wasPrimeUser ? " no longer " : " now ")
                        + "the prime user; updating menus");
                // The same call as at GUI creation, so auto-run wrapping is guarded there by the
                // client property.
                updateMenuAccess();
                }

            // Sending the updated client list to the user view
            System.out.println("Updating the user view");
            // Runs on every update, even when prime status did not change, because the list
            // contents may have.
            updateUserView();

            // Done (returning true to allow others to handle maybe)
            System.out.println("Done updating client list");

            return(true);
            }  // end handleMessage(...)
        }  // end class ClientListUpdater()

    }  // end class SharedSessionMessagingHelper
