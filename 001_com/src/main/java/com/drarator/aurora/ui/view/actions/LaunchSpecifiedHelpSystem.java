/*
 * Help launcher with a list of candidate locations that opens the first one that exists on disk.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.view.help.HelpVersionVerifier;

import java.io.File;

public class LaunchSpecifiedHelpSystem extends LaunchHelpSystemListener {
	
	/**
	 * Shared fallback list, set through setDefaultUrls or filled lazily by the array constructor.
	 */
	protected static String[] DEFAULT_URLS = null;
	
	public static String getDefaultUserManualName() {
		return "AuroraUserManual.chm";
	}
	
	public static void setDefaultUrls(final String[] defaultUrls) {
		DEFAULT_URLS = defaultUrls;
	}
	
	public static String getDefaultHelpUrl() {
		String userHome = FileManager.getAuroraApplicationDataDirectory();
		String helpUrl = getDefaultUserManualName();
		// The path is built under the application data directory with a backslash separator, and
		// the version verifier runs on it before it is returned.
		String userHomeHelp = userHome + "\\" + helpUrl;
		HelpVersionVerifier versionVerifier = new HelpVersionVerifier();
		versionVerifier.verifyHelpVersion(userHomeHelp);
		return userHomeHelp;
	}
	
	protected String[] _urls;
	
	public LaunchSpecifiedHelpSystem(final String url) {
		_urls = new String[1];
		_urls[0] = url;
	}
	
	public LaunchSpecifiedHelpSystem(String[] urls) {
		if (urls == null) {
			if (DEFAULT_URLS == null) {
				// Computed once and stored in the static field, so later instances reuse it
				// without running the version check again.
				String[] defaults = { getDefaultHelpUrl(), "." };
				DEFAULT_URLS = defaults;
			}
			urls = DEFAULT_URLS;
		}
		_urls = urls;
	}

	@Override
	protected String getHelpUrl() {
		for (String url : _urls) {
			File file = new File(url);
			boolean exists = file.exists();
			if (exists) {
				return url;
			}
		}
		// When no entry exists the first one is returned anyway, and checkAndFixExistence can
		// still try to extract it from resources.
		return _urls[0];
	}
}
