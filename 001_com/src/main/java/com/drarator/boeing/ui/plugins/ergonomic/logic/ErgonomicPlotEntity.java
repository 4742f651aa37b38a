/*
 * A spatial plot entity for the ergonomic plot that hands both the current-page membership test
 * and the translation of resource assignments to a CrossRefAssignmentHelper. The helper receives
 * the y-axis assignment page, which gives it access to that page's cross-reference group.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotEntity;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefAssignmentHelper;

public class ErgonomicPlotEntity extends SpatialPlotEntity {
    /**
     * One helper per entity, created along with the entity.
     */
    protected CrossRefAssignmentHelper _xrefHelper = new CrossRefAssignmentHelper();

    public ErgonomicPlotEntity(GuiModelElementWrapper el,
            ErgonomicPlotLogic logic) {
        super(el, logic);
    }

    @Override
    public ErgonomicPlotLogic getPlotLogic() {
        return (ErgonomicPlotLogic) _logic;
    }

    @Override
    protected boolean inCurrentPage(GuiModelElementWrapper el) {
        boolean isInPage = super.inCurrentPage(el);
        // Assumes the y-axis logic's assignment page is an ErgonomicAssignmentPage.
        ErgonomicAssignmentPage page = (ErgonomicAssignmentPage) getPlotLogic()
                .getYAxisLogic().getAssignmentPage();

        // The superclass answer is passed in, and the helper's return value becomes the final
        // result, so the helper can override it either way.
        isInPage = _xrefHelper.calculateCrossRefFactor(el, page, isInPage);

        return isInPage;
    }

    @Override
    protected ResourceAssignment translateResourceAssignment(
            ResourceAssignment orig) {
        return _xrefHelper.translateResourceAssignment(orig);
    }
}
