package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.dordelio.utils.ListUtils;

import java.util.List;

/**
 * Compares Aurora activities by the position of their primary WBS in a sorted WBS list.
 */
public class SortByWbs extends PropertyComparator
{
	/**
	 * WBS ids in sorted order; the index of an id in this list is the sort key.
	 */
	private List<String> _sortedWbsIdList;

	public SortByWbs(boolean isAscending, List<Wbs> sortedWbsList)
	{
		super("user attributes", isAscending);
		_sortedWbsIdList = ListUtils.map(sortedWbsList, Wbs::getId);
	}

	@Override
	protected Object getPropertyValue(GuiModelElementWrapper element)
	{
		List<String> wbsList = WbsDataTransformer.getAllWbsForActivity((ActivityWrapper)element);
		if (wbsList.isEmpty())
		{
			// Activities with no WBS give a null key.
			return null;
		}

		// Sort by the first WBS node the activity is assigned to
		String primaryWbsForActivity = wbsList.get(0);
		// Returns -1 for a WBS id not in the sorted list.
		return _sortedWbsIdList.indexOf(primaryWbsForActivity);
	}
}
