package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A selection model for enabling the selection of single constraints in the GUI. This selection model is dependent
 * on the existing plot selection model which is used to clear any existing element selections when a constraint
 * is selected.
 *
 */
public class ConstraintSelectionModel {

	private final List<ConstraintWrapper> _selectedConstraints = new ArrayList<>();

	private PlotSelectionModel _plotSelectionModel;
	private DeselectingPlotSelectionListener _elementSelectionListener;
	/**
	 * This is non-null only while a set or cleared plot selection is being handled, so the
	 * clearing event can pass on that event's reached listeners.
	 */
	private ElementSelectionEvent _originalEvent;

	/**
	 * Returns an unmodifiable list of all selected constraints.
	 * 
	 * @return list of selected constraints
	 */
	public List<ConstraintWrapper> getSelectedConstraints() {
		return Collections.unmodifiableList(_selectedConstraints);
	}

	/**
	 * Sets the plot selection model and initializes the listeners. The plot selection model is used to clear the
	 * element selection before a constraint is selected.
	 * 
	 * @param selectionModel selection model to use
	 */
	public void setPlotSelectionModel(final PlotSelectionModel selectionModel) {
		_plotSelectionModel = selectionModel;

		_elementSelectionListener = new DeselectingPlotSelectionListener();
		// This must be called before any selection or clearing here, because those methods use
		// both fields set in this method.
		selectionModel.addSelectionListener(_elementSelectionListener);
	}

	/**
	 * Removes all constraints previously selected and adds the given constraint as the only selected constraint.
	 * Also first clears all selected plot entities.
	 * 
	 * @param constraint constraint to be selected and only selected constraint
	 */
	public void setSelectedConstraint(ConstraintWrapper constraint) {
		_selectedConstraints.clear();
		_selectedConstraints.add(constraint);

		PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.CLEARED, null, null,
				true, false);
		// Marking our own listener as already reached keeps it from reacting to this clear and
		// wiping the constraint that was just selected.
		event.addReachedListener(_elementSelectionListener);
		_plotSelectionModel.getSelectionLinkedListener().selectionUpdated(event);
	}

	/**
	 * Adds a constraint to the selected constraints (multi-selection).
	 * Does <b>not</b> clear the selected entities.
	 * 
	 * @param constraint to add to the selection
	 */
	public void addSelectedConstraint(final ConstraintWrapper constraint) {
		_selectedConstraints.add(constraint);
	}

	/**
	 * Removes a constraint from the selected constraints (multi-selection).
	 * 
	 * @param constraint to remove from the selection
	 */
	public void removeSelectedConstraint(final ConstraintWrapper constraint) {
		_selectedConstraints.remove(constraint);
	}

	/** Clears the selected constraints. */
	public void clearSelectedConstraints() {
		_selectedConstraints.clear();

		PlotSelectionEvent event = new PlotSelectionEvent(ElementSelectionEvent.SelectionType.CLEARED, null, null,
				true, false);
		event.addReachedListener(_elementSelectionListener);
		if (_originalEvent != null) {
			// Copying the reached listeners from the triggering event stops listeners that already
			// saw it from being notified again, which would otherwise loop.
			event.addReachedListenersFrom(_originalEvent);
		}
		_plotSelectionModel.getSelectionLinkedListener().selectionUpdated(event);
	}

	/**
	 * Returns true if the given constraint is currently selected, false otherwise.
	 * 
	 * @param constraint to check for
	 * @return true, if given constraint is currently selected
	 */
	public boolean isConstraintSelected(final ConstraintWrapper constraint) {
		return _selectedConstraints.contains(constraint);
	}

	/**
	 * Listener for plot element selections. If a set or cleared selection of plot elements is detected,
	 * the currently selected constraint(s) is(are) deselected.
	 */
	private class DeselectingPlotSelectionListener extends AbstractElementSelectionListener {
		@Override
		protected void doSelectionUpdated(final ElementSelectionEvent event) {
			if (event.getType() == ElementSelectionEvent.SelectionType.SET
					|| event.getType() == ElementSelectionEvent.SelectionType.CLEARED) {
				_originalEvent = event;
				// This clears the constraint selection whenever plot elements are set or cleared;
				// other selection types leave it alone.
				clearSelectedConstraints();
				_originalEvent = null;
			}
		}
	}
}
