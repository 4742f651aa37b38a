/*
 * Receives the new value each time a condition notifies.
 */
package com.drarator.aurora.ui.util;

public interface UIConditionListener
{
	public void conditionChanged(boolean condition);
}
