/*
 * Contract for registering plugin tabs by class and metadata, creating them by title, initializing
 * them against a data model and configuration, and listing titles with their metadata.
 */
package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ConfigObject;

public interface PluginFactory {
	public void addPluginNameMapping(Class<?> tabClass, PluginMetadata metaData);

	public AuroraTab instantiatePluginByName(String pluginTitle);

	public void initialize(AuroraTab plugin, SchedulingGuiDataModel dataModel, ConfigObject config);

	public Iterable<String> getPluginTitles();

	public PluginMetadata getPluginMetadata(String title);
}
