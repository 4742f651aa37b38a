package com.drarator.aurora.model;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.DateBoundedElement;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Utility class to possess and handle information for various activities by day.
 * This can be used for general-purpose mapping of day-based events, but is not
 * recommended for large time ranges containing few events (e.g. only a few days
 * in a multi-year range).
 */
public class ElementsByDayModel<T extends DateBoundedElement>
{
    public static final int DEFAULT_DAY_COUNT = 100;

    protected List<ElementsForDay<T>> _schedule;
    protected boolean _checkForOverlaps;
    protected boolean _hasActivities = false;
    protected ShaiCalendar _basisDay;

    /**
     * Creates an empty model; the basis day is set when the first index is computed.
     */
    public ElementsByDayModel()
    {
        _basisDay = null;
        _schedule = new ArrayList<ElementsForDay<T>>(DEFAULT_DAY_COUNT);
        _checkForOverlaps = false;
    }

    /**
     * Creates an empty model for the given basis day.
     *
     * @param basisDate  day for index 0
     * @param yearLength  count of days to allocate
     */
    public ElementsByDayModel(ShaiCalendar basisDate, int yearLength)
    {
        _basisDay = basisDate;
        _schedule = new ArrayList<ElementsForDay<T>>(yearLength);
        _checkForOverlaps = false;
    }

    /**
     * Set the behaviour to check for overlaps as activities are added.
     *
     * @param checkForOverlaps  true if overlaps should be checked when activities are added
     */
    public void setCheckForOverlaps(boolean checkForOverlaps)
    {
        _checkForOverlaps = checkForOverlaps;
    }

    /**
     * Creates a new schedule object populated with the given activities, but with only those matching a
     * given filter.
     *
     * @param filter  the filter logic to select which activities are included
     */
    public ElementsByDayModel<T> createFilteredCopy(ElementFilter<T> filter)
    {
        ElementsByDayModel<T> copy = createElementsByDayModel(_basisDay, _schedule.size());

        for (int ii = 0; ii < _schedule.size(); ii++)
        {
            ElementsForDay<T> daySched = _schedule.get(ii);

            if (daySched == null) copy._schedule.add(null);
            else copy._schedule.add(daySched.getFilteredActivities(filter));
        }

        return copy;
    }

    /**
     * Provides a protected mechanism for creating a copy of the specific sub-class.
     *
     * @param basisDay  basis date to use for the new instance
     * @param size  count of days to allocate in the new instance
     * @return instance of the relevant sub-class with the given parameters
     */
    protected ElementsByDayModel<T> createElementsByDayModel(ShaiCalendar basisDay, int size)
    {
        return new ElementsByDayModel<T>(basisDay, size);
    }

    /**
     * Provides the start date for life in this model.
     */
    public ShaiCalendar getStartDate()
    {
        return _basisDay;
    }

    /**
     * Provides the end date for life in this model.
     */
    public ShaiCalendar getEndDate()
    {
        if (_basisDay == null) return null;
        else return _basisDay.getRelativeDay(_schedule.size(), true);
    }

    /**
     * Gets all activities for the specific time range.
     *
     * @param startTime
     * @param endTime
     */
    public Collection<T> getActivitiesForTimeRange(ShaiCalendar startTime, ShaiCalendar endTime)
    {
        int index = getIndex(startTime);

        // An index outside the list grows the list first, and then the index is computed again,
        // because growing it backwards moves the basis day.
        if (index < 0 || index >= _schedule.size())
        {
            // Update index structure
            updateRangeBounds(index, endTime);
            index = getIndex(startTime);
        }

        // Days with no activities are left as null slots; they are never empty ElementsForDay
        // objects.
        if (_schedule.get(index) == null) return new ArrayList<T>();
        Collection<T> activities = _schedule.get(index).getActivitiesForTimeRange(startTime, endTime);

        return activities;
    }

    /**
     * Fixes the bounds of the index structure (e.g. to accommodate new dates after initial build).
     *
     * @param targetIndex  target index required by activity (negative if prior to start day)
     * @param activityEndTime  end time of the activity to add
     */
    protected void updateRangeBounds(int targetIndex, ShaiCalendar activityEndTime)
    {
        if (targetIndex < 0)
        {
            // Pads the missing days plus DEFAULT_DAY_COUNT spare days, so that a request for index
            // -3 adds 103 empty slots and moves the basis day back by 103 days; existing days keep
            // their order after the padding.
            int numToAdd = Math.abs(targetIndex) + DEFAULT_DAY_COUNT;
            List<ElementsForDay<T>> replacement = new ArrayList<ElementsForDay<T>>(_schedule.size() + (DEFAULT_DAY_COUNT * 2));

            for (int ii = 0; ii < numToAdd; ii++)
                replacement.add(null);

            replacement.addAll(_schedule);
            // The basis day has to move back by the same count as the slots inserted, or every
            // stored day would be read at the wrong index.
            _basisDay = _basisDay.getRelativeDay(-numToAdd, true);
            _schedule = replacement;
        }
        else
        {
            // Only grows at the end. The end date of the activity sets the new size, so an
            // activity ending at index 120 leaves 121 slots.
            int coverageTarget = getIndex(activityEndTime);

            while (_schedule.size() < coverageTarget + 1)
                _schedule.add(null);
        }
    }

