/*
 * Gantt form of the constraint entity, whose only added behaviour is the element factory. The
 * constructor hands every argument to the superclass unchanged. The factory builds
 * GanttConstraintElement instances from the entity's own plot logic and constraint layer.
 */
package com.drarator.aurora.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class GanttConstraintEntity extends ConstraintEntity
{
	public GanttConstraintEntity(LinkedPlotEntity parent, LinkedPlotEntity child,
			ConstraintWrapper[] constraints, ConstraintLayer constraintLayer, LinkedPlotLogic plotLogic)
	{
		super(parent, child, constraints, constraintLayer, plotLogic);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ConstraintElement createConstraintElement(LinkedPlotElement parentElement, LinkedPlotElement childElement)
	{
		// Always passes displayText as false, so constraint elements built here are created
		// without their text display.
		return new GanttConstraintElement(this, parentElement, childElement, getPlotLogic(), getConstraintLayer(), false);
	}

}
