/*
 * Keeps the list of selected firing order steps and fires a SELECTED_STEPS property change after
 * each add, remove, clear or replace, all of which go through changeSelectedSteps. The
 * Externalizable methods write and read the list as a single object.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.List;

public class SelectedStepsState implements Externalizable {
	
	private static final long serialVersionUID = 1L;

	static final String SELECTED_STEPS_PROPERTY = "SELECTED_STEPS";

	private List<FiringOrderStep> _selectedSteps;
    private PropertyChangeSupport _propertyChangeSupport;

	public SelectedStepsState() {
    	_selectedSteps = Lists.newArrayList();
		_propertyChangeSupport = new PropertyChangeSupport(this);
	}

	@Override
    public void writeExternal(ObjectOutput out) throws IOException {
    	out.writeObject(_selectedSteps);
    }

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_selectedSteps = (List<FiringOrderStep>) in.readObject();
	}

	void copyFrom(SelectedStepsState selectedStepsState) {
		setSelectedSteps(selectedStepsState.getSelectedSteps());
	}

	void addPropertyChangeListener(PropertyChangeListener listener) {
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	/**
	 * Sorting reorders the live list in place and fires no event; both getters return that
	 * internal list, not a copy.
	 */
	List<FiringOrderStep> getSelectedSteps(boolean sort) {
		if (sort) {
			Collections.sort(_selectedSteps);
		}
		return _selectedSteps;
	}
	
	List<FiringOrderStep> getSelectedSteps() {
		return getSelectedSteps(false);
	}
	
	/**
	 * Copies the elements into this instance's own list, so the source list object is not shared.
	 */
	private void setSelectedSteps(final List<FiringOrderStep> selectedSteps) {
		changeSelectedSteps(new Runnable() { public void run() {
			_selectedSteps.clear();
			_selectedSteps.addAll(selectedSteps);
		}});
	}
	
	void addSelectedStep(final FiringOrderStep step) {
		changeSelectedSteps(new Runnable() { public void run() {
			_selectedSteps.add(step);
		}});
	}

	void removeSelectedStep(final FiringOrderStep step) {
		changeSelectedSteps(new Runnable() { public void run() {
			_selectedSteps.remove(step);
		}});
	}

	void clearSelectedSteps() {
		changeSelectedSteps(new Runnable() { public void run() {
			_selectedSteps.clear();
		}});
	}
	
	private void changeSelectedSteps(Runnable changeFn) {
		// The old value is a snapshot taken before the change. Since ArrayList equality compares
		// elements, a change that leaves the same elements, such as clearing an empty list or
		// removing an absent step, fires no event.
		List<FiringOrderStep> oldSelectedSteps = Lists.newArrayList(_selectedSteps); 
		changeFn.run();
		_propertyChangeSupport.firePropertyChange(SELECTED_STEPS_PROPERTY, oldSelectedSteps, _selectedSteps);
	}

}
