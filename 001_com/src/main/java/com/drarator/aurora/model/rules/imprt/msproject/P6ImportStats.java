package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.model.rules.imprt.ImportStats;

import java.io.Serializable;
import java.util.Date;

/**
 * Counts and the date range of a project (MS Project / Primavera) import, kept in the global
 * "importStats" value of the model.
 */
public class P6ImportStats extends ImportStats implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts left unset stay 0 and unset dates stay null, and toString prints them that way.
	 */
	private int _projectCount;
	private int _taskCount;
	private int _resourceCount;
	private int _calendarCount;
	private int _tasksWithRequirementsCount;
	private int _multiResourceRequirementCount;
	private Date _startDate;
	private Date _endDate;

	public void setProjectCount(int projectCount) {
		_projectCount = projectCount;
	}

	public void setTaskCount(int taskCount) {
		_taskCount = taskCount;
	}

	public void setResourceCount(int resourceCount) {
		_resourceCount = resourceCount;
	}

	public void setCalendarCount(int calendarCount) {
		_calendarCount = calendarCount;
	}

	/** Sets the number of imported tasks with at least one resource assignment. */
	public void setTasksWithRequirementsCount(int tasksWithRequirementsCount) {
		_tasksWithRequirementsCount = tasksWithRequirementsCount;
	}

	/** Sets the number of imported tasks with more than one resource assignment. */
	public void setMultiResourceRequirementCount(int multiResourceRequirementCount) {
		_multiResourceRequirementCount = multiResourceRequirementCount;
	}

	/** Sets the earliest start of the imported tasks. */
	public void setStartDate(Date startDate) {
		// The Date object itself is kept, not a copy of it.
		_startDate = startDate;
	}

	/** Sets the latest finish of the imported tasks. */
	public void setEndDate(Date endDate) {
		// The Date object itself is kept, not a copy of it.
		_endDate = endDate;
	}

	@Override
	public String toString() {
		// Dates print through Date.toString, so they include the time of day and the time zone.
		return "projects: " + _projectCount + ", tasks: " + _taskCount + ", resources: " + _resourceCount
				+ ", calendars: " + _calendarCount + ", tasks with requirements: " + _tasksWithRequirementsCount
				+ ", tasks with several requirements: " + _multiResourceRequirementCount
				+ ", from " + _startDate + " to " + _endDate;
	}
}
