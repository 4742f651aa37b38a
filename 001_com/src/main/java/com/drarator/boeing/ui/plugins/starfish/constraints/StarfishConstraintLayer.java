/*
 * Gives the Starfish view the constraint handling of its Boeing PERT parent layer and changes only
 * which constraint logic the layer builds. The constructor passes the panel, plot logic and event
 * handler straight to the parent.
 */
package com.drarator.boeing.ui.plugins.starfish.constraints;

import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLayer;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLogic;

/**
 * This class adds constraint handling for Starfish view
 */
public class StarfishConstraintLayer extends BoeingPertConstraintLayer {
    private static final long serialVersionUID = 1L;

    public StarfishConstraintLayer(PlotPanel associatedPlotPanel, LinkedPlotLogic plotLogic, PlotEventHandler eventHandler){
        super(associatedPlotPanel, plotLogic, eventHandler);
    }

    @Override
    protected ConstraintLogic createConstraintLogic(LinkedPlotLogic plotLogic){
        // Builds the Boeing PERT constraint logic bound to this layer and its event handler, with
        // its boolean option set to false for this view.
        return new BoeingPertConstraintLogic(plotLogic, this, getEventHandler(), false);
    }
}
