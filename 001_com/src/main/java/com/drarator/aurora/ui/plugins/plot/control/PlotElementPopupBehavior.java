package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

/**
 * Interface defining behavior for handling popup menus and custom popup events
 * within a plot element context. This interface allows for custom handling of 
 * popup menus triggered by mouse events, as well as providing a mechanism to 
 * close or clean up the popup behavior when necessary.
 */
public interface PlotElementPopupBehavior
{
  /**
   * Handles the display of a popup menu in response to a mouse event. Implementations
   * of this method should define the logic for displaying the popup menu in the context
   * of a specific mouse event.
   * 
   * @param me The MouseEvent that triggered the popup menu, providing necessary event data
   */
  public void handlePopup(MouseEvent me);
  
  /**
   * Closes or cleans up any resources associated with the popup behavior. This method
   * is typically called when the popup behavior should be disposed or reset.
   */
  public void closing();
}
