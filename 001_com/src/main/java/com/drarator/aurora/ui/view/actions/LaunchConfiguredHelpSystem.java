/*
 * Help launcher whose address is read from the "HelpSystemUrl" parameter of the given config each
 * time help is opened.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.util.ConfigObject;

public class LaunchConfiguredHelpSystem extends LaunchHelpSystemListener {
	
	private final ConfigObject _config;
	
	public LaunchConfiguredHelpSystem(final ConfigObject config) {
		_config = config;
	}

	@Override
	protected String getHelpUrl() {
		return _config.getStringParam("HelpSystemUrl");
	}

}
