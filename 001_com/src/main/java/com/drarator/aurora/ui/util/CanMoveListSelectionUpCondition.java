/*
 * Mirrors the downward check: true when some selected index has an unselected index directly above
 * it. With 0 and 2 selected, 2 exceeds 0 plus one, giving true; 0 and 1 give false.
 */
package com.drarator.aurora.ui.util;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class CanMoveListSelectionUpCondition
	extends ListSelectedCondition
	implements ListSelectionListener
{
	private ListSelectionModel _model;

	public CanMoveListSelectionUpCondition(ListSelectionModel model)
	{
		super(model);
		_model = model;
	}

	@Override
	public boolean isCondition()
	{
		if (super.isCondition())
		{
			int lastSelected = -1;
			for (int idx = _model.getMinSelectionIndex(); idx <= _model.getMaxSelectionIndex(); idx++)
				if (_model.isSelectedIndex(idx))
					if (idx > lastSelected + 1)
						return true;
					else
						lastSelected = idx;
			return false;
		}
		else
		{
			return false;
		}
	}
}
