/*
 * Spatial plot panel for the cumulative-use plot that owns one cumulative-use calculator and
 * supplies a CumulativeUseLayer as its capacity layer. That layer draws with the panel's
 * calculator.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.component;

import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.CapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseCalculator;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotLogic;

public class CumulativeUsePlotPanel extends SpatialPlotPanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Created on the first getCalculator call and kept for the life of the panel, so every caller
   * shares one instance.
   */
  private CumulativeUseCalculator _calculator;

  // ------------------------------- Constructor ------------------------------

  public CumulativeUsePlotPanel(CumulativeUsePlotLogic logic, PlotEventHandler eventHandler)
  {
    super(logic, eventHandler);
  }

  // --------------------------------- Accessors ------------------------------

  public CumulativeUsePlotLogic getLogic()
  {
    return (CumulativeUsePlotLogic) super.getLogic();
  }

  public CumulativeUsePlotDisplay getPlotDisplay()
  {
    return (CumulativeUsePlotDisplay) super.getPlotDisplay();
  }

  public CapacityLayer createCapacityLayer()
  {
    // The layer asks this panel for its calculator, so the layer and the panel work with one
    // instance.
    return new CumulativeUseLayer(getLogic(), this);
  }

  public CumulativeUseCalculator getCalculator()
  {
    if (_calculator == null)
    {
      _calculator = new CumulativeUseCalculator(this);
    }
    return _calculator;
  }


}
