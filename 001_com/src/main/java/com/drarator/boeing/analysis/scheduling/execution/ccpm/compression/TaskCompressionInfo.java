/*
 * Holds, as public mutable fields, the dates and the compression amount recorded for one
 * identified task.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.compression;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;

public class TaskCompressionInfo implements Serializable {
	private static final long serialVersionUID = -8541919263021562023L;

	public Identifier id;
	public ShaiCalendar origEnd;
	public ShaiCalendar currStart;
	public ShaiCalendar currEnd;
	public ShaiCalendar targetEnd;
	public double compression;

	/**
	 * Leaves every reference field null and compression at 0, for callers that fill in the fields
	 * afterward.
	 */
	public TaskCompressionInfo() {
	}

	/**
	 * Uses currEnd as the target end, so a task built this way starts with its target equal to its
	 * current end.
	 */
	public TaskCompressionInfo(Identifier id, ShaiCalendar origEnd, ShaiCalendar currStart, ShaiCalendar currEnd, double compression) {
		this(id, origEnd, currStart, currEnd, currEnd, compression);
	}

	public TaskCompressionInfo(Identifier id, ShaiCalendar origEnd,
							   ShaiCalendar currStart, ShaiCalendar currEnd, ShaiCalendar targetEnd, double compression) {
		this.id = id;
		this.origEnd = origEnd;
		this.currStart = currStart;
		this.currEnd = currEnd;
		this.targetEnd = targetEnd;
		this.compression = compression;
	}

}
