package com.drarator.aurora.ui.view.query;

public interface CriteriaChangeListener {

	public void criteriaChanged();

	/**
	 * Receives the coordinator that was replaced, so listeners can detach from it.
	 */
	public void criteriaReplaced(CriteriaCoordinator oldCriteria);
	
	/**
	 * A change in the name of the set of filters being edited.
	 */
	public void filterSetNameChanged();
}
