/*
 * Extends the PERT constraint logic with two extra providers, one for buffer constraints and one
 * for driver constraints. Each provider gets the logic's GUI data model and the constraint layer.
 * They are registered after the superclass constructor has run.
 */
package com.drarator.boeing.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.boeing.ui.plugins.plot.constraints.BufferConstraintProvider;
import com.drarator.boeing.ui.plugins.plot.constraints.DriverConstraintProvider;

public class BoeingPertConstraintLogic extends PertConstraintLogic
{
   public BoeingPertConstraintLogic(LinkedPlotLogic logic, ConstraintLayer constraintLayer, PlotEventHandler eventHandler, boolean advancedMode)
   {
      super(logic, constraintLayer, eventHandler, advancedMode);
      
      // Add in the buffer and driver constraint providers
      addConstraintProvider(new BufferConstraintProvider(logic.getGuiDataModel(), constraintLayer));
      addConstraintProvider(new DriverConstraintProvider(logic.getGuiDataModel(), constraintLayer));
   }
}
