package com.drarator.aurora.exceptionhandling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the current operation performed by the system
 * in order to inform the user
 *
 */
public class CurrentOperationTracker implements Subscriber {

  /**
   * Created on first getInstance, which also subscribes it to the GUI dispatcher.
   */
  private static CurrentOperationTracker _instance;
  private GuiMessageHandler _gmHandler;

  /**
   * Null when no operation is running; replaced by every SET message and cleared by any other
   * message received.
   */
  private OperationInfo _currentOperation;

  public static final String SET_CURRENT_OPERATION = "SetCurrentOperation";
  public static final String CLEAR_CURRENT_OPERATION = "ClearCurrentOperation";
  public static final String OP_DESCRIPTION_PARAM = "operationDescription";
  public static final String SUGGESTED_ACTION_PARAM = "userSuggestionOnFailure";

  private CurrentOperationTracker() {
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    // Any message other than SET clears the operation, because only SET and CLEAR are subscribed.
    if (msg.getMsgName().equals(SET_CURRENT_OPERATION)) {
      final String description = (String) msg.getField(OP_DESCRIPTION_PARAM);
      final String suggestedAction = (String) msg.getField(SUGGESTED_ACTION_PARAM);
      _currentOperation = new OperationInfo(description, suggestedAction);
    }
    else {
      _currentOperation = null;
    }

    return true;
  }
  
  /**
   * Subscription happens in init, so building an instance any other way would leave it deaf to SET
   * and CLEAR messages.
   */
  public static synchronized CurrentOperationTracker getInstance() {
    if (_instance == null) {
      _instance = new CurrentOperationTracker();
      _instance.init();
    }
    return _instance;
  }
  
  private void init() {
    _gmHandler = GuiFacade.getDispatcher();
    _gmHandler.subscribeToMessage(SET_CURRENT_OPERATION, this);
    _gmHandler.subscribeToMessage(CLEAR_CURRENT_OPERATION, this);
  }

  /**
   * Sets the current operation and the appropriate information to inform the user
   * in case there is an exception during the operation.
   *
   * @param description a description of the operation, an imperative verb phrase that will replace
   * the "..." in "An error occurred while ..."
   * @param suggestedAction a suggested action that the user can perform, an imperative verb phrase that will follow
   * "It is recommended that you ..."
   */
  public void setCurrentOperationInfo(String description, String suggestedAction) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(OP_DESCRIPTION_PARAM, description);
    params.put(SUGGESTED_ACTION_PARAM, suggestedAction);
    AuroraMessage message = new AuroraMessage(SET_CURRENT_OPERATION, params);
    
    // If no GUI dispatcher was available, the update is silently dropped and the operation stays
    // unchanged.
    if (_gmHandler != null) {
      _gmHandler.sendMessage(message);
    }
  }
  
  public OperationInfo getCurrentOperationInfo() {
    return _currentOperation;
  }

  public void clearCurrentOperationInfo() {
    Map<String, Object> params = new HashMap<String, Object>();
    AuroraMessage message = new AuroraMessage(CLEAR_CURRENT_OPERATION, params);
    
    if (_gmHandler != null) {
      _gmHandler.sendMessage(message);
    }
  }

  public class OperationInfo {

    private final String description;
    private final String suggestedAction;

    private OperationInfo(String description, String suggestedAction) {
      this.description = description;
      this.suggestedAction = suggestedAction;
    }

    public String getDescription() {
      return description;
    }

    public String getUserSuggestionOnFailure() {
      return suggestedAction;
    }
  }
}
