/*
 * Labor duration data for one job: a measure type string, a minute count, free-text notes and a
 * modification timestamp. All four are plain fields behind getters and setters, and the job link
 * comes from the inherited job ID.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.aurora.util.ShaiCalendar;

public class CmadLaborDurationInfo extends CmadJobTableObject {
	private static final long serialVersionUID = -1891423626642806624L;
	protected String _laborMeasureType;
	/**
	 * An Integer rather than an int, so it stays null until it is set.
	 */
	protected Integer _laborMinutes;
	protected String	_laborDurationNotes;
	protected ShaiCalendar _modifiedDate;

	public String getLaborMeasureType() { return _laborMeasureType; }
	public void setLaborMeasureType(String laborMeasureType) {
		_laborMeasureType = laborMeasureType;
	}
	
	public Integer getLaborMinutes() { return _laborMinutes; }
	public void setLaborMinutes(Integer laborMinutes) {
		_laborMinutes = laborMinutes;
	}
	
	public String getLaborDurationNotes() { return _laborDurationNotes; }
	public void setLaborDurationNotes(String laborDurationNotes) {
		_laborDurationNotes = laborDurationNotes;
	}
	
	public ShaiCalendar getModifiedDate() { return _modifiedDate; }
	public void setModifiedDate(ShaiCalendar modifiedDate) {
		_modifiedDate = modifiedDate;
	}
}
