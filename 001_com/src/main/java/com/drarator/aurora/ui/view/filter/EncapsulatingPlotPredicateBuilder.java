/*
 * Builds plot predicates from this builder's widget helpers combined with those of an optional
 * wrapped builder.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.filter.easy.PredicateWidgetHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

public class EncapsulatingPlotPredicateBuilder<T extends GuiModelElementWrapper> extends PlotPredicateBuilder<T> {
	PlotPredicateBuilder<T> _encapsulated;

	public EncapsulatingPlotPredicateBuilder(AuroraTab plugin, Predicate<T> starterPredicate) {
		super(plugin, starterPredicate);
	}

	public void setEncapsulated(PlotPredicateBuilder<T> encapsulated) {
		_encapsulated = encapsulated;
	}
	
	/**
	 * Copies into a fresh list, so super's list is never modified. The order is this builder's
	 * helpers, then the encapsulated builder's helpers if one is set, then whatever the subdomain
	 * hook appends.
	 */
	@Override
	protected List<PredicateWidgetHelper<T, ?>> getPredicateWidgetHelpers() {
		List<PredicateWidgetHelper<T, ?>> predicateHelpers = super.getPredicateWidgetHelpers();
		List<PredicateWidgetHelper<T, ?>> allWidgetHelpers = new LinkedList<>();
		allWidgetHelpers.addAll(predicateHelpers);
		if (_encapsulated!=null) {
			List<PredicateWidgetHelper<T, ?>> extHelpers = _encapsulated.getPredicateWidgetHelpers();
			allWidgetHelpers.addAll(extHelpers);	
		}
		addSubdomainPredicateWidgetHelpers(allWidgetHelpers);
		return allWidgetHelpers;
		
	}
	
	/**
	 * No-op hook; subclasses append extra helpers to the list passed in, which is the list
	 * returned to callers.
	 */
	public void addSubdomainPredicateWidgetHelpers(List<PredicateWidgetHelper<T, ?>> allWidgetHelpers) {
	}
	
}
