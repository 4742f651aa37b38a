package com.drarator.aurora.networking.metaserver.gui;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderData;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for a means of picking a session to shut-down.
 * This is a {@link JPanel} that can be displayed to a user to allow
 * them to pick a user.
 */
public abstract class MetaServerUserView extends JPanel
{
  //*****************
  // Fields
  //*****************

  /** Should we send a message to clients to inform them of the kill? */
  public static final boolean SEND_KILL_MESSAGE_TO_CLIENT = true;

  /** The kill button */
  protected JButton _killBtn;

  /** The message button */
  protected JButton _msgBtn;

  //*****************
  // Constructor
  //*****************

  /** Creates a MetaServerUserView. */
  public MetaServerUserView()
  { initGui(); }

  //*****************
  // Interface
  //*****************

  /**
   * Adds a new loading helper to the list of things to monitor.
   * @param loader is the loader to add to our visual list
   */
  public abstract void addLoadingHelper(LoaderData loader);

  /**
   * Removes the loading helper with the given name.
   * @param loaderName is the name of the loader to remove
   */
  public abstract void removeLoadingHelper(String loaderName);

  /**
   * Updates the list with the given loading helper; this could be
   * an addition or an update.
   * @param loader is the loader to add or change in the list
   */
  public abstract void updateLoadingHelper(LoaderData loader);

  /**
   * Adds the server with the given name to the list of servers.
   * @param server is the server information to display
   * @param loaderName is the name of the loading helper that created that server
   */
  public abstract void addServer(ServerData server, String loaderName);

  /**
   * Removes the server with the given name from the list of servers.
   * @param server is the server to remove
   */
  public abstract void removeServer(ServerData server);

  /**
   * Adds the client with the given name/nickname and user name to the list of
   * clients for the server with the given name.
   * @param server is the server that is associated with the client
   * @param client is the client to display in the list
   */
  public abstract void addClient(ServerData server, ClientData client);

  /**
   * Removes the client with the given name/nickname from the list of clients
   * for the server with the given name.
   * @param server is the server that is associated with the client
   * @param client is the client to remove from the list
   */
  public abstract void removeClient(ServerData server, ClientData client);

  /**
   * Gets the currently selected servers.  Not guaranteed in any particular order.
   * @return a Collection<ServerData> representing the selected servers
   */
  public abstract Collection<ServerData> getSelectedServers();

