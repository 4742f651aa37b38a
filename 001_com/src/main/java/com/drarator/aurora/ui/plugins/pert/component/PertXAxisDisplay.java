/*
 * Gives the PERT chart its own x axis. It uses a PertXAxisControl, scales its drawing width by the
 * plot zoom through PertPlotUtil, and skips painting entirely once that scaled width is over
 * 100000 pixels. The width is read from the PertPlotLogic reached through the plot display's
 * panel, so that panel's logic must be a PertPlotLogic.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.control.PertXAxisControl;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.XAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;

import java.awt.Graphics;

/**
 * PERT-specific version of {@link XAxisDisplay}
 */
public class PertXAxisDisplay extends XAxisDisplay {

   private static final long serialVersionUID = 1L;

   public PertXAxisDisplay(PlotDisplay plotDisplay,
                           AxisDisplayLogic displayLogic,
                           int layerSize, int tickHeight,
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
      return new PertXAxisControl(this);
   }

   @Override
   protected int getDisplayWidth() {
      PertPlotLogic plotLogic = ((PertPlotLogic)getPlotDisplay().getPlotPanel().getLogic());
      // With zoom on, the base width is multiplied by the zoom and truncated to an int, so 800 at
      // zoom 2 gives 1600. With zoom off, the base width is returned unchanged.
      return PertPlotUtil.getDisplaySize(plotLogic, super.getDisplayWidth());
   }

   /**
    * Do not render if displayWidth exceeds 100000 pixels.
    **/
   @Override
   protected void paintComponent(Graphics g) {
      int displayWidth = getDisplayWidth();
      // For example, a base width of 60000 at zoom 2 gives 120000, so this component paints
      // nothing.
      if(displayWidth > 100000) {
         return;
      }
      super.paintComponent(g);
   }
}
