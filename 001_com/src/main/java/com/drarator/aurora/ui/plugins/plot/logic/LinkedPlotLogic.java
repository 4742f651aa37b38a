package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.graph.newlayout.NewArranger;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.view.arrangement.Arranger;

import java.util.Calendar;

/**
 * Scheduling plot whose entities are linked by constraints (drawn by a constraint layer, whose
 * logic the plot panel hands in). It also keeps an optional date range ("bounds") that limits
 * which part of the schedule the plot lays out, e.g. the span of the activities that pass an
 * entity filter.
 */
public abstract class LinkedPlotLogic extends SchedulingPlotLogic {

    private ConstraintLogic _constraintLogic;
    private Calendar _startBound;
    private Calendar _endBound;
    private Arranger _autoArranger;

    public LinkedPlotLogic(SchedulingGuiDataModel dataModel, AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic,
            SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
    }

    /**
     * The logic of the constraint links; null until the plot panel has set it.
     */
    public ConstraintLogic getConstraintLogic() {
        return _constraintLogic;
    }

    public void setConstraintLogic(ConstraintLogic constraintLogic) {
        // May be null, and then entities post no recreation events on property changes.
        _constraintLogic = constraintLogic;
    }

    /**
     * The arranger that lays out the entities; created on first use.
     */
    public Arranger getAutoArranger() {
        // Created on the first call and then reused. An override of createAutoArranger only
        // matters for calls that come before that first one.
        if (_autoArranger == null) {
            _autoArranger = createAutoArranger();
        }
        return _autoArranger;
    }

    /**
     * The layered (hierarchical) arranger; subclasses may use another one.
     */
    protected Arranger createAutoArranger() {
        return new NewArranger();
    }

    /**
     * The first date of the laid out range; null means no lower limit.
     */
    public Calendar getStartBound() {
        return _startBound;
    }

    public void setStartBound(Calendar startBound) {
        // The calendar is kept as given, without a copy. Changing it afterwards moves the bound.
        // Nothing checks that the start comes before the end.
        _startBound = startBound;
    }

    /**
     * The last date of the laid out range; null means no upper limit.
     */
    public Calendar getEndBound() {
        return _endBound;
    }

    public void setEndBound(Calendar endBound) {
        _endBound = endBound;
    }
}
