/*
 * Models a daily routine that applies only on days in a half-open range, from start up to but not
 * including end. isOn does the range test, and isObservedOn delegates to it. Externalization
 * writes the DailyRoutine state first, then name, start and end in that order. equals, hashCode
 * and clone extend their superclass versions with those same three fields.
 */
package com.drarator.aurora.model.elements.calendar.exceptions;

import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Work exceptions are just like {@link DailyRoutine} instances except that they are restricted to a certain date range.
 *
 */

public class WorkException extends DailyRoutine implements RoutineException
{
	static final long serialVersionUID = -8056998345138754266L;

	protected String _name;
	
	private ShaiCalendar _start;
	
	private ShaiCalendar _end;
	
	private Long id; 

	/**
	 * The default range is the single rounded current day. End is set one day after start, so isOn
	 * is true only for that day.
	 */
	public WorkException() 
	{
		_name = "Work Exception"; 
		ShaiCalendar now = new ShaiCalendar(); //TODO: worry about rounding issues?
		now = ShaiCalendar.getRoundedCalendar(now);
		setStart(now);
		setEnd(now.getRelativeDay(1, true));
	}

	/**
	 * Stores the given calendars as they are. A null start makes isOn always false, and a null end
	 * limits the exception to the start day alone.
	 */
	public WorkException(String name, ShaiCalendar start, ShaiCalendar end)
	{
		_name = name;
		_start = start;
		_end = end;
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		// Without a start, it returns the literal "bad" instead of formatting any dates.
		if(_start == null)
			return "bad";
		builder.append("Work Exception: ")
		.append(_name)
		.append(" [").append(_start == null ? "?" : _start.format("MM/dd"));
		if(_end != null)
		{
			builder.append(" - ")
			.append(_end.format("MM/dd"))
			.append("]");
		}
		else
		{
			builder.append("]");
		}
		return builder.toString();
	}

	public ShaiCalendar getStart() {
		return _start;
	}

	public ShaiCalendar getEnd() {
		return _end;
	}

	public void setStart(ShaiCalendar start) {
		_start = start;
	}

	public void setEnd(ShaiCalendar end) {
		_end = end;
	}

	public void setName(String newName) 
	{
		_name = newName;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public boolean isObservedOn(ShaiCalendar date) {
		return isOn(date);
	}

	// - - - - - - V V V - Miscellaneous Methods - V V V - - - - - - - 

	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		if(_start == null)
		{
			return false;
		}
		if(_end == null)
		{
			return _start.isSameDay(date);
		}
		// Half-open test: with start on the 3rd and end on the 5th, the 3rd and 4th pass, while
		// the 5th fails because it is not before end.
		if(date.before(_start) 
				|| (_end != null 
				&& !date.before(_end)))
		{
			return false;
		}		
		return true;
	}

	@Override
	public boolean isNamedHoliday() {
		return false;
	}

	// - - - - - - V V V - Serialization Methods - V V V - - - - - - - 

	@Override
	public void readExternal(ObjectInput in) 
			throws IOException, ClassNotFoundException 
	{
		// Reads fields in exactly the order writeExternal writes them, after the superclass state.
		// Changing either method's order alone breaks reading of stored data.
		super.readExternal(in);
		_name = (String) in.readObject();
		_start = (ShaiCalendar) in.readObject();
		_end = (ShaiCalendar) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) 
			throws IOException
	{
		super.writeExternal(out);
		out.writeObject(_name);
		out.writeObject(_start);
		out.writeObject(_end);
	}

	// - - - - - - V V V - Clone/Equals Methods - V V V - - - - - - - 

	@Override
	public WorkException clone() throws CloneNotSupportedException 
	{
		WorkException copy = (WorkException) super.clone();
		copy._name = this._name;
		// The copy drops the id, so it carries no identifier from the original. Name, start and
		// end refer to the same objects the original holds.
		copy.id = null;
		copy._start = this._start;
		copy._end = this._end;
		return copy;
	}

	@Override
	public boolean equals(Object o) 
	{
		if(super.equals(o) 
				&& o instanceof WorkException)
		{
			WorkException w = (WorkException) o;
			if(Objects.equals(w._name, this._name)
					&& Objects.equals(w._start, this._start)
					&& Objects.equals(w._end, this._end))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((_end == null) ? 0 : _end.hashCode());
		result = prime * result
				+ ((_name == null) ? 0 : _name.hashCode());
		result = prime * result
				+ ((_start == null) ? 0 : _start.hashCode());
		return result;
	}

	@Override
	public WorkException createInstance() {
		return new WorkException();
	}
	

	private Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

}
