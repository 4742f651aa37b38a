/*
 * Provides the Border tab of the criteria view. It decides which transforms count as border
 * styling, seeds new rules with a black border of width 1, and supplies the matching rule editor
 * and auto-rule customizer. Its static helpers read a rule's border settings, falling back to
 * black and width 1 when a transform or its value is missing. The rounded and semicircle options
 * are flags, switched on by the mere presence of their transform.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;

public class CriteriaSubView_Border extends A_CriteriaSubView_Plot
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 2095525819844750426L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaSubView_Border(TabbedCriteriaView mainView, CriteriaModel criteriaModel, Color defaultBgColor)
	{
		super(mainView, criteriaModel, defaultBgColor);
	}

	////////////////////////////////////////////////////////////////////////////
	// Structure - overriding abstract methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected boolean isCriteriaTransformRelevant(CriteriaTransform transform)
	{
		// Four transform types count as border styling; any other name returns false.
		if ("border color".equals(transform.getTransform()) ||
			"border width".equals(transform.getTransform()) ||
			"rounded box".equals(transform.getTransform()) ||
			"semicircle sides".equals(transform.getTransform()))
			return true;
		return false;
	}

	@Override
	protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel)
	{
		CriteriaRule rule = new CriteriaRule(criteriaModel);
		// New rules carry explicit color and width values equal to the fallbacks used by the
		// getters below.
		rule.addTransform(new CriteriaTransform("border color", Color.black));
		rule.addTransform(new CriteriaTransform("border width", 1));
		return rule;
	}

	////////////////////////////////////////////////////////////////////////////
	// Utilities (static)
	////////////////////////////////////////////////////////////////////////////

	static Color getBorderColor(CriteriaRule rule)
	{
		CriteriaTransform colorTransform = rule.getFirstApplicableTransform("border color");
		return (colorTransform != null && colorTransform.getValue() != null) ? (Color) colorTransform.getValue() : Color.BLACK;
	}

	static int getBorderWidth(CriteriaRule rule)
	{
		CriteriaTransform widthTransform = rule.getFirstApplicableTransform("border width");
		// The value is cast straight to int, so it must be stored as an Integer. A missing
		// transform or a null value yields 1.
		return (widthTransform != null && widthTransform.getValue() != null) ? (int) widthTransform.getValue() : 1;
	}

	static boolean isBorderRounded(CriteriaRule rule)
	{
		CriteriaTransform roundedTransform = rule.getFirstApplicableTransform("rounded box");
		// Only presence counts: a rounded box transform turns rounding on whatever its value, null
		// included.
		return (roundedTransform != null) ? true : false;
	}

	static boolean isSidesSemicircles(CriteriaRule rule)
	{
		CriteriaTransform semicircleTransform = rule.getFirstApplicableTransform("semicircle sides");
		return (semicircleTransform != null) ? true : false;
	}

	@Override
	protected A_CriteriaRuleEditor createCriteriaRuleEditor()
	{
		return new CriteriaRuleEditor_Border(getMainView());
	}

	@Override
	protected Consumer<List<CriteriaRule>> getAutoRulesCustomizer()
	{
		return new AutoRulesCustomizer(this::getCriteriaModel, "border color");
	}

	@Override
	public String getViewName()
	{
		return "Border";
	}

	@Override
	public Icon getViewIcon()
	{
		return TabbedCriteriaView.ICON_LIBRARY.getIcon("border");
	}

}
