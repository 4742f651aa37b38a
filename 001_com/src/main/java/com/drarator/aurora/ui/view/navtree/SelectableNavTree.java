/*
 * Contract for a navigation tree whose selected location can be set and whose location changes are
 * reported to registered listeners.
 */
package com.drarator.aurora.ui.view.navtree;

public interface SelectableNavTree {
	public void setSelectedLocation(NavTreeNode location);

	public void addLocationListener(NavTreeLocationListener listener);

	public void removeLocationListener(NavTreeLocationListener listener);
}
