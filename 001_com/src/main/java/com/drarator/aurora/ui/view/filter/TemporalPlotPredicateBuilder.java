/*
 * Extends plot predicate building with Start and End date widgets for activities.
 * getPredicateWidgetHelpers creates the calendar wrappers and their limit predicates, and
 * buildPredicate later reads those wrappers. It also attaches the chosen dates as logical bounds
 * to a compound plot predicate. getPredicateWidgetHelpers must therefore run before
 * buildPredicate.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.filter.easy.PredicateWidgetHelper;
import com.drarator.aurora.ui.view.filter.easy.ShaiCalendarComponentWrapper;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;
import java.util.function.Predicate;

public class TemporalPlotPredicateBuilder extends PlotPredicateBuilder<ActivityWrapper>{
	/**
	 * Seed both the calendar widgets and the limit predicates when the helpers are created;
	 * changing them later affects only helpers created afterwards.
	 */
	protected ShaiCalendar _defaultStartLimit; 
	protected ShaiCalendar _defaultEndLimit;
	private ShaiCalendarComponentWrapper _startLimitComponentWrapper;
	private PredicateWidgetHelper<ActivityWrapper, ShaiCalendar> _startPredicateWidgetHelper;
	private ShaiCalendarComponentWrapper _endLimitComponentWrapper;
	private PredicateWidgetHelper<ActivityWrapper, ShaiCalendar> _endPredicateWidgetHelper;
	/**
	 * Recaptured from the widgets on every buildPredicate call.
	 */
	protected ShaiCalendar _logicalStart;
	protected ShaiCalendar _logicalEnd;
	/**
	 * When set, the date widgets still supply bounds but their predicates are left out of
	 * filtering.
	 */
	private boolean _ignoreDatePredicates=false;
	
	public TemporalPlotPredicateBuilder(AuroraTab plugin, Predicate<ActivityWrapper> starterPredicate) {
		super(plugin, starterPredicate);
	}
	
	/**
	 * Removes the date helpers from the caller's list when dates are ignored, so the list passed
	 * in is modified.
	 */
	@Override
	public Predicate<ActivityWrapper> buildPredicate(List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers, CriteriaCoordinator criteriaCoordinator) {
		_logicalStart = _startLimitComponentWrapper.getUpdatedValue();
		_logicalEnd = _endLimitComponentWrapper.getUpdatedValue();
		if (_ignoreDatePredicates) {
			predicateHelpers.remove(_startPredicateWidgetHelper);
			predicateHelpers.remove(_endPredicateWidgetHelper);
		} 
		Predicate<ActivityWrapper> predicate = super.buildPredicate(predicateHelpers, criteriaCoordinator);
		if (predicate instanceof PlotCompoundPredicate) {
			Pair<ShaiCalendar,ShaiCalendar> logicalBounds;
			// Bounds are null only when both dates are empty. A start-only choice gives (start,
			// null), and an end date is first passed through getTrueEndDate.
			if (_logicalStart==null && _logicalEnd==null) {
				logicalBounds = null;
			} else {
				ShaiCalendar start = _logicalStart;
				ShaiCalendar end;
				if (_logicalEnd!=null){
					end = getTrueEndDate(_logicalEnd);
				} else {
					end = null;
				}
				logicalBounds = new Pair<ShaiCalendar,ShaiCalendar>(start, end);
			}
			((PlotCompoundPredicate)predicate).setBounds(logicalBounds);
		}
		return predicate;
	}

	/**
	 * Appends Start then End after super's helpers. Each call creates new wrappers and helpers and
	 * replaces the fields, so buildPredicate reads the most recently created widgets.
	 */
	@Override
	protected List<PredicateWidgetHelper<ActivityWrapper, ?>> getPredicateWidgetHelpers() {
		List<PredicateWidgetHelper<ActivityWrapper, ?>> predicateHelpers = super.getPredicateWidgetHelpers();
		_startLimitComponentWrapper = new ShaiCalendarComponentWrapper(_defaultStartLimit);
		StartLimitPredicate startLimitPredicate = new StartLimitPredicate(_defaultStartLimit);
		_startPredicateWidgetHelper = new PredicateWidgetHelper<>("Start:", _startLimitComponentWrapper, startLimitPredicate);
		predicateHelpers.add(_startPredicateWidgetHelper);
		_endLimitComponentWrapper = new ShaiCalendarComponentWrapper(_defaultEndLimit);
		EndLimitPredicate endLimitPredicate = new EndLimitPredicate(_defaultEndLimit);
		_endPredicateWidgetHelper = new PredicateWidgetHelper<>("End:", _endLimitComponentWrapper, endLimitPredicate);
		predicateHelpers.add(_endPredicateWidgetHelper);
		return predicateHelpers;
	}
	
	public void setIgnoreDatePredicates(boolean ignoreDatePredicates) {
		_ignoreDatePredicates = ignoreDatePredicates;
	}
}
