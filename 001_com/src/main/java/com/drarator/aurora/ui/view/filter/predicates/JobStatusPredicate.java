/*
 * Filters activities by progress. getPropertyValue turns the "actual end" and "actual start" dates
 * into a status string, and test compares that status with the selected option. A target of
 * INCLUDE_ALL, or a null or blank target, lets every activity pass without reading either date.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.ShaiCalendar;

public class JobStatusPredicate extends StringElementPropertyPredicate<ActivityWrapper> {
	
	private static final long serialVersionUID = 1L;
	public static final String INCLUDE_ALL = "All Statuses";
	public static final String EXCLUDE_STARTED = "Exclude Started";
	public static final String EXCLUDE_COMPLETED = "Exclude Completed";
	
	public static final String[] OPTIONS = new String[] {INCLUDE_ALL, EXCLUDE_STARTED, EXCLUDE_COMPLETED};

	private static final String IS_STARTED = "is started";
	private static final String IS_COMPLETE = "is complete";
	
	public JobStatusPredicate() {
		super("job status", null);
	}

	@Override
	public boolean test(ActivityWrapper el) {
		
		String targetVal = getTargetValue();
		
		if (INCLUDE_ALL.equals(targetVal) || isNullTarget()) {
			return true; //don't even get the job status if we're not going to use the value
		}
		
		String propVal = getPropertyValue(el);
		// Any non-null status is excluded here, so completed activities are dropped along with
		// started ones.
		if (EXCLUDE_STARTED.equals(targetVal) && propVal != null) { //so if the value is not null then the job has started
			return false;
		}
		// With this option, an activity that has only a start date still passes, because its
		// status is IS_STARTED.
		if (EXCLUDE_COMPLETED.equals(targetVal) && propVal != null && IS_COMPLETE.equals(propVal)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getPropertyValue(ActivityWrapper el) {
		// The end date is checked first, so an activity with both dates reports IS_COMPLETE, and
		// one with an end but no start is also complete.
		ShaiCalendar actualEnd = (ShaiCalendar) el.getPropertyValue("actual end");
		if (actualEnd != null) {
			return IS_COMPLETE;
		}
		
		ShaiCalendar actualStart = (ShaiCalendar) el.getPropertyValue("actual start");
		if (actualStart != null) {
			return IS_STARTED;
		}
		
		return null;
	}

	@Override
	protected ElementPropertyPredicate<ActivityWrapper, String> createInstance() {
		return new JobStatusPredicate();
	}

}
