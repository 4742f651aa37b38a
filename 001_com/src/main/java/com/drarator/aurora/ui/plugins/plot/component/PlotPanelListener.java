/*
 * Callbacks for changes to a plot panel's elements, scale and size; elementEdited also receives
 * the names of the properties that changed.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.Dimension;
import java.util.Collection;

public interface PlotPanelListener {
  public void elementAdded(PlotElement el);
  
  public void elementRemoved(PlotElement el);
  
  public void elementEdited(PlotElement el, Collection<String> properties);
  
  public void allElementsRemoved();
  
  public void allElementsRescaled();
  
  public void panelResized(Dimension dim);
}
