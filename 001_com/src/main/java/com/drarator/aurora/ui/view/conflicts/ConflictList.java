package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.SortedList;

import java.util.Comparator;

/**
 * Maintains a list of conflicts sorted by date
 */
public class ConflictList extends SortedList<Conflict> {

	/**
	 * When either date is missing the result is zero, so such conflicts compare equal to every
	 * other conflict.
	 */
	protected static class DateComparator implements Comparator<Conflict> {
		public int compare(Conflict o1, Conflict o2){
			if (o1.getStartDate() !=null && o2.getStartDate()!=null){
				// If start dates aren't equal 
				int comp = o1.getStartDate().compareTo(o2.getStartDate());
				if (comp!=0){
					return comp;
				}
				// If start dates are equal, and end dates are known, return the result of endDate comparison
				if (o1.getEndDate() !=null && o2.getEndDate() !=null){
					return o1.getEndDate().compareTo(o2.getEndDate());
				}
				// if end dates are unknown, the conflicts are treated as equal
				else{
					return 0;
				}
			}
			// if start dates are unknown the conflicts are treated as equal
			else{
				return 0;
			}
		}
	}

	
	/**
	 * Exactly one of _element or _name is set, depending on which constructor was used; toString
	 * uses whichever is set.
	 */
	protected GuiModelElementWrapper _element; // null if is for internal use

	protected String _name; // for internal use only

	public ConflictList(GuiModelElementWrapper element) {
		super(new DateComparator());
		_element = element;
	}

	public ConflictList(String name) {
		super(new DateComparator());
		_name = name;
	}

	public String toString() {
		if (_element != null) return _element.toString();
		return _name;
	}	
}
