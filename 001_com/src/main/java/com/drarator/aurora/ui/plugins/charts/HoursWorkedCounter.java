package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.TimeSpan;
import com.dordelio.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// sums up the active hours of each activity per bucket. active dates are accumulated
// per activity: start date, inactive dates, end date, taken pairwise as active spans.

// todo shai - this won't handle nested resources correctly. all assignments need to be
// grouped up by resource first, then you deal with the set of asignments as a whole. 
public class HoursWorkedCounter implements ActivitiesAccumulator.Counter {

	// total active hours keyed by bucket start date.
	private Map<ShaiCalendar, Double> _bucketedTotalHoursMap;
	
	private ActivitiesAccumulator.BucketingHelper _bucketer;
	
	public HoursWorkedCounter(ActivitiesAccumulator.BucketingHelper bucketer) {
		_bucketedTotalHoursMap = new HashMap<>();
		_bucketer = bucketer;
	}
	
	/**
	 * Equal neighbouring dates count as in order; only a strictly earlier date fails the check.
	 */
	protected boolean isInOrder(List<ShaiCalendar> activeDates) {
		ShaiCalendar prevDate = null;
		for (ShaiCalendar date : activeDates) {
			if (prevDate != null && date.before(prevDate)) return false;
			prevDate = date;
		}
		return true;
	}
	
	@Override
	public void processActivity(ActivityWrapper activity) {
		// Null means a missing or reversed start or end date, and then the activity adds no hours.
		List<ShaiCalendar> activeDates = getActiveDates(activity, false);
		if (activeDates == null) return;
		
		// the inactive dates may come out of order; retry with them sorted and
		// sort the whole list if that is still not enough.
		if (!isInOrder(activeDates)) {
			System.out.println("?");
			activeDates = getActiveDates(activity, true);
			if (!isInOrder(activeDates)) Collections.sort(activeDates);
		}

	    List<TimeSpan> activityActiveTimeSpans = getActiveTimeSpans(activeDates);

	  for (TimeSpan activeTimeSpan : activityActiveTimeSpans) {
		  ShaiCalendar start = activeTimeSpan.getStart();
		  ShaiCalendar bucket = _bucketer.bucketDate(start);
		  Double totalHours = _bucketedTotalHoursMap.get(bucket);
		  if (totalHours == null) {
			  totalHours = 0d;
		  }
		  // Each span lies in one bucket, so the whole span is credited to the bucket of its
		  // start. 90 minutes gives 5,400,000 millis, or 1.5 hours.
		  long timeSpanMillis = activeTimeSpan.getEnd().getMilliDifference(start);
		  double timeSpanHours = timeSpanMillis / 1000.0 / 60.0 / 60.0;

		  _bucketedTotalHoursMap.put(bucket, totalHours + timeSpanHours);
	  }
	}

	@Override
	public Set<ShaiCalendar> getBucketSet() {
		// This is the live key set of the map, so it grows as more activities are processed.
		return _bucketedTotalHoursMap.keySet();
	}
	
	@Override
	public Double getBucketedCount(ShaiCalendar bucket) {
		return _bucketedTotalHoursMap.get(bucket);
	}

	private static List<ShaiCalendar> getActiveDates(ActivityWrapper activity, boolean sort) {
		ShaiCalendar start = (ShaiCalendar)activity.getPropertyValue("start date");
		ShaiCalendar end = (ShaiCalendar)activity.getPropertyValue("end date");
		
		if (start == null || end == null) {
			return null;
		}
		// A reversed range is dropped so that spans never run backwards.
		if(end.before(start)) {
			return null;
		}
		List<ShaiCalendar> activeDates = new ArrayList<>();
		activeDates.add(start);
		List<ShaiCalendar> inactive = getInactiveDates(activity);
		if (sort) Collections.sort(inactive);
		activeDates.addAll(inactive);
		activeDates.add(end);
		return activeDates;
	}

	// splits each active pair of dates into spans that don't cross bucket boundaries.
	private List<TimeSpan> getActiveTimeSpans(List<ShaiCalendar> activeDates) {
		List<TimeSpan> activeTimeSpans = new ArrayList<>();

		// Dates are taken in pairs (0,1), (2,3) and so on; with an odd count the last date is
		// never paired and is dropped. Start, two inactive dates and end gives two spans: start to
		// first inactive, second inactive to end.
		for(int i = 0; i < activeDates.size() - 1; i += 2) {
			ShaiCalendar dateLeft = activeDates.get(i);
			ShaiCalendar dateRight = activeDates.get(i+1);
			// A zero length pair adds nothing, so it is skipped before bucketing.
			if(dateLeft.equals(dateRight)) continue;

			ShaiCalendar bucketForDateLeft = _bucketer.bucketDate(dateLeft);
			ShaiCalendar bucketForDateRight = _bucketer.bucketDate(dateRight);
			// Walks bucket by bucket, cutting the span at each bucket start. A span from Monday
			// noon to Wednesday noon with daily buckets gives Monday noon to Tuesday, Tuesday to
			// Wednesday, then Wednesday to noon.
			while(!bucketForDateLeft.equals(bucketForDateRight)) {
				ShaiCalendar nextBucket = _bucketer.getNextBucketStart(bucketForDateLeft);
				activeTimeSpans.add(new TimeSpan(dateLeft, nextBucket));
				dateLeft = nextBucket;
				bucketForDateLeft = nextBucket;
			}
			// A span ending exactly on a bucket start would otherwise add a zero length piece.
			if(!dateLeft.equals(dateRight)) {
				activeTimeSpans.add(new TimeSpan(dateLeft, dateRight));
			}
		}

		return activeTimeSpans;
	}
	
	private static List<ShaiCalendar> getInactiveDates(ActivityWrapper activity) {
		List<ShaiCalendar> inactiveDates = activity.getInactiveDates();
		if (inactiveDates == null || inactiveDates.isEmpty()) return Collections.emptyList();
		
		// the position of an inactive date in the list decides whether the day after
		// it is active or not, so only use the list if it lies within the activity.
		ShaiCalendar activityStart = (ShaiCalendar)activity.getPropertyValue("start date");
		ShaiCalendar activityEnd = (ShaiCalendar)activity.getPropertyValue("end date");
		ShaiCalendar firstInactiveDate = inactiveDates.get(0);
		ShaiCalendar lastInactiveDate = ListUtils.getLastElement(inactiveDates);
		// The bounds are inclusive, and only the first and last inactive dates are checked, so the
		// list is assumed to be sorted already.
		if (firstInactiveDate.getTimeInMillis() >= activityStart.getTimeInMillis() &&
			lastInactiveDate.getTimeInMillis() <= activityEnd.getTimeInMillis()) {
			return inactiveDates;
		} else {
			return Collections.emptyList();
		}
	}
}
