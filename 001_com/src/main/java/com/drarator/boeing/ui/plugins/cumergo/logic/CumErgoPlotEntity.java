/*
 * Spatial plot entity whose page test and resource assignments pass through a cross-reference
 * helper, one held by each entity.
 */
package com.drarator.boeing.ui.plugins.cumergo.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefAssignmentHelper;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

public class CumErgoPlotEntity extends SpatialPlotEntity
{
    protected CrossRefAssignmentHelper _xrefHelper = new CrossRefAssignmentHelper();

    public CumErgoPlotEntity(GuiModelElementWrapper el, SpatialPlotLogic logic)
    {
        super(el, logic);
    }
    // page membership is refined by the cross-reference helper against the ergonomic page
    protected boolean inCurrentPage(GuiModelElementWrapper el)
    {
        // The inherited page test is computed first and handed to the helper as a starting value.
        // The helper's result is what the entity reports.
        boolean isInPage = super.inCurrentPage(el);
        // Requires the y-axis page to be an ErgonomicAssignmentPage, otherwise the cast throws.
        ErgonomicAssignmentPage page = (ErgonomicAssignmentPage) getPlotLogic().getYAxisLogic().getAssignmentPage();
        isInPage = _xrefHelper.calculateCrossRefFactor(el, page, isInPage);

        return isInPage;
    }

    protected ResourceAssignment translateResourceAssignment(ResourceAssignment orig)
    {
        // Resource assignments are translated entirely by the helper; the inherited translation is
        // not called.
        return _xrefHelper.translateResourceAssignment(orig);
    }

}
