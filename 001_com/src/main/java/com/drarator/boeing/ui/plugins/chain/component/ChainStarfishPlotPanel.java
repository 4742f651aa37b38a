/*
 * Starfish plot panel that differs from its parent only in using the chain constraint layer, so
 * chain links appear on the starfish view.
 */
package com.drarator.boeing.ui.plugins.chain.component;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.boeing.ui.plugins.chain.constraints.BoeingChainConstraintLayer;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPanel;
import com.drarator.boeing.ui.plugins.starfish.logic.StarfishPlotLogic;

public class ChainStarfishPlotPanel extends StarfishPlotPanel
{

   private static final long serialVersionUID = 6006619651410923727L;

   public ChainStarfishPlotPanel(StarfishPlotLogic logic, PlotEventHandler eventHandler)
   {
      super(logic, eventHandler);
   }

   @Override
   protected ConstraintLayer createConstraintLayer()
   {
      // This is the same layer type the main chain panel uses, bound to this panel's own logic and
      // event handler.
      return new BoeingChainConstraintLayer(this, getLogic(), getEventHandler());
   }

}