    /**
     * Gets day activity overlap information for activities on the given day.
     *
     * @param day  the day for which to get overlap info
     */
    public List<ActivityOverlap> getOverlapsForDay(ShaiCalendar day)
    {
        return getOverlapsForDay(day, null);
    }

    /**
     * Gets day activity overlap information for activities on the given day that are in one of the overlaps for the given activity.
     *
     * @param activity  the activity for which to get overlap info
     * @param filter  the filter logic to select which activities are included
     */
    public List<ActivityOverlap> getOverlapsInvolvingActivityOnDay(T activity, ElementFilter<T> filter)
    {
        ShaiCalendar day = activity.getStartDate();
        if (day == null) return null;
        int index = getIndex(day);
        if (index < 0 || index >= _schedule.size()) return null;

        ElementsForDay<T> daySched = _schedule.get(index);
        if (daySched == null) return null;
        return daySched.getOverlapsInvolvingActivityForDay(activity, filter);
    }

    /**
     * Gets day activity overlap information for activities on the given day.
     *
     * @param day  the day for which to get overlap info
     * @param filter  the filter logic to select which activities are included
     */
    public List<ActivityOverlap> getOverlapsForDay(ShaiCalendar day, ElementFilter<T> filter)
    {
        int index = getIndex(day);
        if (index < 0 || index >= _schedule.size()) return null;

        ElementsForDay<T> daySched = _schedule.get(index);
        if (daySched == null) return null;
        return daySched.getOverlapsForDay(filter);
    }

    /**
     * Adds the given activities to the overview.
     *
     * @param newActivities  list of activities to add
     */
    public void addActivities(Collection<T> newActivities)
    {
        // Only the first bulk load of an empty model is sorted up front and then appended. Later
        // loads use ordered insertion per activity, so the condition below reduces to
        // isEmptyModel.
        boolean isEmptyModel = !_hasActivities;
        boolean insertActivityInOrder = !isEmptyModel;

        // If new data is provided in unknown order, try to sort by start and end dates before building data structure
        if (isEmptyModel && !insertActivityInOrder)
        {
            List<T> sortedActivities = new ArrayList<T>(newActivities);

            // Sorts by start, then end, then id, with null dates first, so appending in this order
            // leaves each day's list in the order getActivitiesForTimeRange relies on.
            Collections.sort(sortedActivities, new Comparator<T>()
            {
                public int compare(T o1, T o2)
                {
                    // Compare start times (could be null, so pick instances which will end up first)
                    ShaiCalendar start1 = o1.getStartDate();
                    ShaiCalendar start2 = o2.getStartDate();

                    if (!Objects.equal(start1, start2))
                    {
                        if (start1 == null) return -1;   // sort null start time first
                        else if (start2 == null) return 1;
                        else return start1.compareTo(start2);
                    }

                    // Start times are the same
                    // Compare end times (could be null, so pick the instance which will end up first)
                    ShaiCalendar end1 = o1.getEndDate();
                    ShaiCalendar end2 = o2.getEndDate();

                    if (!Objects.equal(end1, end2))
                    {
                        if (end1 == null) return -1;   // sort null end time first
                        else if (end2 == null) return 1;
                        else return end1.compareTo(end2);
                    }

                    // Same end time so fallback to stable but meaningless identifier comparison
                    return o1.getId().compareTo(o2.getId());
                }
            });

            newActivities = sortedActivities;
        }

        // Build day structure
        for (T act : newActivities)
        {
            addActivity(act, false, insertActivityInOrder);
        }
    }

    /**
     * Moves the given activity to ensure the correct storage structure for the new dates.
     *
     * @param act  activity object to add
     * @param oldStart  start date for activity prior to the move
     * @param oldEnd  end date for activity prior to the move
     */
    public void moveActivity(T act, ShaiCalendar oldStart, ShaiCalendar oldEnd)
    {
        // Removal uses the old start date, since the index of the day an activity is stored under
        // comes from its start.
        removeActivity(act, oldStart, oldEnd);
        addActivity(act, _checkForOverlaps, true);
    }

