/*
 * PERT y axis that uses a PertYAxisControl and scales its display height by the plot zoom in the
 * same way as the x axis. Unlike the x axis, it sets no pixel limit on painting. The height is
 * read from the PertPlotLogic behind the plot display's panel.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.control.PertYAxisControl;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

public class PertYAxisDisplay extends YAxisDisplay {

   private static final long serialVersionUID = 1L;

   public PertYAxisDisplay(PlotDisplay plotDisplay,
                           AxisDisplayLogic displayLogic,
                           int layerSize,
                           int tickHeight,
                           PlotEventHandler eventHandler) {
      super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);
   }

   /**
    * PERT-specific override for axis control instantiation.
    * 
    * @return the created axis control.
    */
   @Override
   protected AxisControl createAxisControl() {
      return new PertYAxisControl(this);
   }

   @Override
   protected int getDisplayHeight() {
      PertPlotLogic plotLogic = ((PertPlotLogic)getPlotDisplay().getPlotPanel().getLogic());
      // For example, a base height of 400 at zoom 1.5 gives 600. With zoom off, the base height is
      // returned unchanged.
      return PertPlotUtil.getDisplaySize(plotLogic, super.getDisplayHeight());
   }

}
