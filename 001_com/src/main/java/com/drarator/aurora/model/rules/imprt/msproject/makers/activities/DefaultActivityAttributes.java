/*
 * Builds the core attribute map for an activity from an MS Project task: name, IP number through
 * the injected getter, durations, actual dates and status, early start and late end bounds taken
 * from constraints, and the calendar. The same instance also accumulates state across every task
 * it processes: whether all tasks have an actual finish, and the earliest and latest actual dates
 * seen, which callers read through the getters after the pass. Nothing here resets that state.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;
import java.util.Map;

import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class DefaultActivityAttributes extends A_AttributeGetter<Task>
{
    protected A_AttributeGetter<Task> ipGetter;
    protected ProjectXmlLogger logger;
    protected CalendarData calData;
    /**
     * Starts true and turns false once any task lacks an actual finish.
     */
    boolean _allComplete = true;
    Date _earliestActual = null;
    Date _latestActual = null;

    public DefaultActivityAttributes(CalendarData calData,
	    ProjectXmlLogger logger, A_AttributeGetter<Task> ipGetter) {
	this.ipGetter = ipGetter;
	this.calData = calData;
	this.logger = logger;
    }

    public boolean isAllComplete() {
	return _allComplete;
    }

    /**
     * True once any processed task had an actual start or finish.
     */
    public boolean isInWork() {
	if (_earliestActual != null) {
	    return true;
	}
	return false;
    }

    public Date getEarliestActual() {
	return _earliestActual;
    }

    public Date getLatestActual() {
	return _latestActual;
    }

    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	String name = task.getName();
	if (name == null)
	    name = "";
	attributes.put("name", name);

	// The source of "IP Number" is chosen by the injected getter, such as the task name, text
	// field 1 or the unique ID.
	ipGetter.getAttributes(project, task, attributes);

	boolean hasDuration = true;
	double durationHours = 0;

	// Scheduled duration is preferred, then baseline duration; with neither, the task is logged
	// and no duration attributes are set.
	if (task.getDuration() != null) {
	    durationHours = ProjectImport.getHoursDuration(task.getDuration(),
		    project);
	} else if (task.getBaselineDuration() != null) {
	    durationHours = ProjectImport.getHoursDuration(task.getBaselineDuration(),
		    project);
	} else {
	    hasDuration = false;
	    logger.warning(new StringBuilder("Duration is null for task: ").append(
		    name).append(".").toString());
	}

	if (hasDuration) {
	    // Days are hours over 24, so 36 hours gives 1.5; safe and aggressive durations stay in
	    // hours and start out equal.
	    attributes.put("days duration", durationHours / 24.0);
	    attributes.put("safe duration", durationHours);
	    attributes.put("aggressive duration", durationHours);
	}

	// A task with no duration keeps durationHours at 0, so it is also typed as a milestone.
	if (AuroraUtil.equals(0.0, durationHours)) {
	    attributes.put("job type", "Milestone");
	}

	Duration remainingDuration = task.getRemainingDuration();

	if (remainingDuration != null) {
	    double remainingDurationDays = ProjectImport.getHoursDuration(remainingDuration,
		    project);
	    // Remaining duration is also converted from hours to days, so 12 hours gives 0.5.
	    attributes.put("remaining duration", remainingDurationDays / 24.0);
	}

	Date actualStart = task.getActualStart();
	Date actualEnd = task.getActualFinish();

	if (actualStart != null) {
	    attributes.put("actual start", new ShaiCalendar(actualStart));
	}

	if (actualEnd != null) {
	    attributes.put("actual end", new ShaiCalendar(actualEnd));
	    // An actual finish alone marks the task Complete, whatever its actual start.
	    attributes.put("job status", "Complete");
	}

	if (actualEnd == null) {
	    _allComplete = false;
	}

	if (actualStart != null
		&& (_earliestActual == null || actualStart.before(_earliestActual))) {
	    _earliestActual = actualStart;
	}

	// Both actual dates feed both bounds, so a finish earlier than every start seen so far can
	// become the earliest actual.
	if (actualEnd != null
		&& (_earliestActual == null || actualEnd.before(_earliestActual))) {
	    _earliestActual = actualEnd;
	}

	if (actualStart != null
		&& (_latestActual == null || actualStart.after(_latestActual))) {
	    _latestActual = actualStart;
	}

	if (actualEnd != null
		&& (_latestActual == null || actualEnd.after(_latestActual))) {
	    _latestActual = actualEnd;
	}

	// Early start defaults to the project start; late end has no default.
	Date earlyStartDate = project.getStartDate();
	Date lateEndDate = null;

	ConstraintType constraint = task.getConstraintType();
	Date constraintDate = task.getConstraintDate();

	boolean hasActuals = actualStart != null || actualEnd != null;

	Date taskStart = task.getStart();
	Date taskEnd = task.getFinish();

	// Finish-no-later-than applies even when the task has actuals; the other constraints are
	// ignored once work has an actual start or finish.
	if (constraintDate != null) {
	    if (ConstraintType.FINISH_NO_LATER_THAN.equals(constraint)) {
		lateEndDate = constraintDate;
	    } else if (!hasActuals) {
		if (ConstraintType.START_NO_EARLIER_THAN.equals(constraint)) {
		    earlyStartDate = constraintDate;
		} else if (ConstraintType.MUST_START_ON.equals(constraint)) {
		    earlyStartDate =
			    constraintDate;

		    // If the task is scheduled exactly on its must-start date, the late end is pinned to
		    // its scheduled finish: a start and constraint both on day 5 with a finish on day 9
		    // gives a late end of day 9.
		    if (constraintDate.equals(taskStart)) {
			lateEndDate = taskEnd;
		    }
		} else if (ConstraintType.MUST_FINISH_ON.equals(constraint)) {
		    lateEndDate = constraintDate;

		    // If the task is scheduled to finish exactly on the date, the early start is pinned to
		    // its scheduled start instead of the project start.
		    if (constraintDate.equals(taskEnd)) {
			earlyStartDate = taskStart;
		    }
		}
	    }
	}

	if (earlyStartDate != null) {
	    attributes.put("early start date",
		    new ShaiCalendar(earlyStartDate));
	}

	if (lateEndDate != null) {
	    attributes.put("late end date", new ShaiCalendar(lateEndDate));
	}

	Identifier calId = null;
	ProjectCalendar cal = task.getCalendar();
	if (cal != null) {
	    calId = calData.get(cal.getUniqueID());
	}
	// Tasks with resource requirements get no default calendar, so without a mapped calendar of
	// their own they carry no calendar attribute.
	if (calId == null && !ProjectImport.hasResourceRequirements(task))
	    calId = calData.getDefaultCalendar();

	if (calId != null) {
	    attributes.put("calendar", calId);
	}
    }
}
