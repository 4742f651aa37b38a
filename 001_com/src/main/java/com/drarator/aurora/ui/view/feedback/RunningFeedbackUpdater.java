/*
 * Lets background work report status text to a display.
 */
package com.drarator.aurora.ui.view.feedback;

public interface RunningFeedbackUpdater
{
    void setStatus(String text);

}
