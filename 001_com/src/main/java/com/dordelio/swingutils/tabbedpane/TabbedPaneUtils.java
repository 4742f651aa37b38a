package com.dordelio.swingutils.tabbedpane;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

public class TabbedPaneUtils {
	
	/**
	 * @return The index of the selected tab in the given {@link JTabbedPane} if the given
	 * {@link MouseEvent}, which must be triggered by a click in the given tabbed pane, lies within
	 * the bounds of that tab.  Otherwise, return -1.
	 */
	public static int getClickedTabIndex( JTabbedPane tabbedPane, MouseEvent mouseEvent ) {
		// Only the selected tab is checked, so a click on any other tab gives -1.
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		// If no tab is selected the index is -1, and no tab bounds are looked up.
		if ( selectedTabIndex < 0 )
			return -1;
		Rectangle rect = tabbedPane.getUI().getTabBounds( tabbedPane, selectedTabIndex );
		if ( rect.contains( mouseEvent.getPoint() ) )
			return selectedTabIndex;
		else
			return -1;
	}
	
}
