/*
 * Holds while the selection model reports a lead selection index other than -1. It re-evaluates on
 * every selection event and notifies under the base change rule.
 */
package com.drarator.aurora.ui.util;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectedCondition
	extends UICondition
	implements ListSelectionListener
{
	private ListSelectionModel _model;

	public ListSelectedCondition(ListSelectionModel model)
	{
		_model = model;
		_model.addListSelectionListener(this);
	}

	@Override
	public boolean isCondition()
	{
		if (_model.getLeadSelectionIndex() != -1)
			return true;
		else
			return false;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		maybeConditionChanged();
	}
}
