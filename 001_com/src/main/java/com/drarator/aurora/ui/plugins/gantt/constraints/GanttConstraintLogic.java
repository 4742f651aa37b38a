/*
 * Gantt constraint logic, which narrows the plot logic to GanttPlotLogic. Its factory turns a pair
 * of linked plot entities and their constraints into a GanttConstraintEntity, which in turn
 * creates the Gantt constraint elements.
 */
package com.drarator.aurora.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class GanttConstraintLogic extends ConstraintLogic
{

	public GanttConstraintLogic(
			LinkedPlotLogic logic, 
			ConstraintLayer constraintLayer, 
			PlotEventHandler eventHandler)
	{
		super(logic, constraintLayer, eventHandler);
	}

	@Override
	public GanttPlotLogic getPlotLogic() 
	{
		// The cast throws ClassCastException unless the constructor received a GanttPlotLogic.
		return (GanttPlotLogic) super.getPlotLogic();
	}
	
	@Override
	protected ConstraintEntity createConstraintLink(
			LinkedPlotEntity first, 
			LinkedPlotEntity second, 
			ConstraintWrapper[] constraints)
	{
		// The new entity shares this logic's layer and plot logic, so all entities it creates draw
		// on the same layer.
		return new GanttConstraintEntity(first, second,  constraints, getConstraintLayer(), getPlotLogic());
	}
	
}
