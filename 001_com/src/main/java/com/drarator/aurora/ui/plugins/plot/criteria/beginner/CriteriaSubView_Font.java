/*
 * Provides the criteria tab for font styling rules. It shows only transforms keyed "font" or "text
 * color" and seeds each new rule with the default font and black text. It also supplies this tab's
 * rule editor and auto-rule customizer. Static helpers read a rule's font and text color, falling
 * back to those same defaults when the rule lacks them, and paint a scaled sample with them into a
 * given rectangle.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;

public class CriteriaSubView_Font extends A_CriteriaSubView_Plot {

    private static final long serialVersionUID = -6015660378732524254L;

    /**
     * Sample string that paintText draws, scaled to fit the bounding rectangle.
     */
    private static final String EXAMPLE_STRING = "Aa";

    public CriteriaSubView_Font(TabbedCriteriaView mainView,
                                CriteriaModel criteriaModel,
                                Color defaultBgColor) {
        super(mainView, criteriaModel, defaultBgColor);
    }

    @Override
    public String getViewName() {
        return "Font";
    }

    @Override
    public Icon getViewIcon() {
        return TabbedCriteriaView.ICON_LIBRARY.getIcon("font");
    }

    @Override
    protected boolean isCriteriaTransformRelevant(CriteriaTransform transform) {
        // Accepts only the two transform keys this tab edits; any other key is left to the other
        // tabs.
        if (!("font".equals(transform.getTransform())) && !("text color".equals(transform.getTransform()))) {
            return false;
        }
        return true;
    }

    @Override
    protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel) {
        // Each new rule starts with both transforms, so the editor has a font and a color to show.
        // These are the same defaults the getters below fall back to.
        CriteriaRule rule = new CriteriaRule(criteriaModel);
        rule.addTransform(new CriteriaTransform("font", GuiUtil.DEFAULT_FONT));
        rule.addTransform(new CriteriaTransform("text color", Color.black));
        return rule;
    }

    static Color getForegroundColor(CriteriaRule rule) {
        // Uses the rule's first applicable "text color" transform. A missing transform or a null
        // value yields black, so callers never receive null.
        CriteriaTransform colorTransform = rule.getFirstApplicableTransform("text color");
        return colorTransform == null || colorTransform.getValue() == null ? Color.black : (Color) colorTransform.getValue();
    }

    static Font getFont(CriteriaRule rule) {
        // Same lookup for "font": a missing transform or a null value yields GuiUtil.DEFAULT_FONT
        // instead of null.
        CriteriaTransform fontTransform = rule.getFirstApplicableTransform("font");
        return fontTransform == null || fontTransform.getValue() == null ? GuiUtil.DEFAULT_FONT : (Font) fontTransform.getValue();
    }

    static void paintText(Font font,
                           Color fgColor,
                           String text,
                           Graphics g,
                           Rectangle boundingRect) {
        // The foreground color is set on the graphics before the scaled painting call.
        g.setColor(fgColor);
        GuiUtil.paintScaledText((Graphics2D) g, EXAMPLE_STRING, font, boundingRect, true, false);
    }

    @Override
    protected A_CriteriaRuleEditor createCriteriaRuleEditor() {
        return new CriteriaRuleEditor_Font(getMainView());
    }

    @Override
    protected Consumer<List<CriteriaRule>> getAutoRulesCustomizer() {
        // The model is passed as a method reference, so the customizer reads whichever model the
        // view holds when it runs, keyed on "text color".
        return new AutoRulesCustomizer(this::getCriteriaModel,
                                       "text color");
    }

}
