/*
 * Serializable record of one late activity: its identifier, the reference date it was compared
 * against, its current scheduled date, and the lateness in hours, with a getter and setter for
 * each.
 */
package com.drarator.boeing.analysis.results.jobsbehind;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;

public class JobBehindInfo implements Serializable
{
	private static final long serialVersionUID = -6420541139141826713L;

	protected Identifier _actId;
	protected ShaiCalendar _comparisonBasisDate;
	protected ShaiCalendar _currSchedDate;
	/**
	 * Lateness in hours; the analyzer fills it with the day difference times 24, so 1.5 days is
	 * stored as 36.
	 */
	protected double _hoursDelay;
	
	public JobBehindInfo()
	{
		
	}

	public JobBehindInfo(Identifier actId, ShaiCalendar comparisonBasisDate,
			ShaiCalendar currSchedDate, double hoursDelay) 
	{
		_actId = actId;
		_comparisonBasisDate = comparisonBasisDate;
		_currSchedDate = currSchedDate;
		_hoursDelay = hoursDelay;
	}
	
	@Override
	public String toString()
	{
		// Both dates must be set, since standardFormat is called on each; after the no-argument
		// constructor alone this throws a NullPointerException.
		return _actId + " " + _comparisonBasisDate.standardFormat() + " vs " + _currSchedDate.standardFormat() + " = " + _hoursDelay + " hr delay";
	}

	public Identifier getActId() {
		return _actId;
	}

	public void setActId(Identifier actId) {
		this._actId = actId;
	}

	public ShaiCalendar getComparisonBasisDate() {
		return _comparisonBasisDate;
	}

	public void setComparisonBasisDate(ShaiCalendar comparisonBasisDate) {
		this._comparisonBasisDate = comparisonBasisDate;
	}

	public ShaiCalendar getCurrSchedDate() {
		return _currSchedDate;
	}

	public void setCurrSchedDate(ShaiCalendar currSchedDate) {
		this._currSchedDate = currSchedDate;
	}

	public double getHoursDelay() {
		return _hoursDelay;
	}

	public void setHoursDelay(double hoursDelay) {
		this._hoursDelay = hoursDelay;
	}
}
