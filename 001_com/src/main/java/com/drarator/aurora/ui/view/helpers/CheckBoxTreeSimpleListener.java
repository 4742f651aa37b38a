package com.drarator.aurora.ui.view.helpers;

import java.util.EventListener;

/**
 * Listener interface for nodes being checked or unchecked in the
 * checkbox tree.
 */
public interface CheckBoxTreeSimpleListener extends EventListener
{
    /**
     * Called once per check or uncheck, with every node it applies to.
     */
    public void selectionChanged(CheckBoxTreeSimpleEvent e);
}
