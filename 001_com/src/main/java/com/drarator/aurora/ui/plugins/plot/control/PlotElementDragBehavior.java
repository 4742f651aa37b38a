package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

/**
 * Interface defining the behavior for dragging actions within a plot element context.
 * This interface provides methods to detect the start of a drag operation,
 * handle the actual dragging, and manage the completion of a drag action or closing the control.
 */
public interface PlotElementDragBehavior
{
  /**
   * Initiates a drag with a mouse pressed event.  A drag may not start if specific
   * positions are not over the element.
   * @param me mouse event indicating a drag may be starting.
   */
  public void checkForDrag(MouseEvent me);
  
  /**
   * Moves a pre-selected plot element to the specified coordinates.  Do not 
   * call this method outside of drag processing.
   * @param me the mouse drag event indicating where the element should move to.
   */
  public void mouseDragged(MouseEvent me);
  
  /**
   * Completes any actions following a drag action such as resetting drag flags or 
   * sending notifications of an attribute value change.
   * @param me the mouse release event indicating the drag event is completed.
   */
  public void checkForDragCompletion(MouseEvent me);
  
  /**
   * Performs cleanup when the drag behavior should be closed, releasing any resources.
   */
  public void closing();
}
