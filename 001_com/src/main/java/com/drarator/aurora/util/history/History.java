package com.drarator.aurora.util.history;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * This class is used as a model for navigating among previous and future objects.
 * 
 * Any kind of objects can be added to this history.
 */
public class History {

	
	private List<Object> _items = Lists.newArrayList(); //The items in the list
	private int _current = -1; //current pointer into the list of items.
	private final ArrayList<I_HistoryListener> _historyListeners = new ArrayList<>();
	private Integer _maximumSize;

	public History() {}
	
	
	/**
	 * 
	 * @param obj
	 * @param setAsCurrent
	 */
	public void add(Object obj, boolean setAsCurrent) {
		//If current is not the last item - remove forward items from list
		for (int i=_items.size()-1; i>_current; i--) {
			_items.remove(i);
		}
		_items.add(obj);
		
		// When over the limit, the oldest item is dropped; the pointer is not shifted for that
		// removal.
		if (_maximumSize != null && _items.size() > _maximumSize) {
			_items.remove(0);
		}
		
		// Without setAsCurrent the pointer stays put, so the new item is only reachable by moving
		// forward.
		if (setAsCurrent) {
			_current = _items.size() -1;
		}
		publishItemsChanged();
	}
	
	
	/**
	 * 
	 * @return the current object in the history, or null if _current is -1
	 */
	public Object getCurrentObject() {
		if (_current == -1) {
			return null;
		}
		return _items.get(_current);
	}

	
	/**
	 *  Execute the 'back' operation in the history item
	 */
	public void setPreviousObjectAsCurrent() {
		// No bounds check here; callers must avoid calling this on the first item, as the
		// navigation buttons do via onFirst.
		_current--;
		fireNavigationEvent(new HistoryEvent(this));
	}

	
	/**
	 * Execute the 'forward' operation on the history item
	 */
	public void setNextObjectAsCurrent() {
		// No bounds check here; callers must avoid calling this on the last item, as the
		// navigation buttons do via onLast.
		_current++;
		fireNavigationEvent(new HistoryEvent(this));
	}

	
	/**
	 * Flush the current history
	 */
	public void reset() {
		_items.clear();
		_current = -1;
		publishItemsChanged();
	}


	/**
	 * Remove all items from the history that are equal to the object supplied.
	 * 
	 * Reset the current pointer if appropriate.
	 * 
	 * @param o
	 */
	public void deleteAllReferences(Object o) {
		// Repeats indexOf after each removal, because removing shifts later indices.
		int index = _items.indexOf(o);
		while (index != -1) {
			removeItemByIndex(index);
			index = _items.indexOf(o);
		}
		// If the current item itself was removed at the end of the list, this pulls the pointer
		// back into range.
		checkCurrent();
		
		publishItemsChanged();
	}
	
	
	/**
	 * @return true if the history pointer is the first item
	 */
	public boolean onFirst() {
		if (_current == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * @return true if the history pointer is the last item
	 */
	public boolean onLast() {
		// An empty history with pointer -1 counts as on the last item.
		if (_current == (_items.size()-1)) {
			return true;
		} else {
			return false;
		}
	}

	
	public void addHistoryListener(I_HistoryListener hl) {
		_historyListeners.add(hl);
	}
	
	public void removeHistoryListener(I_HistoryListener hl) {
		_historyListeners.remove(hl);
	}


	public void setMaximumSize(Integer size) {
		_maximumSize = size;
	}


	public boolean isEmpty() {
		return _items.isEmpty();
	}


	/**
	 * @return a copy of the history list.
	 */
	public List<Object> getItems() {
		return Lists.newArrayList(_items);
	}


	/**
	 * Remove the items from the list corresponding to the indices given.
	 * 
	 * @param indices
	 */
	public void removeIndices(Iterable<Integer> indices) {
		List<Integer> indexList = Lists.newArrayList(indices);
		// Removes from the highest index down so earlier removals do not shift indices still to be
		// removed.
		Collections.sort(indexList);
		Collections.reverse(indexList);
		
		for (int index : indexList) {
			removeItemByIndex(index);
		}
		checkCurrent();
		publishItemsChanged();
	}
	
	
	//INTERNAL /////////////////////////
	
	private void fireNavigationEvent(HistoryEvent he) {
		for (I_HistoryListener hl : _historyListeners) {
			hl.historyNavigation(he);
		}
	}

	
	private void publishItemsChanged() {
		for (I_HistoryListener hl : _historyListeners) {
			hl.itemsChanged();
		}
	}
	
	
	private void removeItemByIndex(int index) {
		_items.remove(index);
		// Items before the pointer shift it down by one; removing the current item leaves the
		// pointer on the item that followed it.
		if (index < _current) {
			_current--;
		}
	}

	
	private void checkCurrent() {
		// Clamps to the last index, or to -1 when the list is now empty.
		if (_current > _items.size()-1) {
			_current = _items.size() -1;
		}		
	}
	
	//////////////////////INTERNAL CLASSES //////////////////////
	
	public class HistoryEvent extends EventObject {
		public HistoryEvent(Object source) {
			super(source);
		}	
		private static final long serialVersionUID = 7160509025224985201L;
	}
	
	
	public interface I_HistoryListener {
		public void historyNavigation(HistoryEvent he);
		
		
		/**
		 * Called when the collection of items in a history changes in any way: 
		 * 
		 * Add, delete, reset.
		 */
		public void itemsChanged();
	}


}
