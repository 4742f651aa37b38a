/*
 * A Swing action, labelled with the name of one existing criteria rule, that adds an inclusion
 * filter to that rule's coordinator for every wrapped element it was built with. The rule is
 * switched on again only if it had been both disabled and empty before the action ran. The model
 * is told of the change only when at least one filter was actually added.
 */
package com.drarator.aurora.ui.plugins.plot.action;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaManipulationUtil;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

public class AddToAppearanceRuleAction extends AbstractAction {

    private static final long serialVersionUID = -5532560396843613070L;
    private final Collection<GuiModelElementWrapper> _gmElements;
    private final CriteriaModel _criteriaModel;
    private final CriteriaRule _criteriaRule;

    public AddToAppearanceRuleAction(Collection<GuiModelElementWrapper> gmElements,
                                     CriteriaModel criteriaModel, CriteriaRule criteriaRule) {
        putValue(NAME, criteriaRule.getName());
        _gmElements = gmElements;
        _criteriaModel = criteriaModel;
        _criteriaRule = criteriaRule;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.addFiltersToSelectedRule();
    }

    private void addFiltersToSelectedRule() {
        // Both flags are captured before the loop, so they describe the rule as it stood before
        // this action added anything.
        boolean wasDisabled = !_criteriaRule.isEnabled();
        boolean wasEmpty = _criteriaRule.getCriteriaCoordinator().isEmpty();
        CriteriaCoordinator cCoordinator = _criteriaRule.getCriteriaCoordinator();
        boolean changed = false;

        for (GuiModelElementWrapper gmElement : _gmElements ) {
            // The |= keeps changed true once any element reports an added filter; with an empty
            // collection nothing is changed and nothing is sent.
            changed |= CriteriaManipulationUtil.addInclusionFilter(
                    cCoordinator, gmElement, _criteriaModel.getContext());
        }
        if (changed) {
            if (wasDisabled && wasEmpty) {
                _criteriaRule.setEnabled(true);
            }
            _criteriaModel.sendRuleChange(_criteriaRule);
        }
    }
}
