/*
 * Base for loops that drive a Dispatcher. Subclasses run manage while _rockOn is true; initialize
 * sets the flag and stop clears it, so stop ends manage at its next check.
 */
package com.drarator.aurora;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.ConfigObject;

public abstract class DispatchManager {

    public static final String GUI_TERMINATE_MSG = "GuiTerminateMsg";
    public static final String FORCE_TERMINATE_PARAM = "force terminate";

    public static final String FATAL_ERROR_MESSAGE = "FatalErrorMsg";

    protected Dispatcher _dispatcher;
    /**
     * This is the length of one loop round that subclasses aim for when computing their wait.
     */
    protected static final long MAIN_LOOP_DURATION_MS = 100;
    /**
     * This is false until initialize runs, and manage loops check it once per round.
     */
    protected boolean _rockOn;

    public void initialize(ConfigObject config) {
        _rockOn = true;
    }

    public void stop() {
        System.out.println("Received stop request");
        _rockOn = false;
    }

    public abstract void manage();

    /**
     * dispatches all messages currently in dispatcher queue
     */
    protected void dispatchMessages() {
        _dispatcher.dispatchMessages();
    }

    public abstract String toString();
}
