package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.charts.DataSourceSelection;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Holds the date limits, work-area resources and data source the histogram is built from.
 */
public class HistogramChartSettings {
	
	public static boolean RAW = false;
	public static boolean AVERAGE_HISTOGRAM_COLUMNS = true;
	
	public Date _startLimit;
	public Date _endLimit;
	public List<Identifier> _workAreaResources = new ArrayList<>();
	public DataSourceSelection _dataSourceSelection = new DataSourceSelection();
	
	
	public void updateFromEasyFilters(Predicate<ActivityWrapper> filter) {
		//Update some info that is held in the easy filter predicate.
		getDateLimitsFromEasyFilters(filter);
		// Work-area resources are not changed here, so they keep whatever value they had before.
		getWorkAreaResourceFromEasyFilters(filter);
	}
	
	
	
	/*
	 * Takes the start and end limits from the bounds of a plot compound
	 * predicate; the limits are cleared when no such bounds are found.
	 */
	private void getDateLimitsFromEasyFilters(Predicate<ActivityWrapper> filter) {
		// Cleared first so a filter without bounds never leaves the limits of an earlier filter in
		// place.
		_startLimit = null;
		_endLimit = null;
		if (filter instanceof PlotPredicateBuilder.PlotCompoundPredicate) {
			PlotPredicateBuilder.PlotCompoundPredicate<?> plotCompoundPredicate = (PlotPredicateBuilder.PlotCompoundPredicate<?>)filter;
			Pair<ShaiCalendar, ShaiCalendar> bounds = plotCompoundPredicate.getBounds();
			
			if (bounds != null) {
				// Each bound is taken on its own, so one open end leaves only that limit null.
				if (bounds.first != null)
					_startLimit = bounds.first.getDate();
				if (bounds.second != null)
					_endLimit = bounds.second.getDate();
			}
		}
	}
	
	private void getWorkAreaResourceFromEasyFilters(Predicate<ActivityWrapper> filter) {
		//TODO: Implement.
	}
}
