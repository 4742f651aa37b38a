/*
 * Subclasses supply the filtered and unfiltered data and hold the current criteria coordinator.
 * This base class owns the listener list and broadcasts three kinds of change to it.
 * filtersChanged and filterSetNameChanged are public, so any holder can trigger them, while
 * criteriaReplaced is left to subclasses.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;

import java.util.ArrayList;
import java.util.List;

// This object acts as the intermediary between a filterable data set
// and the view that is used to filter it.
public abstract class FilterInfo {

	/**
	 * The list is unsynchronised and notified in registration order. A listener added twice is
	 * called twice, and remove drops only its first occurrence.
	 */
	private final List<CriteriaChangeListener> _listeners = new ArrayList<CriteriaChangeListener>();

	public abstract SimpleTreeData getFilteredData();
	
	public abstract SimpleTreeData getUnfilteredData();
	
	public abstract CriteriaCoordinator getCriteriaCoordinator();
	
	public abstract void setCriteriaCoordinator(CriteriaCoordinator criteria);
	
	public void filtersChanged() {
		for(CriteriaChangeListener listener : _listeners) {
			listener.criteriaChanged();
		}
	}
	
	protected void criteriaReplaced(CriteriaCoordinator newCriteria) {
		for(CriteriaChangeListener listener : _listeners) {
			listener.criteriaReplaced(newCriteria);
		}		
	}
	
	public void filterSetNameChanged() {
		for(CriteriaChangeListener listener : _listeners) {
			listener.filterSetNameChanged();
		}
	}
	
	public void addCriteriaChangeListener(CriteriaChangeListener listener) {
		_listeners.add(listener);
	}
	
	public void removeCriteriaChangeListener(CriteriaChangeListener listener) {
		_listeners.remove(listener);
	}

}
