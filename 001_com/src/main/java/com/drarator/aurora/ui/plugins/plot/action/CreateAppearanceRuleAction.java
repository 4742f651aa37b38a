/*
 * Action that builds a new criteria rule matching exactly the selected elements and then opens it
 * for editing. For each element it looks up the unique-key property for that element's type. It
 * adds an EQUALS filter on a clone of that property to a single OR filter, so the rule matches any
 * element whose key equals a selected one. The rule is added to the model before the beginner
 * editor is shown for it.
 */
package com.drarator.aurora.ui.plugins.plot.action;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.query.CompoundFilter;
import com.drarator.aurora.ui.view.query.QueryFilter;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

public class CreateAppearanceRuleAction extends AbstractAction {

    private static final long serialVersionUID = 8102482957573756331L;

    private final Collection<GuiModelElementWrapper> _gmElements;
    private final CriteriaModel _criteriaModel;
    private final SchedulingPlotDisplay _spDisplay;

    public CreateAppearanceRuleAction(Collection<GuiModelElementWrapper> gmElements,
                                      CriteriaModel criteriaModel, SchedulingPlotDisplay spDisplay) {
        putValue(NAME, "Create Appearance Rule");
        _gmElements = gmElements;
        _criteriaModel = criteriaModel;
        _spDisplay = spDisplay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CriteriaRule cRule = new CriteriaRule("default name", _criteriaModel);
        cRule.setCreator();
        cRule.addTransform(new CriteriaTransform());

        CompoundFilter orFilter = CompoundFilter.newOrFilter();
        for (GuiModelElementWrapper gmElement : _gmElements) {
            String key = GuiFacade.getTerminologyManager().getUniqueKey(
                    gmElement.getElementType());
            // The property is cloned so the filter does not share the property object held by the
            // element.
            ElementProperty ipNumberProp = gmElement.getProperty(key).clone();
            orFilter.addFilter(
                    new QueryFilter(key, ipNumberProp, "EQUALS", _criteriaModel.getContext()));
        }
        // The single OR filter replaces whatever filter the new rule's coordinator held; with an
        // empty selection it has no child filters.
        cRule.getCriteriaCoordinator().setFilter(orFilter);
        _criteriaModel.addRule(cRule);
        _spDisplay.showBeginnerCriteriaEditor(cRule);
    }
}
