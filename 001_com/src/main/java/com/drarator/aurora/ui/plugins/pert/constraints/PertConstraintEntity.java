/*
 * Builds PERT links: each call to createConstraintElement makes a PertConstraintElement for the
 * given parent and child elements, with displayText set to false, passing on this entity's
 * constraint layer and plot logic.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class PertConstraintEntity extends ConstraintEntity {

	public PertConstraintEntity(LinkedPlotEntity parent, LinkedPlotEntity child,
			ConstraintWrapper[] constraints, ConstraintLayer constraintLayer,
			LinkedPlotLogic plotLogic) {
		super(parent, child, constraints, constraintLayer, plotLogic);
	}

	@Override
	protected ConstraintElement createConstraintElement(
			LinkedPlotElement parentElement, LinkedPlotElement childElement) {
		return new PertConstraintElement(this, parentElement, childElement, getConstraintLayer(), getPlotLogic(), false);
	}

}
