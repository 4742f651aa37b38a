/*
 * Capacity layer for the cumulative-use plot that draws with the calculator owned by its panel
 * rather than creating its own.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.component;

import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.embroidery.EmbroideredCapacityLayer;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotLogic;

public class CumulativeUseLayer extends EmbroideredCapacityLayer
{
  // ------------------------------- Constructor ------------------------------

  public CumulativeUseLayer(CumulativeUsePlotLogic plotLogic, CumulativeUsePlotPanel plotPanel)
  {
    super(plotLogic, plotPanel);
  }

  @Override
  protected EmbroideredLayerCalculator getOrCreateCalculator(SpatialPlotLogic plotLogic,
                                                             SpatialPlotPanel plotPanel)
  {
    // The panel must be a CumulativeUsePlotPanel. Returning its lazily created calculator means
    // settings made through getCalculator, such as the pre-scaled flag, apply here too.
    return ((CumulativeUsePlotPanel) plotPanel).getCalculator();
  }
}
