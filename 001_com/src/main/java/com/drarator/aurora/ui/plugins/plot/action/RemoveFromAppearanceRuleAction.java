/*
 * Action labelled with a rule's name that adds an exception filter to that rule for each selected
 * element. It then notifies the model if any filter was added or the rule was disabled.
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

public class RemoveFromAppearanceRuleAction extends AbstractAction {

    private static final long serialVersionUID = -7809587784424304051L;
    private final CriteriaRule _criteriaRule;
    private final CriteriaModel _criteriaModel;
    private final Collection<GuiModelElementWrapper> _selectedElements;

    public RemoveFromAppearanceRuleAction(Collection<GuiModelElementWrapper> selectedElements,
                                          CriteriaModel criteriaModel, CriteriaRule criteriaRule) {
        super(criteriaRule.getName());
        _selectedElements = selectedElements;
        _criteriaModel = criteriaModel;
        _criteriaRule = criteriaRule;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CriteriaCoordinator cCoordinator = _criteriaRule.getCriteriaCoordinator();
        boolean changed = false;
        for (GuiModelElementWrapper element : _selectedElements) {
            // The |= keeps changed true once any element reports an added filter.
            changed |= CriteriaManipulationUtil.addExceptionFilter(
                cCoordinator, element, _criteriaModel.getContext());
        }

        // When the coordinator holds no filter, the rule is disabled and this counts as a change,
        // so the model is notified even if no exception filter was added.
        if (cCoordinator.getFilter() == null) {
            _criteriaRule.setEnabled(false);
            changed = true;
        }
        if (changed) {
            _criteriaModel.sendRuleChange(_criteriaRule);
        }
    }

}
