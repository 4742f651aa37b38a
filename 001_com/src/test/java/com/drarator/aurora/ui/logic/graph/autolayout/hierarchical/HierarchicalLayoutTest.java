package com.drarator.aurora.ui.logic.graph.autolayout.hierarchical;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.Test;

import com.drarator.aurora.ui.logic.graph.render.GraphPanel;

/**
 * The harness main lays out its 61-node graph and shows it in a window.
 */
public class HierarchicalLayoutTest {

	@Test
	public void mainLaysOutTheGraphAndShowsIt() {
		// main returns with its window still open. The window is then found among the frames and
		// disposed.
		HierarchicalLayout.main(new String[0]);
		boolean shown = false;
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && frame instanceof JFrame
					&& ((JFrame) frame).getContentPane().getComponent(0) instanceof GraphPanel) {
				shown = true;
				frame.dispose();
			}
		}
		assertTrue(shown);
	}
}
