/*
 * Runs the Aurora core as a Swing applet. init builds a configuration from a fixed command line,
 * sets up logging, then creates and initializes an AuroraEntry; start runs it and then shuts it
 * down.
 */
package com.drarator.aurora;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import javax.swing.JApplet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraApplet extends JApplet {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraApplet.class);

	static final long serialVersionUID = -3028875249051605966L;


	protected AuroraEntry _core;

	@Override
	public void init() {
		String[] fakeArgs = new String[]{"-config", "runtime/sass/sass.ini"};
		ConfigObject config = AuroraEntry.parseCommandLine(fakeArgs);
		try {
			InfoLogger.configure(config);
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
			System.exit(-1);
		}
		_core = new AuroraEntry();
		_core.initialize(config);
	}

	@Override
	public void start() {
		_core.go();
		// Shutdown follows go directly, so start must come after init, which sets _core.
		_core.shutdown(true);
	}
}
