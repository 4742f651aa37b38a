package com.drarator.aurora.ui.logic.graph.newlayout.test;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

/**
 * The harness main lays out its sample graph (sparse properizer and crossing minimizer, Brandes
 * coordinates) and shows it.
 */
public class TestWindowTest {

	@Test
	public void mainLaysOutTheSampleGraphAndShowsIt() {
		TestWindow.main(new String[0]);
		// title stays null if no visible window has that title, and the check below then fails.
		String title = null;
		for (Frame frame : Frame.getFrames()) {
			// The matching window is disposed so it does not outlive the test.
			if (frame.isVisible() && frame.getTitle().startsWith("Simple Layers")) {
				title = frame.getTitle();
				frame.dispose();
			}
		}
		// the sample's 360 nodes and the dummy nodes of its long edges
		assertTrue(title, title != null && Integer.parseInt(title.replaceAll(".*: (\\d+) nodes", "$1")) > 360);
	}
}
