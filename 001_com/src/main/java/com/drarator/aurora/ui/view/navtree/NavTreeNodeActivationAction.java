package com.drarator.aurora.ui.view.navtree;

import java.awt.event.ActionListener;

/**
 * Activation actions also say whether they should run again when the location is set during a
 * saved-state restore.
 */
public interface NavTreeNodeActivationAction extends ActionListener
{
   /**
    * @return True if this action should fire during state restoration.
    */
   public boolean shouldFireOnRestore();
}
