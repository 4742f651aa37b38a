package com.drarator.aurora.ui.plugins.menu;

/**
 * Callback for menu items that keep an on/off state.
 */
public interface ToggleListener {
	/**
	 * Called when the toggle state changes
	 * 
	 * @param isSelected the new selection state
	 */
	public void toggled(boolean isSelected);
}
