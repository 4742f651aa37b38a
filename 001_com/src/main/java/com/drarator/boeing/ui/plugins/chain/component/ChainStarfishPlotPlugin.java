/*
 * Chain variant of the starfish plugin that supplies the chain starfish panel; the one-argument
 * constructor passes a null selection on.
 */
package com.drarator.boeing.ui.plugins.chain.component;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;

public class ChainStarfishPlotPlugin extends StarfishPlotPlugin
{

   private static final long serialVersionUID = 413358169065387208L;

   public ChainStarfishPlotPlugin(AuroraTab creator)
   {
      this(creator, null);
   }

   public ChainStarfishPlotPlugin(AuroraTab creator, Identifier selectedID)
   {
      super(creator, selectedID);
   }

   @Override
   protected PlotPanel createPlotPanel()
   {
      // Reads the plot logic, so that logic must already exist when the panel is created.
      return new ChainStarfishPlotPanel(getPlotLogic(),getEventHandler());
   }

}
