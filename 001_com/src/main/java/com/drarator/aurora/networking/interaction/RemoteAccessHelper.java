/*
 * Connects to the authentication topics through ServerCommMediator and, during construction, asks
 * the server whether the current user is permitted for the given category. It blocks until a reply
 * arrives. The inner AuthenticationHelper builds the "requestAuthentication" message and handles
 * "replyAuthentication". On a denial it shows a dialog with the failure string and exits the JVM,
 * and a timeout exits the same way. main only sets the look and feel, reads -ServerUrl and
 * -role_id (the latter overriding the user.name property) and exits with status 1 when no URL was
 * given.
 */
package com.drarator.aurora.networking.interaction;

import com.drarator.aurora.messaging.AuroraMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * A mechanism for graphical server apps to check who is accessing them and
 * whether that user is permitted. In doing this, it also does the job of
 * establishing a connection/link to the relevant server
 */
public class RemoteAccessHelper extends ServerCommMediator {
  AuthenticationHelper _authenticationHelper;

  String _lookupProp, _failureStr;

  public RemoteAccessHelper(String serverUrl, String lookupProp,
      String failureStr) {
    super(serverUrl, "jms/topic.clientsToAuthenticationManager",
        "jms/topic.authenticationManagerToClients");

    // These fields must be set before authenticate(): the outgoing message reads _lookupProp, and
    // the denial dialog reads _failureStr.
    _lookupProp = lookupProp;
    _failureStr = failureStr;

    // Returns only when permission is granted, because a denial or a timeout ends the JVM.
    authenticate();
  }

  /**
   * The superclass constructor calls this while registering clients, before this constructor's
   * body runs. _authenticationHelper has no initializer, so the value set here is not overwritten
   * afterwards.
   */
  @Override
  protected List<CommunicationClient> getCommClients() {
    List<CommunicationClient> commClients = super.getCommClients();

    _authenticationHelper = new AuthenticationHelper();
    commClients.add(_authenticationHelper);

    return commClients;
  }

  public String getUsername() {
    // Reads the property on each call, so a value set by -role_id is seen.
    return System.getProperty("user.name");
  }

  protected void authenticate() {
    sendMessageAndAwaitResponse(_authenticationHelper);
  }

  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }

    String serverUrl = null;

    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if ("-ServerUrl".equals(arg)) {
        i++;
        serverUrl = args[i];
      } else if ("-role_id".equals(arg)) {
        i++;
        String userName = args[i];
        System.out.println("Setting user name to " + userName);
        System.setProperty("user.name", userName);
      } else {
        System.out.println("ERROR: Unknown command argument: " + arg);
      }
    }

    if (serverUrl == null) {
      System.out.println("FATAL ERROR: No server URL specified.");
      System.exit(1);
    }
  }

  protected class AuthenticationHelper extends CommunicationClient {
    protected AuthenticationHelper() {
    }

    @Override
    protected String getSubscriptionMsg() {
      return "replyAuthentication";
    }

    @Override
    protected AuroraMessage getMessageToSend() {
      Map<String, Object> data = new HashMap<String, Object>();

      data.put("username", getUsername());
      data.put("category", _lookupProp);

      AuroraMessage msg = new AuroraMessage(
          "requestAuthentication", data);

      return msg;
    }

    @Override
    protected void handleResponseInternal(AuroraMessage response) {
      // Reads _returnedMsg, the mediator's last stored message, which sendMessageAndAwaitResponse
      // passes in as response.
      boolean success = (Boolean) _returnedMsg.getField("permission");

      if (!success) {
        JOptionPane.showMessageDialog(null, "'" + getUsername() + "' "
            + _failureStr, "Acces Denied", JOptionPane.ERROR_MESSAGE);
        System.exit(0);
      }
    }

    @Override
    protected void responseTimedOut() {
      // Exiting here means the base class never goes on waiting after a timeout for this client.
      JOptionPane.showMessageDialog(null,
          "Timed out waiting for server reply.", "Timed out",
          JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

  }
}
