/*
 * Plugin that opens a single-element pert display for a basis activity and keeps its selection
 * models linked to one other active tab. It listens to global tab selection from construction
 * until closing. On each change it relinks to the originator tab if that tab is active, and
 * otherwise to the first other tab that has linked selection models.
 */
package com.drarator.boeing.ui.plugins.starfish.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.TabSelectionListener;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.view.ObservableChildTab;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.BasisActivityPertPlotPlugin;
import com.drarator.boeing.ui.plugins.starfish.logic.StarfishPlotLogic;

import java.util.List;

public class StarfishPlotPlugin extends BasisActivityPertPlotPlugin {

	private static final long serialVersionUID = 2401592894130567694L;

	public static final PluginMetadata METADATA =
			PluginMetadata.create("title", "Single Element Display", "defaults subfolder", "star");

	/**
	 * Not final: setOriginator can repoint it, which changes which tab is preferred on the next
	 * selection change.
	 */
	private AuroraTab _originator;
	/**
	 * Final, so closing removes the same listener instance that the constructor registered.
	 */
	private final TabSelectionListener _tabSelectionListener;

	public StarfishPlotPlugin(AuroraTab originator, Identifier basisActivity) {
		super(basisActivity);
		_originator = originator;
		_tabSelectionListener = new StarfishTabSelectionListener();
		GuiFacade.getTabSelectionModel().addTabSelectionListener(_tabSelectionListener);
	}

	@Override
	public void closing() {
		super.closing();
		GuiFacade.getTabSelectionModel().removeTabSelectionListener(_tabSelectionListener);
	}

	@Override
	public StarfishPlotLogic getPlotLogic() {
		return (StarfishPlotLogic) super.getPlotLogic();
	}

	@Override
	protected PlotPanel createPlotPanel() {
		return new StarfishPlotPanel(getPlotLogic(), getEventHandler());
	}

	@Override
	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
		return new StarfishPlotLogic(
				getDataModel(),
				(PertXAxisLogic) xAxisLogic,
				(PertYAxisLogic) yAxisLogic,
				getDisplayLogic(), isInEditTab(), _eventHandler, _initialBasisActivity);
	}

	@Override
	protected PlotDisplay createPlotDisplay() {
		// The display always gets false for inEditTab, while the logic above receives
		// isInEditTab().
		return new StarfishPlotDisplay(getDataModel(), getPlotPanel(), false, _eventHandler);
	}

	public void setOriginator(AuroraTab tab) { _originator = tab; }

	private AuroraTab selectBestMatchTab(Iterable<ObservableChildTab> selectedTabs) {
		// First pass: the originator wins whenever it is among the active tabs, even if it has no
		// linked selection models.
		for (ObservableChildTab candidate : selectedTabs) {
			if (candidate == _originator) { return (AuroraTab) candidate; }
		}
		// Second pass: picks the first AuroraTab other than this plugin that has at least one
		// linked selection model, and returns null when no tab qualifies.
		for (ObservableChildTab candidate : selectedTabs) {
			if (candidate == this) { continue; }
			if (!(candidate instanceof AuroraTab)) { continue; }
			AuroraTab candidateTab = (AuroraTab) candidate;
			List<LinkableSelectionModel> candidateLinkable = candidateTab.getLinkedSelectionModels();
			if (candidateLinkable == null || candidateLinkable.isEmpty()) { continue; }
			return candidateTab;
		}
		return null;
	}

	public void linkToBestSelectionModel(Iterable<ObservableChildTab> selectedTabs) {
		AuroraTab selectedTab = selectBestMatchTab(selectedTabs);
		// With no match, the existing links are left as they are.
		if (selectedTab != null) {
			List<LinkableSelectionModel> starfishSelModels = getLinkedSelectionModels();
			for (LinkableSelectionModel starfishSelModel : starfishSelModels) {
				// Existing links are cleared before linking, so each of this plugin's models ends
				// up linked only to the chosen tab's models. If that tab returns null, they stay
				// unlinked.
				starfishSelModel.clearLinkedSelectionModels();
			}
			List<LinkableSelectionModel> modelsToLink = selectedTab.getLinkedSelectionModels();
			if (modelsToLink == null) { return; }
			for (LinkableSelectionModel starfishSelModel : starfishSelModels) {
				for (LinkableSelectionModel modelToLink : modelsToLink) {
					starfishSelModel.addLinkedSelectionModel(modelToLink);
					// Each pair links and notifies. With 2 own models and 3 target models there
					// are 6 links and 6 forced notifications, so each target is notified once per
					// own model.
					modelToLink.forceNotifyListeners();
				}
			}
		}
	}

	private class StarfishTabSelectionListener implements TabSelectionListener {

		@Override
		public void tabSelectionChanged() {
			GlobalTabSelectionModel selmodl = GuiFacade.getTabSelectionModel();
			Iterable<ObservableChildTab> activeTabs = selmodl.getActiveTabs(false, false);
			linkToBestSelectionModel(activeTabs);
		}
	}

}
