/*
 * Extends the default plugin factory with this domain's plugin list and per-plugin setup.
 * initPlugins registers the tab and plot classes. The two overridden configuration hooks first run
 * the base behavior and then add domain-specific changes. createPredicateBuilder puts a
 * BoeingPlotPredicateBuilder around the default builder. postInitConfigurePluginForDomain then
 * adjusts toolbars, adds footer decoration or attaches table column manipulators, depending on the
 * plugin's type.
 */
package com.drarator.boeing.ui.plugins;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.CompositeTab;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.charts.AccumulatedActivityChartTab;
import com.drarator.aurora.ui.plugins.charts.BurndownChartTab;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin;
import com.drarator.aurora.ui.plugins.interactive.InteractiveSpatialPlot;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab;
import com.drarator.aurora.ui.plugins.progresschart.ProgressChartTab;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabVertical;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartPlotPlugin;
import com.drarator.boeing.ui.plugins.chain.component.BoeingChainPlotPlugin;
import com.drarator.boeing.ui.plugins.cumergo.component.CumErgoPlotPlugin;
import com.drarator.boeing.ui.plugins.ergonomic.component.ErgonomicPlotPlugin;
import com.drarator.boeing.ui.plugins.feverchart.BoeingFeverChartTab;
import com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotPlugin;
import com.drarator.boeing.ui.plugins.gantt.component.GhostCompatibleGanttPlotPlugin;
import com.drarator.boeing.ui.plugins.gantt.component.SensitivityOverviewPlotPlugin;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin;
import com.drarator.boeing.ui.plugins.plot.decorators.MarkupFooterDecorator;
import com.drarator.boeing.ui.plugins.productionready.component.ProductionReadyPlotPlugin;
import com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor;
import com.drarator.boeing.ui.plugins.tabulareditor.EditNeedsConfirmationManipulator;
import com.drarator.boeing.ui.plugins.tabulareditor.PrimaryEditManipulator;
import com.drarator.boeing.ui.plugins.tabulareditor.PrimarySegmentPreCheckManipulator;
import com.drarator.boeing.ui.plugins.tabulareditor.SegmentEditManipulator;
import com.drarator.boeing.ui.plugins.tabulareditor.SegmentPrimaryPreCheckManipulator;
import com.drarator.boeing.ui.view.filter.BoeingPlotPredicateBuilder;

import java.awt.Component;

import javax.swing.JToolBar;

public class BoeingPluginFactory extends DefaultPluginFactory {

	public BoeingPluginFactory(ConfigObject config) {
		super(config);
	}

	@Override
	protected void initPlugins() {
		addPlugin(BoeingTabularEditor.class);
		addPlugin(BoeingGanttPlotPlugin.class);
		addPlugin(SensitivityOverviewPlotPlugin.class);
		addPlugin(GhostCompatibleGanttPlotPlugin.class);
		addPlugin(BoeingPertPlotPlugin.class);
		addPlugin(SpatialPlotPlugin.class);
		addPlugin(BarchartPlotPlugin.class);
		addPlugin(HistogramPlotPlugin.class);
		addPlugin(ErgonomicPlotPlugin.class);
		addPlugin(CumErgoPlotPlugin.class);
		addPlugin(BoeingChainPlotPlugin.class);
		addPlugin(BoeingFeverChartTab.class);
		addPlugin(ProgressChartTab.class);
		addPlugin(SplitPlotTab.class);
		addPlugin(SplitAuroraTabVertical.class);
		addPlugin(ProgressChartTab.class);
		addPlugin(CompositeTab.class);
		addPlugin(InteractiveSpatialPlot.class);
		addPlugin(ProductionReadyPlotPlugin.class);
		addPlugin(AccumulatedActivityChartTab.class);
		addPlugin(BurndownChartTab.class);
	}
	
	@Override
	protected PlotPredicateBuilder createPredicateBuilder(AbstractPlotPlugin.EasyFilterDefinitionPluginInitializationHelper easyFilterHelper, AuroraTab plugin) {
		// The base builder is fetched first so the domain builder can wrap it. The domain builder
		// is always the one returned. When the base returns null, nothing is encapsulated.
		PlotPredicateBuilder defaultPlotBuilder = super.createPredicateBuilder(easyFilterHelper, plugin);
		BoeingPlotPredicateBuilder boeingPredicates = new BoeingPlotPredicateBuilder(plugin, null);
		if(defaultPlotBuilder != null) {
			boeingPredicates.setEncapsulated(defaultPlotBuilder);
		}
		return boeingPredicates;
	}
	
	@Override
	protected void preInitConfigurePluginForDomain(AuroraTab plugin, final SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Adds nothing beyond the base behavior.
		super.preInitConfigurePluginForDomain(plugin, dataModel, config);
	}
	
	@Override
	protected void postInitConfigurePluginForDomain(AuroraTab plugin, SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Base configuration runs before the domain-specific changes below.
		super.postInitConfigurePluginForDomain(plugin, dataModel, config);
		// For the PERT and Gantt plugins, when RoleManager reports isAuroraViewer, the first
		// component of the Configuration sub-toolbar is disabled. If no such sub-toolbar is found,
		// nothing changes.
		if ((plugin instanceof BoeingPertPlotPlugin ||
				plugin instanceof BoeingGanttPlotPlugin) &&
				RoleManager.getInstance().isAuroraViewer()) {
			JToolBar configurationSubToolBar = GuiUtil.findPluginSubToolBar(plugin, "Configuration");
			if(configurationSubToolBar != null) {
				Component configureButton = configurationSubToolBar.getComponent(0);
				configureButton.setEnabled(false);
			}
		}
		// Scheduling plots get a MarkupFooterDecorator. BarchartPlotPlugin is itself a
		// SchedulingPlotPlugin, so it is excluded explicitly and left undecorated.
		if(plugin instanceof SchedulingPlotPlugin) {
			SchedulingPlotPlugin schedPlugin = (SchedulingPlotPlugin) plugin;
			if(!(schedPlugin instanceof BarchartPlotPlugin)) {
				new MarkupFooterDecorator(schedPlugin).decorate();
			}
		}
		else if(plugin instanceof TabularEditor) {
			// Because of the else, this branch is reached only by tabular editors that are not
			// SchedulingPlotPlugins. The five column manipulator descriptors are registered on the
			// primary table model in the order written.
			TabularEditorModel model = ((TabularEditor) plugin).getPrimaryTableModel();
			model.addColumnManipulator(new SegmentPrimaryPreCheckManipulator.Descriptor());
			model.addColumnManipulator(new SegmentEditManipulator.Descriptor());
			model.addColumnManipulator(new PrimarySegmentPreCheckManipulator.Descriptor());
			model.addColumnManipulator(new PrimaryEditManipulator.Descriptor());
			model.addColumnManipulator(new EditNeedsConfirmationManipulator.Descriptor());
		}
	}
}
