package com.dordelio.swingutils.scrollpane;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ScrollPaneUtils {
	
	/**
	 * Set this scrollpane to show the beginning/top
	 */
	public static void scrollToTop(JScrollPane scrollPane) {
		JScrollBar vertical = scrollPane.getVerticalScrollBar();
		vertical.setValue(vertical.getMinimum());
	}
	
	/**
	 * Set this scrollpane to show the end/bottom
	 */
	public static void scrollToBottom(JScrollPane scrollPane) {
		JScrollBar vertical = scrollPane.getVerticalScrollBar();
		// Setting the maximum is clamped by the scrollbar model to maximum minus the visible
		// amount.
		vertical.setValue(vertical.getMaximum());
	}

	/**
	 * Scroll the scrollpane such that this component becomes visible (maximum possible way)
	 */
	public static void scrollToComponent(final Component component) {
	    final Container parent = component.getParent();
	    // Bounds are relative to the parent, so scrollRectToVisible must be called on the parent.
	    if (parent instanceof JComponent) {
	        ((JComponent) parent).scrollRectToVisible(component.getBounds());
	    } else {
	        // Non-Swing parents are only reported, and no scrolling happens.
	        System.err.println("ScrollPaneUtils: The parent of 'component' must be a JComponent");
	    }
	}

}
