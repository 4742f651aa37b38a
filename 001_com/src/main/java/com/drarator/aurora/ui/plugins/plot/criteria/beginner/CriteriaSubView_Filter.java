/*
 * Provides the Include/Exclude tab. It groups transform types into inclusion and exclusion lists,
 * treats a transform as relevant when its type is in either list, and starts new rules as plain
 * inclusions. The filter rule editor reads these same lists to set and flip a rule's kind.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class CriteriaSubView_Filter extends A_CriteriaSubView_Plot
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 6575550676304992551L;

	/**
	 * Package-visible so the filter rule editor can classify and flip rules. Arrays.asList gives
	 * fixed-size lists, so these cannot grow or shrink.
	 */
	static final List<String> INCLUSION_TYPES = Arrays.asList("inclusion", "strong inclusion");
	static final List<String> EXCLUSION_TYPES = Arrays.asList("exclusion");

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaSubView_Filter(TabbedCriteriaView mainView, CriteriaModel criteriaModel, Color defaultBgColor)
	{
		super(mainView, criteriaModel, defaultBgColor);
	}

	@Override
	public String getViewName()
	{
		return "Include/Exclude";
	}

	@Override
	public Icon getViewIcon()
	{
		return TabbedCriteriaView.ICON_LIBRARY.getIcon("funnel");
	}

	@Override
	protected boolean isCriteriaTransformRelevant(CriteriaTransform transform)
	{
		// This reduces to: relevant exactly when the type is in either list. Strong inclusion
		// counts; any type outside both lists does not.
		return !INCLUSION_TYPES.contains(transform.getTransform()) && !EXCLUSION_TYPES.contains(transform.getTransform()) ? false : true;
	}

	@Override
	protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel)
	{
		CriteriaRule rule = new CriteriaRule(criteriaModel);
		// New rules start as plain inclusions with no value, which matches the Include button the
		// editor selects for them.
		rule.addTransform(new CriteriaTransform("inclusion", null));
		return rule;
	}

	@Override
	protected A_CriteriaRuleEditor createCriteriaRuleEditor()
	{
		return new CriteriaRuleEditor_Filter(getMainView());
	}

}
