/*
 * Assembles the chain plot from chain-specific parts: a panel with the chain constraint layer,
 * plot logic that groups by critical chain, and a chain display. The factory hooks depend on each
 * other. createPlotPanel reads getPlotLogic() and createPlotDisplay reads getPlotPanel(), so the
 * logic must exist before the panel, and the panel before the display.
 */
package com.drarator.boeing.ui.plugins.chain.component;

import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.boeing.ui.plugins.chain.logic.BoeingChainPlotLogic;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin;

public class BoeingChainPlotPlugin extends BoeingPertPlotPlugin
{
   private static final long serialVersionUID = 1572994280108516105L;

   /**
    * Metadata holding the title under which this plugin is shown.
    */
   public static final PluginMetadata METADATA = PluginMetadata.create("title","Chain Plot");

   @Override
   protected PlotPanel createPlotPanel()
   {
      return new BoeingChainPlotPanel(getPlotLogic(),getEventHandler());
   }

   @Override
   protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
   {
      // The casts require the PERT axis logic types; any other AxisLogic passed in throws
      // ClassCastException here.
      return new BoeingChainPlotLogic(getDataModel(), (PertXAxisLogic)xAxisLogic, (PertYAxisLogic)yAxisLogic, getDisplayLogic(), isInEditTab(), _eventHandler);
   }

   @Override
   protected PlotDisplay createPlotDisplay()
   {
      return new BoeingChainPlotDisplay(getDataModel(), getPlotPanel(), isInEditTab(), _eventHandler);
   }

}
