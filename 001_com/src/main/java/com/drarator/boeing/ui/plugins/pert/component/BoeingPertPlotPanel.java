/*
 * Narrows the panel's logic to BoeingPertPlotLogic. It also overrides the constraint-layer factory
 * so that the layer gets this panel, the Boeing logic and the panel's event handler.
 */
package com.drarator.boeing.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLayer;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotLogic;

/**
 * PERT plot panel of the Boeing domain; it draws the constraints with the Boeing constraint layer.
 */
public class BoeingPertPlotPanel extends PertPlotPanel
{
   private static final long serialVersionUID = 1L;

   public BoeingPertPlotPanel(BoeingPertPlotLogic logic, PlotEventHandler eventHandler)
   {
      super(logic, eventHandler);
   }

   @Override
   public BoeingPertPlotLogic getLogic()
   {
      // The cast holds because the only constructor accepts a BoeingPertPlotLogic and hands it to
      // the superclass.
      return (BoeingPertPlotLogic) super.getLogic();
   }

   @Override
   protected ConstraintLayer createConstraintLayer()
   {
      return new BoeingPertConstraintLayer(this, getLogic(), getEventHandler());
   }
}
