/*
 * Explains why an activity in a resource requirement conflict cannot be placed, by checking
 * whether its calendars leave any long enough stretch of time with enough resource quantity. For
 * each requirement of the activity that names the conflicting resource, it gathers the activity
 * and flow calendars, the possible resources and their calendars. It then cuts the routine period
 * at every shift boundary and sums the working resources' quantities over each slice the task
 * calendars allow. Adjacent slices with the same verdict are merged into runs, and the longest
 * acceptable run is compared with the activity's duration. The first hint produced is returned.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.DailyRoutine.Shift;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

/**
 * Holds no state of its own; every identifier is resolved through the inherited action handler's
 * object model.
 */
class RestrictiveCalendarConflictHinter extends RsrcReqConflictHinter
{
    RestrictiveCalendarConflictHinter(RuleActionHandler actionHandler)
    {
        super(actionHandler);
    }

    @Override
    protected Optional<String> buildHintForActivity(ResourceRequirementConflict conflict,
            Activity participant)
    {
        Identifier resourceId = conflict.getResourceId();
        // Every requirement in every combination is tried in order, and the first one that yields
        // a hint ends the search, so later requirements are never examined once a hint is found.
        for (ResourceCombination rsrcCombo : participant.getResourceRequirements())
        {
            for (Identifier reqId : rsrcCombo.getRequirements())
            {
                // The cast assumes each requirement identifier in a combination resolves to a
                // ResourceRequirement.
                ResourceRequirement rsrcReq = (ResourceRequirement)_actionHandler.getObjectModel().getCoreElement(reqId);
                Identifier resourceSet = rsrcReq.getResourceSet();
                if (doesResourceSetIncludeResource(resourceSet, resourceId))
                {
                    Optional<String> hint = buildHintForRequirement(conflict, participant, rsrcReq);
                    if (hint.isPresent())
                        return hint;
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Returns false when either identifier is null, or when the set identifier resolves to
     * something other than a ResourceSet that does not equal the resource itself.
     */
    private boolean doesResourceSetIncludeResource(Identifier resourceSetId, Identifier resourceId)
    {
        if (resourceSetId != null && resourceId != null)
        {
            // A requirement's resource-set identifier may name a single resource directly, so
            // plain equality already counts as a match.
            if (resourceSetId.equals(resourceId))
                return true;

            ModelElement resourceSetElement = _actionHandler.getObjectModel().getCoreElement(resourceSetId);
            if (resourceSetElement instanceof ResourceSet)
            {
                ResourceSet resourceSet = (ResourceSet)resourceSetElement;
                return resourceSet.getResources().contains(resourceId);
            }
        }
        return false;
    }

    private Optional<String> buildHintForRequirement(ResourceRequirementConflict conflict, Activity participant, ResourceRequirement rsrcReq)
    {
        // Retrieve the resource/resource set and its associated calendars.
        List<SchedulingCalendar> taskCalendars = Lists.newArrayList();
        List<SchedulingCalendar> resourceCalendars = Lists.newArrayList();
        List<Resource> possibleResources = Lists.newArrayList();
        collectCalendarsAndResources(participant, rsrcReq, taskCalendars, resourceCalendars,
                possibleResources);

        // Group consecutive shifts into ranges by whether their quantity is acceptable.
        LinkedList<ContinuousShift> continuousShifts = Lists.newLinkedList();
        Double reqQuant = rsrcReq.getQuantity();
        // Boundaries from task and resource calendars go into one sorted, duplicate-free set, so a
        // time shared by several calendars yields one point.
        SortedSet<Duration> changePts = findChangePoints(Iterables.concat(taskCalendars, resourceCalendars));
        Duration shiftStart = null;
        // Consecutive change points form the slices; the first pass only records a start. For
        // points 8h, 12h, 13h and 17h the slices are 8-12, 12-13 and 13-17; the gap from the last
        // point back to the first is never a slice.
        for (Duration shiftEnd : changePts)
        {
            if (shiftStart != null)
            {
                Optional<Double> shiftQuantity = getShiftTotal(shiftStart, shiftEnd, possibleResources, taskCalendars);
                // Slices the task calendars exclude, or with no working resource, are dropped
                // rather than marked unacceptable, so acceptable slices on either side of them
                // merge into one run.
                if (shiftQuantity.isPresent())
                {
                    Duration shiftDuration = shiftEnd.subtract(shiftStart);
                    // For example, two working resources of quantity 1.0 sum to 2.0, which meets a
                    // requirement of 2.0 but not 2.5.
                    boolean quantityAcceptable = shiftQuantity.get().compareTo(reqQuant) >= 0;
                    addContinuousShift(continuousShifts, new ContinuousShift(shiftDuration, quantityAcceptable));
                }
            }
            shiftStart = shiftEnd;
        }

        // A single continuous range with an acceptable quantity means the calendars are not
        // what restricts the activity.
        if (continuousShifts.size() == 1 && continuousShifts.get(0).quantityAcceptable)
            return Optional.absent();

        // Add the first shift period to the end. This saves us looking at activities that wrap
        // around the calendar. If there is already part of a shift period with acceptable quantity
        // at the end, it could potentially be merged with the one at the beginning.
        if (!continuousShifts.isEmpty())
            addContinuousShift(continuousShifts, continuousShifts.getFirst());

        // Find the largest consecutive shift duration with an acceptable shift quantity. This is the
        // largest possible block on which we might do the work.
        Duration longestAcceptableShift = Duration.ZERO;
        // After the wraparound append, runs A 4h, U 2h, A 3h become A 4h, U 2h, A 7h, because the
        // copied first run merges into the last; the longest acceptable run is then 7h.
        for (ContinuousShift continuousShift : continuousShifts)
        {
            if (continuousShift.quantityAcceptable)
            {
                longestAcceptableShift = Duration.max(longestAcceptableShift, continuousShift.shiftDuration);
            }
        }
        // With no runs at all the longest run stays zero, so any activity with a positive duration
        // gets a hint.
        Duration taskDuration = Duration.days(participant.getDaysDuration());
        // Only a strictly shorter run triggers the hint; a run exactly as long as the activity is
        // enough.
        if (longestAcceptableShift.compareTo(taskDuration) < 0)
        {
            // Not enough capacity. Need to tell the user something.
            Identifier resourceOrSetId = rsrcReq.getResourceSet();
            // The element type has underscores turned into spaces for display, and the required
            // quantity is printed with two decimals.
            ModelElement resourceOrSet = _actionHandler.getObjectModel().getCoreElement(resourceOrSetId);
            String hint = String.format("For %s \"%s\" on %s \"%s\", it does not " +
                    "appear possible to find a shift or string of consecutive shifts that " +
                    "satisfy the required quantity and duration. The longest consecutive " +
                    "block with a quantity of at least %.02f is %s (required duration is %s)." +
                    " Bear in mind that an activity cannot skip over shifts with insufficient " +
                    "quantity unless its calendar explicitly skips those periods. It may be " +
                    "necessary to use a more restrictive calendar to eliminate those " +
                    "problematic shifts.",
                    participant.getElementType(),
                    participant.getName(),
                    resourceOrSet.getElementType().replace('_', ' '),
                    resourceOrSet.getName(),
                    reqQuant,
                    longestAcceptableShift,
                    taskDuration);
            return Optional.of(hint);
        }
        else
        {
            return Optional.absent();
        }
    }

    /**
     * Fills the three caller-supplied lists in place and returns the resolved requirement element,
     * which may be null or of another type. A missing activity or flow calendar is skipped. A
     * Resource gives one possible resource, a ResourceSet gives each member that resolves, and
     * anything else leaves the resource list empty.
     */
    protected ModelElement collectCalendarsAndResources(Activity participant, ResourceRequirement rsrcReq,
            List<SchedulingCalendar> taskCalendars, List<SchedulingCalendar> resourceCalendars,
            List<Resource> possibleResources)
    {
        // Retrieve the task and flow's calendars.
        Identifier flowId = participant.getFlow();
        Identifier calendarId = participant.getCalendar();
        SchedulingCalendar activityCal = (SchedulingCalendar)_actionHandler.getObjectModel().getCoreElement(calendarId);
        if (activityCal != null)
            taskCalendars.add(activityCal);

        Flow flow = (Flow)_actionHandler.getObjectModel().getCoreElement(flowId);
        if (flow != null)
        {
            Identifier flowCalId = flow.getCalendar();
            SchedulingCalendar flowCal = (SchedulingCalendar)_actionHandler.getObjectModel().getCoreElement(flowCalId);
            if (flowCal != null)
                taskCalendars.add(flowCal);
        }

        // Retrieve the resource/resource set.
        Identifier resourceOrSetId = rsrcReq.getResourceSet();
        ModelElement resourceOrSet = _actionHandler.getObjectModel().getCoreElement(resourceOrSetId);
        if (resourceOrSet instanceof Resource)
        {
            possibleResources.add((Resource)resourceOrSet);
        }
        else if (resourceOrSet instanceof ResourceSet)
        {
            ResourceSet resourceSet = (ResourceSet)resourceOrSet;
            for (Identifier resourceId : resourceSet.getResources())
            {
                Resource resource = (Resource)_actionHandler.getObjectModel().getCoreElement(resourceId);
                if (resource != null)
                    possibleResources.add(resource);
            }
        }

        // Retrieve the calendars for the resource(s).
        for (Resource resource : possibleResources)
        {
            // A resource without a calendar adds nothing to the calendar list but still counts as
            // a possible resource.
            Identifier rsrcCalId = resource.getCalendar();
            if (rsrcCalId != null)
            {
                SchedulingCalendar rsrcCal = (SchedulingCalendar)_actionHandler.getObjectModel().getCoreElement(rsrcCalId);
                if (rsrcCal != null)
                    resourceCalendars.add(rsrcCal);
            }
        }
        return resourceOrSet;
    }

    /**
     * Same-verdict runs merge by changing the last run's duration in place; a new run is appended
     * only when the verdict flips, so runs always alternate between acceptable and unacceptable.
     */
    private void addContinuousShift(LinkedList<ContinuousShift> shifts, ContinuousShift newShift)
    {
        if (shifts.isEmpty())
        {
            shifts.add(newShift);
        }
        else
        {
            ContinuousShift lastShift = shifts.getLast();
            if (lastShift.quantityAcceptable == newShift.quantityAcceptable)
            {
                lastShift.shiftDuration = lastShift.shiftDuration.add(newShift.shiftDuration);
            }
            else
            {
                shifts.add(newShift);
            }
        }
    }

    /**
     * A maximal run of slices sharing one verdict; the duration is mutable so that merging can
     * extend it.
     */
    private static class ContinuousShift
    {
        public Duration shiftDuration;
        public boolean quantityAcceptable;

        public ContinuousShift(Duration shiftDuration, boolean quantityAcceptable)
        {
            this.shiftDuration = shiftDuration;
            this.quantityAcceptable = quantityAcceptable;
        }
    }

    /**
     * Only the first routine of each calendar is read, and calendars without routines add no
     * points. Each shift's start and end are offset by its day index times 24 hours, so a day-1
     * shift from 8 to 17 adds 32h and 41h.
     */
    private SortedSet<Duration> findChangePoints(Iterable<SchedulingCalendar> allCalendars)
    {
        // Collect all change points from the task, flow, and resource. These are time
        // points on which the quantity available could change if any of the calendars change.
        SortedSet<Duration> changePoints = Sets.newTreeSet();
        for (SchedulingCalendar cal : allCalendars)
        {
            if (!cal.getRoutines().isEmpty())
            {
                Routine routine = cal.getRoutines().get(0);
                for (int period = routine.getRoutinePeriod(), dayIndex = 0; dayIndex < period; ++dayIndex)
                {
                    double dayStart = dayIndex * 24;
                    DailyRoutine dailyRoutine = routine.getDailyRoutine(dayIndex);
                    for (Shift shift : dailyRoutine.getShifts())
                    {
                        double shiftStart = shift.getStart();
                        double shiftEnd = shift.getEnd();

                        changePoints.add(Duration.hours(dayStart + shiftStart));
                        changePoints.add(Duration.hours(dayStart + shiftEnd));
                    }
                }
            }
        }
        return changePoints;
    }

    /**
     * Absent when the task calendars reject the slice or no resource is working in it; otherwise
     * the sum of the quantities of those resources that are.
     */
    private Optional<Double> getShiftTotal(Duration shiftStart, Duration shiftEnd,
            List<Resource> possibleResources, List<SchedulingCalendar> taskCalendars)
    {
        if (isShiftActive(shiftStart, shiftEnd, taskCalendars))
        {
            boolean present = false;
            double totalQuantity = 0.0;
            for (Resource resource : possibleResources)
            {
                Optional<Double> shiftQuantity = getQuantityForShift(resource, shiftStart,
                        shiftEnd);
                if (shiftQuantity.isPresent())
                {
                    present = true;
                    totalQuantity += shiftQuantity.get();
                }
            }
            if (present)
                return Optional.of(totalQuantity);
        }

        return Optional.absent();
    }

    /**
     * A resource with no calendar, or whose calendar does not resolve, is checked against an empty
     * list, which always counts as active, so its full quantity applies.
     */
    private Optional<Double> getQuantityForShift(Resource resource, Duration shiftStart, Duration shiftEnd)
    {
        Double quantity = resource.getQuantity();
        Collection<SchedulingCalendar> rsrcCals = Collections.emptyList();
        Identifier rsrcCalId = resource.getCalendar();
        if (rsrcCalId != null)
        {
            SchedulingCalendar rsrcCal = (SchedulingCalendar)_actionHandler.
                    getObjectModel().getCoreElement(rsrcCalId);
            if (rsrcCal != null)
                rsrcCals = Collections.singleton(rsrcCal);
        }

        if (isShiftActive(shiftStart, shiftEnd, rsrcCals))
            return Optional.of(quantity);
        else
            return Optional.absent();
    }

    /**
     * Splits the slice start into a day index and an hour of that day, and expresses the end
     * relative to that same day; a slice from 32h to 41h becomes day 1, hours 8 to 17. Every
     * calendar checked must have an overlapping shift; an empty collection passes.
     */
    private boolean isShiftActive(Duration shiftStart, Duration shiftEnd, Iterable<SchedulingCalendar> calendars)
    {
        int startDay = shiftStart.getDayComponent();
        double startHour = shiftStart.subtract(Duration.days(startDay)).toHours();
        double endHour = shiftEnd.subtract(Duration.days(startDay)).toHours();
        for (SchedulingCalendar taskCal : calendars)
        {
            if (!taskCal.getRoutines().isEmpty())
            {
                Routine routine = taskCal.getRoutines().get(0);
                // A calendar with no routines, or whose routine period has no day at this index,
                // does not restrict the slice.
                if (startDay >= routine.getRoutinePeriod())
                    continue;
                DailyRoutine dailyRoutine = routine.getDailyRoutine(startDay);

                if (!isShiftActive(dailyRoutine, startHour, endHour))
                    return false;
            }
        }
        return true;
    }

    /**
     * Overlap uses strict comparisons, so a slice that only touches a shift's edge does not count:
     * slice 17-18 against shift 8-17 fails because 17 is not below 17.
     */
    private boolean isShiftActive(DailyRoutine routine, double startHour, double endHour)
    {
        for (Shift shift : routine.getShifts())
        {
            if (Double.compare(startHour, shift.getEnd()) < 0 &&
                    Double.compare(endHour, shift.getStart()) > 0)
                return true;
        }
        return false;
    }
}
