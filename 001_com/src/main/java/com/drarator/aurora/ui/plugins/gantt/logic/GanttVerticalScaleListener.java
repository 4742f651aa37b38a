package com.drarator.aurora.ui.plugins.gantt.logic;

import java.util.EventListener;

/**
 * An interface implemented by those who want to listen to changes to the
 * vertical scale of the Gantt.
 */
public interface GanttVerticalScaleListener extends EventListener {

    /**
     * This method is called when the vertical scale has changed.
     */
    void verticalScaleChanged();
}
