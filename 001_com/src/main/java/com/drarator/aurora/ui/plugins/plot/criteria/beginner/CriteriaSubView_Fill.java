package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;

public class CriteriaSubView_Fill extends A_CriteriaSubView_Plot
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = -8697776383095573311L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaSubView_Fill(TabbedCriteriaView mainView, CriteriaModel criteriaModel, Color defaultBgColor)
	{
		super(mainView, criteriaModel, defaultBgColor);
	}

	@Override
	public String getViewName()
	{
		return "Fill";
	}

	@Override
	public Icon getViewIcon()
	{
		return TabbedCriteriaView.ICON_LIBRARY.getIcon("element");
	}

	@Override
	protected boolean isCriteriaTransformRelevant(CriteriaTransform transform)
	{
		if ("fill color".equals(transform.getTransform()) ||
			"fill pattern".equals(transform.getTransform()))
			return true;
		return false;
	}

	@Override
	protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel)
	{
		CriteriaRule rule = new CriteriaRule(criteriaModel);
		// With a null value, getBackgroundColor falls back to the caller's default color until a
		// color is picked.
		rule.addTransform(new CriteriaTransform("fill color", null));
		return rule;
	}

	////////////////////////////////////////////////////////////////////////////
	// Utilities (static)
	////////////////////////////////////////////////////////////////////////////

	static Color getBackgroundColor(CriteriaRule rule, Color defaultColor)
	{
		CriteriaTransform colorTransform = rule.getFirstApplicableTransform("fill color");
		// Example: with no fill color transform, or one whose value is null, a call with white as
		// the default returns white. Otherwise the value must be a Color, or the cast fails.
		return (colorTransform != null && colorTransform.getValue() != null) ? (Color) colorTransform.getValue() : defaultColor;
	}

	static FillPattern getFillPattern(CriteriaRule rule)
	{
		CriteriaTransform patternTransform = rule.getFirstApplicableTransform("fill pattern");
		// Returns null rather than a default pattern when none is set. A non-null value must be a
		// FillPattern, or the cast fails.
		return (patternTransform != null && patternTransform.getValue() != null) ? (FillPattern) patternTransform.getValue() : null;
	}

	@Override
	protected A_CriteriaRuleEditor createCriteriaRuleEditor()
	{
		return new CriteriaRuleEditor_Fill(getMainView());
	}

	@Override
	protected Consumer<List<CriteriaRule>> getAutoRulesCustomizer()
	{
		return new AutoRulesCustomizer(this::getCriteriaModel, "fill color");
	}

}
