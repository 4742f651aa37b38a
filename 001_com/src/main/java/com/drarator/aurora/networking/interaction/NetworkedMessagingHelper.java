/*
 * Carries out a blocking request/reply exchange over a CommunicationLink. sendMessage tags the
 * outgoing message with this instance's conversation id, subscribes to the response type, sends
 * the message and waits on this object for up to the timeout. receiveMsg, which the link calls,
 * accepts only messages that carry the same conversation id: it clears the timed-out flag, pulls
 * out the response field through handleMsg and wakes the waiter. Holding the shared global lock
 * makes helpers that share it exchange messages one at a time. After a call, isTimedOut,
 * getException and shouldDisplayExceptionImmediately report how it ended.
 */
package com.drarator.aurora.networking.interaction;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.messaging.Subscriber;

/**
 * Helps in the sending of messages to the database and responses.
 */
public class NetworkedMessagingHelper<T> implements MessagingHelper<T>,
    Subscriber {

  protected final CommunicationLink _link;
  private final long _timeout;

  private final String _responseMessageType, _responseMessageField;
  protected T _returnValue;
  protected Exception _receivedException;
  protected boolean _displayExceptionImmediately, _timedOut;

  private final Object _globalLock;

  private final String _conversationId;

  /**
   * Shared by all instances; each construction takes the next value, giving "DBConversation_1",
   * "DBConversation_2" and so on.
   */
  private static int _conversationIdCounter = 1;

  public NetworkedMessagingHelper(CommunicationLink link,
      String responseMessageType, String responseMessageField, long timeout,
      Object globalLock) {
    super();

    _link = link;

    _timeout = timeout;

    _responseMessageType = responseMessageType;
    _responseMessageField = responseMessageField;
    _globalLock = globalLock;

    synchronized (getClass()) {
      _conversationId = "DBConversation_"
          + String.valueOf(_conversationIdCounter++);
    }
  }

  public String getResponseMessageType() {
    return _responseMessageType;
  }

  @Override
  public T sendMessage(AuroraMessage message) {
    // The global lock is held for the whole exchange. The inner monitor is released by wait so
    // that receiveMsg can run on the link's thread.
    synchronized (_globalLock) {
      synchronized (this) {
        // tag the message with this helper's conversation id so that the reply
        // is routed back here. Otherwise, there is a chance that helpers
        // receive messages not intended for them, if, say, they both initiated
        // inquiries

        message.setField("conversationId", _conversationId);

        _returnValue = null;
        _receivedException = null;

        _displayExceptionImmediately = false;
        // The flag starts as true and only a matching reply clears it, so with no reply before the
        // timeout it stays true and null is returned.
        _timedOut = true;

        subscribe();

        _link.sendOutgoingMessage(message);

        // If the link delivers the reply on this same thread while sending, the reentrant monitor
        // has already let receiveMsg clear the flag, and the wait is skipped.
        if (_timedOut) {
          try {
            wait(_timeout);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        // Both subscriptions are removed after every exchange, whether it got a reply or timed
        // out.
        _link.unsubscribe(this, "databaseErrorMsg");
        _link.unsubscribe(this, _responseMessageType);

        return _returnValue;
      }
    }
  }

  protected void subscribe() {
    _link.subscribe(this, _responseMessageType);
  }

  public synchronized boolean isTimedOut() {
    return _timedOut;
  }

  public synchronized Exception getException() {
    return _receivedException;
  }

  public synchronized boolean shouldDisplayExceptionImmediately() {
    return _displayExceptionImmediately;
  }

  @Override
  public synchronized boolean receiveMsg(AuroraMessage msg) {
    String conversationId = (String) msg.getField("conversationId");
    if (conversationId != null && conversationId.equals(_conversationId)) {
      _timedOut = false;
      handleMsg(msg);
      notify();
    }

    // Returns true for every message, matched or not.
    return true;
  }

  @SuppressWarnings("unchecked")
  protected synchronized void handleMsg(AuroraMessage msg) {
    // The cast is unchecked, so a field of another type shows up only as a ClassCastException
    // where the caller uses it as T.
    _returnValue = (T) msg.getField(_responseMessageField);
  }
}
