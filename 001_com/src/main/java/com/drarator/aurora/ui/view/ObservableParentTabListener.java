/*
 * Callbacks a parent tab sends when one child tab is added or removed, or when its set of child
 * tabs changes as a whole.
 */
package com.drarator.aurora.ui.view;

public interface ObservableParentTabListener
{
	public void childTabAdded(ObservableParentTab parentTab, ObservableChildTab childTab);
	public void childTabRemoved(ObservableParentTab parentTab, ObservableChildTab childTab);

	public void childTabsChanged(ObservableParentTab tab);
}
