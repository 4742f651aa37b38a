/*
 * Holds the result of applying an activity predicate to a model's activities and uses it to
 * refresh a scheduling plot. updateFilteredActivities evaluates the predicate and keeps the
 * matching ids. For a compound plot predicate it also gathers halo ids reachable through
 * constraints, and it computes date bounds. isFilteredIn and isHaloEl answer lookups from those
 * sets. refresh runs a full update: it clears constraint links, recomputes the sets, recreates
 * plot entities, applies the bounds and posts a filter-changed event. For PERT plots it then
 * either restores earlier positions or queues a new arrangement.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.google.common.collect.Sets;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigurationFilterChanged;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FilteredActivitiesPlotDecorator<T extends CoreElement> {
	
	/** The data model. */
	private CoreModel<T> _dataModel;
	
	/** The activity predicate. */
	private Predicate<T> _activityPredicate;

	/** The filtered activities. */
	private Set<Identifier> _filteredActivities = null;
	
	/**
	 * Ids pulled in through constraints around the matches; null before the first update and
	 * whenever the current predicate is not a compound plot predicate.
	 */
	private Set<Identifier> _haloActivities = null;
	
	private PlotPredicateBuilder _predicateBuilder;
	
	/**
	 * Start and end dates applied to linked plots; null until tryUpdateBounds runs.
	 */
	private Pair<ShaiCalendar, ShaiCalendar> _bounds = null;
	
	public FilteredActivitiesPlotDecorator(CoreModel<T> dataModel, Predicate<T> activityPredicate, boolean initFilteredActivities) {
		
		_dataModel = dataModel;
		_activityPredicate = activityPredicate;
		
		// Computing here also shows the match-count dialog.
		if (initFilteredActivities)
			this.updateFilteredActivities(true);
	}
	
	public PlotPredicateBuilder getPredicateBuilder() {
		return _predicateBuilder;
		
	}
	
	/**
	 * Seeds the builder from this decorator's predicate only when the builder has none, so an
	 * existing builder predicate is left alone.
	 */
	public void setPredicateBuilder(PlotPredicateBuilder predicateBuilder) {
		_predicateBuilder = predicateBuilder;
		
		if((_predicateBuilder.getPredicate() == null) && (_activityPredicate != null)) {
			_predicateBuilder.setPredicate(_activityPredicate);
		}
		
	}
	
	public Predicate<T> getPredicate() {
		return _activityPredicate;
	}
	
	/**
	 * Only replaces the predicate; the cached sets and bounds change at the next
	 * updateFilteredActivities or refresh.
	 */
	public void setPredicate(Predicate<T> predicate) {
		_activityPredicate = predicate;
	}
	
	public boolean isFilteredIn(Identifier id) {

		// no filter applied yet, so every activity counts as filtered in
		if (_filteredActivities == null)
			return true;
		
		return _filteredActivities.contains(id);
	}
	
	public boolean isHaloEl(Identifier id) {
		// Before any update, nothing counts as a halo element.
		if (_haloActivities == null)
			return false;
		
		return _haloActivities.contains(id);
	}

	public void refresh(final SchedulingPlotLogic plotLogic, boolean showMatchCountToUser) {

		// Without a predicate nothing is refreshed, not even the plot entities.
		if(_activityPredicate == null)
			return;
		
		ArrangeAfterRefreshHandler arrangeHandler = null;
		if(plotLogic instanceof PertPlotLogic ) {
			// On the first refresh the old set is empty, so every match counts as new and a full
			// arrangement follows.
			Set<Identifier> oldFilteredActivities = (_filteredActivities != null) ? _filteredActivities: Sets.<Identifier>newHashSet();
			// The handler records the positions before the entities are recreated, and restores
			// them at the end of refresh when the filter brings in no new activities.
			arrangeHandler = new ArrangeAfterRefreshHandler((PertPlotLogic)plotLogic, oldFilteredActivities);
		}
		
		// explicitly clear links, since they may become invalid after the filter changes
		if((plotLogic instanceof LinkedPlotLogic) && (((LinkedPlotLogic) plotLogic).getConstraintLogic() != null))
			((LinkedPlotLogic) plotLogic).getConstraintLogic().removeConstraintLinks();
		
		this.updateFilteredActivities(showMatchCountToUser);
		
		// The handler's position snapshot was taken above, before this rebuild, so it still holds
		// the old layout.
		plotLogic.recreateAllActivityEntities();
		
		// Bounds were recomputed by updateFilteredActivities, so they are applied only after that
		// call.
		this.setPlotBounds(plotLogic);

		plotLogic.getEventHandler().postEvent(new PlotConfigurationFilterChanged());
		
		// Receives the freshly computed set, which is non-null here because the predicate check
		// above passed.
		if(arrangeHandler != null)
			arrangeHandler.arrange(_filteredActivities);
	}
	
	public void setPlotBounds(SchedulingPlotLogic plotLogic) {
		// Non-linked plot logic and a missing _bounds both leave the plot unchanged.
		if((plotLogic instanceof LinkedPlotLogic) && (_bounds != null)) {
			((LinkedPlotLogic)plotLogic).setStartBound(_bounds.first);
			((LinkedPlotLogic)plotLogic).setEndBound(_bounds.second);
		}
	}
	
	public int getActivityCount() {
		// -1 separates never computed from an empty match set.
		if(_filteredActivities == null)
			return -1;
		
		return _filteredActivities.size();
	}
	
	/**
	 * Updates filtered activities.
	 */
	
	public void updateFilteredActivities(boolean showMatchCountToUser) {
		if(_activityPredicate == null)
			return;

		Pair<List<T>, List<T>> filteredActivitiesPlusHalo = getFilteredActivities(_dataModel, _activityPredicate);
		List<T> filteredActivities = filteredActivitiesPlusHalo.first;
		
		// Bounds come from the primary matches only; halo elements do not widen them.
		tryUpdateBounds(filteredActivities);
		
		_filteredActivities = filteredActivities.stream().map(a -> a.getId()).collect(Collectors.toSet());
		
		final int numEntities = _filteredActivities.size();
		// A count of 1 reads Current filter matches 1 element; any other count adds an s.
		if (showMatchCountToUser)
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Current filter matches " + numEntities + " element" + ((numEntities == 1) ? "" : "s"), "Filter Report", JOptionPane.INFORMATION_MESSAGE));
		
		// Cleared first, so a predicate without a halo leaves no ids from an earlier halo.
		_haloActivities = null;
		if (filteredActivitiesPlusHalo.second != null)
			_haloActivities = filteredActivitiesPlusHalo.second.stream().map(a -> a.getId()).collect(Collectors.toSet());
	}
	
	public static <T extends CoreElement> Pair<List<T>, List<T>> getFilteredActivities(CoreModel<T> dataModel, Predicate<T> activityPredicate) {

		// Every activity is scanned on each call.
		List<T> allActivities = dataModel.getElementsOfType("activity");

		if(activityPredicate == null)
			return new Pair<List<T>, List<T>>(allActivities, null);

		List<T> passList = allActivities.stream().filter(activityPredicate).collect(Collectors.toList());
		
		if(activityPredicate instanceof PlotPredicateBuilder.PlotCompoundPredicate) {

			// Only compound plot predicates carry a halo depth; other predicates get a null halo
			// list.
			List<T> haloElements = getHaloElements(dataModel, passList, ((PlotPredicateBuilder.PlotCompoundPredicate)activityPredicate).getHalo());			
			
			return new Pair<List<T>, List<T>>(passList, haloElements);
		}
		
		return new Pair<List<T>, List<T>>(passList, null);
	}
	
	protected static <T extends CoreElement> List<T> getHaloElements(CoreModel<T> dataModel, List<T> primaryMatches, Integer halo) {
	
		// A null or zero halo returns an empty list.
		if ((halo != null) && (halo != 0)) {

			// Primary matches start out as seen, so they never show up as halo elements, and each
			// other element is taken at most once.
			Set<Identifier> includedEls = new HashSet<Identifier>(primaryMatches.stream().map(el -> el.getId()).collect(Collectors.<Identifier>toSet()));
			Set<T> haloEls = new HashSet<T>(2000);
			
			Collection<T> toEvaluate = primaryMatches;
			
			// Breadth-first over constraints, one layer per pass. If A matches and is constrained
			// to B, and B to C, a halo of 1 yields B and a halo of 2 yields B and C. A negative
			// halo skips the loop and returns an empty list.
			for (int layer = 0; layer < halo; ++layer) {
				
				Set<T> toEvaluateNextRound = new HashSet<T>(1000);
				
				for (T el : toEvaluate) {

					List<Identifier> constraints = (List<Identifier>)el.getPropertyValue("constraints");
					for (Identifier constraintId : constraints) {

						ModelElement constraintEl = dataModel.getCoreElement(constraintId);
						if ((constraintEl == null) || ! (constraintEl instanceof Constraint))
							continue;
						
						Constraint constraint = (Constraint)constraintEl;
						// Id of the element at the other end of this constraint from el.
						Identifier otherId = constraint.getOtherElement(el.getId());
						if (includedEls.contains(otherId))
							continue;
						
						// Marked as seen even if the lookup below finds nothing, so a missing
						// element is not looked up again.
						includedEls.add(otherId);
						
						T otherEl = dataModel.getElement(otherId);
						if (otherEl == null) // element may be missing from the model
							continue;
						
						haloEls.add(otherEl);
						toEvaluateNextRound.add(otherEl);
					}
				}
				
				toEvaluate = toEvaluateNextRound;
			}
			
			if (haloEls.isEmpty())
				return new ArrayList<T>();
			
			return new ArrayList<T>(haloEls);
		}
		
		return new ArrayList<T>();
	}
	
	protected void tryUpdateBounds(List<T> filteredActivities) {

		if (_activityPredicate == null)
			return;
		
		ShaiCalendar start = null;
		ShaiCalendar end = null;
		// Dates from a compound predicate take precedence over those derived from the activities.
		if (_activityPredicate instanceof PlotPredicateBuilder.PlotCompoundPredicate) {
			
			@SuppressWarnings("unchecked")
			Pair<ShaiCalendar, ShaiCalendar> bounds = ((PlotPredicateBuilder.PlotCompoundPredicate)_activityPredicate).getBounds();
			if (bounds != null) {
				start = bounds.first;
				end = bounds.second;
			}
		}
		
		if (start == null || end == null) {
		
			Pair<ShaiCalendar, ShaiCalendar> bounds = getEarlyStartAndLateEnd(filteredActivities);
			ShaiCalendar earlyStart = bounds.first;
			ShaiCalendar lateEnd = bounds.second;
			
			if (start == null && end == null) { // no bounds available: use early start & late end (or a default span if these are also missing)
				start = (earlyStart != null) ? earlyStart : new ShaiCalendar();
				end = (lateEnd != null) ? lateEnd : start.getRelativeDay(28, true);
			}
			else if (start == null) {
				// A derived start is used only if it lies before the given end; otherwise the span
				// reaches 28 days back from the end.
				if (earlyStart != null && earlyStart.before(end))
					start = earlyStart;
				else
					start = end.getRelativeDay(-28, true);
			}
			else { // (end == null)
				// If the latest activity end falls before the given start, the 28-day span forward
				// from the start is used instead.
				if (lateEnd != null && lateEnd.after(start))
					end = lateEnd;
				else
					end = start.getRelativeDay(28, true);
			}
		}
		
		_bounds = new Pair<ShaiCalendar, ShaiCalendar>(start, end);
	}
	
	private Pair<ShaiCalendar, ShaiCalendar> getEarlyStartAndLateEnd(List<T> filteredActivities) {
		
		ShaiCalendar earlyStart = null;
		ShaiCalendar lateEnd = null;
		// An empty list leaves both dates null, which tryUpdateBounds then replaces with fallback
		// dates.
		for (T act : filteredActivities) {
			
			ShaiCalendar startDate = (ShaiCalendar)act.getPropertyValue("start date");
			ShaiCalendar endDate = (ShaiCalendar)act.getPropertyValue("end date");
			// A null date never replaces a set one, but a null running value is replaced by the
			// next date, null or not.
			if (earlyStart == null || (startDate != null && startDate.before(earlyStart)))
				earlyStart = startDate;
			if (lateEnd == null || (endDate != null && endDate.after(lateEnd)))
				lateEnd = endDate;
		}
		
		return new Pair<ShaiCalendar, ShaiCalendar>(earlyStart, lateEnd);
	}
	
	/**
	 * Captures plot positions before a refresh. After it, the handler either restores them or
	 * queues a fresh arrangement, depending on whether new activities appeared.
	 */
	private static class ArrangeAfterRefreshHandler {
		
		private PertPlotLogic _pertLogic;
		private Set<Identifier> _oldFilteredActivities;
		private List<PersistentGuiActivityData> _positionMap;
		
		private ArrangeAfterRefreshHandler(PertPlotLogic pertLogic, Set<Identifier> oldFilteredActivities) {
			_pertLogic = pertLogic;
			_oldFilteredActivities = Sets.newHashSet(oldFilteredActivities); // copy, since the current filter set may be replaced before arranging
			// Taken at construction, which refresh does before recreating entities, so the
			// snapshot reflects the old layout.
			_positionMap = ArrangeablePlotEntity.buildPositionMap(_pertLogic);
		}
		
		private void arrange(Set<Identifier> newFilteredActivities) {
			
			// Above 1000 matches, positions are neither restored nor rearranged.
			if (newFilteredActivities.size() > 1000) {
				return;
			}
			else {
				final Set<Identifier> inclusionCheck = new HashSet<Identifier>(newFilteredActivities);
				inclusionCheck.removeAll(_oldFilteredActivities); // anything in this collection is new to the filtered set
				
				if (inclusionCheck.isEmpty()) // all elements were already present on the plot, so restore their old positions instead of re-arranging
					ArrangeablePlotEntity.restoreFromPositionMap(_pertLogic, _positionMap, true);
				else {

					// Arrangement is queued on the event dispatch thread, after the events already
					// pending from the refresh.
					SwingUtilities.invokeLater(() -> {
						
						final PertPlotPanel plotPanel = (PertPlotPanel)_pertLogic.getPlugin().getPlotPanel();
						_pertLogic.arrange(plotPanel.getConstraintLayer(), false);
					});
				}
			}
		}
	}
}
