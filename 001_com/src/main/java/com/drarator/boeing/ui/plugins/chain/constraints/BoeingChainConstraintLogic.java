/*
 * PERT constraint logic with a chain provider added, so each activity's chain predecessor and
 * successor links are offered as constraints.
 */
package com.drarator.boeing.ui.plugins.chain.constraints;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLogic;

public class BoeingChainConstraintLogic extends BoeingPertConstraintLogic
{

   public BoeingChainConstraintLogic(LinkedPlotLogic logic, ConstraintLayer constraintLayer, PlotEventHandler eventHandler)
   {
      super(logic,constraintLayer,eventHandler,true);
      addConstraintProvider(new ChainConstraintProvider(constraintLayer));
   }



}
