/*
 * Opens a confirmation dialog or closes it in response to named AuroraMessages. receiveMsg
 * compares the message name with getTriggerMessage and getCloseMessage, which subclasses can
 * override to react to other names. On a match it calls showOptionPane or closeOptionPane.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

public class CloseableOptionPaneMessageTriggered extends com.drarator.aurora.ui.view.helpers.CloseableOptionPane
   implements Subscriber
{
   public static final String TRIGGER_MESSAGE = "ShowCloseableOptionPane";
   
   public static final String CLOSE_MESSAGE = "CloseCloseableOptionPane";
   
   public static final String MESSAGE_PARAM = "message";
   
   public static final String TITLE_PARAM = "title";
   
   public static final String QUERY_TYPE = "type";
   
   public static final String OPTION_TYPE_PARAM = "option type";
   
   /**
    * Holds the answer returned by the last showConfirmDialog call made from showOptionPane.
    */
   protected int _response;


   @Override
   public boolean receiveMsg(AuroraMessage msg)
   {
      if (isTriggerMessage(msg))
      {
         showOptionPane(msg);
      }
      else if (isCloseMessage(msg))
      {
         closeOptionPane();
      }
      
      // Returns true whatever the message name, including names that match neither constant.
      return true;
   }
   
   protected void showOptionPane(AuroraMessage msg)
   {
      // The message must carry TITLE_PARAM as a String and OPTION_TYPE_PARAM as an Integer, or
      // these casts fail; the dialog is parented to the main window.
      _response = 
         showConfirmDialog(
            GuiFacade.getMainWindow(),
            msg.getField(MESSAGE_PARAM),
            (String) msg.getField(TITLE_PARAM),
            (Integer) msg.getField(OPTION_TYPE_PARAM));
   }
   
   protected boolean isTriggerMessage(AuroraMessage msg)
   {
      return getTriggerMessage().equals(msg.getMsgName());
   }
   
   protected boolean isCloseMessage(AuroraMessage msg)
   {
      return getCloseMessage().equals(msg.getMsgName());
   }
   
   protected String getTriggerMessage()
   {
      return TRIGGER_MESSAGE;
   }
   
   protected String getCloseMessage()
   {
      return CLOSE_MESSAGE;
   }

}
