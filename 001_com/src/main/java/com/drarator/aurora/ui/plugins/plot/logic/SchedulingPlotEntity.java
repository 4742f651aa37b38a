/*
 * Adds rule-driven follow-up to the base state-change handling for scheduling plots. After the
 * base handling, a changed property that the criteria model uses in a recursive relation posts a
 * rebuild event when it feeds a filtration rule, or else a full reconfigure event when it feeds an
 * appearance rule.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.util.datachange.DataChangeEvent;

public abstract class SchedulingPlotEntity extends PlotEntity {

    public SchedulingPlotEntity(GuiModelElementWrapper el, PlotLogic logic) {
        super(el,logic);
    }
    
    @Override
    public SchedulingPlotLogic getPlotLogic() {
        // The cast assumes the owning logic is a SchedulingPlotLogic and throws ClassCastException
        // for any other logic.
        return (SchedulingPlotLogic)super.getPlotLogic();
    }
    
    @Override
    public void changedState(DataChangeEvent change) {
        super.changedState(change);
        CriteriaModel criteriaModel = getPlotLogic().getCriteriaModel();
        String propertyName = change.getPropertyName();
        // A change with no property name, or one outside any recursive relation, posts nothing;
        // filtration wins over appearance when both apply.
        if (propertyName != null && criteriaModel.isUsedInRecursiveRelation(propertyName)) {
            if (criteriaModel.isUsedInFiltrationRule(propertyName))
                postEvent(new PlotNeedsRebuildEvent(false));
            else if (criteriaModel.isUsedInAppearanceRule(propertyName))
                postEvent(new PlotNeedsReconfigureEvent(propertyName, change.getNewValue(), PlotNeedsReconfigureEvent.ReconfigureTarget.ALL));
        }
    }
}
