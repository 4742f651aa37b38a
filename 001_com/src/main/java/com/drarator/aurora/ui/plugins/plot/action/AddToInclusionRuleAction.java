/*
 * Listener that puts one element, looked up by identifier in the plot's data model, into the
 * plot's filtration rules. For a PERT plot with a clicked point, it first moves the entity to the
 * axis location under the click. It then edits the first enabled filtration rule in list order and
 * notifies the model. An exclusion rule gets an exception filter and any other type gets an
 * inclusion filter. If no rule is enabled, it instead creates and adds a new inclusion rule
 * holding just this element.
 */
package com.drarator.aurora.ui.plugins.plot.action;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaManipulationUtil;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class AddToInclusionRuleAction implements ActionListener {

    private final SchedulingPlotLogic _plotLogic;
    private final Identifier _id;
    private final Point _clickedPoint;

    public AddToInclusionRuleAction(SchedulingPlotLogic plotLogic, Identifier id, Point clickedPoint) {
        _plotLogic = plotLogic;
        _id = id;
        _clickedPoint = clickedPoint;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CriteriaModel criteriaModel = _plotLogic.getCriteriaModel();
        GuiModelElementWrapper element = _plotLogic.getGuiDataModel().getElement(_id);
        boolean success = false;

        if (_clickedPoint != null && _plotLogic instanceof PertPlotLogic) {
            PertPlotLogic pertLogic = (PertPlotLogic)_plotLogic;
            PertPlotEntity plotEntity = pertLogic.lookupEntity(_id);
            // The clicked pixel is turned into axis coordinates: x becomes a plain value, while y
            // resolves to a section plus an offset inside it, and the three together set the
            // entity's position.
            double x = pertLogic.getXAxisLogic().getAxisLocation(_clickedPoint.x);
            PertYAxisLocation y = pertLogic.getYAxisLogic().getAxisLocation(_clickedPoint.y);
            plotEntity.setPosition(y.getSection(), x, y.getOffset());
        }

        List<CriteriaRule> filtrationRules = criteriaModel.getFiltrationRules();
        for (CriteriaRule filtrationRule: filtrationRules) {
            if (! filtrationRule.isEnabled()) {
                continue;
            }

            CriteriaCoordinator coord = filtrationRule.getCriteriaCoordinator();
            // The literal comes first, so a null filtration type falls into the inclusion branch
            // instead of throwing.
            if ("exclusion".equals(filtrationRule.getFiltrationType())) {
                CriteriaManipulationUtil.addExceptionFilter(coord, element, criteriaModel.getContext());
            } else {
                CriteriaManipulationUtil.addInclusionFilter(coord, element, criteriaModel.getContext());
            }
            criteriaModel.sendRuleChange(filtrationRule);
            success = true;
            // Only the first enabled rule is changed; any later enabled rules are left as they
            // are.
            break;
        }

        // Reached when the list is empty or every rule is disabled; the new rule gets an inclusion
        // transform and is added to the model rather than sent as a change.
        if (!success) {
            CriteriaRule newInclusionRule = new CriteriaRule(criteriaModel);
            newInclusionRule.addTransform(new CriteriaTransform("inclusion", null));
            CriteriaManipulationUtil.addInclusionFilter(newInclusionRule.getCriteriaCoordinator(), element,
                    criteriaModel.getContext());
            criteriaModel.addRule(newInclusionRule);
        }
    }
}
