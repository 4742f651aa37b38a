/*
 * Attaches print guides to a scheduling plot plugin. decorate places a PlotPrintGuides overlay on
 * the plot panel's overlay layer and registers the Boolean plot definition property that switches
 * it on. It also adds a configurator that shows that property in the plot definition's property
 * sheet. The plugin itself serves as the overlay's printer settings provider.
 */
package com.drarator.boeing.ui.plugins.plot.printing;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

/**
 * Adds {@link PlotPrintGuides} to a {@link SchedulingPlotPlugin}.
 */
public class PlotPrintGuidesDecorator {

	private final SchedulingPlotPlugin _plugin;

	public PlotPrintGuidesDecorator(SchedulingPlotPlugin plugin) {
		_plugin = plugin;
	}

	public void decorate() {
		installPlotPrintGuides();
		installPlotDefinitionProperties();
	}


	private void installPlotPrintGuides() {
		PlotPrintGuides guides = new PlotPrintGuides(_plugin, _plugin.getPlotDisplay());
		_plugin.getPlotPanel().addToLayeredPane(guides, PlotPanel.OVERLAY_LAYER);
	}

	private void installPlotDefinitionProperties() {
		SchedulingPlotDisplayLogic displayLogic = _plugin.getPlotLogic().getDisplayLogic();
		int userEditableAndVisibleFlags = 10;
		// The property defaults to FALSE, so guides stay hidden until a user enables them in the
		// property sheet.
		ElementProperty showGuides = new ElementProperty(
				PlotPrintGuides.SHOW_PRINT_GUIDES_PROPERTY,
				"Boolean",
				false, Boolean.FALSE,
				userEditableAndVisibleFlags);
		PlotDefinition plotDef = displayLogic.getPlotDefinition();
		plotDef.setProperty(showGuides);
		displayLogic.addCustomPsConfiguratorForPlotDefinition(new CustomPropertySheet.PropertySheetConfigurator() {
			@Override
			public void configure(CustomPropertySheet.PropertySheetConfiguration sheetConfig, ScheduleDefinition def) {
				// Looks the property up by name on the definition passed in, not through the
				// ElementProperty object created above.
				sheetConfig.addProperty(def.getPropertyAsElementProperty(PlotPrintGuides.SHOW_PRINT_GUIDES_PROPERTY));
			}
		});
	}
}
