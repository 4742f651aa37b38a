/*
 * Plain holder for one table row: an activity's details paired with one of its resource
 * assignments.
 */
package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.util.ShaiCalendar;

public class HistogramDataTableRow {

	public String _activityName;
	public ShaiCalendar _activityStart;
	public ShaiCalendar _activityEnd;
	public Double _resourceQuantity;
	public String _resourceName;
	public ShaiCalendar _assignmentStart;
	public ShaiCalendar _assignmentEnd;
	public String _category;
}
