/*
 * A date range with ShaiCalendar ends; it can be tested for strict overlap with another range.
 */
package com.drarator.aurora.util.bounds;

import com.drarator.aurora.util.ShaiCalendar;

public class DateBounds extends Bounds<ShaiCalendar> {

	private static final long serialVersionUID = 1807623116133340623L;
	
	public DateBounds(){
		super();
	}
	
	public DateBounds(ShaiCalendar start, ShaiCalendar end){
		super(start,end);
	}
	
	@Override
	public DateBounds clone(){
		// The new object holds the same ShaiCalendar references; they are not copied.
		return new DateBounds(this.getStart(), this.getEnd());
	}
	
	public boolean overlaps(ShaiCalendar startDate, ShaiCalendar endDate){
		if (startDate == null || endDate == null || this.getStart() == null || this.getEnd()== null){
			return false;
		}
		
		ShaiCalendar maxStart = (startDate.after(this.getStart()))?startDate:this.getStart();
		ShaiCalendar minEnd = (endDate.before(this.getEnd()))?endDate:this.getEnd();
		
		// Ranges that only touch do not count as overlapping, and any null end gives false.
		if (maxStart.before(minEnd)){
			return true;
		}else{
			return false;
		}
		
	}

}
