package com.drarator.aurora.messaging;

public interface Subscriber {
    /**
     * Return values of receiveMsg: false stops delivery to the rest of the priority group, true
     * lets it go on.
     */
    public static final boolean HALT_BROADCAST = false;
    public static final boolean CONTINUE_BROADCAST = true;

    /**
     * @param msg
     * @return If the result was true, broadcasting to other message handlers in the same priority
     * group will continue, otherwise stop.
     */
    public abstract boolean receiveMsg(AuroraMessage msg);
}
