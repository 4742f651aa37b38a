package com.drarator.aurora.ui.view;

//A parent tab can be constrained to only allow one of its tabs to be active
//at any one time. This can be used to create tabs that contain nested tabs,
//and where the parent tab disables all its child tabs. Whenever any child
//tab is made active, the parent tab then notifies all the other child tabs
//that they are no longer active.
//
//Thus, one use of this interface is to simulate a set of radio buttons across
//several tabs.

public interface ObservableParentTab extends ObservableChildTab
{
	void addParentTabListener(ObservableParentTabListener listener);
	void removeParentTabListener(ObservableParentTabListener listener);

	/**
	 * The tabs this parent notifies when one of them becomes active.
	 */
	Iterable<? extends ObservableChildTab> getChildTabs();

	/**
	 * True when the given child is the one currently selected under this parent.
	 */
	boolean isChildTabActive(ObservableChildTab tab);

	//setTabSelected() is the method invoked by the ObservableParentTab when
	//it enables a child tab (by sending the same message to the ObservableChildTab).
	//If you wish to know when the tab is enabled (whether by clicking on it or due to
	//a message send to another tab) you should listen to the ObservableParentTab.  
}
