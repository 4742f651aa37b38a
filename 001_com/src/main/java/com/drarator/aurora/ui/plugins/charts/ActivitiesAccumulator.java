/*
 * Turns a list of activities into per-bucket counts and a running cumulative total keyed by bucket
 * date, for charting. run feeds every activity to a Counter, builds the ordered bucket list
 * (filling gaps at day granularity and coarser), and sums the counts in that order.
 * BucketingHelper and StandardBucketingHelper decide how dates snap to buckets and how far apart
 * buckets lie. The Counter gets the same helper, so its keys line up with the filled list. invert,
 * the sorted view and the min and max queries then work on the cumulative map.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ActivitiesAccumulator {

    public enum BucketGranularity {
        /**
         * getAllBuckets compares ordinals against DAY, so constant order matters: NONE and HOUR
         * keep only observed buckets, while DAY and coarser fill gaps. toString gives the display
         * label.
         */
        NONE("None"),HOUR("Hour"),DAY("Day"),WEEK("Week"),MONTH("Month");
        private final String _strVal;
        private BucketGranularity(String strVal) {_strVal = strVal;}
        @Override
        public String toString() {return _strVal;}
    }
    
    // Attributes
    private Map<ShaiCalendar, Double> _bucketedJobCounts = Maps.newHashMap();
    private Map<ShaiCalendar, Double> _cumulativeJobCountMap = Maps.newHashMap();
    private Map<ShaiCalendar, String> _keyEventTextMap = Maps.newHashMap();
    private transient Counter _actCounterHelper;
    private transient BucketingHelper _bucketer;

    /**
     * Stores the given maps as they are; filterAfter builds its filtered accumulator this way,
     * sharing the key event map.
     */
    public ActivitiesAccumulator(BucketingHelper bucketer, Map<ShaiCalendar, Double> bucketedJobCountsMap, Map<ShaiCalendar, Double> cumulativeJobCount, Map<ShaiCalendar, String> keyEventTextMap){
        _bucketer = bucketer;
        _bucketedJobCounts = bucketedJobCountsMap;
        _cumulativeJobCountMap = cumulativeJobCount;
        _keyEventTextMap = keyEventTextMap;
    }
    
    public ActivitiesAccumulator(){
    }
    
    public Counter getActCounterHelper() {return _actCounterHelper;}
    public BucketingHelper getBucketer() {return _bucketer;}

    public ShaiCalendar getEndDate(GuiModelElementWrapper activity) {
        Counter counterHelper = getActCounterHelper();
        // Reusing the counter's DateHelper applies the same baseline lookup used when counting;
        // with any other counter the end date is read straight from the property.
        ActiveJobsCounter.DateHelper dateHelper = (counterHelper instanceof ActiveJobsCounter) ? ((ActiveJobsCounter)counterHelper).getDateHelper() : null;
        if (dateHelper != null) {
            return dateHelper.getDate((ActivityWrapper)activity, "end date");
        }
        return (ShaiCalendar)activity.getPropertyValue("end date");
    }
    
    
    
    public ActivitiesAccumulator invert() {
        ActivitiesAccumulator invertedAccumulator = new ActivitiesAccumulator();
        
        invertedAccumulator._actCounterHelper = _actCounterHelper;
        invertedAccumulator._bucketer = _bucketer;
        invertedAccumulator._keyEventTextMap = _keyEventTextMap;
        // The key event and bucketed count maps are shared with this accumulator, not copied, so
        // changes to one show in the other.
        invertedAccumulator._bucketedJobCounts = _bucketedJobCounts;

        int numBuckets = _cumulativeJobCountMap.size();
        invertedAccumulator._cumulativeJobCountMap = new HashMap<>(numBuckets);
        if(numBuckets >0){
            // Each cumulative value becomes the maximum minus itself, turning a rising total into
            // what remains: 2, 2, 5 becomes 3, 3, 0. The size check avoids Collections.max on an
            // empty map, which throws.
            double maxBasisToSubtractFrom = getMaxCumulativeJobCount();
            for (Map.Entry<ShaiCalendar, Double> entry : _cumulativeJobCountMap.entrySet()) {
                    invertedAccumulator._cumulativeJobCountMap.put(entry.getKey(), maxBasisToSubtractFrom-entry.getValue());
            }    
            
            
        }

        return invertedAccumulator;
    }
    
    public void run(List<ActivityWrapper> activities, Counter counter, BucketingHelper bucketer) {
        _bucketer = bucketer;
        _actCounterHelper = counter;
        // With no activities the previous maps are left as they were; only the bucketer and
        // counter are replaced.
        if (activities.isEmpty()) return;
        _bucketedJobCounts = Maps.newHashMap();
        _cumulativeJobCountMap = Maps.newHashMap();
        _keyEventTextMap = Maps.newHashMap();

        // Every activity must be processed before the bucket set is read, as the counter only
        // knows buckets it has seen.
        for (ActivityWrapper act : activities) {
            counter.processActivity(act);
        }
        double cumulativeJobCount = 0;
        for (ShaiCalendar bucket : getAllBuckets(counter.getBucketSet(), bucketer)) {
            Double bucketedCount = counter.getBucketedCount(bucket);
            // A filled gap bucket may have no count; it is stored as zero so the cumulative line
            // stays flat there, e.g. counts 2, 0, 3 give cumulative 2, 2, 5.
            if (bucketedCount == null) bucketedCount = 0d;
            _bucketedJobCounts.put(bucket, bucketedCount);
            cumulativeJobCount += bucketedCount;
            _cumulativeJobCountMap.put(bucket, cumulativeJobCount);
        }
    }
    
    
    public Map<ShaiCalendar, Double> getBucketedJobCountsMap() {
        return _bucketedJobCounts;
    }

    public Map<ShaiCalendar, Double> getCumulativeJobCountMap() {
        return _cumulativeJobCountMap;
    }

    public Map<ShaiCalendar, String> getKeyEventTextMap() {
        return _keyEventTextMap;
    }
    
    private List<ShaiCalendar> getAllBuckets(Set<ShaiCalendar> groupedActivitiesKeySet, BucketingHelper bucketer) {
        // Get all dates in the chart and sort them. These are the dates that we will put
        // into the report table.
        if (groupedActivitiesKeySet.contains(null)) groupedActivitiesKeySet.remove(null);
        // Sorting uses ShaiCalendar's natural order so the running total in run accumulates
        // chronologically.
        List<ShaiCalendar> sortedBuckets = Lists.newArrayList(groupedActivitiesKeySet);
        if (sortedBuckets.isEmpty()) return sortedBuckets;
        Collections.sort(sortedBuckets);

        // if the granularity is below a day, it probably only makes sense to use the existing buckets
        if (bucketer instanceof StandardBucketingHelper) {
            BucketGranularity granularity = ((StandardBucketingHelper)bucketer)._granularity;
            // A null granularity is handled here like NONE and HOUR.
            if (granularity == null || granularity.ordinal() < BucketGranularity.DAY.ordinal()) {
                return sortedBuckets;
            }
        }
        
        ShaiCalendar first = sortedBuckets.get(0);
        ShaiCalendar last = Iterables.getLast(sortedBuckets);
        List<ShaiCalendar> allBuckets = new ArrayList<ShaiCalendar>();
        // Steps from the first to the last observed bucket; for WEEK, a 7-day step from a
        // Sunday-rounded key should land on later Sunday keys. The last bucket is added after the
        // loop, which stops before it.
        for (ShaiCalendar curr = first ; curr.before(last) ; curr = bucketer.getNextBucketStart(curr)) {
            allBuckets.add(curr);
        }
        allBuckets.add(last);
        for (ShaiCalendar keyBucket : sortedBuckets) {
            // An observed bucket the stepping missed only triggers a console warning; its count is
            // then never read into the totals.
            if (!allBuckets.contains(keyBucket)) {
                System.out.println("WARNING: processed buckets do not include " + keyBucket.standardFormat());
            }
        }
        return allBuckets;
    }
    
    public void forceCumulativeTable(ShaiCalendar shaiCalendar, double count) {
        // Overwrites any value already at that date; the averaging code builds its result series
        // this way.
        _cumulativeJobCountMap.put(shaiCalendar, count) ;
    }
    
    
    public List<ActivityCountEntry> sortedCumulativeCount(){


            // Orders by count, then by date for equal counts; for a non-decreasing cumulative
            // series this follows the dates.
            return _cumulativeJobCountMap.entrySet().stream()
            .map(e -> new ActivityCountEntry(e.getValue(), e.getKey()))
            .sorted(new ActivityCountEntryComparator())
            .collect(Collectors.toList());

        
    }
    

    public boolean isCumulativeEmpty(){
        return _cumulativeJobCountMap.isEmpty();
    }
    
    public int getNumberOfWeeks(){
        // Returns the number of cumulative entries, whatever the granularity.
        return _cumulativeJobCountMap.size();
    }
    
    
    public double getMinCumulativeJobCount(){
        // Both throw NoSuchElementException on an empty map; check isCumulativeEmpty first.
        return Collections.min(_cumulativeJobCountMap.values());
    }
    
    public double getMaxCumulativeJobCount(){
        return Collections.max(_cumulativeJobCountMap.values());
    }
    
    // **** BUCKETING HELPERS ****
    
    protected static class BucketingHelper {
        /**
         * The base helper keeps dates unchanged and spaces buckets one day apart; getBucketStart
         * and getBucketEnd step back or forward by that offset.
         */
        protected ShaiCalendar bucketDate(ShaiCalendar date) {return date;}
        protected double getRangeFillOffset() {return 1;} // in days
        protected ShaiCalendar getNextBucketStart(ShaiCalendar currBucket) {
            return currBucket.getRelativeDay(getRangeFillOffset(),true);
        }
        public ShaiCalendar getBucketStart(ShaiCalendar bucketEnd) {
            return bucketEnd.getRelativeDay(-getRangeFillOffset(),true);
        }
        public ShaiCalendar getBucketEnd(ShaiCalendar bucketStart) {
            return getNextBucketStart(bucketStart);
        }
    }

    // BUCKETING HELPER FOR CHART
    
    protected static class StandardBucketingHelper extends BucketingHelper {
        BucketGranularity _granularity;
        protected StandardBucketingHelper(BucketGranularity granularity) {_granularity = granularity;}
        @Override
        protected ShaiCalendar getNextBucketStart(ShaiCalendar currBucket) {
            // Months are added by calendar field because a fixed 30 days would drift: Jan 1 plus
            // 30 days is Jan 31, not the Feb 1 key that bucketDate produces.
            if (BucketGranularity.MONTH.equals(_granularity)) {
                ShaiCalendar nextMonth = currBucket.clone();
                nextMonth.add(ShaiCalendar.MONTH, 1);
                return nextMonth;
            }
            return super.getNextBucketStart(currBucket);
        }
        @Override
        public ShaiCalendar getBucketEnd(ShaiCalendar bucketStart) {
            ShaiCalendar bucketEnd = null;
            switch(_granularity){
                case NONE:
                    // One minute, matching NONE bucketing to the minute.
                    bucketEnd = bucketStart.getRelativeDayFromMilli(1000*60,true);
                    break;
                case HOUR:
                    bucketEnd = bucketStart.getRelativeDay(1.0 / 24,true);
                    break;
                case DAY:
                    bucketEnd = bucketStart.getRelativeDay(1,true);
                    break;
                case WEEK:
                    bucketEnd = bucketStart.getRelativeDay(7,true);
                    break;
                case MONTH:
                    bucketEnd = bucketStart.clone();
                    bucketEnd.add(ShaiCalendar.MONTH, 1);
                    break;
            }
            return bucketEnd;
        }
        @Override
        protected ShaiCalendar bucketDate(ShaiCalendar date) {
            if (date == null) return null;
            switch (_granularity) {
            case NONE:
                // Keeps year, month, day, hour and minute only.
                return new ShaiCalendar(date.get(ShaiCalendar.YEAR),
                        date.get(ShaiCalendar.MONTH), date.get(ShaiCalendar.DAY_OF_MONTH),
                        date.get(ShaiCalendar.HOUR_OF_DAY), date.get(ShaiCalendar.MINUTE));
            case HOUR:
                return new ShaiCalendar(date.get(ShaiCalendar.YEAR),
                        date.get(ShaiCalendar.MONTH), date.get(ShaiCalendar.DAY_OF_MONTH),
                        date.get(ShaiCalendar.HOUR_OF_DAY), 0);
            case DAY:
                return ShaiCalendar.getRoundedCalendar(date);
            case WEEK:
                return ShaiCalendar.roundToSunday(date);
            case MONTH:
                return new ShaiCalendar(date.get(ShaiCalendar.YEAR), date.get(ShaiCalendar.MONTH), 1);
            default:
                return date;
            }
        }
        @Override
        protected double getRangeFillOffset() {
            switch(_granularity){
            case NONE:
                return 1;
            case HOUR:
                return 1/24.0;
            case DAY:
                return 1;
            case WEEK:
                return 7;
            case MONTH:
                return 30;
            }
            return 1;
        }
    }
    
    public interface Counter {
        /**
         * Implementations must receive every activity before getBucketSet is read;
         * getBucketedCount may return null, which run counts as zero.
         */
        void processActivity(ActivityWrapper activity);
        Set<ShaiCalendar> getBucketSet();
        Double getBucketedCount(ShaiCalendar bucket);
    }
    
}