    public List<ActivityOverlap> addActivity(T newActivity)
    {
        return addActivity(newActivity, _checkForOverlaps, true);
    }

    /**
     * Adds the given activity to this structure.
     *
     * @param newActivity  instance to add
     * @param checkForOverlaps  true if checks for overlaps with other elements should occur
     * @param addInOrder  true if activities should be inserted in the correct order (or just added to the end)
     */
    public List<ActivityOverlap> addActivity(T newActivity, boolean checkForOverlaps, boolean addInOrder)
    {
        // Mark presence of at least one activity even if this one is outside of display range (to force some hasActivities checks)
        _hasActivities = true;
        ShaiCalendar startDate = newActivity.getStartDate();
        ShaiCalendar endDate = newActivity.getEndDate();

        // Activities missing either date are never stored; null, not an empty list, tells the
        // caller of this.
        if (startDate == null || endDate == null) return null;

        int index = getIndex(newActivity.getStartDate());
        if (index < 0 || index >= _schedule.size())
        {
            // Ensure index structure is large enough
            updateRangeBounds(index, endDate);
            // After growing, the index is taken from the start date again. A start before the
            // basis shifted the basis, so the recomputed start index is what this method then uses.
            index = getIndex(newActivity.getStartDate());

            // Give up if out of range
            if (index < 0 || index >= _schedule.size()) return new ArrayList<ActivityOverlap>();
        }

        // The slot for a day is created lazily on the first activity stored under that index.
        if (_schedule.get(index) == null) _schedule.set(index, new ElementsForDay<T>());

        // Check for overlaps with existing activities
        List<ActivityOverlap> overlapInfo = null;

        if (checkForOverlaps)
        {
            Collection<T> overlaps = _schedule.get(index).getActivitiesForTimeRange(startDate, endDate);
            overlapInfo = new ArrayList<ActivityOverlap>(overlaps.size());

            for (T overlap : overlaps)
                overlapInfo.add(new ActivityOverlap(overlap.getId(), newActivity.getId()));
        }

        _schedule.get(index).addActivity(newActivity, addInOrder);

        return overlapInfo;
    }

    /**
     * Removes the given activity from this structure.  Identifies which activity to remove by
     * the activity and start date.
     *
     * @param activity  instance to remove
     */
    public void removeActivity(T activity)
    {
        removeActivity(activity, activity.getStartDate(), activity.getEndDate());
    }

    /**
     * Removes the given activity from this structure.  Identifies which activity to remove by
     * the activity and start date.
     *
     * @param activity  instance to remove
     * @param startDate  exact start date for the activity (may be before its curr start date)
     * @param endDate  exact end date for the activity (may be before its current end date)
     */
    public void removeActivity(T activity, ShaiCalendar startDate, ShaiCalendar endDate)
    {
        // Give up if no start time is provided
        if (startDate == null) return;

        Identifier id = activity.getId();
        int index = getIndex(startDate);

        if (index >= 0 && index < _schedule.size())
        {
            if (_schedule.get(index) == null)
            {
                System.out.println("WARNING: bookkeeping out of date removing out-of-bounds activity for " + id + " (" + startDate.standardFormat() + ")");
                return;
            }
            else
                _schedule.get(index).removeActivity(id);
        }
        else System.out.println("WARNING: could not remove out-of-bounds activity for " + id + " (" + startDate.standardFormat() + ")");
    }

    /**
     * Gets index for a date.
     *
     * @param date  date to get index
     */
    protected int getIndex(Date date)
    {
        return getIndex(new ShaiCalendar(date));
    }

    /**
     * Gets index for a calendar date.
     *
     * @param date  date to get index
     */
    protected int getIndex(ShaiCalendar date)
    {
        ShaiCalendar roundedDate = ShaiCalendar.getRoundedCalendar(date);

        if (_basisDay == null)
        {
            // With no basis day yet, the first date asked for sits about in the middle of the
            // allocated list: with 100 slots the basis is 50 days earlier.
            _basisDay = roundedDate.getRelativeDay(-_schedule.size() / 2, true);
        }

        // The day difference is rounded. It may be a fraction, for example across a daylight
        // saving change. The sign is then set from the unrounded date compared against the basis
        // day.
        int index = (int)Math.round(_basisDay.getDayDifference(roundedDate));

        // Flip sign for dates before start
        if (date.before(_basisDay)) return -index;

        return index;
    }

    /**
     * Structural information about the activities for a single day.
     */
    public static class ElementsForDay<T extends DateBoundedElement>
    {
        protected List<T> _activitiesForDay;

