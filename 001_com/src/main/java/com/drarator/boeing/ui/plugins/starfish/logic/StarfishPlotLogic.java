/*
 * Plot logic for the Starfish view. It keeps all behaviour of the basis-activity PERT plot logic
 * and only fixes both neighbor depths it reports to one.
 */
package com.drarator.boeing.ui.plugins.starfish.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.BasisActivityPertPlotLogic;

/**
 * This class adds implementations for Starfish view to the generic plot logic.
 */
public class StarfishPlotLogic extends BasisActivityPertPlotLogic {
    /**
     * Fills both entries of the depth pair, so changing it changes both together.
     */
    private static final int NEIGHBOR_DEPTH = 1;

    public StarfishPlotLogic(SchedulingGuiDataModel dataModel, PertXAxisLogic xLogic, PertYAxisLogic yLogic, SchedulingPlotDisplayLogic plotDisplayLogic,
        boolean isEditTab, PlotEventHandler eventHandler, Identifier selectedElement) {
        super(dataModel, xLogic, yLogic, plotDisplayLogic, isEditTab, eventHandler, selectedElement);
    }

    @Override
    protected Pair<Integer, Integer> getActivityNeighborDepths() {
        // The same value goes into both entries, giving the pair (1, 1), and a new pair is built
        // on each call.
        return new Pair<Integer, Integer>(NEIGHBOR_DEPTH, NEIGHBOR_DEPTH);
    }
}
