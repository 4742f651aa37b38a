package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.awt.Point;

/**
 * The PlotElementPopupMenuContext class represents the context of a popup menu
 * associated with a specific plot element within a plot display. This context
 * holds references to the plot display, the target entity, the specific plot element,
 * and the point at which the popup menu is triggered.
 * 
 * This class provides a structured way to pass information about the context
 * when generating popup menus in response to user interactions on plot elements.
 *
 * Fields:
 * - _display: The plot display where the popup menu is being triggered.
 * - _targetEntity: The Plot Entity associated with the targeted plot element.
 * - _targetElement: The specific plot element for which the popup menu was triggered.
 * - _point: The location (as a Point) within the plot display where the popup menu should appear.
 */
public class PlotElementPopupMenuContext implements PopupMenuContext
{
  /**
   * Fields are public and final, so menu builders may read them directly; the getter exists only
   * for the display.
   */
  public final PlotDisplay _display;
  public final PlotEntity _targetEntity;
  public final PlotElement _targetElement;
  public final Point _point;
  
  /**
   * Every argument is stored as given with no null check; the point is the location of the
   * triggering click.
   */
  public PlotElementPopupMenuContext(PlotDisplay display, 
                                     PlotEntity targetEntity, 
                                     PlotElement targetElement,
                                     Point point)
  {
    _display = display;
    _targetEntity = targetEntity;
    _targetElement = targetElement;
    _point = point;
  }
  
  public PlotDisplay getDisplay()
  {
    return _display;
  }
}
