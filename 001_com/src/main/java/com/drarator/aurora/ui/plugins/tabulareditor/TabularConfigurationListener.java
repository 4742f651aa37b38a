/*
 * Listener with one callback, columnsChanged, taking no arguments.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

public interface TabularConfigurationListener {
	
	void columnsChanged();
}
