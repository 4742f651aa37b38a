/*
 * Condition that holds when at least one selected row has a row directly below it that exists and
 * is unselected, counting rows from either a list model or a table model.
 */
package com.drarator.aurora.ui.util;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class CanMoveListSelectionDownCondition
	extends ListSelectedCondition
	implements ListSelectionListener
{
	private ListSelectionModel _selectionModel;
	private ListModel _listModel;
	private TableModel _tableModel;

	public CanMoveListSelectionDownCondition(ListSelectionModel selectionModel, TableModel tableModel)
	{
		super(selectionModel);
		_selectionModel = selectionModel;
		_tableModel = tableModel;
	}

	public CanMoveListSelectionDownCondition(ListSelectionModel selectionModel, ListModel listModel)
	{
		super(selectionModel);
		_selectionModel = selectionModel;
		_listModel = listModel;
	}

	/**
	 * Each constructor sets exactly one of the two models, and the list model is used when it is
	 * present.
	 */
	private int getRowCount()
	{
		return _listModel != null ? _listModel.getSize() : _tableModel.getRowCount();
	}

	/**
	 * Walks the selected indexes from highest to lowest, comparing each with the previous selected
	 * index, which starts at the row count. For 5 rows with 2 and 4 selected, 4 sits directly
	 * under the count of 5, but 2 is followed by unselected 3, so the result is true. With 3 and 4
	 * selected the result is false.
	 */
	@Override
	public boolean isCondition()
	{
		if (super.isCondition())
		{
			int lastSelected = getRowCount();

			for (int idx = _selectionModel.getMaxSelectionIndex(); idx >= _selectionModel.getMinSelectionIndex(); idx--)
			{
				if (_selectionModel.isSelectedIndex(idx))
				{
					if (idx < lastSelected - 1)
						return true;
					lastSelected = idx;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
}
