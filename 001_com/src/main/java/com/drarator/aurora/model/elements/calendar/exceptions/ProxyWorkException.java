/*
 * Holds a flat copy of a WorkException's name, start, end and per-shift start times, durations and
 * names, and can rebuild a WorkException from those values. The copying constructor pulls the
 * shift lists out of the exception's distilled shift info map, and createWorkException passes name
 * and dates to the three-argument constructor before applying the three shift setters.
 */
package com.drarator.aurora.model.elements.calendar.exceptions;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;
import java.util.Map;

public class ProxyWorkException 
{
	public transient Long id;
	
	private String _name;
	
	private ShaiCalendar _startDate;

	private ShaiCalendar _endDate;

	private List<Double> _shiftStarts;

	private List<Double> _shiftHours;
	
	private List<String> _shiftNames;
	
	public ProxyWorkException() {}

	public ProxyWorkException(WorkException workExc) 
	{
		// The map must hold lists under the keys "start time", "duration" and "names". A missing
		// key leaves that field null. The casts are unchecked, so a list with the wrong element
		// type fails only later, when an element is read.
		Map<String, List<?>> shiftInfo = workExc.getDistilledShiftInfo(false);
		_shiftStarts = (List<Double>) shiftInfo.get("start time");
		_shiftHours = (List<Double>) shiftInfo.get("duration");
		_shiftNames = (List<String>) shiftInfo.get("names");
		_name = workExc.getName();
		_startDate = workExc.getStart();
		_endDate = workExc.getEnd();
	}

	public WorkException createWorkException() 
	{
		WorkException workExc = 
			new WorkException(_name, _startDate, _endDate);
		workExc.setShiftStart(_shiftStarts);
		workExc.setShiftHours(_shiftHours);
		workExc.setShiftNames(_shiftNames);
		return workExc;
	}

	// - - - - - - V V V - Getter/Setters - V V V - - - - - - - - - - - 
	
	public List<Double> getShiftStart() {
		return _shiftStarts;
	}
	public void setShiftStart(List<Double> newStarts) {
		_shiftStarts = newStarts;
	}
	
	public List<Double> getShiftHours() {
		return _shiftHours;
	}
	public void setShiftHours(List<Double> newHours) {
		_shiftHours = newHours;
	}
	
	public List<String> getShiftNames() {
		return _shiftNames;
	}
	public void setShiftNames(List<String> newNames) {
		_shiftNames = newNames;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	
	public ShaiCalendar getStart() {
		return _startDate;
	}
	public void setStart(ShaiCalendar start) {
		_startDate = start;
	}
	
	public ShaiCalendar getEnd() {
		return _endDate;
	}
	public void setEnd(ShaiCalendar end) {
		_endDate = end;
	}
}
