package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A general-purpose mouse control class for plot elements, supporting modular behaviors for click, drag, and popup events.
 * This class provides a flexible controller for plot displays by delegating specific interactions to behavior strategies, 
 * allowing for customized handling of clicks, dragging actions, and popup menu triggers in plot elements. The class defaults 
 * to a no-op drag behavior unless otherwise specified.
 *
 * <p>Key features include:</p>
 * <ul>
 *     <li>Customizable behaviors for click and popup events.</li>
 *     <li>Optional drag behavior, with a no-op implementation for situations where dragging is unsupported.</li>
 *     <li>Handles cleanup of behaviors when the control should be closed.</li>
 * </ul>
 *
 * @see PlotElementClickBehavior
 * @see PlotElementDragBehavior
 * @see PlotElementPopupBehavior
 * @see PlotElementNoOpDragBehavior
 * @see MouseInputAdapter
 */
public class PlotElementControl extends MouseInputAdapter
{
  /**
   * Constructs a PlotElementControl with default behaviors for clicks, no-op drag, and default popups.
   * 
   * @param selectionModel The selection model for the plot, used to manage the selection behavior.
   * @param display The plot display associated with this control.
   */
  public PlotElementControl(PlotSelectionModel selectionModel, PlotDisplay display)
  {
    // The default drag behavior is a no-op, so presses and releases that are not popup triggers
    // fall through to the grandparent component instead of moving the element.
    this(new DefaultPlotElementClickBehavior(selectionModel),
         new PlotElementNoOpDragBehavior(selectionModel),
         new DefaultPlotElementPopupBehavior(selectionModel, display));
  }

  /**
   * Constructs a PlotElementControl with specified behaviors for clicks, drag, and popups.
   * 
   * @param clickBehavior The strategy for handling click actions.
   * @param dragBehavior The strategy for handling drag actions.
   * @param popupBehavior The strategy for handling popup menu actions.
   */
  public PlotElementControl(PlotElementClickBehavior clickBehavior, 
                            PlotElementDragBehavior dragBehavior, 
                            PlotElementPopupBehavior popupBehavior)
  {
    // No null check is made here; the delegating methods below dereference these fields directly,
    // so a null behavior is only tolerated by closing().
    _clickBehavior = clickBehavior;
    _dragBehavior = dragBehavior;
    _popupBehavior = popupBehavior;
  }

  /**
   * Sets the click behavior strategy.
   * 
   * @param clickBehavior The click behavior strategy to set.
   * @return This PlotElementControl instance, for method chaining.
   */
  public PlotElementControl setClickBehavior(PlotElementClickBehavior clickBehavior)
  {
    _clickBehavior = clickBehavior;
    return this;
  }

  /**
   * Sets the drag behavior strategy.
   * 
   * @param dragBehavior The drag behavior strategy to set.
   * @return This PlotElementControl instance, for method chaining.
   */
  public PlotElementControl setDragBehavior(PlotElementDragBehavior dragBehavior)
  {
    _dragBehavior = dragBehavior;
    return this;
  }
  
  /**
   * Gets the current drag behavior strategy.
   * 
   * @return The current PlotElementDragBehavior.
   */
  public PlotElementDragBehavior getDragBehavior()
  {
    return _dragBehavior;
  }

  /**
   * Sets the popup behavior strategy.
   * 
   * @param popupBehavior The popup behavior strategy to set.
   * @return This PlotElementControl instance, for method chaining.
   */
  public PlotElementControl setPopupBehavior(PlotElementPopupBehavior popupBehavior)
  {
    _popupBehavior = popupBehavior;
    return this;
  }
  
  /**
   * Drag events always go to the drag behavior, even when the press was a popup trigger, so the
   * behavior itself must ignore drags it did not start.
   */
  @Override
  public void mouseDragged(MouseEvent me)
  {
    _dragBehavior.mouseDragged(me);
  }

  /**
   * Cleans up all associated behavior strategies when the control needs to be closed.
   */
  public void closing()
  {
    // Null checks let subclasses built with null behaviors, such as the suppression control, still
    // be closed without failing.
    if (_clickBehavior != null)
      _clickBehavior.closing();
    if (_dragBehavior != null)
      _dragBehavior.closing();
    if (_popupBehavior != null)
      _popupBehavior.closing();
  }

  /**
   * Popup triggers are tested on press, release and click because the platform decides which of
   * these events reports the trigger.
   */
  @Override
  public void mousePressed(MouseEvent me)
  {
    if (me.isPopupTrigger())
      handlePopup(me);
    else
      checkForDrag(me);
  }

  /**
   * Delegates to the configured popup behavior strategy to handle popup events.
   * 
   * @param me The MouseEvent representing the popup trigger.
   */
  protected void handlePopup(MouseEvent me)
  {
    _popupBehavior.handlePopup(me);
  }

  /**
   * Delegates to the configured drag behavior strategy to determine if a drag operation should start.
   * 
   * @param me The MouseEvent indicating a potential drag start.
   */
  protected void checkForDrag(MouseEvent me)
  {
    _dragBehavior.checkForDrag(me);    
  }

  @Override
  public void mouseReleased(MouseEvent me)
  {
    // A release that is a popup trigger shows the popup and skips drag completion, so a drag
    // started by that button is never completed here.
    if (me.isPopupTrigger())
      handlePopup(me);
    else
      checkForDragCompletion(me);
  }

  /**
   * Delegates to the configured drag behavior strategy to handle the completion of a drag operation.
   * 
   * @param me The MouseEvent representing the end of a potential drag operation.
   */
  protected void checkForDragCompletion(MouseEvent me)
  {
    _dragBehavior.checkForDragCompletion(me);    
  }

  @Override
  public void mouseClicked(MouseEvent me)
  {
    // Any button other than the left one, including the middle button, is routed to the
    // right-click action.
    if (me.isPopupTrigger())
      handlePopup(me);
    else if (!SwingUtilities.isLeftMouseButton(me))
      takeRightClickAction(me);
    else
      takeLeftClickAction(me);
  }

  /**
   * Delegates to the configured click behavior strategy to handle right-click actions.
   * 
   * @param me The MouseEvent representing a right-click.
   */
  protected void takeRightClickAction(MouseEvent me)
  {
    _clickBehavior.takeRightClickAction(me);    
  }

  /**
   * Delegates to the configured click behavior strategy to handle left-click actions.
   * 
   * @param me The MouseEvent representing a left-click.
   */
  protected void takeLeftClickAction(MouseEvent me)
  {
    _clickBehavior.takeLeftClickAction(me);    
  }

  @Override
  public void mouseMoved(MouseEvent me)
  {
    // Moves are never handled on the element; they are forwarded so the enclosing display can
    // track hover and cursor state.
    PlotElementControlUtil.fallThrough(me);
  }

  private PlotElementClickBehavior _clickBehavior;
  private PlotElementDragBehavior _dragBehavior;
  private PlotElementPopupBehavior _popupBehavior;
}
