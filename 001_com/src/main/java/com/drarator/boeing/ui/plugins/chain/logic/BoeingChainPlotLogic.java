/*
 * PERT plot logic that arranges activities by critical chain instead of the parent's grouping;
 * construction is inherited unchanged.
 */
package com.drarator.boeing.ui.plugins.chain.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotLogic;

public class BoeingChainPlotLogic extends BoeingPertPlotLogic
{

   public BoeingChainPlotLogic(SchedulingGuiDataModel dataModel, PertXAxisLogic xAxisLogic, PertYAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, boolean inEditTab, PlotEventHandler eventHandler)
   {
      super(dataModel, xAxisLogic, yAxisLogic, displayLogic, inEditTab, eventHandler);
   }

   @Override
   protected ArrangerGroupingCriteria getGroupingCriteria()
   {
      // Each call builds new criteria over the current data model, so no grouping state carries
      // over between arrangements.
      return new CriticalChainGroupingCriteria(getGuiDataModel());
   }

}
