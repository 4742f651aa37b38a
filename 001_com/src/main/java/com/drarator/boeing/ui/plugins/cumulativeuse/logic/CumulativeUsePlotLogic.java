/*
 * Supplies the spatial plot logic for the cumulative use plot, so that each assignment group it
 * creates is a CumulativeUseAssignmentGroup bound to the plot panel's calculator. setPlotPanel
 * must be called before createAssignmentGroup, because the group constructor reads the calculator
 * from the panel it is given.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.logic;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPanel;

public class CumulativeUsePlotLogic extends SpatialPlotLogic {

    /**
     * Stays null until setPlotPanel runs; a group created while it is null fails when its
     * constructor calls getCalculator on the panel.
     */
    protected CumulativeUsePlotPanel _plotPanel;

    /**
     * Creates a new instance of this class.
     */
    public CumulativeUsePlotLogic(
			SchedulingGuiDataModel dataModel, 
			TemporalAxisLogic xAxisLogic, 
			SpatialAxisLogic yAxisLogic,
			SchedulingPlotDisplayLogic displayLogic,
			PlotEventHandler eventHandler) {
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
    }

    /**
     * Overrides to create the <code>CumulativeUseAssignmentGroup</code> object.
     */
    @Override
    public CumulativeUseAssignmentGroup createAssignmentGroup(NamedElementGroup element, boolean snapshot) {
        // The group copies the calculator from this panel when it is built, so a later
        // setPlotPanel call does not reach groups that already exist.
        return new CumulativeUseAssignmentGroup(element, this, snapshot, _plotPanel);
    }

    public void setPlotPanel(CumulativeUsePlotPanel plotPanel) {
        _plotPanel = plotPanel;
    }

}
