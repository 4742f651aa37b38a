package com.drarator.aurora.functions.msgrecorder;

/**
 * Message names shared by MessageRecorder and its display half
 * MessageRecorderDisplay.
 */

public interface MessageRecorderInterface
{
    // messages local to the message recorder, triggered by the menu & dialog
    String LOCAL_MSG = "mrMessage";
    /**
     * Both halves compare message names by these strings, so they must match exactly.
     */
    String ENABLE_MSG = "mrEnableMsg";
    String REPLAY_MSG = "mrReplaySequenceMsg";
    String NEXT_MSG = "mrNextMessageMsg";
    String SAVE_MSG = "mrSaveFileMsg";
}
