/*
 * Gantt constraint layer, which differs from the base layer only in the logic it creates. Its
 * factory returns a GanttConstraintLogic bound to this layer and the layer's event handler.
 */
package com.drarator.aurora.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class GanttConstraintLayer extends ConstraintLayer
{
	private static final long serialVersionUID = -9068487637640868307L;

	public GanttConstraintLayer(PlotPanel panel, LinkedPlotLogic logic, PlotEventHandler eventHandler)
	{
		super(panel, logic, eventHandler);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic)
	{
		// Reads the event handler through the getter, so this relies on the superclass having
		// stored it before it calls this factory.
		return new GanttConstraintLogic(logic, this, getEventHandler());
	}

}
