package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MarkTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates tabs through a plugin factory and keeps track of the tabs it has created.
 */
public class AuroraTabManager {
  /**
   * a factory from which the tab manager learns how to instantiate tabs.
   */
  protected PluginFactory _pluginFactory;
  /**
   * Tabs that have been instantiated through this manager.
   */
  protected Set<AuroraTab> _activeTabs = new HashSet<AuroraTab>();

  /**
   * Creates an AuroraTabManager backed by the given plugin factory
   * 
   * @param pluginFactory
   */
  public AuroraTabManager(PluginFactory pluginFactory) {
    super();
    _pluginFactory = pluginFactory;
  }

  /**
   * All the names of fully handled plugins
   * 
   * @return
   */
  public Iterable<String> getPluginTitles() {
    return _pluginFactory.getPluginTitles();
  }

  /**
   * Returns the metadata stored for the named plugin
   * 
   * @return
   */
  public PluginMetadata getPluginMetadata(String pluginName) {
    return _pluginFactory.getPluginMetadata(pluginName);
  }

  public PluginFactory getPluginFactory() {
    return _pluginFactory;
  }

  /**
   * Maps a name to a plugin class, and provides metadata regarding the class.
   * 
   * @param tabClass
   * @param metaData
   */
  public void addPluginNameMapping(Class<?> tabClass, PluginMetadata metaData) {
    // make sure that the class name stored in the metadata map matches the
    // given tab class
    metaData = PluginMetadata.extend(metaData, "class", tabClass);
    _pluginFactory.addPluginNameMapping(tabClass, metaData);
  }

  /**
   * instantiates a plugin and registers it with this manager.
   * 
   * @param pluginName
   * @param tabTitle
   *        <br>
   *        <br>
   *        TODO: exception handling (if plugin not found)
   */
  public AuroraTab instantiatePluginByName(String pluginName, String tabTitle, boolean inEditTab,
      SchedulingGuiDataModel dataModel, ConfigObject config) {
    // A null result for an unknown name is returned to the caller as is, and nothing is
    // registered.
    AuroraTab tab = _pluginFactory.instantiatePluginByName(pluginName);
    if (tab != null) {
      MarkTracker.markStart("AuroraTabManager.instantiatePluginByName");
      tab.setTabTitle(tabTitle);
      tab.setInEditTab(inEditTab);
      // Title and edit flag are set before initialize, so plugin init code can read them.
      _pluginFactory.initialize(tab, dataModel, config);
      // register the plugin with this manager
      tabAdded(tab);
      MarkTracker.markEnd("AuroraTabManager.instantiatePluginByName");
    }
    return tab;
  }
  
  /**
   * instantiates a plugin and registers it with this manager without setting the tab's title.
   * @param pluginName
   * @return the new tab or null
   */
  public AuroraTab instantiatePluginByName(String pluginName, boolean inEditTab,
      SchedulingGuiDataModel dataModel, ConfigObject config) {
    AuroraTab tab = _pluginFactory.instantiatePluginByName(pluginName);
    if (tab != null) {
      tab.setInEditTab(inEditTab);
      _pluginFactory.initialize(tab, dataModel, config);
      tabAdded(tab);
    }
    return tab;
  }

  /**
   * instantiates a plugin from a saved state and registers it with this manager.
   * 
   * @return the AuroraTab instance created, or null
   */
  public AuroraTab instantiatePluginByState(UIPluginState subState, boolean inEditTab,
      SchedulingGuiDataModel dataModel, ConfigObject config) {
    AuroraTab plugin = _pluginFactory.instantiatePluginByName(subState._pluginName);
    if (plugin != null) {
      plugin.setInEditTab(inEditTab);
      _pluginFactory.initialize(plugin, dataModel, config);
      // State is restored after initialize, because restore relies on components that init builds.
      // A tab that is later closed removes itself through closing().
      plugin.restoreState(subState);
      // register the plugin with this manager
      tabAdded(plugin);
    } else {
      System.out.println("Could not complete instantiation for unknown plugin " + subState._pluginName);
    }
    return plugin;
  }

  /**
   * Notifies the tab manager that a tab has been instantiated.
   * 
   * @param tab
   */
  public void tabAdded(AuroraTab tab) {
    // The set is backed by a HashSet, so adding the same tab twice has no effect.
    _activeTabs.add(tab);
  }

  public void tabRemoved(AuroraTab tab) {
    _activeTabs.remove(tab);
  }

  /**
   * All the tabs instantiated by this manager.
   * 
   * @return
   */
  public Set<AuroraTab> getActiveTabs() {
    // Returns the live set. Callers that iterate it while tabs open or close need their own copy.
    return _activeTabs;
  }
}
