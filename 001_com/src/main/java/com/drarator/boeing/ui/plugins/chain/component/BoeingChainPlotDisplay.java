/*
 * Specializes the PERT plot display for chain plots by passing construction straight to the parent
 * and overriding only two hooks: the starfish plot it creates and the title of its configuration
 * dialog.
 */
package com.drarator.boeing.ui.plugins.chain.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotDisplay;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;

public class BoeingChainPlotDisplay extends BoeingPertPlotDisplay
{
   private static final long serialVersionUID = -7154684183838661088L;

   public BoeingChainPlotDisplay(SchedulingGuiDataModel dataModel, PertPlotPanel panel, boolean inEditTab, PlotEventHandler eventHandler)
   {
      super(dataModel, panel, inEditTab, eventHandler);
   }

   @Override
   protected StarfishPlotPlugin createStarfishPlot(Identifier initialID)
   {
      // Builds the chain starfish plugin from the inherited _plugin, so the starfish view draws
      // links through the chain constraint layer.
      return new ChainStarfishPlotPlugin(_plugin, initialID);
   }

   @Override
   protected String getConfigurationDialogTitle()
   {
      return "Chain Plot Configuration";
   }

}
