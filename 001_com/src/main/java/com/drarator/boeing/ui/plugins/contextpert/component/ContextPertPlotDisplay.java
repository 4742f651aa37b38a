/*
 * Specialises the Boeing PERT plot display for the context chart. It drops the plot-overview
 * button and swaps in a context menu builder that can change the basis activity. It also adds a
 * context configuration entry to the navigation menu, which works on the logic of this display's
 * panel.
 */
package com.drarator.boeing.ui.plugins.contextpert.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.boeing.ui.plugins.contextpert.component.actions.ContextPertPlotContextMenuBuilder;
import com.drarator.boeing.ui.plugins.contextpert.menu.ConfigureContextMenuComponent;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotDisplay;

public class ContextPertPlotDisplay extends BoeingPertPlotDisplay {
	private static final long serialVersionUID = 1L;

	public ContextPertPlotDisplay(SchedulingGuiDataModel dataModel,
			PertPlotPanel panel, boolean inEditTab,
			PlotEventHandler eventHandler) {
		super(dataModel, panel, inEditTab, eventHandler);
	}
	
	@Override
	protected boolean shouldIncludePlotOverviewButton() {
		return false;
	}
	
	@Override
	protected ContextMenuBuilder createPlotContextMenuBuilder() {
		return new ContextPertPlotContextMenuBuilder(this);
	}
	
	@Override
	public ContextPertPlotPanel getPlotPanel() {
		return (ContextPertPlotPanel) super.getPlotPanel();
	}
	
	@Override
	protected void initializeNavigationMenu(PluginMenuBuilder menuBuilder) {
		// The component is given the panel's own ContextPertPlotLogic, so its changes reach the
		// logic this chart draws from.
		menuBuilder.add(new ConfigureContextMenuComponent("configurecontext", getPlotPanel().getLogic()));
	}
}
