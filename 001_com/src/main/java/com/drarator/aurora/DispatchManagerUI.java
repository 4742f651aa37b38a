/*
 * Runs the client-side message dispatcher on the UI dispatcher and listens for the GUI terminate
 * message that ends it. initialize wires the UI dispatcher and the subscription before the base
 * class starts up. On termination, receiveMsg records the supplied text and calls stop(), and
 * getTerminateMsg then exposes that text.
 */
package com.drarator.aurora;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ConfigObject;

/**
 Responsible for running the client-side dispatcher
 */
public class DispatchManagerUI extends BasicDispatchManager implements Subscriber
{
    public static final String DISPATCH_ROUND_COMPLETE_MSG = "DispatchRoundCompleteMsg";
    protected String _terminateMsg;

    public void initialize(ConfigObject config)
    {
        // Must be assigned before subscribe(), which registers on _dispatcher.
        _dispatcher = MessagingFacade.uiDispatcher();
        subscribe();
        super.initialize(config);
    }

    protected void dispatchMessages() {
        super.dispatchMessages();
    }

    protected void subscribe() {
        _dispatcher.subscribe(this, "GuiTerminateMsg", 2);
    }

    /**
     * Returns true for every message; only GuiTerminateMsg has any effect.
     */
    public boolean receiveMsg(AuroraMessage msg)
    {
        String msgName = msg.getMsgName();
        if( msgName.equals("GuiTerminateMsg")) {
            System.out.print("Terminating client side; history:\n");
            AuroraMessage.CumulativeMessageInfo context = msg.getContext();
            if( context != null )
                System.out.println(context.toString());
            // Kept so getTerminateMsg can report it; it stays null until a terminate message
            // arrives.
            _terminateMsg = (String)msg.getField("message");
            stop();
        }

        return true;
    }

    public String getTerminateMsg() { return _terminateMsg; }
    public String toString() { return "[DispatchManagerClient] "; }
}
