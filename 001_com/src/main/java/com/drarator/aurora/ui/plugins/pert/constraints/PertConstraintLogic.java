/*
 * Plugs PERT behaviour into the shared constraint logic: every link between two plot entities is
 * built as a PertConstraintEntity, and in advanced mode an extra
 * FilteredTaskBridgeConstraintProvider built from the same plot logic is registered.
 */
package com.drarator.aurora.ui.plugins.pert.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;

public class PertConstraintLogic extends ConstraintLogic {

    public PertConstraintLogic(
        LinkedPlotLogic logic,
        ConstraintLayer constraintLayer,
        PlotEventHandler eventProcessor,
        boolean advancedMode) {
        super(logic, constraintLayer, eventProcessor);
        if (advancedMode) {
            addConstraintProvider(new FilteredTaskBridgeConstraintProvider(logic));
        }
    }

    @Override
    public PertConstraintEntity getLinkForConstraint(ConstraintWrapper constraint) {
        // The cast holds because createConstraintLink below builds only PertConstraintEntity
        // links.
        return (PertConstraintEntity)super.getLinkForConstraint(constraint);
    }

    @Override
    protected ConstraintEntity createConstraintLink(LinkedPlotEntity first, LinkedPlotEntity second, ConstraintWrapper[] constraints) {
        // The layer and plot logic are passed on so that the entity's elements can reach them, for
        // example for the note label logic.
        return new PertConstraintEntity(first, second, constraints, getConstraintLayer(), getPlotLogic());
    }
}
