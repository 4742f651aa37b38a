/*
 * Tracks whether a button is selected. The constructor subscribes to the button's item events, and
 * each event re-evaluates isSelected and notifies listeners under the base class's change rule.
 */
package com.drarator.aurora.ui.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

public class ButtonSelectedCondition
	extends UICondition
	implements ItemListener
{
	private final AbstractButton _button;

	public ButtonSelectedCondition(AbstractButton button)
	{
		_button = button;
		_button.addItemListener(this);
	}

	@Override
	public boolean isCondition()
	{
		return _button.isSelected();
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		maybeConditionChanged();
	}
}
