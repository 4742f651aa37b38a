/*
 * Constraint entity that differs from the Gantt base only in the element it builds: each element
 * created here is this package's Gantt constraint element, wired to this entity, its plot logic
 * and its constraint layer.
 */
package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.gantt.constraints.GanttConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class BoeingGanttConstraintEntity extends GanttConstraintEntity {

	public BoeingGanttConstraintEntity(LinkedPlotEntity parent, LinkedPlotEntity child, ConstraintWrapper[] constraints,
			ConstraintLayer constraintLayer, LinkedPlotLogic plotLogic) {
		super(parent, child, constraints, constraintLayer, plotLogic);
	}

	@Override
	protected ConstraintElement createConstraintElement(LinkedPlotElement parentElement, LinkedPlotElement childElement) {
        // Passing false for displayText means these elements never draw constraint text. The layer
        // must be this package's Gantt layer, because the element casts it to read the right-angle
        // option.
        return new BoeingGanttConstraintElement(this, parentElement, childElement, getPlotLogic(), getConstraintLayer(), false);
    }
}
