/*
 * Makes the PERT plot panel draw its constraints through the chain constraint layer; everything
 * else, including construction, comes from the parent.
 */
package com.drarator.boeing.ui.plugins.chain.component;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.boeing.ui.plugins.chain.constraints.BoeingChainConstraintLayer;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPanel;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotLogic;

public class BoeingChainPlotPanel extends BoeingPertPlotPanel
{
   private static final long serialVersionUID = 2452832662667023199L;

   public BoeingChainPlotPanel(BoeingPertPlotLogic logic, PlotEventHandler eventHandler)
   {
      super(logic, eventHandler);
   }

   @Override
   protected ConstraintLayer createConstraintLayer()
   {
      // The chain layer receives this panel's logic and event handler and in turn creates the
      // chain constraint logic with its CCPM provider.
      return new BoeingChainConstraintLayer(this, getLogic(), getEventHandler());
   }
}
