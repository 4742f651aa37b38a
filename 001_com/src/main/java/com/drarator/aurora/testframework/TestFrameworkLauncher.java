/*
 * Starts Aurora on its own thread, blocks until its GUI is visible, then tells the core's
 * listeners.
 */
package com.drarator.aurora.testframework;

import com.drarator.aurora.AuroraEntry;

public abstract class TestFrameworkLauncher {
	protected final TestFrameworkCore core = new TestFrameworkCore();
	
	protected void auroraLoaded() {
		core.notifyAuroraLoaded();
	}
	
	public TestFrameworkCore getCore() {
		return core;
	}
	
	public void launch(final String[] auroraArgs) {
		Thread auroraThread = new Thread("Aurora") {
			@Override
			public void run() {
				AuroraEntry.main(auroraArgs);
			}
		};
		
		// Launch a thread where Aurora will run, and wait for it to finish loading.
		auroraThread.start();
		// Polls once a second. The loop ends when the GUI is visible or the thread ends, and the
		// exit code 1 marks the second case.
		while (auroraThread.isAlive() && !TestFrameworkCore.isAuroraLoaded()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (!auroraThread.isAlive()) {
			System.err.println("Aurora failed to start");
			System.exit(1);
		}
		
		auroraLoaded();
	}
}
