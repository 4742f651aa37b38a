/*
 * Builds and restores the scheduling results panel shown for one navigation tree node. The node
 * hands that panel its data model, config, classification registry, filter and add-tab options.
 * buildComponent makes a new panel and registers its metadata with the tab manager.
 * restoreComponent lets the superclass restore the tab, then applies the same options and filter
 * again. clearCustomTabs works on the saved state while the node is saved, and on the live panel
 * otherwise.
 */
package com.drarator.aurora.ui.view.navtree;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.classification.ClassificationFilter;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.SchedulingResultsPanel;
import com.drarator.aurora.ui.view.SchedulingResultsState;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Cursor;

public class ResultsNavTreeNode extends DisposableNavTreeNode {
	private final SchedulingGuiDataModel _dataModel;
	private final ConfigObject _config;
	private final ClassificationRegistry _registry;
	private final ClassificationFilter _filter;
	/**
	 * Stays null when a constructor without addTabOptions is used, and is handed to the panel
	 * unchanged.
	 */
	private String[] _addTabOptions = null;

	/**
	 * The shorter constructors all chain to the last one and fill each argument they lack with
	 * null.
	 */
	public ResultsNavTreeNode(String name, SchedulingGuiDataModel dataModel, ConfigObject config) {
		this(name, dataModel, config, null, null);
	}

	public ResultsNavTreeNode(String name, SchedulingGuiDataModel dataModel, ConfigObject config, String[] addTabOptions) {
		this(name, dataModel, config, null, null, addTabOptions);
	}

	public ResultsNavTreeNode(String name, SchedulingGuiDataModel dataModel, ConfigObject config, ClassificationRegistry registry,
			ClassificationFilter filter) {
		this(name, dataModel, config, registry, filter, null);
	}

	public ResultsNavTreeNode(String name, SchedulingGuiDataModel dataModel, ConfigObject config, ClassificationRegistry registry,
			ClassificationFilter filter, String[] addTabOptions) {
		super(name);
		_dataModel = dataModel;
		_config = config;
		_registry = registry;
		_filter = filter;
		_addTabOptions = addTabOptions;
	}

	@Override
	protected AuroraTab buildComponent() {
		SchedulingResultsPanel panel = new SchedulingResultsPanel(_addTabOptions);
		// One metadata title is used both as the tab title and as the plot type name.
		String plotType = AuroraTab.getMetadata(panel).getString("title");
		panel.setTabTitle(plotType);
		panel.setPlotTypeName(plotType);
		// The mapping is registered on each build, keyed by the panel class.
		GuiFacade.getGui().getAuroraTabManager().addPluginNameMapping(panel.getClass(), AuroraTab.getMetadata(panel));
		panel.setClassificationFilter(_registry, _filter);
		// init is called last, after the classification filter has been set on the panel.
		panel.init(_dataModel, _config);
		return panel;
	}

	@Override
	protected AuroraTab restoreComponent() {
		Cursor origCursor = GuiFacade.getMainWindow().getCursor();
		// A wait cursor is shown while the superclass restores the tab, and the cursor saved above
		// is put back afterwards.
		GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		AuroraTab restored = super.restoreComponent();
		// Only results panels get the options and filter again; any other tab, or null, is
		// returned as it is.
		if (restored != null && restored instanceof SchedulingResultsPanel) {
			SchedulingResultsPanel tab = (SchedulingResultsPanel) restored;
			tab.setAddTabOptions(_addTabOptions);
			tab.setClassificationFilter(_registry, _filter);
		}
		GuiFacade.getMainWindow().setCursor(origCursor);
		return restored;
	}

	public void clearCustomTabs() {
		// While saved, this empties the list of saved custom tab states; if the node is neither
		// saved nor built, nothing happens.
		if (_saved) {
			SchedulingResultsState state = (SchedulingResultsState) _savedState;
			state._states.clear();
		} else if (_component != null) {
			((SchedulingResultsPanel) _component).clearCustomTabs();
		}
	}

}
