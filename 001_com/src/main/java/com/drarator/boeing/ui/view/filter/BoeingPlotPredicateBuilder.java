/*
 * Plot filter builder for activities that adds two filters to the inherited predicate handling:
 * one on flow name and a multiple-choice filter on the sub-assembly property, labelled Position.
 */
package com.drarator.boeing.ui.view.filter;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.filter.EncapsulatingPlotPredicateBuilder;
import com.drarator.aurora.ui.view.filter.easy.PredicateWidgetHelper;

import java.util.List;
import java.util.function.Predicate;

public class BoeingPlotPredicateBuilder extends EncapsulatingPlotPredicateBuilder<ActivityWrapper> {
	public BoeingPlotPredicateBuilder(AuroraTab plotPluginParent, Predicate<ActivityWrapper> starterPredicate) {
		super(plotPluginParent, starterPredicate);
	}
	
	/**
	 * Helpers are appended in this order, so the flow filter comes before the position filter in
	 * the list.
	 */
	@Override
	public void addSubdomainPredicateWidgetHelpers(List<PredicateWidgetHelper<ActivityWrapper, ?>> allWidgetHelpers) {
		addFlowNameFilter(allWidgetHelpers, "Flow:");
		addMultiChoiceFilter(allWidgetHelpers, "Position:", "sub-assembly");
	}
}
