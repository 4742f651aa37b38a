package com.drarator.aurora.ui.view.navtree;

/**
 * A hook run when a navigation node stops being the current location.
 */
public interface NavTreeDeactivationAction
{
   /**
    * Runs an action when a navigation tree node is deactivated.
    * 
    * @return True if the node may be deactivated. False otherwise.
    */
   public boolean deactivate();
}
