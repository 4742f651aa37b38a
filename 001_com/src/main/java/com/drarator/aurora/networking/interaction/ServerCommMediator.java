/*
 * Owns a JmsLink to a server over a send topic and a receive topic, and runs synchronous
 * request/reply exchanges through it. The constructor loads the user-list message types and opens
 * the link, exiting the JVM (after a dialog on link failure) if either step throws. It then
 * subscribes this object to the reply name of each CommunicationClient returned by getCommClients,
 * which subclasses extend. sendMessageAndAwaitResponse sends a client's message and waits on
 * _msgLock. receiveMsg stores whatever arrives and wakes that waiter, which either passes the
 * message to the client or calls responseTimedOut after each silent wait. getArgumentValue and
 * getServerUrl read flags from the command line.
 */
package com.drarator.aurora.networking.interaction;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.userprofile.server.UserListServer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mechanism for graphical server apps to mediate communications with the
 * server
 */
public class ServerCommMediator implements Subscriber {

  /**
   * Milliseconds for each Object.wait, i.e. 15 seconds.
   */
  public static final long TIME_OUT = 15000;
  
  private static final Logger LOGGER = LoggerFactory
      .getLogger(ServerCommMediator.class);

  protected JmsLink _serverLink;
  protected Object _msgLock;
  /**
   * Guarded by _msgLock. Only the latest message is kept, so a second arrival before the waiter
   * wakes replaces the first.
   */
  protected boolean _replyRcvd;
  protected AuroraMessage _returnedMsg;

  protected boolean _communicationsEstablished = false;

  /**
   * Pairs an outgoing message with the reply name it expects. handleResponse passes on only
   * replies with that name and returns false for any other.
   */
  public abstract class CommunicationClient {
    protected CommunicationClient() {
    }

    protected abstract String getSubscriptionMsg();

    protected abstract AuroraMessage getMessageToSend();

    protected boolean handleResponse(AuroraMessage response) {
      if (response.getMsgName().equals(getSubscriptionMsg())) {
        handleResponseInternal(response);
        return true;
      } else {
        return false;
      }
    }

    protected abstract void handleResponseInternal(AuroraMessage response);

    protected abstract void responseTimedOut();

  }

  public ServerCommMediator(String serverUrl, String sendTopic,
      String receiveTopic) {
    _msgLock = new Object();

    try {
      // Message types are loaded before the link is created; a failure ends the JVM with status 1.
      AuroraMessageType.loadMessageTypes(UserListServer.class
          .getResource("userListMessages.txt"));
    } catch (Exception e) {
      LOGGER.error("Could not load user list management messages:", e);
      System.exit(1);
    }

    try {
      _serverLink = new JmsLink(false, "UserListEditor", sendTopic,
          receiveTopic, serverUrl, CentralExceptionHandler
              .getInstance(CentralExceptionHandler.AppSystem.MISCELLANEOUS));
    } catch (Exception e) {
      System.out.println("Error creating link to server:");
      e.printStackTrace();

      JOptionPane.showMessageDialog(null,
          "Encountered an error connecting to the server.",
          "Error creating server connection", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }

    // Registration runs inside this constructor, so subclass overrides of getCommClients run
    // before the subclass constructor body.
    if (_serverLink != null) {
      _communicationsEstablished = true;
      takeCommunicationsEstablishedActions();
    }

  }

  public boolean areCommunicationsEstablished() {
    return _communicationsEstablished;
  }

  protected void takeCommunicationsEstablishedActions() {
    registerCommClients();
  }

  protected void registerCommClients() {
    List<CommunicationClient> commClients = getCommClients();
    for (CommunicationClient commClient : commClients) {
      // One subscription for each client's reply name.
      _serverLink.subscribe(this, commClient.getSubscriptionMsg());
    }
  }

  protected List<CommunicationClient> getCommClients() {
    List<CommunicationClient> commClients = new ArrayList<CommunicationClient>();
    return commClients;
  }

  public final void shutdown() {
    _serverLink.close();
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    synchronized (_msgLock) {
      _returnedMsg = msg;
      _replyRcvd = true;
      _msgLock.notifyAll();
    }

    // Every message is stored regardless of which exchange, if any, it answers, and false is
    // returned.
    return false;
  }

  protected void sendMessageAndAwaitResponse(CommunicationClient commInitiator) {
    synchronized (_msgLock) {
      // Reset before sending, so that an earlier reply is not taken as the answer to this message.
      _replyRcvd = false;

      _serverLink.sendOutgoingMessage(commInitiator.getMessageToSend());

      // we loop until a reply arrives; after a timeout the client's timeout
      // action is issued and the wait goes on
      while (!_replyRcvd) {
        try {
          // will reawaken when a message is received
          _msgLock.wait(TIME_OUT);

          if (_replyRcvd) { // true if a message has indeed arrived
            // Once any message arrives the loop ends, even if the client rejects it; a rejection
            // only prints a warning.
            if (!commInitiator.handleResponse(_returnedMsg)) {
              System.out.println("WARNING: " + commInitiator
                  + " could not handle response " + _returnedMsg);
            }
          } else { // if not, issue timeout action
            commInitiator.responseTimedOut();
          }
        } catch (InterruptedException e) {
        }
      }
    }
  }
  
  /**
   * Returns the value following the "-ServerUrl" argument, or null if absent.
   */
  public static String getServerUrl(String[] args) {
    return getArgumentValue(args, "-ServerUrl");
  }
  
  /**
   * The value after the last occurrence of target wins, e.g. {"-ServerUrl","a","-ServerUrl","b"}
   * gives "b". A value is skipped when looking for the flag. A trailing flag with no value returns
   * null, even if an earlier occurrence had one.
   */
  public static String getArgumentValue(String[] args, String target) {
    String serverUrl=null;
    for (int i=0; i<args.length; i++) {
      String arg = args[i];
      if (target.equals(arg)) {
        i++;
        if (i==args.length) {
          System.out.println("ERROR: could not retrieve value of "+target+"; no value followed parameter specification");
          return null;
        }
        serverUrl = args[i];
      }
    }
    
    return serverUrl;
    
  }
}
