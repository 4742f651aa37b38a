package com.dordelio.swingutils.splitpane;

import com.dordelio.swingutils.event.EventListenerUtils;

import javax.swing.JSplitPane;

/**
 * Factory helpers for JSplitPane; holds only static methods.
 */
public class SplitPaneUtils {
	
	/**
	 * Call {@link JSplitPane#setDividerLocation(double)} on given JSplitPane when and only
	 * when it is added to a component hierarchy.
	 */
	public static void setInitialDividerLocation( JSplitPane splitPane, double location ) {
		// The location is a proportion, so it is applied once the pane joins a hierarchy and can
		// be sized.
		EventListenerUtils.addAncestorAddedListener(splitPane, () -> splitPane.setDividerLocation(location));
	}
	
	public static JSplitPane createLeftRightSplitPane() {
		return new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
	}
	
	public static JSplitPane createTopBottomSplitPane() {
		return new JSplitPane( JSplitPane.VERTICAL_SPLIT );
	}
	
}
