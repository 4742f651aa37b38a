package com.drarator.aurora.ui.util;

import javax.swing.JSplitPane;
import javax.swing.event.AncestorEvent;
import com.dordelio.swingutils.event.AncestorAdapter;

public class SplitPaneUtils
{
	/**
	 * Sets the initial position of the divider to the given location once the
	 * JSplitPane is first added to a component hierarchy.
	 * 
	 * @param splitPane
	 *            SplitPane to set the divider position on.
	 * 
	 * @param location
	 *            Initial location of the divider in the range (0.0 - 1.0)
	 *            representing fractional location between the component slots.
	 */
	public static void setInitialDividerLocation(JSplitPane splitPane, double location)
	{
		// The location is applied once, when the split pane gets an ancestor.
		splitPane.addAncestorListener(new AncestorAdapter() {
			@Override public void ancestorAdded(AncestorEvent e)
			{
				// Removed first so the location is set only once, even if the pane is later
				// re-parented.
				splitPane.removeAncestorListener(this);

				// A double sets a proportion of the pane size, so 0.3 gives 30% to the first
				// component.
				splitPane.setDividerLocation(location);
			}
		});
	}
}
