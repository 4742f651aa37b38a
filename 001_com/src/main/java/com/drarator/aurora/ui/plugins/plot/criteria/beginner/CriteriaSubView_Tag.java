/*
 * Provides the criteria tab for tag rules. Only transforms keyed "tag" are relevant, and each new
 * rule starts with a "tag" transform whose value is null. A static helper reads a rule's tag
 * color. Unlike the font tab there is no fallback color, so an untagged rule yields null.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;

public class CriteriaSubView_Tag extends A_CriteriaSubView_Plot {

    private static final long serialVersionUID = -9127486268297601594L;

    public CriteriaSubView_Tag(TabbedCriteriaView beginnerCriteriaView,
                               CriteriaModel criteriaModel,
                               Color defaultBgColor) {
        super(beginnerCriteriaView, criteriaModel, defaultBgColor);
    }

    @Override
    public String getViewName() {
        return "Tags";
    }

    @Override
    public Icon getViewIcon() {
        return TabbedCriteriaView.ICON_LIBRARY.getIcon("bookmark");
    }

    @Override
    protected boolean isCriteriaTransformRelevant(CriteriaTransform transform) {
        // The literal is the receiver of equals, so a null transform name just returns false
        // rather than throwing.
        return "tag".equals(transform.getTransform());
    }

    @Override
    protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel) {
        CriteriaRule rule = new CriteriaRule(criteriaModel);
        // The value starts as null, which getTagColor reports as "no tag color".
        rule.addTransform(new CriteriaTransform("tag", null));
        return rule;
    }

    static Color getTagColor(CriteriaRule rule) {
        // Returns null when the rule has no applicable "tag" transform or its value is null.
        // Callers must handle null because no default color exists.
        CriteriaTransform transform = rule.getFirstApplicableTransform("tag");
        if (transform == null || transform.getValue() == null) {
            return null;
        }
        return (Color) transform.getValue();
    }

    @Override
    protected A_CriteriaRuleEditor createCriteriaRuleEditor() {
        return new CriteriaRuleEditor_Tag(getMainView());
    }

    @Override
    protected Consumer<List<CriteriaRule>> getAutoRulesCustomizer() {
        // The model is read through a method reference at the time the customizer runs, with "tag"
        // as the key to customize.
        return new AutoRulesCustomizer(this::getCriteriaModel,
                                       "tag");
    }

}
