/*
 * Lets an arranger ask whether a constraint is enabled and which constraints apply to a model
 * element in a given situation.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

public interface ArrangerConstraintCriteria {

	public boolean isConstraintEnabled(ConstraintWrapper constraintWrapper);

	public Iterable<ConstraintWrapper> getConstraints(
		GuiModelElementWrapper element, PlotConstraintProvider.Situation situation);

}