        public ElementsForDay()
        {
            _activitiesForDay = new ArrayList<T>();
        }

        /**
         * Creates a copy of this day containing only the activities which pass the filter.
         *
         * @param filter  the filter logic to select which activities are included
         */
        public ElementsForDay<T> getFilteredActivities(ElementFilter<T> filter)
        {
            ElementsForDay<T> filteredDay = new ElementsForDay<T>();
            filteredDay._activitiesForDay = filter.getFilteredList(_activitiesForDay);

            return filteredDay;
        }

        /**
         * Gets all activities for the specific time range.
         *
         * @param startTime
         * @param endTime
         */
        public Collection<T> getActivitiesForTimeRange(ShaiCalendar startTime, ShaiCalendar endTime)
        {
            // Keeps insertion order and drops duplicates. The early break is correct only while
            // the list is sorted by start time.
            Collection<T> overlappingActivities = new LinkedHashSet<T>();

            // Assume sorted order by start time and no overlaps to speed up comparisons
            for (T activity : _activitiesForDay)
            {
                // Break out if past end time (assume sorted and no overlaps)
                if (!(activity.getStartDate().before(endTime))) break;

                // Add to set if after start time
                if (activity.getEndDate().after(startTime)) overlappingActivities.add(activity);
            }

            return overlappingActivities;
        }

        /**
         * Gets day activity overlap information for oveflowing activities on this day.
         *
         * @param filter  the filter logic to select which activities are included
         */
        public List<ActivityOverlap> getOverlapsForDay(ElementFilter<T> filter)
        {
            List<ActivityOverlap> overlappingActivities = new ArrayList<ActivityOverlap>();

            // Avoid re-comparing the same activities as anything but previous vs. activity
            for (int ii = 0; ii < _activitiesForDay.size(); ii++)
            {
                T activity1 = _activitiesForDay.get(ii);

                if (filter == null || filter.passesFilter(activity1))
                    getOverlapsInvolvingActivityForDay(overlappingActivities, activity1, filter, ii + 1);
            }

            return overlappingActivities;
        }

        /**
         * Gets day activity overlap information for oveflowing activities on this day
         * involving the given activity.
         *
         * @param activity1  activity of interest for overlap computation
         * @param filter  the filter logic to select which activities are included
         */
        public List<ActivityOverlap> getOverlapsInvolvingActivityForDay(T activity1, ElementFilter<T> filter)
        {
            List<ActivityOverlap> overlappingActivities = new ArrayList<ActivityOverlap>();

            getOverlapsInvolvingActivityForDay(overlappingActivities, activity1, filter, 0);

            return overlappingActivities;
        }

        protected void getOverlapsInvolvingActivityForDay(List<ActivityOverlap> overlappingActivities, T activity1, ElementFilter<T> filter, int startIndex)
        {
            ShaiCalendar startTime = activity1.getStartDate();
            ShaiCalendar endTime = activity1.getEndDate();

            if (startTime != null && endTime != null)
            {
                // Activities are never compared with themselves. Entries with null dates are
                // skipped, and the scan stops at the first later start that is not before this
                // activity's end.
                for (int jj = startIndex; jj < _activitiesForDay.size(); jj++)
                {
                    T activity2 = _activitiesForDay.get(jj);

                    if (activity1 != activity2 && activity2.getStartDate() != null && activity2.getEndDate() != null)
                    {
                        // Break out if past end time
                        if (!(activity2.getStartDate().before(endTime))) break;

                        // Allow activity-specific filter only to include certain overlaps (e.g. all overlaps involving light blue with any other tag)
                        if (filter == null || filter.passesFilterForOverlap(activity1, activity2))
                        {
                           // Add to set if after start time
                           if (activity2.getEndDate().after(startTime))
                               overlappingActivities.add(new ActivityOverlap(activity1.getId(), activity2.getId()));
                        }
                    }
                }
            }
        }

