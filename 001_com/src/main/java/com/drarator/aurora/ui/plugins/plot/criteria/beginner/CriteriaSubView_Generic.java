/*
 * Provides a catch-all criteria tab. It accepts every transform, uses the combined rule editor and
 * shows no icon, either for the tab itself or for individual rules. New rules start with a single
 * default-constructed transform.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import javax.swing.Icon;

public class CriteriaSubView_Generic extends A_CriteriaSubView {

    private static final long serialVersionUID = -7314246276249640522L;

    public CriteriaSubView_Generic(TabbedCriteriaView mainView,
                                   CriteriaModel criteriaModel) {
        super(mainView, criteriaModel);
    }

    @Override
    public String getViewName() {
        return "Criteria";
    }

    @Override
    public Icon getViewIcon() {
        return null;
    }

    @Override
    protected Icon buildIcon(CriteriaRule rule) {
        return null;
    }

    @Override
    protected A_CriteriaRuleEditor createCriteriaRuleEditor() {
        return new CriteriaRuleEditor_Combined(getMainView());
    }

    @Override
    protected boolean isCriteriaTransformRelevant(CriteriaTransform transform) {
        // No transform is filtered out here, so every rule qualifies for this tab whatever it
        // changes.
        return true;
    }

    @Override
    protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel) {
        CriteriaRule rule = new CriteriaRule(criteriaModel);
        // One transform built with the no-argument constructor, with no key or value chosen up
        // front.
        rule.addTransform(new CriteriaTransform());
        return rule;
    }

}
