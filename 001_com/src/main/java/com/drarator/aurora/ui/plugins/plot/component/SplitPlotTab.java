package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent.WhichAxis;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.SplitTabLinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTab;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.find.CompositeFindStrategy;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartPlotPlugin;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class SplitPlotTab extends SplitAuroraTab implements FindProvider {

	private static final long serialVersionUID = -6267675208254552442L;

	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Split Display");

	/**
	 * This stuff implements the "Link X axes" feature.
	 */
	private AbstractPlotPlugin	_topPlot	= null;
	private AbstractPlotPlugin	_bottomPlot	= null;

	/**
	 * Toggle buttons that go on the toolbar
	 */
	private JToggleButton	_linkAxesButton;
	private JToggleButton	_linkCriteriaButton;
    private JToggleButton   _linkSelectionButton;
	private JButton			_swapDisplaysButton;

	/**
	 * These forwarders pass plot config events between the top and bottom displays when they are linked.
	 */
	private final PlotEventForwarderTopToBottom _plotEventForwarderTopToBottom = new PlotEventForwarderTopToBottom();
	private final PlotEventForwarderBottomToTop _plotEventForwarderBottomToTop = new PlotEventForwarderBottomToTop();

	/**
	 * Saved values used to restore things when axes are unlinked
	 */
	private final LinkAxesState					_linkAxesState				= new LinkAxesState();

	/**
	 * Linking selection with other plot plugins
	 */
    private final SplitTabLinkableSelectionModel _linkingSelectionModel = new SplitTabLinkableSelectionModel();

	/**
	 * Whether or not the state is being restored
	 */
	private boolean _restoringState = false;

	public SplitPlotTab() {
		super();
	}

	public SplitPlotTab(int newOrientation) {
		super(newOrientation);
	}

	@Override
	public void setTopTab(AuroraTab newTab) {

		// Remember existing linkage before clean up
		boolean linkageActive = _linkingSelectionModel.isLinkageActive();

		// Clean up/disable existing linkage
		if (!_swappingDisplays) {
			// This must run before super.setTopTab replaces the tab, because cleanupLinkAxes reads
			// _topPlot and _bottomPlot, which still point at the old plots.
			maybeCleanupLinkAxes();
			_linkingSelectionModel.setLinkageActive(false);
		}

		super.setTopTab(newTab);

		if (newTab instanceof AbstractPlotPlugin) {
			_topPlot = (AbstractPlotPlugin) newTab;
		} else {
			_topPlot = null;
		}

		// Set linkage between displays
        _linkingSelectionModel.setLeftListeners(getTopTab() == null ? null : getTopTab().getLinkedSelectionModels());

		// Restore the linkage and refresh controls
		if (!_swappingDisplays) {
			_linkingSelectionModel.setLinkageActive(linkageActive);
			refreshControls();
		}
	}

	@Override
	public void setBottomTab(AuroraTab newTab) {

		// Remember existing linkage before clean up
		boolean linkageActive = _linkingSelectionModel.isLinkageActive();

		// Clean up/disable existing linkage
		if (!_swappingDisplays) {
			// This must run before super.setBottomTab replaces the tab, because cleanupLinkAxes
			// reads _topPlot and _bottomPlot, which still point at the old plots.
			maybeCleanupLinkAxes();
			_linkingSelectionModel.setLinkageActive(false);
		}

		super.setBottomTab(newTab);

		if (newTab instanceof AbstractPlotPlugin) {
			_bottomPlot = (AbstractPlotPlugin) newTab;
		} else {
			_bottomPlot = null;
		}

		// Set linkage between displays
        _linkingSelectionModel.setRightListeners(getBottomTab() == null ? null : getBottomTab().getLinkedSelectionModels());

		// Restore the linkage and refresh controls
		if (!_swappingDisplays) {
			_linkingSelectionModel.setLinkageActive(linkageActive);
			refreshControls();
		}
	}

	private void refreshControls() {
		// The order matters. All buttons are cleared first, then enabled only for the current pair
		// of tabs, and only then clicked by selectDefaults. doClick fires the action listeners, so
		// linking is actually performed, not just shown.
		deselectAndDisableControls();
		updateControls();
		selectDefaults();
	}

	@Override
	protected void populateToolBar(JToolBar toolBar) {
		super.populateToolBar(toolBar);

		toolBar.add(new JToolBar.Separator());

		_linkAxesButton = new JToggleButton(PlotGuiUtil.LINK_TIME_ICON);
		_linkAxesButton.setToolTipText("Link compatible x-axes");
		_linkAxesButton.addActionListener(new LinkAxesAction());

		_linkCriteriaButton = new JToggleButton(PlotGuiUtil.LINK_PALETTE_ICON);
		_linkCriteriaButton.setToolTipText("Link filtration and coloring criteria");
		_linkCriteriaButton.addActionListener(new LinkCriteriaAction());

        _linkSelectionButton = new JToggleButton(PlotGuiUtil.LINK_SELECTION_ICON);
        _linkSelectionButton.setToolTipText("Link element selection");
        _linkSelectionButton.addActionListener(new LinkSelectionAction());

		_swapDisplaysButton = new JButton(PlotGuiUtil.EXCHANGE_ICON);
		_swapDisplaysButton.setToolTipText("Switch displays");
		_swapDisplaysButton.addActionListener(new SwapDisplaysAction());

		toolBar.add(_linkAxesButton);
		toolBar.add(_linkCriteriaButton);
        toolBar.add(_linkSelectionButton);
		toolBar.add(_swapDisplaysButton);
		updateControls();
	}

	private void deselectAndDisableControls() {

		_linkAxesButton.setSelected(false);
        _linkSelectionButton.setSelected(false);
		_linkCriteriaButton.setSelected(false);

		_linkAxesButton.setEnabled(false);
        _linkSelectionButton.setEnabled(false);
		_linkCriteriaButton.setEnabled(false);
		_swapDisplaysButton.setEnabled(false);
	}

	private void updateControls() {

		if (_topPlot != null && _bottomPlot != null) {
			AxisLogic<?> topAxis = _topPlot.getPlotLogic().getXAxisLogic();
			AxisLogic<?> bottomAxis = _bottomPlot.getPlotLogic().getXAxisLogic();
			// Link axes stays disabled, from deselectAndDisableControls, unless both tabs are
			// plots.
			_linkAxesButton.setEnabled(xAxesCanBeLinked(topAxis, bottomAxis));
		}

		_linkCriteriaButton.setEnabled(shouldEnableLinkCriteriaButton());

        if (getTopTab() != null && getBottomTab() != null) {
            List<LinkableSelectionModel> topLinkedSelectionModels = getTopTab().getLinkedSelectionModels();
            boolean topEnabled = topLinkedSelectionModels != null && topLinkedSelectionModels.size() > 0;
            List<LinkableSelectionModel> bottomLinkedSelectionModels = getBottomTab().getLinkedSelectionModels();
            boolean bottomEnabled = bottomLinkedSelectionModels != null && bottomLinkedSelectionModels.size() > 0;
            _linkSelectionButton.setEnabled(topEnabled && bottomEnabled);
        }

        // Swapping needs only one tab, since an empty side simply moves to the other position.
        _swapDisplaysButton.setEnabled(getTopTab() != null || getBottomTab() != null);
	}

	private boolean shouldEnableLinkCriteriaButton() {
		// Can only link criteria when the bottom display is a scheduling plot
		if (_bottomPlot == null || !(_bottomPlot.getPlotDisplay() instanceof SchedulingPlotDisplay)) {
			return false;
		}

		if (_topPlot != null) {
			// ... and when the top tab is also a scheduling plot
			return _topPlot.getPlotLogic() instanceof SchedulingPlotLogic;

		} else {
			// ... or the tabular editor
			return getTopTab() instanceof TabularEditor;
		}
	}

	/**
	 * Returns false when either axis is null, unless both are TemporalAxisLogic instances.
	 */
	private boolean xAxesCanBeLinked(AxisLogic<?> topAxis, AxisLogic<?> bottomAxis) {
		// TemporalAxisLogic is special: You just need 2 instances of it to link them.
		if (topAxis instanceof TemporalAxisLogic && bottomAxis instanceof TemporalAxisLogic) {
			return true;
		}
		// Otherwise they have to be the same type of axis.
		if (topAxis != null && bottomAxis != null && topAxis.getClass().equals(bottomAxis.getClass())) {
			return true;
		}
		return false;
	}

	private void selectDefaults() {

		// During restoreState the saved selections decide which links are on, so the defaults must
		// not click buttons first.
		if (_restoringState) {
			return;
		}

		// These should always be on if they are enabled.
		if (_linkCriteriaButton.isEnabled() && !_linkCriteriaButton.isSelected()) {
			_linkCriteriaButton.doClick();
		}
        if (_linkSelectionButton.isEnabled() && !_linkSelectionButton.isSelected()) {
            _linkSelectionButton.doClick();
        }

		// Default to linking axes if possible
		if (_linkAxesButton.isEnabled() && !_linkAxesButton.isSelected() && defaultToLinkedAxesIfPossible()) {
			_linkAxesButton.doClick();
		}
	}

	/**
	 * Called during default logic to determine if we should use linked axes.
	 * 
	 * Test/override/experiment point for defaults of the x-axes being linked.
	 */
	protected boolean defaultToLinkedAxesIfPossible() {
		return true;
	}

	/* ******************************************************* */
	/*     Search, filter and find-related delecarations        */
	/* ******************************************************* */

	@Override
	public FindStrategy createFindStrategy() {
		FindStrategy top = getTopTab() instanceof FindProvider ? ((FindProvider) getTopTab()).createFindStrategy() : null;
		FindStrategy bottom = getBottomTab() instanceof FindProvider ? ((FindProvider) getBottomTab()).createFindStrategy() : null;

		// Returns null when neither tab can provide a find strategy.
		if (top == null) {
			return bottom;
		}

		if (bottom == null) {
			return top;
		}

		return new CompositeFindStrategy(top, bottom);
	}

	@Override
	public JDialog createFindDialog(Window parent) {
		return new FindDialog(parent, createFindStrategy(), getFindProviderName());
	}

	@Override
	public String getFindProviderName() {
		return getTabTitle();
	}

	/* ************************************************************* */
	/*             Implements persistence of state                   */
	/* ************************************************************* */

	@Override
	protected UIPluginState createState() {
		return new SplitPlotState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		SplitPlotState splitState = (SplitPlotState) state;

		splitState._linkAxes = _linkAxesButton.isSelected();
		splitState._linkCriteria = _linkCriteriaButton.isSelected();
        splitState._linkSelection = _linkSelectionButton.isSelected();
	}

	@Override
	public void restoreState(UIPluginState uiState) {
		// Set before super.restoreState, which may replace tabs and so reach refreshControls and
		// selectDefaults.
		_restoringState = true;

		super.restoreState(uiState);

		SplitPlotState splitState = (SplitPlotState) uiState;

		// doClick is used so the action listeners do the linking work. A button is only toggled
		// when it is enabled for the current tabs and its saved value differs from its current
		// one.
		if (_linkCriteriaButton.isEnabled() && splitState._linkCriteria != _linkCriteriaButton.isSelected()) {
			_linkCriteriaButton.doClick();
		}
        if (_linkSelectionButton.isEnabled() && splitState._linkSelection != _linkSelectionButton.isSelected()) {
            _linkSelectionButton.doClick();
        }

		// Axes are linked last, after the criteria and selection linkage are already settled.
		if (_linkAxesButton.isEnabled() && splitState._linkAxes != _linkAxesButton.isSelected()) {
			_linkAxesButton.doClick();
		}

		_restoringState = false;
	}

	/* ********************************************************************* */
	/*     Implements "Link X Axes" mode, where the same axis logic is       */
	/*     used for both displays.                                           */
	/* ********************************************************************* */

	/**
	 * Need to save and restore these items when the axes links are broken, i.e. returned to separate axes.
	 */
	private class LinkAxesState {
		private AxisLogic<?>	savedAxisLogic;
		private BoundedRangeModel	savedScrollModel;

	}

	private class LinkAxesAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Linking needs two plots; doLinkAxes and cleanupLinkAxes dereference both without
			// checks.
			if (_topPlot == null || _bottomPlot == null) {
				return;
			}

			if (_linkAxesButton.isSelected()) {
				doLinkAxes();
				turnOffMarkupPanelsForBarcharts();
				maybeSyncYAxisWidths(_topPlot, _bottomPlot);

			} else {
				cleanupLinkAxes();
				turnOnMarkupPanelsForBarcharts();
			}

			// The bottom plot is rebuilt in both directions, since its x-axis logic and scroll
			// model have just been replaced or restored.
			_bottomPlot.getPlotLogic().postEvent(new PlotNeedsRebuildEvent(false));
		}

	}

	/**
	 * If we're linking criteria, propagate the criteria from the top display to the bottom
	 */
	private class LinkCriteriaAction implements ActionListener {
		// saved when the button is selected so it can be restored when the button is deselected.
		private CriteriaModel savedCriteriaModel = null;

		@Override
		public void actionPerformed(ActionEvent e) {

			if (_bottomPlot == null) {
				return;
			}

			CriteriaModel modelToApply = null;

			if (_linkCriteriaButton.isSelected()) {

				// The casts below rely on shouldEnableLinkCriteriaButton, which only enables this
				// button when the bottom plot, and a top plot if present, use scheduling plot
				// logic.
				modelToApply = getCriteriaModelForLinking();

				if (modelToApply != null) {
					// save the CM associated with the bottom display				
					SchedulingPlotLogic bottomPlotLogic = (SchedulingPlotLogic) _bottomPlot.getPlotLogic();
					savedCriteriaModel = bottomPlotLogic.getCriteriaModel();

				} else {
					// nothing to link from the top display; revert whatever we did
					savedCriteriaModel = null;
					// Nothing was applied, so the button is cleared to keep it consistent with the
					// bottom display.
					_linkCriteriaButton.setSelected(false);
				}

			} else {
				// used the saved CM
				modelToApply = savedCriteriaModel;
			}

			if (modelToApply != null) {
				SchedulingPlotDisplay display = (SchedulingPlotDisplay) _bottomPlot.getPlotDisplay();
				display.setCriteriaModel(modelToApply);
			}
		}

		private CriteriaModel getCriteriaModelForLinking() {
			if (_topPlot != null) {
				SchedulingPlotLogic topPlotLogic = (SchedulingPlotLogic) _topPlot.getPlotLogic();
				return topPlotLogic.getCriteriaModel();

			}

			if (getTopTab() instanceof TabularEditor) {
				return buildCriteriaModelForTabularEditor();
			}

			return null;
		}

		private CriteriaModel buildCriteriaModelForTabularEditor() {
			TabularEditor tabularEditor = (TabularEditor) getTopTab();
			SchedulingPlotLogic bottomPlotLogic = (SchedulingPlotLogic) _bottomPlot.getPlotLogic();
			// Works on a new CriteriaModel built from the bottom model, so the bottom display's
			// own model is kept intact for savedCriteriaModel.
			CriteriaModel bottomCriteriaModel = new CriteriaModel(bottomPlotLogic.getCriteriaModel());
			CriteriaRule tabularEditorRule = TabularEditorFiltersAsCriteriaRuleBuilder.build(tabularEditor, bottomCriteriaModel);

			// A null rule means the editor has no filters; the warning is shown and the caller
			// clears the button.
			if (tabularEditorRule == null) {
				showTabularEditorLinkWarning();
				return null;
			}

			// The bottom plot might have existing filtration rules. We need to remove them, cause 
			// we're replacing them with the tabular editor rules. Targeting rules remain unaffected.
			bottomCriteriaModel.getFiltrationRules().forEach(bottomCriteriaModel::removeRule);

			bottomCriteriaModel.addRule(tabularEditorRule);
			return bottomCriteriaModel;
		}

		private void showTabularEditorLinkWarning() {
			Window parent = GuiUtil.getParentWindow(SplitPlotTab.this);
			String message = "The Tabular Editor does not have any filters so there is nothing to link"; //$NON-NLS-1$
			JOptionPane.showMessageDialog(parent, message, null, JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public List<LinkableSelectionModel> getLinkedSelectionModels() {
		return Arrays.asList(_linkingSelectionModel);
	}

	private class LinkSelectionAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
            _linkingSelectionModel.setLinkageActive(_linkSelectionButton.isSelected());
		}
	}

	/**
	 * Disconnects the PlotEventForwarders, and restores the state that was saved when we linked the axes.
	 * 
	 * Called when switching from linked axes to separate axes.
	 */
	private void cleanupLinkAxes() {
		// Precondition: the axes are currently linked, so both saved fields were filled by
		// doLinkAxes.
		_bottomPlot.setXAxisLogic(_linkAxesState.savedAxisLogic);
		JScrollBar bottomScrollBar = _bottomPlot.getPlotDisplay().getScrollPane().getHorizontalScrollBar();
		bottomScrollBar.setModel(_linkAxesState.savedScrollModel);

		_linkAxesState.savedAxisLogic = null;
		_linkAxesState.savedScrollModel = null;

		// Disconnect TopPlot's axis logic from the bottom display too
		AxisLogic<?> topAxisLogic = _topPlot.getPlotLogic().getXAxisLogic();
		// Undoes configureForPlugin from doLinkAxes, because the top logic is no longer shared
		// with the bottom plot.
		topAxisLogic.deconfigureForPlugin(_bottomPlot);

		// detach only acts if the forwarder was attached, so calling it twice is harmless.
		_plotEventForwarderTopToBottom.detach();
		_plotEventForwarderBottomToTop.detach();

		if (_topPlot instanceof TemporalPlotPlugin && _bottomPlot instanceof TemporalPlotPlugin) {
			((TemporalPlotDisplay) _bottomPlot.getPlotDisplay()).enableCollapseToggle();
		}
	}

	/**
	 * Saves state and connects a pair of PlotEventForwarders which forward plot config events between the split tabs.
	 */
	private void doLinkAxes() {
		// These tests have been done by the caller:
		//     1) Are both tabs a plot display?
		//     2) Are both of the plot displays using a compatible axis?

		AxisLogic<?> topAxisLogic = _topPlot.getPlotLogic().getXAxisLogic();
		AxisLogic<?> bottomAxisLogic = _bottomPlot.getPlotLogic().getXAxisLogic();

		// Save existing X axis state and set the same axis logic instance on the bottom axis.
		_linkAxesState.savedAxisLogic = bottomAxisLogic;
		// The shared logic is configured for the bottom plot before being installed on it.
		topAxisLogic.configureForPlugin(_bottomPlot);
		_bottomPlot.setXAxisLogic(topAxisLogic);

		// Create event listeners to keep the 2 displays synced when the axis is changed.
		_plotEventForwarderTopToBottom.attach();
		_plotEventForwarderBottomToTop.attach();

		// Attach the bottom scroll bar's model to the top scroll bar so they scroll together.
		JScrollBar topScrollBar = _topPlot.getPlotDisplay().getScrollPane().getHorizontalScrollBar();
		JScrollBar bottomScrollBar = _bottomPlot.getPlotDisplay().getScrollPane().getHorizontalScrollBar();

		// Sharing one BoundedRangeModel makes both horizontal scroll bars move together. The
		// bottom's own model is saved so unlinking restores independent scrolling.
		_linkAxesState.savedScrollModel = bottomScrollBar.getModel();
		bottomScrollBar.setModel(topScrollBar.getModel());

		// Only the top plot may collapse down time while linked, since the shared axis follows the
		// top plot.
		if (_topPlot instanceof TemporalPlotPlugin && _bottomPlot instanceof TemporalPlotPlugin) {
			String temporalAxisLogicToolTip = "<html>When the axes are linked, you may only collapse the down time for the top plot.<br>To collapse the down time for this plot, swap the displays.</html>";
			((TemporalPlotDisplay) _bottomPlot.getPlotDisplay()).disableCollapseToggle(temporalAxisLogicToolTip);
		}
	}

	/**
	 * When syncing top and bottom events from the top display to the bottom.
	 */
	private class PlotEventForwarderTopToBottom {

		private boolean _attached;

		private void attach() {
			_topPlot.getEventHandler().attachListeners(this);
			_attached = true;
		}

		private void detach() {
			if (_attached) {
				_topPlot.getEventHandler().detachListeners(this);
				_attached = false;
			}
		}

		@PlotEventMethod(PlotNeedsRescaleEvent.class)
		public void forwardPlotEvent(PlotNeedsRescaleEvent event) {
			// Only x-axis rescales are forwarded; the y-axes stay independent.
			if (event.getWhichAxis() == WhichAxis.X || event.getWhichAxis() == WhichAxis.BOTH) {
				_bottomPlot._eventHandler.postEvent(event);
			}
		}

		@PlotEventMethod(AxisReinitEvent.class)
		public void forwardPlotEvent(AxisReinitEvent event) {
			if (event.getWhichAxis() == WhichAxis.X || event.getWhichAxis() == WhichAxis.BOTH) {
				_bottomPlot._eventHandler.postEvent(event);

			} else {
				// A y-only reinit on the top changes its axis width, so the bottom is resized to
				// keep the plot areas aligned.
				maybeSyncYAxisWidths(_topPlot, _bottomPlot);
			}
		}

		@PlotEventMethod(PlotAxisLogicChangedEvent.class)
		public void handlePlotAxisLogicChangedEvent(PlotAxisLogicChangedEvent event) {

			if (event.getWhichAxis() == WhichAxis.X) {
				AxisLogic<?> topLogic = _topPlot.getPlotLogic().getXAxisLogic();
				// If the top display swaps in a new x-axis logic, the bottom adopts the same
				// instance so the axes stay shared.
				_bottomPlot.setXAxisLogic(topLogic);
				_bottomPlot._eventHandler.postEvent(event);
			}
		}

	}

	/**
	 * When syncing bottom and top events from the bottom display to the top.
	 */
	private class PlotEventForwarderBottomToTop {

		private boolean _attached;

		private void attach() {
			_bottomPlot.getEventHandler().attachListeners(this);
			_attached = true;
		}

		private void detach() {
			if (_attached) {
				_bottomPlot.getEventHandler().detachListeners(this);
				_attached = false;
			}
		}

		/*
		 * When the bottom y-axis is reinitialized, sync its width to the top display.
		 */ 
		@PlotEventMethod(AxisReinitEvent.class)
		public void forwardPlotEvent(AxisReinitEvent event) {
			// Only y reinit matters here; x changes come from the top, which owns the shared x
			// logic.
			if (event.getWhichAxis() == WhichAxis.Y) {
				maybeSyncYAxisWidths(_bottomPlot, _topPlot);
			}
		}

	};

	private void turnOffMarkupPanelsForBarcharts() {

		String tooltip = "<html>When the axes are linked, you can't turn on the markup<br>because it interferes with the linking process.</html>";

		// The markup panel is forced off and locked while axes are linked; the tooltip explains
		// why it is disabled.
		for (AbstractPlotPlugin plot : new AbstractPlotPlugin[] { _topPlot, _bottomPlot }) {
			if (plot instanceof BarchartPlotPlugin) {
				BarchartPlotPlugin barchartPlot = (BarchartPlotPlugin) plot;
				barchartPlot.getPlotDisplay().setShowMarkupPanel(false);
				barchartPlot.getPlotDisplay().disableShowMarkupPanel(tooltip);
			}
		}
	}

	private void turnOnMarkupPanelsForBarcharts() {
		for (AbstractPlotPlugin plot : new AbstractPlotPlugin[] { _topPlot, _bottomPlot }) {
			if (plot instanceof BarchartPlotPlugin) {
				BarchartPlotPlugin barchartPlot = (BarchartPlotPlugin) plot;
				// Markup is only re-enabled, not switched back on; the user chooses whether to
				// show it.
				barchartPlot.getPlotDisplay().enableShowMarkupPanel();
			}
		}
	}

    private void maybeSyncYAxisWidths(AbstractPlotPlugin source, AbstractPlotPlugin target) {
        Component sourceHeader = source.getPlotDisplay().getFixedYAxisHeader();
        Component targetHeader = target.getPlotDisplay().getFixedYAxisHeader();

        if (sourceHeader instanceof AxisDisplay && targetHeader instanceof AxisDisplay) {
            AxisDisplay sourceAxis = (AxisDisplay) sourceHeader;
            AxisDisplay targetAxis = (AxisDisplay) targetHeader;
            int sourceMinorSize = sourceAxis.getMinorAxisSize();
            int targetMinorSize = targetAxis.getMinorAxisSize();
            // The check for equal sizes ends the sync. The reinit posted below can trigger the
            // opposite forwarder, which then finds equal widths and does nothing, so events do not
            // bounce back and forth.
            if (sourceMinorSize != targetMinorSize) {
                targetAxis.setMinorAxisSize(sourceMinorSize);
                // Regenerate target axis and repaint to reflect the change
                targetAxis.getDisplayLogic().getLogic().postEvent(new AxisReinitEvent(WhichAxis.Y));
                target.getPlotDisplay().revalidate();
            }
        }
    }

    private class SwapDisplaysAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// If the axes we're linked, first disconnect them...
			maybeCleanupLinkAxes();

			// The flag must be set before the tabs are re-added so that setTopTab and setBottomTab
			// skip their own clean-up and linkage restore; this action cleans up the axes first
			// and refreshes the controls once at the end.
			_swappingDisplays = true;

			// Get the tabs ...
			AuroraTab topTab = getTopTab();	
			AuroraTab bottomTab = getBottomTab();

			// Remove the tabs.				
			if (topTab != null) {
				// Both tabs are taken out of the split pane before being re-added in swapped
				// positions.
				_splitPane.remove(topTab);
			}

			if (bottomTab != null) {
				_splitPane.remove(bottomTab);
			}

			// Add them back, but in reverse order.  This will call our setTopTab and setBottomTab methods.
			setTopTab(bottomTab);
			setBottomTab(topTab);

            // One refresh after both tabs are set; selectDefaults then re-links whatever is
            // enabled for the new arrangement.
            refreshControls();

			_swappingDisplays = false;
		}

	}

	/**
	 * If the axes are linked, disconnect them. If the criteria are linked, restore the bottom criteria.
	 */
	private void maybeCleanupLinkAxes() {
		// Cleans up only when linking was possible and is active, so that cleanupLinkAxes always
		// has saved state to restore.
		if (_linkAxesButton.isEnabled() && _linkAxesButton.isSelected()) {
			cleanupLinkAxes();
			turnOnMarkupPanelsForBarcharts();
		}
		if (_linkCriteriaButton.isEnabled() && _linkCriteriaButton.isSelected()) {
			_linkCriteriaButton.doClick();
		}
	}

}