        /**
         * Adds the given activity to this structure.
         *
         * @param newActivity  instance to add
         * @param addInOrder  true if activities should be inserted in the correct order (or just added to the end)
         */
        public void addActivity(T newActivity, boolean addInOrder)
        {
            // Add first activity
            if (_activitiesForDay.size() == 0 || !addInOrder)
            {
                _activitiesForDay.add(newActivity);
            }
            else
            {
                // Insert in cronological order
                for (int activityIndex = 0; activityIndex < _activitiesForDay.size(); activityIndex++)
                {
                    T activity = _activitiesForDay.get(activityIndex);

                    if (activity.getStartDate() != null)
                    {
                        // Insert if new activity starts before current activity
                        int startCmp = newActivity.getStartDate().compareTo(activity.getStartDate());

                        if (startCmp < 0)
                        {
                            _activitiesForDay.add(activityIndex, newActivity);
                            return;
                        }
                        else if (startCmp == 0)
                        {
                            // Insert if new activity is the same start time but ends before the current activity
                            int endCmp = newActivity.getEndDate().compareTo(activity.getEndDate());

                            if (endCmp < 0)
                            {
                                _activitiesForDay.add(activityIndex, newActivity);
                                return;
                            }
                            else if (endCmp == 0)
                            {
                                // Same start and end time: id order does not matter, so just insert before the current one
                                _activitiesForDay.add(activityIndex, newActivity);

                                return;
                            }
                        }
                    }
                }

                // Add at the end if activity has empty dates (or should otherwise appear at end)
                _activitiesForDay.add(newActivity);
            }
        }

        /**
         * Removes an activity with the given ID.  Removes all instances (not just first) if duplicates exist.
         *
         * @param id  ID of the activity to remove
         */
        public void removeActivity(Identifier id)
        {
            int numFound = 0;

            for (int index = 0; index < _activitiesForDay.size(); index++)
            {
                T activity = _activitiesForDay.get(index);

                if (Objects.equal(activity.getId(), id))
                {
                    _activitiesForDay.remove(index);
                    // Steps back after a removal so the element that moved into this position is
                    // checked as well.
                    index--;
                    numFound++;
                }
            }

            if (numFound == 0) System.out.println("WARNING: could not find " + id + " to remove");
        }

        /**
         * Ensures activities in each list are ordered by start time, end time and id.
         */
        public void updateActivityOrder()
        {
            if (_activitiesForDay == null || _activitiesForDay.size() <= 1) return;

            Collections.sort(_activitiesForDay, new Comparator<T>()
            {
                public int compare(T e1, T e2)
                {
                    // Start times could be null, so treat null ones as -1/earlier
                    ShaiCalendar cal1 = e1.getStartDate();
                    ShaiCalendar cal2 = e2.getStartDate();
                    if (Objects.equal(cal1, cal2))
                    {
                        // Assumes non-null end dates whenever the start dates are equal.
                        int endCmp = e1.getEndDate().compareTo(e2.getEndDate());

                        if (endCmp != 0) return endCmp;
                        else return e1.getId().compareTo(e2.getId());  // just to have a stable (but meaningless) order
                    }
                    else
                    {
                        if (cal1 == null) return -1;
                        else if (cal2 == null) return 1;
                        else return cal1.compareTo(cal2);
                    }
                }
            });
        }
    }

    /**
     * Stores overlap information for an activity.
     */
    public static class ActivityOverlap
    {
        Identifier _previousActivity;
        Identifier _newActivity;

        public ActivityOverlap() {}

        public ActivityOverlap(Identifier prev, Identifier newActivity)
        {
            _previousActivity = prev;
            _newActivity = newActivity;
        }

        public Identifier getPreviousActivity() {
            return _previousActivity;
        }

        public void setPreviousActivity(Identifier previousActivity) {
            this._previousActivity = previousActivity;
        }

        public Identifier getNewActivity() {
            return _newActivity;
        }

        public void setNewActivity(Identifier newActivity) {
            this._newActivity = newActivity;
        }

        public Identifier getOtherActivity(Identifier currActivity)
        {
            // Returns the other identifier of the pair, or null when the given one is part of
            // neither side.
            if (Objects.equal(currActivity, _newActivity)) return _previousActivity;
            else if (Objects.equal(currActivity, _previousActivity)) return _newActivity;
            else return null;
        }
    }

    /**
     * A filter that can be used to selectively include activities to sub-structures.
     */
    public static abstract class ElementFilter<T>
    {
        /**
         * Generates a new list with items from the given list which pass the filter logic.
         */
        public List<T> getFilteredList(List<T> actsForDay)
        {
            List<T> filteredList = new ArrayList<T>(actsForDay.size());

            for (T act : actsForDay)
            {
                if (passesFilter(act))
                    filteredList.add(act);
            }

            return filteredList;
        }

        /**
         * Returns true if the given activity is allowed to be included.
         */
        public abstract boolean passesFilter(T act);

        /**
         * Returns true if overlaps with the given activity should be included.
         * Allows activity-specific overlaps to be filtered such as all overlaps for an activity
         * with a specific tag (even if that tag is not on the target activity).
         */
        public boolean passesFilterForOverlap(T act1, T act2)
        {
            // By default only the second activity is tested, which lets an overlap be reported for
            // a first activity that would fail the filter itself.
            return passesFilter(act2);
        }
    }
}
