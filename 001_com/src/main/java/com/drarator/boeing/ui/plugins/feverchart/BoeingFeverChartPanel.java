package com.drarator.boeing.ui.plugins.feverchart;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartPanel;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Fever chart panel that differs from the base panel only in leaving out the date axis; all line
 * values are passed through unchanged.
 */
public class BoeingFeverChartPanel extends FeverChartPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param dataModel - the data model
     * @param flowId - the flow id
     * @param startY1 - the start line y1 value
     * @param startY2 - the start line y2 value
     * @param endY1 - the end line y1 value
     * @param endY2 - the end line y2 value
     */
    public BoeingFeverChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, double startY1, double startY2, double endY1, double endY2) {
        super(dataModel, flowId, startY1, startY2, endY1, endY2);
    }

    @Override
    protected boolean includeDateAxis() {
        // Returning false makes the base panel skip the date axis for every chart this class
        // draws.
        return false;
    }
}
