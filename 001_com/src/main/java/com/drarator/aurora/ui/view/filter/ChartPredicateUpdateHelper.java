/*
 * Applies filter predicates to a chart tab by reading and writing the tab's own predicate
 * directly.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.charts.FilterableChartTab;

import java.util.function.Predicate;

public class ChartPredicateUpdateHelper<T extends GuiModelElementWrapper> extends PredicateUpdateHelper<FilterableChartTab<T>,T>{

	public ChartPredicateUpdateHelper(FilterableChartTab client) {
		super(client);
	}

	@Override
	public Predicate<T> getCurrPredicate() {
		return _client.getPredicate();
	}

	/**
	 * The builder and the completeInitialization flag are ignored; the chart only stores the new
	 * predicate.
	 */
	@Override
	public void updatePredicate(PlotPredicateBuilder<T> predicateBuilder, Predicate<T> predicate, boolean completeInitialization) {
		_client.setPredicate(predicate);
	}
}
