package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

import java.awt.event.MouseEvent;

/**
 * The SelectedSuppressionPlotElementControl class is a specialized PlotElementControl that
 * allows suppression of mouse events based on specific conditions. This control
 * can be configured with a SuppressionCondition to determine when events should be ignored.
 * 
 * It delegates all mouse event handling to a client control, unless the event's source
 * meets the criteria defined by the SuppressionCondition.
 */
public class SelectedSuppressionPlotElementControl extends PlotElementControl
{
  /**
   * Constructor for the SelectedSuppressionPlotElementControl.
   * 
   * @param suppressionCondition The condition under which mousing should be suppressed.
   * @param clientControl The PlotElementControl that handles the mouse events when not suppressed.
   */
  public SelectedSuppressionPlotElementControl(SuppressionCondition suppressionCondition, PlotElementControl clientControl)
  {
    // The own behaviors are null because every mouse method is delegated to the client control;
    // any behavior-based method not overridden here would fail on them.
    super(null, null, null);
    _suppressionCondition = suppressionCondition;
    _clientControl = clientControl;
  }
    
  @Override
  public void mousePressed(MouseEvent me)
  {
    PlotElement element = PlotElementControlUtil.getSourceElement(me);
    // Events whose source is not a plot element are never suppressed and always reach the client
    // control.
    if ((element != null) && _suppressionCondition.shouldSuppressMousing(element))
      return;
    _clientControl.mousePressed(me);
  }
    
  @Override
  public void mouseDragged(MouseEvent me)
  {
    PlotElement element = PlotElementControlUtil.getSourceElement(me);
    if ((element != null) && _suppressionCondition.shouldSuppressMousing(element))
      return;
    _clientControl.mouseDragged(me);
  }
    
  @Override
  public void mouseReleased(MouseEvent me)
  {
    PlotElement element = PlotElementControlUtil.getSourceElement(me);
    if ((element != null) && _suppressionCondition.shouldSuppressMousing(element))
      return;
    _clientControl.mouseReleased(me);
  }
    
  @Override
  public void mouseClicked(MouseEvent me)
  {
    PlotElement element = PlotElementControlUtil.getSourceElement(me);
    if ((element != null) && _suppressionCondition.shouldSuppressMousing(element))
      return;
    _clientControl.mouseClicked(me);
  }
    
  @Override
  public void mouseMoved(MouseEvent me)
  {
    PlotElement element = PlotElementControlUtil.getSourceElement(me);
    if ((element != null) && _suppressionCondition.shouldSuppressMousing(element))
      return;
    _clientControl.mouseMoved(me);
  }
  
  /**
   * Decides whether mouse events coming from a plot element are suppressed.
   */
  public static interface SuppressionCondition
  {
    /**
     * Returns true if mouse events originating from this element should be suppressed (ignored).
     * 
     * @param element Element to find suppression state of.
     * @return true if mouse events originating from this element should be suppressed (ignored).
     */
    public boolean shouldSuppressMousing(PlotElement element);
  }

  SuppressionCondition _suppressionCondition;
  PlotElementControl _clientControl;
}
