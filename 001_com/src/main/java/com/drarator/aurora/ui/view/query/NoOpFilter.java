/*
 * A persistent filter with no behaviour: every query returns false or null, and every setter and
 * load hook does nothing.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * Special query filter simply represent as no-op. 
 */
public class NoOpFilter extends HibernateRoot implements PersistentBasicFilter {
	/**
	 * @see com.drarator.aurora.database.HibernateRoot#finalizeLoad(com.drarator.aurora.ui.view.query.FiltrationContext)
	 */
	@Override
	public void finalizeLoad(FiltrationContext context) {
		// no-op
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#copy()
	 */
	public BasicFilter copy() {
		// Callers of copy get null, not a new filter, and must handle that result.
		return null;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#newInstance()
	 */
	public BasicFilter newInstance() {
		return null;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#isActive()
	 */
	public boolean isActive() {
		// Always inactive; setActive below cannot change that.
		return false;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#setActive(boolean)
	 */
	public void setActive(boolean active) {
		// no-op
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#passesFilter(com.drarator.aurora.ui.logic.element.GuiModelElementWrapper)
	 */
	public boolean passesFilter(GuiModelElementWrapper element) {
		// Rejects every element, so FilterLogicHelper's query-filter path returns an empty list
		// for it, unlike a null filter, which keeps every element.
		return false;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#getPropName()
	 */
	public String getPropName() {
		return null;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#getUniqueName()
	 */
	public String getUniqueName() {
		// No unique name either; code keyed on it receives null.
		return null;
	}

	/**
	 * @see com.drarator.aurora.ui.view.query.BasicFilter#isUninitialized()
	 */
	public boolean isUninitialized() {
		return false;
	}

}
