/*
 * Specialises the PERT display for the Boeing domain by overriding two factory hooks of the
 * superclass. The element context menu is built by BoeingPertPlotContextMenuBuilder, and the
 * configuration dialog gets a fixed title.
 */
package com.drarator.boeing.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.boeing.ui.plugins.pert.component.actions.BoeingPertPlotContextMenuBuilder;

/**
 * PERT display of the Boeing domain; its element context menu adds grouping and ungrouping of
 * entities.
 */
public class BoeingPertPlotDisplay extends PertPlotDisplay
{
   private static final long serialVersionUID = 1L;

   public BoeingPertPlotDisplay(SchedulingGuiDataModel dataModel, PertPlotPanel panel, boolean inEditTab,
         PlotEventHandler eventHandler)
   {
      super(dataModel, panel, inEditTab, eventHandler);
   }

   @Override
   protected ContextMenuBuilder createPlotContextMenuBuilder()
   {
      // Each call creates a new builder and hands it this display.
      return new BoeingPertPlotContextMenuBuilder(this);
   }

   @Override
   protected String getConfigurationDialogTitle()
   {
      // The title is fixed and does not depend on the plot's state.
      return "PERT Chart Configuration";
   }
}
