/*
 * Counts activities per time bucket by mapping each activity to one or more dates, snapping each
 * date to a bucket with the shared BucketingHelper, and adding the activity to a multimap under
 * every bucket it hits. A DateHelper chosen in the constructor supplies the dates: either one
 * property value, or, for "in work", sampled days between the start and end dates. When a baseline
 * is named, dates are read through it. The accumulator reads getBucketSet and getBucketedCount
 * after all activities are processed.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.BucketingHelper;
import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.Counter;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ActiveJobsCounter implements Counter {

    private DateHelper _dateHelper;
    private Multimap<ShaiCalendar, ActivityWrapper> _groupedActivities;
    
    public ActiveJobsCounter(BucketingHelper bucketer, String jobProperty, String baseline) {
        // "in work" counts an activity in every bucket its start-to-end span touches; any other
        // value is taken as the name of a single date property.
        if ("in work".equals(jobProperty)) {
            _dateHelper = new DateRangeHelper(bucketer, baseline);
        } else {
            _dateHelper = new SingleDateHelper(bucketer, jobProperty, baseline);
        }
        _groupedActivities = ArrayListMultimap.create();
    }
    
    public DateHelper getDateHelper() {return _dateHelper;}
    
    @Override
    public void processActivity(ActivityWrapper activity) {
        Collection<ShaiCalendar> dates = _dateHelper.getDates(activity);
        // An activity with no usable dates, such as a missing start or end in range mode, adds
        // nothing.
        if (dates == null || dates.isEmpty()) return;
        for (ShaiCalendar date : dates) {
            _groupedActivities.put(date, activity);
        }
    }
    
    @Override
    public Set<ShaiCalendar> getBucketSet() {
        // This is the live key view, so when the accumulator removes a null key through it, the
        // activities grouped under a missing date are dropped too.
        return _groupedActivities.keySet();
    }

    @Override
    public Double getBucketedCount(ShaiCalendar bucket) {
        Collection<ActivityWrapper> activityGroup = _groupedActivities.get(bucket);
        // Guava's get returns an empty collection for an unseen key, so such a bucket yields 0.0.
        if (activityGroup != null) return (double)activityGroup.size();
        return null;
    }
    
    protected static abstract class DateHelper {
        private String _baseline;
        protected BucketingHelper _bucketer;
        private DateHelper(BucketingHelper bucketer, String baseline) {
            _baseline = baseline;
            _bucketer = bucketer;
        }
        private Collection<ShaiCalendar> getDates(ActivityWrapper activity) {
            Collection<ShaiCalendar> rawDates = getRawDates(activity);
            // Collecting into a set makes an activity count once per bucket even when several
            // sampled dates fall in it, e.g. seven daily samples inside one WEEK bucket.
            Set<ShaiCalendar> bucketedDates = rawDates.stream().map((d) -> _bucketer.bucketDate(d)).collect(Collectors.toSet());
            return bucketedDates;
        }
        protected abstract Collection<ShaiCalendar> getRawDates(ActivityWrapper activity);
        protected ShaiCalendar getDate(ActivityWrapper activity, String propName) {
            if (_baseline != null) {
                return ChartUtils.getBaselineValue(activity, _baseline, propName);
            }
            return (ShaiCalendar)activity.getPropertyValue(propName);
        }
    }
    
    private static class SingleDateHelper extends DateHelper {
        private String _propName;
        private SingleDateHelper(BucketingHelper bucketer, String propName, String baseline) {
            super(bucketer, baseline);
            _propName = propName;
        }

        @Override
        protected Collection<ShaiCalendar> getRawDates(ActivityWrapper activity) {
            // A missing property gives a one-element list holding null, which bucketDate passes on
            // as a null bucket.
            return Arrays.asList(getDate(activity, _propName));
        }
    }
    
    private static class DateRangeHelper extends DateHelper{
        private DateRangeHelper(BucketingHelper bucketer, String baseline) {super(bucketer, baseline);}
        @Override
        protected Collection<ShaiCalendar> getRawDates(ActivityWrapper activity) {
            ShaiCalendar start = getDate(activity, "start date");
            ShaiCalendar end = getDate(activity, "end date");
            // Missing either date means the activity is not counted.
            if (start == null || end == null) return new ArrayList<ShaiCalendar>(0);
            // weird case where end date is before start date for some reason
            if (start.after(end)) {start = end;}
            List<ShaiCalendar> rawDates = new ArrayList<ShaiCalendar>();
            double samplePeriod = _bucketer == null ? 1 : _bucketer.getRangeFillOffset();
            // Example: start Mon 09:00, end Wed 12:00 at DAY samples Mon 09:00, Tue 09:00, Wed
            // 09:00, then adds the end Wed 12:00; bucketing collapses these to three days. HOUR
            // steps by 1/24 day instead.
            if (samplePeriod > 1) samplePeriod = 1; // coarser granularities are still sampled daily
            for (ShaiCalendar curr = start ; curr.before(end); curr = curr.getRelativeDay(samplePeriod, true)) {
                rawDates.add(curr);
            }
            rawDates.add(end);
            return rawDates;
        }
    }
    
}
