/*
 * Bar chart element for filler assignments, overriding only its labels and colour. Labels come
 * from the display logic's filler label manager, which requires that logic to be a
 * BarchartPlotDisplayLogic. The fill colour is read from the "filler color" property.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotDisplayLogic;

import java.util.List;

public class BarchartFillerElement extends BarchartPlotElement {

    public BarchartFillerElement(SpatialPlotEntity entity,
            List<ResourceAssignment> rsrcAssns, String snapshotName) {
        super(entity, rsrcAssns, snapshotName);
    }

    @Override
    public LabelManager getLabelManager() {
        return ((BarchartPlotDisplayLogic)getEntity().getPlotLogic().getDisplayLogic()).getFillerElementLabelManager();
    }

    @Override
    protected String getFillColorProperty() {
        return "filler color";
    }

}