  /** Initializes our Gui */
  protected void initGui()
  {
    // Called from the constructor, so subclass fields with initializers are not yet set when
    // createScrollableComponent runs.
    setLayout(new BorderLayout());

    //create a scroll pane
    JScrollPane scroll = new JScrollPane(createScrollableComponent());
    scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10),
                                                        scroll.getBorder()));
    add(scroll, BorderLayout.CENTER);

    //add additional buttons below it
    JPanel buttonPanel = new JPanel();

    _killBtn = new JButton(new KillAction());
    _msgBtn = new JButton(new MessageAction());
    // Both buttons start disabled; subclasses enable them when servers are selected.
    _killBtn.setEnabled(false);
    _msgBtn.setEnabled(false);
    buttonPanel.add(_killBtn);
    buttonPanel.add(_msgBtn);

    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Creates and returns the component to be displayed to the user.
   * @return a Component to display
   */
  protected abstract Component createScrollableComponent();

  /**
   * Creates a string describing the user names in a collection of clients.
   * @param clients provides the list of client data
   * @return a String describing the clients, with appropriate delimeters
   */
  protected String getClientString(Collection<ClientData> clients)
  {
    List<String> clientStrings = new ArrayList<String>();
    for (ClientData client : clients)
      clientStrings.add(getClientString(client));
    // An empty collection yields an empty string; a null collection throws.
    return Joiner.on(", ").join(clientStrings);
  }

  /**
   * Gets the string description of a single client.
   * @param client provides the client data for which to return a string
   * @return a String describing the given client
   */
  protected String getClientString(ClientData client)
  {
    UserListRecord userInfo = client.getRole();
    // Auto-run clients and clients without a role show their raw user name instead of a full name.
    if ((userInfo==null) || client.isAutoRun())
      return client.getUserName();
    // Produces, for example, "Ann Lee (42)" from first name, last name and ID.
    return userInfo.getFirstName() + " " +  userInfo.getLastName() + " (" + userInfo.getID() + ")";
  }

  //*********************
  // Inner Class: SendMessageAction
  //*********************

  /** Base class for an action that sends a message. */
  private abstract class SendMessageAction extends AbstractAction
  {
    private static final long serialVersionUID = -3626960095693862163L;

    /**
     * Creates a SendMessageAction.
     * @param actionName is the name of the action
     */
    public SendMessageAction(String actionName)
    { super(actionName); }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      AuroraMessage clientMessage = getClientMessage();
      // Actions that need a client message stop silently when the user cancels or gives nothing,
      // so servers get no message either.
      if ((clientMessage==null) && requiresClientMessage())
        return;

      Collection<ServerData> selectedServers = getSelectedServers();
      // One request goes per selected server; the same client message object is reused for every
      // server.
      for (ServerData server : selectedServers)
      {
        sendMessageViaMetaserver(server.getServerName(),
                                 clientMessage,
                                 getServerMessage(server));
      }
    }

    /**
     * Sends the appropriate message to the metaserver.
     * @param serverName is the name of the server to which to send the messages
     * @param clientMessage is the client message to return
     * @param serverMessage is the server message to send; can be <code>null</code>
     */
    protected void sendMessageViaMetaserver(String serverName, AuroraMessage clientMessage,
                                            AuroraMessage serverMessage)
    {
      AuroraMessage msMessage = new AuroraMessage("Send Message to Server and Clients");
      msMessage.setField("Target Server", serverName);
      msMessage.setField("Client Message to Send", clientMessage);
      // Either message may be null; the meta server receives the request regardless.
      msMessage.setField("Server Message to Send", serverMessage);

      MetaServerGui._messageHandler.sendMessage(msMessage);
    }

    /**
     * Indicates whether a client message from {@link #getClientMessage()} is
     * required; if this returns true and no client message is available,
     * nothing is sent.  By default this value is false.
     * @return a boolean as described
     */
    public boolean requiresClientMessage()
    { return false; }

    /**
     * Gets the client message to send to the clients of the given server, or
     * <code>null</code> if no client message should be sent. By default this
     * returns <code>null</code>; subclasses that wish to send messages to the
     * clients should override this method.
     * @return an AuroraMessage as described
     */
    protected AuroraMessage getClientMessage()
    { return null; }

    /**
     * Gets the server message to send to the server, or <code>null</code> if
     * no server message should be sent.  By default this returns <code>null</code>;
     * subclasses that wish to send messages to the server should override this
     * method.
     * @param server specifies the server that the user has selected
     * @return an AuroraMessage as described
     */
    protected AuroraMessage getServerMessage(ServerData server)
    { return null; }
  }

  //*********************
  // Inner Class: KillAction
  //*********************

  /** Sub-class of SendMessageAction that kills a server. */
  private class KillAction extends SendMessageAction
  {
    private static final long serialVersionUID = 1073360501974875790L;

    /** Creates a KillAction. */
    public KillAction()
    { super("Kill Client"); }

    @Override
    protected AuroraMessage getServerMessage(ServerData server)
    {
      // The client message call passes null, so the log line is printed only for real server
      // targets.
      if (server!=null)
        System.out.println("Killing "+server.getSessionName()+"("+server.getServerName()+")");

      Map<String,Object> data = new HashMap<String,Object>();
      data.put("message","Your session has been terminated by the Aurora administrator.\n\tApologies for the inconvenience.");
      AuroraMessage killMsg = new AuroraMessage("killMsg", data);
      // The kill message permits auto-save before termination.
      killMsg.setField("permit auto-save", Boolean.TRUE);
      killMsg.addContext("MetaServerUserView.getServerMessage", null, "kill triggered by administrator");
      return killMsg;
    }

    @Override
    protected AuroraMessage getClientMessage()
    { return SEND_KILL_MESSAGE_TO_CLIENT ? getServerMessage(null) : null; }
  }

  //*********************
  // Inner Class: MessageAction
  //*********************

  /** Sub-class of SendMessageAction that shows a message. */
  private class MessageAction extends SendMessageAction
  {
    private static final long serialVersionUID = -160146789498556957L;

    /** Creates a MessageAction. */
    public MessageAction()
    { super("Send Message"); }

    @Override
    public boolean requiresClientMessage()
    { return true; }

    @Override
    protected AuroraMessage getClientMessage()
    {
      // The cast assumes the top-level ancestor is a Frame; embedding this view in another window
      // type throws.
      MessageDialog messagePrompt = new MessageDialog((Frame)SwingUtilities.getRoot(MetaServerUserView.this));
      messagePrompt.pack();
      GuiUtil.setCenteredLocation(messagePrompt);
      // The dialog is modal, so this blocks until Ok or Cancel hides it.
      messagePrompt.setVisible(true);

      String message = messagePrompt.getMessage();
      // Only Ok sets _sendMessage, so closing the window without a button sends nothing.
      if (messagePrompt._sendMessage && (message!=null) && !"".equals(message))
      {
        Map<String,Object> data = new HashMap<String,Object>();
        data.put("message",message);
        AuroraMessage infoMsg = new AuroraMessage("infoMsg",data);
        return infoMsg;
      }

      return null;
    }
  }

  //**************************
  // Inner Class: MessageDialog
  //**************************

  /** Dialog used to prompt the user for a message. */
  private class MessageDialog extends HighlightedDialog
  {
    private static final long serialVersionUID = -9096037463174429694L;

    /** Should we send the message? */
    protected boolean _sendMessage = false;

    /** The message text area */
    protected JTextArea _textArea;

    /** The okay button */
    protected JButton _okayBtn;

    /**
     * Creates a MessageDialog.
     * @param owner is the parent frame
     */
    protected MessageDialog(Frame owner)
    {
      super(owner, "Specify Message", true);

      initGraphics();
    }

    /** Enables/disables other buttons based on whether the text area is empty. */
    private void messageChanged()
    { _okayBtn.setEnabled(_textArea.getText().trim().length()>0); }

    /** Initializes our graphics. */
    protected void initGraphics()
    {
      JPanel contentPane = new JPanel(new BorderLayout());

      JPanel explanation = new JPanel();
      explanation.add(new JLabel("Please enter the message that you want to send:"));
      contentPane.add(explanation, BorderLayout.NORTH);

      _textArea = new JTextArea();
      _textArea.setRows(2);
      _textArea.addKeyListener(new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e)
        {
          // Deferring lets the keystroke reach the document first, so the trimmed length reflects
          // the new text.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
              messageChanged();
            }
          });
        }
      });
      JScrollPane textScroll = new JScrollPane(_textArea);
      textScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,10,10,10),
                                                              textScroll.getBorder()));
      contentPane.add(textScroll, BorderLayout.CENTER);

      //create the buttons
      _okayBtn = new JButton(new SetInvisibleAction("Ok") {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          _sendMessage = true;
          super.actionPerformed(e);
        }
      });
      // Ok stays disabled until the text holds a non-blank character.
      _okayBtn.setEnabled(false);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(_okayBtn);
      buttonPanel.add(new JButton(new SetInvisibleAction("Cancel") {
        private static final long serialVersionUID = 7637513767317797080L;

        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Cancel clears the flag before hiding, since the caller reads it after the modal dialog
          // returns.
          _sendMessage = false;
          super.actionPerformed(e);
        }
      }));
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      setContentPane(contentPane);
    }

    /**
     * Gets the message currently within the text field.
     * @return a String representing the current message
     */
    protected String getMessage()
    { return _textArea.getText(); }
  }
}
