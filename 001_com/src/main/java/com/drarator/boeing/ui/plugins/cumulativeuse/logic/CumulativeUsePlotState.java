/*
 * Holds the persisted state of the cumulative use plot; it adds no fields to SpatialPlotState and
 * overrides createInstance so that new instances are of this subtype.
 */
package com.drarator.boeing.ui.plugins.cumulativeuse.logic;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState;

public class CumulativeUsePlotState extends SpatialPlotState {

    private static final long serialVersionUID = 8299719336432230899L;

    @Override
    public UIPluginState createInstance() {
        return new CumulativeUsePlotState();
    }

}
