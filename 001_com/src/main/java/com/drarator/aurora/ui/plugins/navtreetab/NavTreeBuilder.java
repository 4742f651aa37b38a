package com.drarator.aurora.ui.plugins.navtreetab;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;
import com.drarator.aurora.ui.view.navtree.NavTreeNode;
import com.drarator.aurora.util.ConfigObject;

/**
 * Helper class which assists with building a nav tree
 * and its tabular editor children
 */
public abstract class NavTreeBuilder {
	
	public NavTreeBuilder() {
		
	}
	
	/**
	 * Fills the given empty root node with the tab's tree. The root is created by the caller
	 * before this runs.
	 */
	public abstract void buildNavTree(SchedulingGuiDataModel ogmaDataModel, ConfigObject config, NavTreeNode rootNode);
	
	/**
	 * Construct a tabular editor according to the settings
	 * of the supplied {@link ElementTypeConfiguration}
	 * 
	 * @param elTypeConfig The element type configuration. Specifies how the editor is built
	 * @param ogmaDataModel data model instance
	 * @param config configuration object
	 * @param tabName The name of the tab which houses the tabular editor
	 * @return the initialized tabular editor
	 */
	protected TabularEditor buildTabularEditor(final ElementTypeConfiguration elTypeConfig, final SchedulingGuiDataModel ogmaDataModel, final ConfigObject config, final String tabName) {
		// Must be the nav-node-compatible subclass so the nav tree can stop cell editing when it
		// is deactivated.
		final TabularEditor tabularEditor = new NavNodeCompatibleTabularEditor();
		
		final TabularEditorSettings settings = new TabularEditorSettings(elTypeConfig);
		tabularEditor.setSettings(settings);
		tabularEditor.setToolBarSettings(new TabularEditor.ToolBarSettings(false, false));
		tabularEditor.setTabTitle(tabName);
		// init comes last, after settings, toolbar and title are all set, so it sees the finished
		// configuration.
		tabularEditor.init(ogmaDataModel, config);
		
		return tabularEditor;
	}
	
	/**
	 * Initializes the given tab in place and returns the same instance, so calls can be chained.
	 */
	protected AuroraTab configureAuroraTab(final SchedulingGuiDataModel ogmaDataModel, final ConfigObject config, final AuroraTab auroraTab) {
		
		auroraTab.init(ogmaDataModel, config);
		
		return auroraTab;
	}
}
