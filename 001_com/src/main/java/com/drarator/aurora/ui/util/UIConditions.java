/*
 * Binds the enabled state of components to a condition. Each component is set from the current
 * value now, then a registered listener updates all of them on every notification.
 */
package com.drarator.aurora.ui.util;

import java.awt.Component;

public class UIConditions
{
	public static void setEnabled(final UICondition condition, Component... comps)
	{
		for (Component comp : comps)
			comp.setEnabled(condition.isCondition());
		final Component[] finalComps = comps;
		condition.addConditionListener(new UIConditionListener() {
			@Override public void conditionChanged(boolean cond)
			{
				for (Component comp : finalComps)
					comp.setEnabled(cond);
			}
		});
	}
}
