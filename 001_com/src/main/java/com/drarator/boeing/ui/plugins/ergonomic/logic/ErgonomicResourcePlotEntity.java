/*
 * A resource plot entity whose assignment group lookup first asks the superclass. If that finds
 * nothing, it falls back to the y-axis page's cross-reference group, but only when that group
 * contains this resource's unique name. Otherwise it returns null.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.ResourcePlotEntity;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

public class ErgonomicResourcePlotEntity extends ResourcePlotEntity {
    public ErgonomicResourcePlotEntity(GuiModelElementWrapper resource,
            ErgonomicPlotLogic logic) {
        super(resource, logic);
    }

    @Override
    public ErgonomicPlotLogic getPlotLogic() {
        return (ErgonomicPlotLogic) _logic;
    }

    @Override
    protected AssignmentGroup findAssignmentGroup() {
        // A regular group always takes priority over the cross-reference group.
        AssignmentGroup group = super.findAssignmentGroup();

        if (group != null) {
            return group;
        }

        SpatialAxisLogic yAxisLogic = getPlotLogic().getYAxisLogic();

        // Without y-axis logic there is nothing to fall back to, and the result is null.
        if (yAxisLogic != null) {
            // Assumes the assignment page is a non-null ErgonomicAssignmentPage.
            ErgonomicAssignmentPage page = (ErgonomicAssignmentPage) yAxisLogic
                    .getAssignmentPage();
            AssignmentGroup xRefGroup = page.getCrossReferenceGroup();

            // Membership is matched by the element's unique name through containsId.
            if ((xRefGroup != null)
                    && xRefGroup
                            .containsId(getGuiModelElement().getUniqueName())) {
                return xRefGroup;
            }
        }

        return null;
    }
}
