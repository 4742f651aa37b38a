package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ScalingYAxisLogic;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.Externalizable;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * ResizingAxisControl is an abstract class responsible for managing resizing axis behavior
 * within a plot display. This control handles the mouse interactions that allow users to
 * adjust the size of the axis by dragging the edge near the axis boundary. It saves initial 
 * states, adjusts cursors based on hover location, and updates the plot layout dynamically.
 * The class also triggers appropriate re-initialization events for the plot.
 * 
 * Extends the AxisControl class and implements logic specific to resizing operations.
 * 
 * Fields:
 * - BUFFER: A buffer region size used to determine if a mouse hover or press is within the
 *   resizing area of the axis.
 * - _dragging: State variable indicating whether a drag operation is currently active.
 * - _origScale: The scaling factor of the axis saved with the initial state.
 * - _relPosition: The initial position of the mouse relative to the viewport.
 * - _clickedLocation: Location of the axis at the point where a click occurs.
 * 
 * Methods:
 * - getClickedLocation: Returns the location where the mouse is clicked on the axis.
 * - saveInitialState: Saves the initial scale of the axis and the position relative to the
 *   scroll pane viewport.
 * - mouseMoved: Changes the cursor to a resize icon if hovering near the edge of the axis.
 * - mouseDragged: Resizes the axis as the mouse is dragged, updating plot layout.
 * - mousePressed: Initiates the resizing state if pressed near the axis edge.
 * - mouseReleased: Completes the resizing process and posts the resize event.
 */
public abstract class ResizingAxisControl extends AxisControl
{
  static public abstract class AxisLocation implements Externalizable { }
  
  public ResizingAxisControl(AxisDisplay display,
                             Orientation orientation)
  {
    super(display, orientation);    
  }
  
  protected AxisLocation getClickedLocation()
  {
    return _clickedLocation;
  }
  
  @Override
  public void saveInitialState(int x, int y)
  {
    // The display's logic must be a ScalingYAxisLogic, otherwise this cast throws.
    ScalingYAxisLogic<?> logic = (ScalingYAxisLogic<?>) _display.getDisplayLogic().getLogic();    
  
    JScrollPane scrollPane = _display.getPlotDisplay().getScrollPane();
    JViewport viewport = scrollPane.getViewport();
  
    _origScale = logic.getScale();
    // The press offset from the top of the visible viewport is kept so a later scale change can
    // restore the same axis value under the mouse.
    _relPosition = y - (int) viewport.getViewPosition().getY();
    _clickedLocation = (AxisLocation) logic.getAxisLocation(y); 
  }
  
  private static final int BUFFER = 5;

  private boolean _dragging = false;
  
  @Override
  public void mouseMoved(MouseEvent e)
  {
    super.mouseMoved(e);
    // The resize zone is the last BUFFER pixels of the minor axis and everything beyond it, for
    // example x >= 95 when the minor axis size is 100.
    if (e.getX() >= _display.getMinorAxisSize() - BUFFER)
    {
      _display.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      PlotDisplay plotDisplay = (PlotDisplay) SwingUtilities.getAncestorOfClass(PlotDisplay.class, _display);
      // The enclosing PlotDisplay is assumed to exist; without one this revalidate fails with a
      // null pointer.
      plotDisplay.revalidate();
    }
    else
    {
      _display.setCursor(null);
    }
  }
  
  @Override
  public void mouseDragged(MouseEvent e)
  {
    if (_dragging)
    {
      // The mouse x becomes the new minor axis size directly, so the edge follows the pointer.
      _display.setMinorAxisSize(e.getX());

      // Horizontal orientation reinitializes the X axis, and any other orientation reinitializes
      // the Y axis.
      _display.getDisplayLogic().getLogic().postEvent(new AxisReinitEvent(_orientation == Orientation.HORIZONTAL ? PlotConfigEvent.WhichAxis.X : PlotConfigEvent.WhichAxis.Y));
      PlotDisplay plotDisplay = (PlotDisplay) SwingUtilities.getAncestorOfClass(PlotDisplay.class, _display);
      plotDisplay.revalidate();
    }
    else
      super.mouseDragged(e);
  }
  
  @Override
  public void mousePressed(MouseEvent e)
  {    
    // A press in the resize zone starts resizing and is not passed to the parent, so no scroll or
    // zoom drag begins together with it.
    if (e.getX() >= _display.getMinorAxisSize() - BUFFER)
    {
      _dragging = true;
    }
    else
      super.mousePressed(e);
  }
  
  @Override
  public void mouseReleased(MouseEvent e)
  {
    if (_dragging)
    {
      // The final size is applied again on release, so the last position counts even if no drag
      // event reported it.
      _display.setMinorAxisSize(e.getX());

      _display.getDisplayLogic().getLogic().postEvent(new AxisReinitEvent(_orientation == Orientation.HORIZONTAL ? PlotConfigEvent.WhichAxis.X : PlotConfigEvent.WhichAxis.Y));
      _dragging = false;
    }    
    else
      super.mouseReleased(e);
  }

  protected double _origScale;
  protected int _relPosition;
  protected AxisLocation _clickedLocation;
}
