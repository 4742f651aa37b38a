package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;

/**
 * Selection model of a plot with constraint links. Elements and constraints are selected apart
 * from each other, but they are coupled through the constraint selection model: setting or
 * clearing the element selection deselects the constraints, and selecting a single constraint
 * clears the element selection.
 */
public class LinkedPlotSelectionModel extends PlotSelectionModel {

	private final ConstraintSelectionModel _constraintSelectionModel;

	public LinkedPlotSelectionModel(ConstraintSelectionModel constraintSelectionModel, LinkedPlotLogic plotLogic) {
		super(plotLogic);
		_constraintSelectionModel = constraintSelectionModel;
		// Without a constraint selection model, elements and constraints are not coupled at all.
		if (_constraintSelectionModel != null) {
			// Registers back so the constraint model can clear this element selection. This runs
			// before any subclass constructor body.
			_constraintSelectionModel.setPlotSelectionModel(this);
		}
	}

	@Override
	public LinkedPlotLogic getPlotLogic() {
		return (LinkedPlotLogic) super.getPlotLogic();
	}

	public ConstraintSelectionModel getConstraintSelectionModel() {
		return _constraintSelectionModel;
	}
}
