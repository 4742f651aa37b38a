/*
 * Spatial plot plugin that assembles the cumulative-use plot from its display, logic, panel and
 * saved-state object, and exposes the logic and panel under their narrower types. After
 * initialisation it gives the logic a reference to the panel, and the logic passes that panel into
 * the assignment groups it creates. When a saved plot state is restored, each cumulative-use group
 * on the current page has its calculator reinitialised against this panel.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotLogic;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotState;

public class CumulativeUsePlotPlugin extends SpatialPlotPlugin
{
  private static final long serialVersionUID = 1L;
  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Cumulative Use Plot");

  /**
   * Narrows the inherited logic. This cast holds only while createPlotLogic returns a
   * CumulativeUsePlotLogic, as it does here and in CumErgoPlotPlugin.
   */
  public CumulativeUsePlotLogic getPlotLogic()
  {
    return (CumulativeUsePlotLogic) super.getPlotLogic();
  }

  protected PlotDisplay createPlotDisplay()
  {
    return new CumulativeUsePlotDisplay(_dataModel, (SpatialPlotPanel) _plotPanel, getEventHandler());
  }

  protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic)
  {
    return new CumulativeUsePlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (SpatialAxisLogic) yAxisLogic,
                                      getDisplayLogic(), _eventHandler);
  }

  @Override
  protected PlotPanel createPlotPanel()
  {
    return new CumulativeUsePlotPanel(getPlotLogic(), getEventHandler());
  }

  protected UIPluginState createState()
  {
    return new CumulativeUsePlotState();
  }

  public CumulativeUsePlotPanel getPlotPanel()
  {
    return (CumulativeUsePlotPanel) _plotPanel;
  }

  public void init(SchedulingGuiDataModel dataModel, ConfigObject config)
  {
    super.init(dataModel, config);
    // Runs after super.init so the inherited setup completes first. Groups that the logic creates
    // afterwards receive this panel.
    getPlotLogic().setPlotPanel(getPlotPanel());
  }

  protected void restorePlotState(SchedulingPlotState sState)
  {
    super.restorePlotState(sState);

    AssignmentPage page = getPlotLogic().getYAxisLogic().getAssignmentPage();

    // A restored state may leave no page; in that case no calculators are touched.
    if(page != null)
    {
      for (Object o : page.getGroups())
      {
        AssignmentGroup assignmentGroup = (AssignmentGroup) o;
        // Groups of other types on the page are left exactly as the restore produced them.
        if (assignmentGroup instanceof CumulativeUseAssignmentGroup)
        {
          CumulativeUseAssignmentGroup group = (CumulativeUseAssignmentGroup) assignmentGroup;
          // Done after super.restorePlotState, so it acts on the page that the restore left on the
          // y-axis.
          group.initCalculator(getPlotPanel());
        }

      }

    }
  }
}
