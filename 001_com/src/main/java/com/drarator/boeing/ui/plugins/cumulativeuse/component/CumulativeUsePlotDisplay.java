/*
 * Spatial plot display specialised for the cumulative-use plot: it exposes its panel as a
 * CumulativeUsePlotPanel and supplies its own configuration dialog title.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;

import javax.swing.JPopupMenu;

public class CumulativeUsePlotDisplay extends SpatialPlotDisplay
{
  private static final long serialVersionUID = 1L;

  public CumulativeUsePlotDisplay(SchedulingGuiDataModel dataModel, SpatialPlotPanel panel, PlotEventHandler eventHandler)
  {
    super(dataModel, panel, eventHandler);

  }

  public CumulativeUsePlotPanel getPlotPanel()
  {
    // Assumes the display was built with a CumulativeUsePlotPanel, as CumulativeUsePlotPlugin
    // does; otherwise this cast throws.
    return (CumulativeUsePlotPanel) _plotPanel;
  }

  protected String getConfigurationDialogTitle()
  {
    return "Cumulative Use Plot Configuration";
  }

  public JPopupMenu getQuickLoadPopupMenu()
  {
    // Supplies no quick-load popup menu.
    return null;
  }

}
