package com.drarator.aurora.model.elements.calendar.exceptions;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A work exception that holds an explicit set of days rather than a contiguous range; start is
 * the first day in the set and end is the day after the last, 'up to but not including'.
 */
public class CustomException extends WorkException
{
	private static final long serialVersionUID = -9091348270748330712L;
	
	private TreeSet<ShaiCalendar> _dates = new TreeSet<ShaiCalendar>();

	public CustomException() 
	{
		this("CustomException", ShaiCalendar.getRoundedCalendar(new ShaiCalendar()));
	}
	public CustomException(String name, ShaiCalendar start) 
	{
		// The parent range is set to one day here, but getStart and getEnd read the set, so the
		// parent fields are not consulted afterwards.
		super(name, start, start.getRelativeDay(1, true));
		_dates.add(start);
	}

	@Override
	public ShaiCalendar getStart()
	{
		return _dates.isEmpty() ? null : _dates.first();
	}

	@Override
	public ShaiCalendar getEnd()
	{
		return _dates.isEmpty() ? null : _dates.last().getRelativeDay(1, true);
	}

	@Override
	public void setStart(ShaiCalendar start) 
	{
		// Adding first guarantees tailSet(start) is non-empty, so every day before the new start
		// is dropped and start becomes the first day.
		_dates.add(start);
		if (_dates.first().before(start)) 
			_dates = new TreeSet<ShaiCalendar>(
				_dates.tailSet(start));
	}

	@Override
	public void setEnd(ShaiCalendar end) 
	{
		// we do this because the end is 'up to but not including'
		end = end.getRelativeDay(-1, true);
		_dates.add(end);
		// Days after the new last day are discarded; headSet is inclusive so the end day itself
		// stays.
		if (_dates.last().after(end)) 
			_dates = new TreeSet<ShaiCalendar>(_dates.headSet(end, true));
	}
	
	public void addOnDay(ShaiCalendar add) 
	{
		_dates.add(add);
	}

	public void removeOnDay(ShaiCalendar rem) 
	{
		_dates.remove(rem);
	}

	@Override
	public boolean isOn(ShaiCalendar date) 
	{
		// floor gives the greatest stored day not after date; a match on the same day means date
		// is in the set, even if date carries a later time of day.
		ShaiCalendar closest = _dates.floor(date);
		return closest == null ? false : closest.isSameDay(date);
	}
	
	// - - - - - - V V V - Serialization Methods - V V V - - - - - - - 
	
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) 
			throws IOException, ClassNotFoundException 
	{
		super.readExternal(in);
		// Must read in the same order writeExternal writes: parent state first, then the set.
		_dates = (TreeSet<ShaiCalendar>) in.readObject();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) 
			throws IOException 
	{
		super.writeExternal(out);
		out.writeObject(_dates);
	}

	// - - - - - - V V V - Clone / Equals Methods - V V V - - - - - - - 

	@SuppressWarnings("unchecked")
	@Override
	public CustomException clone() throws CloneNotSupportedException 
	{
		CustomException copy = (CustomException) super.clone();
		// The set is copied so edits to the clone's days do not change this instance.
		copy._dates = new TreeSet<ShaiCalendar>(_dates);
		return copy;
	}

	@Override
	public boolean equals(Object o) 
	{
		if(super.equals(o) 
				&& o instanceof CustomException)
		{
			CustomException c = (CustomException) o;
			if(Objects.equals(c._dates, this._dates))
				return true;
		}
		return false;
	}

	@Override
	public CustomException createInstance() 
	{
		return new CustomException();
	}
}
