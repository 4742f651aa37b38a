/*
 * Maps defaults file keys to human-readable labels, filling a static map lazily on the first
 * lookup. Plugin-specific keys have the form "subfolder/file" with labels "Plugin title:
 * description", one per plugin known to the tab manager at that moment; two keys are not tied to
 * any plugin.
 */
package com.drarator.aurora.ui.view.defaults;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.PluginMetadata;

import java.util.Map;

public class UIDefaultsDescriptiveNames {
	
	private static Map<String, String> QUALIFIED_NAMES = Maps.newHashMap();
	
	private static void init() {
		// The two plugin-independent entries make the map non-empty after the first call, so the
		// plugin list is read only once and plugins registered later get no labels.
		if (QUALIFIED_NAMES.isEmpty()) {
			putForEachPlugin("rules", "Style and Filtration Criteria");
			putForEachPlugin("definition", "Plot Configuration");
			putForEachPlugin("labels", "Labels");
			putForEachPlugin("markup", "Markup Header");
			putForEachPlugin("markup_footer", "Markup Footer");
			putForEachPlugin("configuration", "Configuration");
			putDesc("job_display_basis", "Job Display Basis");
			putDesc("terminology", "Terminology");
		}
	}
	
	private static void putForEachPlugin(String configFile, String configDesc) {
		AuroraTabManager tabMgr = GuiFacade.getAuroraTabManager();
		for (String pluginTitle : tabMgr.getPluginTitles()) {
			PluginMetadata pluginMetadata = tabMgr.getPluginMetadata(pluginTitle);
			String subfolder = pluginMetadata.getString("defaults subfolder");
			// String.valueOf turns a missing subfolder into "null", giving keys such as
			// "null/rules" rather than failing.
			putDesc(new StringBuilder(String.valueOf(subfolder)).append("/").append(configFile).toString(), new StringBuilder(String.valueOf(pluginTitle)).append(": ").append(configDesc).toString());
		}
	}
	
	private static void putDesc(String configFile, String configDesc) {
		QUALIFIED_NAMES.put(configFile, configDesc);
	}
	
	public static String getDescriptiveName(String configFile) {
		init();
		// Returns null for any key not registered during init.
		return QUALIFIED_NAMES.get(configFile);
	}
	
}
