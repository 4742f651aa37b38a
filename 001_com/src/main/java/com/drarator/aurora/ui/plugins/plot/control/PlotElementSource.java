package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

/**
 * The PlotElementSource interface represents a contract for classes that are associated
 * with a PlotElement. Implementing this interface allows an object to provide access
 * to a specific PlotElement instance.
 * 
 * This interface is useful in cases where components may represent or contain plot 
 * elements, and there is a need to programmatically retrieve or interact with these 
 * represented elements.
 * 
 * Methods:
 * - getPlotElement: Returns the PlotElement associated with this object.
 */
public interface PlotElementSource
{
  /**
   * Returns the PlotElement instance represented by this object.
   *
   * @return The PlotElement associated with this instance.
   */
  public PlotElement getPlotElement();
}
