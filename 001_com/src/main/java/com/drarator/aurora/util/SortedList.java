package com.drarator.aurora.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list that keeps its items in sorted order.  It's <b>not</b> guaranteed to be fast,
 * but it will provide all the ArrayList functionality along with sorted order.
 * 
 */
public class SortedList<T> extends ArrayList<T> {

    /** Comparator used to sort the items in the list */
	private Comparator<? super T> _comparator;
	
	public SortedList() {
		super();
	}

	/**
	 * @param coll the source of items to insert into the list sorted
	 * @see java.util.ArrayList#ArrayList(java.util.Collection)
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public SortedList(Collection<T> coll) {
		super(coll);
		// With no comparator, elements need to be Comparable or the sort throws
		// ClassCastException.
		Collections.sort((List) this);
	}

	/**
	 * @param comp	a comparator to order the contents.
	 */
	public SortedList(Comparator<T> comp) {
		super();
		_comparator = comp;
	}
	
	/**
	 * @param coll the source of items to insert into the list sorted
	 * @param comp	a comparator to order the contents.
	 * @see java.util.ArrayList#ArrayList(java.util.Collection)
	 */
	public SortedList(Collection<T> coll, Comparator<T> comp) {
		super(coll);
		_comparator = comp;
		Collections.sort(this, comp);
	}
	
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean add(T o) {
		Iterator<T> iter = this.iterator();
		int index = 0;
		while (iter.hasNext()) {
			T other = iter.next();
			
			// Stops at the first element strictly greater, so equal elements keep insertion order
			// with the new one placed after them. Each insert costs a linear scan plus a shift.
			if ((_comparator != null && _comparator.compare(o, other) < 0) ||
				(_comparator == null && ((Comparable)o).compareTo(other) < 0))
			{
				break;
			} else {
				index++;
			}
		}
		
		// Calls the positional add of ArrayList, which is not overridden, so no recursion back
		// into add(T).
		this.add(index, o);
		
		return true;
	}
	
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public boolean addAll(Collection<? extends T> coll) {
		// Appends then sorts the whole list each call; order for equal elements is stable.
		boolean changed = super.addAll(coll);
		
		if (_comparator == null) {
			Collections.sort((List) this);
		} else {
			Collections.sort(this, _comparator);
		}
		
		return changed;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends T> coll) {
		//TODO:This is really unclean - we just don't obey the index
		return addAll(coll);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void resort() {
		if (_comparator == null) {
			Collections.sort((List) this);
		} else {
			Collections.sort(this, _comparator);
		}
	}
	
	private static final long serialVersionUID = 8631107609869361573L;

}
