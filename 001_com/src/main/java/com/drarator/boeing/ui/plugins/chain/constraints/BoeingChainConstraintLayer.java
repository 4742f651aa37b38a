/*
 * Constraint layer built like the PERT one, except that the constraint logic it creates is the
 * chain variant and receives this layer.
 */
package com.drarator.boeing.ui.plugins.chain.constraints;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLayer;

public class BoeingChainConstraintLayer extends BoeingPertConstraintLayer
{

   private static final long serialVersionUID = -1397577269540035235L;

   public BoeingChainConstraintLayer(PlotPanel panel, LinkedPlotLogic logic, PlotEventHandler eventHandler)
   {
      super(panel, logic, eventHandler);
   }

   @Override
   protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic)
   {
      // Passing this layer lets ChainConstraintProvider read the layer's display configuration and
      // check whether CCPM relations are enabled.
      return new BoeingChainConstraintLogic(logic, this, getEventHandler());
   }
}
