/*
 * Holds one day's date and its capacity quantities, one per shift, indexed by shift. The list
 * given to the constructor is stored as is, so setShiftQuantity changes that same list.
 */
package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.util.ShaiCalendar;
import com.dordelio.utils.ListUtils;

import java.io.Serializable;
import java.util.List;

public class SingleDayCapacity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ShaiCalendar _date;
	private List<Integer> _shiftQuantities;

	public SingleDayCapacity(ShaiCalendar date, List<Integer> shiftQuantities)
	{
		_date = date;
		_shiftQuantities = shiftQuantities;
	}

	public ShaiCalendar getDate()
	{
		return _date;
	}

	public List<Integer> getShiftQuantities()
	{
		return _shiftQuantities;
	}

	public List<Double> getShiftCapacityDoubles()
	{
		return ListUtils.map(_shiftQuantities, Integer::doubleValue);
	}

	public int getShiftQuantity(int shiftIndex) {
		// An index outside the list throws IndexOutOfBoundsException.
		return _shiftQuantities.get(shiftIndex);
	}

	public void setShiftQuantity(int shiftIndex, int quantity) {
		_shiftQuantities.set(shiftIndex, quantity);
	}
}
