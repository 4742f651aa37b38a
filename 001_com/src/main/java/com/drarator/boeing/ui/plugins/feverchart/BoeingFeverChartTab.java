/*
 * Replaces the fever chart tab's chart panel with a BoeingFeverChartPanel, which the tab builds
 * through createChartPanel from the flow id, the data model and the start and end line values.
 */
package com.drarator.boeing.ui.plugins.feverchart;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartPanel;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartTab;
import com.drarator.aurora.util.identifiers.Identifier;

public class BoeingFeverChartTab extends FeverChartTab {
    private static final long serialVersionUID = -2010726624832922488L;

    @Override
    protected FeverChartPanel createChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, double startY1, double startY2, double endY1, double endY2) {
        // The arguments pass through unchanged; the subclass differs only in returning false from
        // includeDateAxis, so the chart has no date axis.
        return new BoeingFeverChartPanel(dataModel, flowId, startY1, startY2, endY1, endY2);
    }
}
