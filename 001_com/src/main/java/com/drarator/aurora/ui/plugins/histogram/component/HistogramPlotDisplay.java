/*
 * Sets up the histogram variant of the spatial plot display. Its factory methods plug in the
 * histogram configuration view, background painter and outline overlay. It also adds menu items
 * for colour bands and for binning granularity. The colour band configuration panel is registered
 * in the panel list, and the colour bands menu item asks the dialog to select it.
 */
package com.drarator.aurora.ui.plugins.histogram.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.histogram.config.HistogramPlotConfigurationView;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotLogic;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.PlotBackground;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;

public class HistogramPlotDisplay extends SpatialPlotDisplay {

  private static final long serialVersionUID = 1L;

  public HistogramPlotDisplay(SchedulingGuiDataModel context, SpatialPlotPanel aggregatePlotPanel,
      PlotEventHandler eventHandler) {
    super(context, aggregatePlotPanel, eventHandler);
  }

  @Override
  protected PlotPluginConfigurationView createConfigurationView(AuroraTab plugin,
      List<PluginConfigurationPanel> configPanels,
      Class<? extends PluginConfigurationPanel> classOfPanelToSelect,
      FiltrationContext filtrationContext) {
    // The plugin passed in must be a HistogramPlotPlugin, or the cast fails.
    return new HistogramPlotConfigurationView((HistogramPlotPlugin) plugin, configPanels,
        classOfPanelToSelect, filtrationContext);
  }

  @Override
  public HistogramPlotPanel getPlotPanel() {
    // Only narrows the return type. The cast holds only when the panel given to the constructor is
    // a HistogramPlotPanel.
    return (HistogramPlotPanel) super.getPlotPanel();
  }

  @Override
  protected PlotBackground createPlotBackground() {
    return new HistogramPlotBackground((HistogramPlotPanel) _plotPanel,
        (HistogramPlotLogic) _plotPanel.getLogic(), this);
  }

  @Override
  protected JComponent createPlotOverlay() {
    // The outline is created as an inner instance of the current background, so _background must
    // already be a HistogramPlotBackground when this runs.
    return ((HistogramPlotBackground) _background).new HistogramOutline();
  }

  @Override
  protected void initializeDisplayMenu(PluginMenuBuilder builder) {
    super.initializeDisplayMenu(builder);
    builder.add(PluginMenuComponent.create("colorbands", // $NON-NLS-1$
        PlotGuiUtil.CHART_ICON, "Configure Color Bands", "Configure ordering of criteria color bands",
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Opens the configuration dialog with the colour band panel selected;
            // getConfigurationPanels below puts that panel in the list.
            showConfigurationDialog(ColorBarConfigurationPanel.class);
          }
        }));
  }

  @Override
  protected List<PluginConfigurationPanel> getConfigurationPanels() {
    // The list returned by the superclass is extended in place, so it must be mutable.
    List<PluginConfigurationPanel> configPanels = super.getConfigurationPanels();
    HistogramPlotLogic logic = getPlotPanel().getLogic();
    configPanels.add(new ColorBarConfigurationPanel(logic));
    return configPanels;
  }

  @Override
  protected void initializeLayoutMenu(PluginMenuBuilder builder) {
    super.initializeLayoutMenu(builder);
    ActionListener granularityChangeAction = getGranularityAction();
    // A subclass whose getGranularityAction returns null leaves the granularity item out of the
    // layout menu.
    if (granularityChangeAction != null) {
      builder.add(PluginMenuComponent.create("granularity", PlotGuiUtil.GRANULARITY_ICON, //$NON-NLS-1$
          "Change Granularity", //$NON-NLS-1$
          "Change granularity of aggregated results", // $NON-NLS-1$
          granularityChangeAction));
    }
  }

  /**
   * Creates the action that opens the binning dialog.
   */
  protected ActionListener getGranularityAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The logic and background are read when the item is clicked, not when the listener is
        // built, so the dialog works on the current instances.
        BinningDialog.showDialog((HistogramPlotLogic) _plotPanel.getLogic(),
            (HistogramPlotBackground) _background);
      }
    };
  }

  @Override
  protected String getConfigurationDialogTitle() {
    return "Histogram Plot Configuration";
  }
}
