/*
 * Notified by NavTree after every completed location change, null included.
 */
package com.drarator.aurora.ui.view.navtree;

public interface NavTreeLocationListener
{
   public void locationChanged(NavTreeNode location);
}
