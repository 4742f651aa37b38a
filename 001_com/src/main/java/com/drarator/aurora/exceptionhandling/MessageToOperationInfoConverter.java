/*
 * Translates a pair of start and end messages on one dispatcher into current-operation messages
 * sent back through that same dispatcher: the start message becomes a SET_CURRENT_OPERATION
 * carrying the stored description and suggested action, and anything else becomes a
 * CLEAR_CURRENT_OPERATION. The constructor subscribes at once, so no further setup call is needed.
 */
package com.drarator.aurora.exceptionhandling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

/**
 * Provides information about the current operation that is being undertaken based on whether
 * received messages coming into a Dispatcher indicate that a particular long-running operation
 * is starting or stopping, and produces output messages indicating this
 * fact for use by other classes.
 *
 */
public class MessageToOperationInfoConverter implements Subscriber {

  /**
   * Each description fills the second slot of ExceptionInfoDisplayer's "%s while %s." format, e.g.
   * "An unexpected error occurred while loading."
   */
  public static final String LOADING_DESC = "loading";
  public static final String LOADING_SUGGESTED_ACTION = "Try again if this was the first time you tried to load the file. If this was a subsequent attempt to load the file, restart Aurora.";
  public static final String SAVING_DESC = "saving";
  public static final String SAVING_SUGGESTED_ACTION = "Try again if this was the first time you tried to save the file. If this was a subsequent attempt to save the file, restart Aurora.";

  private final Dispatcher _dispatcher;
  private final String _startMessage;
  private final String _endMessage;
  private final String _description;
  private final String _suggestedAction;

  public MessageToOperationInfoConverter(Dispatcher dispatcher,
      String startMessage,
      String endMessage,
      String description,
      String suggestedAction) {

    _dispatcher = dispatcher;
    _startMessage = startMessage;
    _endMessage = endMessage;
    _description = description;
    _suggestedAction = suggestedAction;

    // Both names route to receiveMsg.
    _dispatcher.subscribe(this, _startMessage);
    _dispatcher.subscribe(this, _endMessage);
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    final String msgName = msg.getMsgName();
    final AuroraMessage message;
    // The start name is tested first, so if start and end names are equal every such message sets
    // the operation.
    if (_startMessage.equals(msgName)) {
      message = new AuroraMessage(CurrentOperationTracker.SET_CURRENT_OPERATION);
      message.setField(CurrentOperationTracker.OP_DESCRIPTION_PARAM, _description);
      message.setField(CurrentOperationTracker.SUGGESTED_ACTION_PARAM, _suggestedAction);
      _dispatcher.acceptMsg(message);
    }
    else {
      message = new AuroraMessage(CurrentOperationTracker.CLEAR_CURRENT_OPERATION);
      _dispatcher.acceptMsg(message);
    }
    return true;
  }
}
