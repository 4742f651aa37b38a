package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;

public class PertPlotUtil {

   /**
    * Get the display size based on the zoom factor and given display size. 
    * @param plotLogic the plot logic.
    * @param displaySize the display size.
    * @return the adjusted display size with respect to the zoom level.
    */
   static int getDisplaySize(PertPlotLogic plotLogic, int displaySize) {
      // With zoom on the size is scaled and truncated toward zero, so a zoom of 1.5 turns 201 into
      // 301; with zoom off the size is returned unchanged.
      if (plotLogic.zoomIsOn()) {
         return plotLogic.getZoom().multiply(displaySize).intValue();
      }
      return displaySize;
   }

}
