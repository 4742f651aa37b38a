/*
 * Holds at most one selected markup component, keeps each component's own selected flag in step,
 * and tells listeners of every change. Any selection update on the plot's element selection model
 * clears the markup selection.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;

import java.util.ArrayList;
import java.util.List;

public class MarkupSelectionModel {
	private MarkupComponent _selected;
	private final List<MarkupSelectionListener> _listeners = new ArrayList<MarkupSelectionListener>();
	
	public MarkupSelectionModel(PlotSelectionModel plotSelectionModel) {
		// Registered once in the constructor; every element selection event, whatever it selects,
		// clears the markup selection.
		plotSelectionModel.addSelectionListener(new AbstractElementSelectionListener() {
			protected void doSelectionUpdated(ElementSelectionEvent event) {
				MarkupSelectionModel.this.setSelected(null);
			}
		});
	}
	
	public MarkupComponent getSelected() {
		return _selected;
	}
	
	public void addMarkupSelectionListener(MarkupSelectionListener listener) {
		_listeners.add(listener);
	}
	
	public void removeMarkupSelectionListener(MarkupSelectionListener listener) {
		_listeners.remove(listener);
	}
	
	public void setSelected(MarkupComponent selected) {
		// Setting the same component again, or null when nothing is selected, returns without
		// notifying anyone.
		if (_selected == selected) {
			return;
		}
		if (_selected != null) {
			_selected.setSelected(false);
		}
		MarkupComponent previous = _selected;
		_selected = selected;
		if (_selected != null) {
			_selected.setSelected(true);
		}
		// Listeners are called from a copied array, so one may unregister itself during the
		// callback.
		for (MarkupSelectionListener listener : _listeners.toArray(new MarkupSelectionListener[0])) {
			listener.selectionUpdated(previous, selected);
		}
	}
	
	public void clearSelection() {
		setSelected(null);
	}
}
