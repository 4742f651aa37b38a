/*
 * Pairs a pending manual schedule edit with an ordered list of update states that say how the plot
 * must react after the edit. The date and assignment setters write straight into the wrapped edit
 * object, so anyone holding that object sees the changes. The states can be cleared and appended
 * to, and the list is handed out directly.
 */
package com.drarator.aurora.ui.plugins.spatial.control;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class ManualEditUpdateResult
{
	/**
	 * Kept in insertion order and allows duplicates.
	 */
	private final List<ManualEditUpdateType> _updateStates = Lists.newArrayList();
	private final ManualSchedEdits _newManualState;

	public ManualEditUpdateResult(ManualSchedEdits edit)
	{
		_newManualState = edit;
	}

	public ManualSchedEdits getNewManualState()
	{
		return _newManualState;
	}

	public void clearUpdateStates()
	{
		_updateStates.clear();
	}

	public void addUpdateState(ManualEditUpdateType state)
	{
		_updateStates.add(state);
	}

	public boolean hasUpdateStates()
	{
		return !_updateStates.isEmpty();
	}

	/**
	 * Throws IndexOutOfBoundsException when no state has been added, so check hasUpdateStates
	 * first.
	 */
	public ManualEditUpdateType getFirstUpdateState()
	{
		return _updateStates.get(0);
	}

	public List<ManualEditUpdateType> getUpdateStates()
	{
		// Returns the live list, so callers' changes alter this result.
		return _updateStates;
	}

	/**
	 * Writes into the shared edit object, not a copy.
	 */
	public void addAssignmentEdit(ResourceAssignmentEdit edit)
	{
		_newManualState.addAssignmentEdit(edit);
	}

	public void setManualEndDate(ShaiCalendar endDate)
	{
		_newManualState.setManualEndDate(endDate);
	}

	public void setManualStartDate(ShaiCalendar startDate)
	{
		_newManualState.setManualStartDate(startDate);
	}
}
