package com.drarator.aurora.ui.view;

//A child tab can be constrained to only allow one child tab to be active
//at any one time. This can be used to create tabs that contain nested tabs,
//and where the parent tab disables all its child tabs. Whenever any child
//tab is made active, the parent tab then notifies all the other child tabs
//that they are no longer active.
//
//Thus, one use of this interface is to simulate a set of radio buttons across
//several tabs.

public interface ObservableChildTab
{
	/**
	 * Called by the parent tab; true means this child is now the active one.
	 */
	void setTabSelected(boolean isTabSelected);
}
