package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;

import java.awt.Rectangle;
import java.util.Date;
import java.util.Stack;

import javax.swing.SwingUtilities;

/**
 * TemporalZoomControl is a specialized type of ZoomControl that manages temporal zooming operations 
 * on a TemporalPlotPanel. It handles the temporal scaling of the x-axis based on user interactions 
 * such as zooming into and out of specific ranges, maintaining temporal cohesion between axis logic 
 * and viewport configurations.
 *
 * This control class provides specific overrides for zooming operations to ensure accurate scaling of 
 * temporal data while updating the viewport.
 *
 * Key Features:
 * - Temporal Zooming: Adjusts the x-axis scale according to a Rectangle within the current viewport, 
 *   resulting in zoomed views.
 * - Stack-Based History: Maintains a stack of zoom states, allowing users to revert to previous views 
 *   by popping the last saved configuration.
 * - Customizable Y-Scaling: Provides override methods for custom y-axis scaling, though basic operations 
 *   are implemented.
 */
public abstract class TemporalZoomControl extends ZoomControl
{
  /**
   * Constructs a new TemporalZoomControl for the given TemporalPlotPanel.
   * @param panel reference to the TemporalPlotPanel.
   */
  public TemporalZoomControl(TemporalPlotPanel panel)
  {
    super(panel);
  }
  
  /**
   * Zooms into the specified range on the viewport, adjusting the x-axis scale accordingly. 
   * The horizontal scroll position is then updated to the left edge of the range.
   * @param win view range, units in pixels.
   */
  @Override
  public void zoomRange(Rectangle win)
  {
    // The zoom state is pushed before the scale changes so that zoomPrevious can restore the
    // scroll position and scale from before this zoom.
    TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();
    
    // Store previous zoom data
    _stack.push(
      new ZoomData(
        _panel.getScrollPane().getHorizontalScrollBar().getValue(),
        _panel.getScrollPane().getVerticalScrollBar().getValue(),
        xLogic.getScale(), getYScale()));
    
    // Both range edges are converted to dates under the old scale, before setScale changes the
    // pixel-to-time mapping.
    Date axisLeft = xLogic.getAxisLocation(win.x);
    Date axisRight = xLogic.getAxisLocation(win.x + win.width);
    
    int displaySpan = xLogic.getViewportSize();
    long timeSpan = axisRight.getTime() - axisLeft.getTime();
    
    // Create new X scale for the axis
    TemporalScale scale = TemporalScale.create(displaySpan, timeSpan);
    xLogic.setScale(scale);
    
    // The left date's pixel position is read after the new scale is set, so it gives the scroll
    // value for the zoomed view.
    int left = xLogic.getScreenLocation(axisLeft);
    
    doYZoom(win);
    
    // Adjust the viewport to scroll to the new location
    SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getHorizontalScrollBar(), left));
  }
  
  /**
   * Override to apply Y-scaling behavior.
   * @return scale factor to apply.
   */
  protected double getYScale()
  {
    return 1.0;
  }
  
  /**
   * Override to apply Y-scaling behavior.
   * @param win viewport coordinates in pixels.
   */
  protected void doYZoom(Rectangle win)
  {
    // override to alter Y scale
  }
  
  /**
   * Reverts to the previous zoom level based on previously saved zoom state, if available.
   */
  @Override
  public void zoomPrevious()
  {
    // Popping an empty stack would throw, so an empty history makes this a no-op.
    ZoomData zoom = _stack.isEmpty() ? null : _stack.pop();
    if (zoom == null) 
      return;
    
    // If you have zoomed back to the original scale,  push it back on the stack
    if (_stack.isEmpty())
      _stack.push(zoom);
    
    xZoom(zoom);
    yZoom(zoom);
  }
  
  protected void xZoom(ZoomData zoom)
  {
    // X Zoom
    TemporalAxisLogic xLogic = (TemporalAxisLogic) _logic.getXAxisLogic();    
    xLogic.setScale(zoom.scaleX);
    SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(_panel.getScrollPane().getHorizontalScrollBar(), zoom.left));    
  }
  
  protected void yZoom(ZoomData zoom)
  {
    // no-op, override to change y scale (in the zoom stack)
  }
  
  public static class ZoomData
  {
    protected int left;
    protected int top;
    protected TemporalScale scaleX;
    protected double scaleY;
  
    /**
     * Constructs a ZoomData instance with coordinates for the viewport’s top-left corner 
     * and scale for both x and y axes.
     *
     * @param x       the left coordinate for viewport panning.
     * @param y       the top coordinate for viewport panning.
     * @param scaleX  the temporal scale of the x-axis.
     * @param scaleY  the scale of the y-axis.
     */
    public ZoomData(int x, int y, TemporalScale scaleX, double scaleY)
    {
      this.left = x;
      this.top = y;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
    }
  
    public double getYScale()
    {
      return scaleY;
    }
  
    public int getTop()
    {
      return top;
    }
  }

  protected Stack<ZoomData> _stack = new Stack<ZoomData>(); // stack of zoom data for history of x zooms
}
