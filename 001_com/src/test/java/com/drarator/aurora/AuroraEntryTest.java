package com.drarator.aurora;

import static org.junit.Assert.assertTrue;

import com.drarator.aurora.util.ConfigObject;

import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The program starts as its main method joins it, from config/aurora.ini (no engine, no database),
 * and shows its main window with its menus. Needs a display.
 */
public class AuroraEntryTest {

	@Test(timeout = 180000)
	public void startsAndShowsTheMainWindow() throws Exception {
		AuroraEntry.initLookAndFeel();
		ConfigObject config = AuroraEntry.parseCommandLine(new String[0]);
		AuroraEntry.initLogging(config);
		AuroraEntry entry = new AuroraEntry();
		entry.initialize(config);
		Thread go = new Thread(entry::go, "AuroraEntry.go");
		go.setDaemon(true);
		go.start();
		JFrame main = null;
		while (main == null) {
			Thread.sleep(200);
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof JFrame && frame.isShowing() && ((JFrame) frame).getJMenuBar() != null) {
					main = (JFrame) frame;
				}
			}
		}
		assertTrue(main.getJMenuBar().getMenuCount() > 0);
		entry.shutdown(false);
	}
}
