package com.drarator.aurora.ui.plugins.charts.histogram;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.charts.DataSourceSelection;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.SnapshotPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Collects the resource assignments of activities for the histogram, limited
 * to the work-area resources when any are set, and records the resources used.
 */
public class ResourceAssignmentsProcessor {
	
	private HistogramChartSettings _chartSettings;
	private Set<Identifier> _resources = Sets.newHashSet();
	
	
	public ResourceAssignmentsProcessor(HistogramChartSettings chartSettings) {
		_chartSettings = chartSettings;
	}
	
	
	/**
	 * Returns null when the activity has no assignments, or none are left after the work-area
	 * filter; the resources of the returned assignments are recorded.
	 */
	public List<ResourceAssignment> getResourceAssignments(ActivityWrapper activity) {
		
		List<ResourceAssignment> assignments =
			getResourceAssignmentsForSelectedBaseline(activity);
		
		if (assignments != null) {
			// Empty work-area resources should have no effect on
			// what assignments we use - hence the extra empty-check.
			if (!_chartSettings._workAreaResources.isEmpty()) {
				// Copied before removal so the list that belongs to the activity or baseline is
				// not changed.
				assignments = Lists.newArrayList(assignments);
				assignments.removeIf(a ->
				!_chartSettings._workAreaResources.contains(a.getResourceId()));
			}

			// Don't process this activity if after our filtering of
			// assignments there is not a single one of them left.
			if (!assignments.isEmpty()) {
				for (ResourceAssignment assignment : assignments) {
					_resources.add(assignment.getResourceId());
				}
			} else return null;
		} else return null;
		
		return assignments;
	}
	
	
	public Set<Identifier> getResources() {
		/* 
		 * Restrict the collected resources to the work-area resources,
		 * unless no work-area resources are set.
		 */
		if (!_chartSettings._workAreaResources.isEmpty())
			_resources.retainAll(_chartSettings._workAreaResources);
		return _resources;
	}
	
	
	/*
	 * Get the appropriate list of ResourceAssignments, depending on whether
	 * we are looking at the CURRENT SCHEDULE or some BASELINE, and depending
	 * on which is the current baseline we are looking at.
	 */
	@SuppressWarnings("unchecked")
	private List<ResourceAssignment> getResourceAssignmentsForSelectedBaseline(
			ActivityWrapper activity) {
		
		DataSourceSelection dataSourceSelection = _chartSettings._dataSourceSelection;
		
		final String RA_PROP = "resource assignments"; 
		
		// The current schedule is read straight from the activity; otherwise the selected
		// baseline's stored value is used.
		if (dataSourceSelection._showCurrentSchedule)
			return (List<ResourceAssignment>)
					activity.getPropertyValue(RA_PROP);
		
		List<?> resourceAssignments = (List<?>)
				SnapshotPropertyHandler.getBaselineValue(activity, 
				dataSourceSelection._selectedBaseline, RA_PROP);
		
		if (resourceAssignments == null)
			return null;
		
		// Each element is cast, so a list holding any other type fails here.
		return resourceAssignments.stream().
				map(object -> (ResourceAssignment)object).
				collect(Collectors.toList());
	}
}
