/*
 * Builds a config file path as RuntimeConfigDir/filename, prefixed with RootDir when RootDir is
 * set and non-empty.
 */
package com.drarator.aurora.filing.fileimport.config;

import com.drarator.aurora.util.ConfigObject;

public class ConfigImportHelpers {
	public String getFullImportFile(String filename, ConfigObject config) {
		String fullPath = config.getStringParam("RuntimeConfigDir") + "/" + filename;
		String configDir = config.getStringParam("RootDir");
		if (configDir != null && !configDir.equals("")) {
			// For example, RootDir "r", RuntimeConfigDir "c" and filename "f" give "r/c/f".
			fullPath = String.format("%s/%s", configDir, fullPath);
		}
		return fullPath;
	}
}
