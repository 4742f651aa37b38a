/*
 * Specializes the PERT constraint layer by turning off the same-resource-type and spatial options
 * in the inherited configuration. It also supplies a constraint logic subclass that adds buffer
 * and driver providers, built in advanced mode with this layer's event handler.
 */
package com.drarator.boeing.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class BoeingPertConstraintLayer extends PertConstraintLayer
{
	private static final long serialVersionUID = -8195078942410323588L;

    public BoeingPertConstraintLayer(PlotPanel panel, LinkedPlotLogic logic, PlotEventHandler eventHandler)
	{
		super(panel, logic, eventHandler);
		// This runs after the superclass constructor, so it overrides whatever these two options
		// were set to there.
		_configuration.setSameResourceTypeEnabled(false);
		_configuration.setSpatialTypeEnabled(false);
	}
    
    @Override
    protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic)
    {
        return new BoeingPertConstraintLogic(logic, this, getEventHandler(), true);
    }
}
