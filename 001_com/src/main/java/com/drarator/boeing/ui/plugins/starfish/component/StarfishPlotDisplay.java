/*
 * Pert plot display whose navigation menu holds back and forward buttons wired to the
 * StarfishPlotPanel's history. It also leaves out the plot overview button.
 */
package com.drarator.boeing.ui.plugins.starfish.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.util.history.HistoryNavigationHelper;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotDisplay;

import javax.swing.Action;
import javax.swing.Icon;

public class StarfishPlotDisplay extends BoeingPertPlotDisplay {

	private static final long serialVersionUID = -1115473922124990357L;

	public StarfishPlotDisplay(
			SchedulingGuiDataModel dataModel,
			PertPlotPanel panel,
			boolean inEditTab,
			PlotEventHandler eventHandler) {
		super(dataModel, panel, inEditTab, eventHandler);
	}

	@Override
	public StarfishPlotPanel getPlotPanel() {
		// Precondition: the panel given to the constructor must be a StarfishPlotPanel, or this
		// cast fails. StarfishPlotPlugin passes the panel it builds in createPlotPanel.
		return (StarfishPlotPanel) super.getPlotPanel();
	}

	@Override
	protected void initializeNavigationMenu(final PluginMenuBuilder builder) {
		// The helper is not stored. Its init callbacks build each button and add it to the menu
		// builder.
		new HistoryNavigationHelper(getPlotPanel().getHistory()) {
			private PluginMenuComponent _backButton;
			private PluginMenuComponent _forwardButton;

			@Override
			protected void initBackButton(Action action, Icon icon) {
				_backButton = PluginMenuComponent.create("back", icon, "Back", "Navigate back", action);
				builder.add(_backButton);
			}

			@Override
			protected void initForwardButton(Action action, Icon icon) {
				_forwardButton = PluginMenuComponent.create("forward", icon, "Forward", "Navigate forward", action);
				builder.add(_forwardButton);
			}

			@Override
			protected void setBackEnabled(boolean enabled) {
				// Both enable setters dereference the fields assigned by the init callbacks, so
				// they depend on those callbacks having run first.
				_backButton.setEnabled(enabled);
			}

			@Override
			protected void setForwardEnabled(boolean enabled) {
				_forwardButton.setEnabled(enabled);
			}
		};
	}

	@Override
	protected boolean shouldIncludePlotOverviewButton() { return false; }
}
