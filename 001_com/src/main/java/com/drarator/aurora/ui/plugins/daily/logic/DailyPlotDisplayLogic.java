/*
 * Sets up display logic for the daily plot. After the temporal base setup, it replaces the plot
 * definition's "vertical line colors" list with one black entry, and it asks for snapshot color
 * and alpha properties to be included.
 */
package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotDisplayLogic;

import java.awt.Color;
import java.util.List;

public class DailyPlotDisplayLogic extends TemporalPlotDisplayLogic
{

   public DailyPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType type, PlotEventHandler eventHandler)
   {
      super(guiModel, type, eventHandler);

      // By default we display a single black vertical line
      @SuppressWarnings("unchecked")
      List<Color> vertLines = (List<Color>)getPlotDefinition().getProperty("vertical line colors");
      // The list is changed in place, so the property must hold a mutable List of Color. Clearing
      // it first means any colors set by the base constructor are replaced, not added to.
      vertLines.clear();
      vertLines.add(Color.black);
   }

   protected boolean includeSnapshotColorAndAlphaProperties()
   {
      return true;
   }
}
