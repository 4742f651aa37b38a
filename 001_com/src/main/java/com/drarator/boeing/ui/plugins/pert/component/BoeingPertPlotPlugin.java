/*
 * Builds the Boeing PERT plot from matching factory overrides: createPlotLogic, createPlotPanel
 * and createPlotDisplay produce the Boeing logic, panel and display, and the three narrowing
 * getters depend on those factories. The panel is built from getPlotLogic() and the display from
 * getPlotPanel(), so the logic must exist before the panel and the panel before the display.
 * buildState stores the logic's entity grouping in a BoeingPertPlotState, and restorePlotState
 * hands it back after the base restore.
 */
package com.drarator.boeing.ui.plugins.pert.component;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotLogic;
import com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState;

/**
 * PERT chart of the Boeing domain: its entities can be grouped (the grouping is saved with the
 * tab's state), and its context menu offers grouping and ungrouping.
 */
public class BoeingPertPlotPlugin extends PertPlotPlugin
{
   private static final long serialVersionUID = 1L;

   @Override
   public BoeingPertPlotLogic getPlotLogic()
   {
      // These narrowing casts hold only while the create methods below return the Boeing types.
      return (BoeingPertPlotLogic) super.getPlotLogic();
   }

   @Override
   public BoeingPertPlotPanel getPlotPanel()
   {
      return (BoeingPertPlotPanel) super.getPlotPanel();
   }

   @Override
   public BoeingPertPlotDisplay getPlotDisplay()
   {
      return (BoeingPertPlotDisplay) super.getPlotDisplay();
   }

   @Override
   protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
   {
      // The casts require the PERT axis factories of the superclass.
      return new BoeingPertPlotLogic(getDataModel(), (PertXAxisLogic) xAxisLogic, (PertYAxisLogic) yAxisLogic,
            getDisplayLogic(), isInEditTab(), _eventHandler);
   }

   @Override
   protected PlotPanel createPlotPanel()
   {
      return new BoeingPertPlotPanel(getPlotLogic(), getEventHandler());
   }

   @Override
   protected PlotDisplay createPlotDisplay()
   {
      // isInEditTab() is passed to both the logic and the display, so both follow the same edit
      // mode.
      return new BoeingPertPlotDisplay(getDataModel(), getPlotPanel(), isInEditTab(), _eventHandler);
   }

   @Override
   protected UIPluginState createState()
   {
      return new BoeingPertPlotState();
   }

   @Override
   protected void buildState(UIPluginState state)
   {
      // The base state is filled first. The cast relies on createState returning a
      // BoeingPertPlotState.
      super.buildState(state);
      ((BoeingPertPlotState) state)._entityGroupingData = getPlotLogic().getEntityGroupingData();
   }

   /**
    * A saved entity grouping replaces the current one; a state without grouping keeps it.
    */
   @Override
   protected void restorePlotState(SchedulingPlotState state)
   {
      super.restorePlotState(state);
      if (state instanceof BoeingPertPlotState && ((BoeingPertPlotState) state)._entityGroupingData != null)
      {
         getPlotLogic().setEntityGroupingData(((BoeingPertPlotState) state)._entityGroupingData);
      }
   }
}
