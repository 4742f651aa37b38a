package com.drarator.aurora.model.rules.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>Overview: </b><br>
 * This class is an extention of ArrayList<Node> that can wrap a NodeList.
 * The idea is that an internal list of nodes is maintained till
 * someone modifies this said list. The modification can be one of the list
 * interface methods or another method. As long as the list is not modified an
 * internal nodelist still exists. This class serves as the proxy for
 * client access with respect to lists. NodeList uses are converted to
 * iterators and List uses will still work.
 */
public class IterableNodeList extends ArrayList<Node> implements NodeList {
	/**
	 * The class keeps exactly one of two backing stores: a wrapped NodeList in _internalList, or a
	 * copied ArrayList in _nodes, and the other is always null. The inherited ArrayList storage
	 * stays empty and unused, so every List method that reads or writes elements must be
	 * overridden here.
	 */
	private static final long serialVersionUID = 6521496491970870817L;

	/**
	 * This class implements an iterator for the IterableNodeList class.
	 */
	private class NodeItr implements Iterator<Node> {

		/**
		 * The cursor is an index into the next element to return and can
		 * take on the values 0 through size inclusive.  It is the index
		 * of the element that will be returned if next is called one more
		 * time.
		 */
		int cursor = 0;

		/**
		 * The index of the last element returned by <code>next</code> or
		 * <code>previous</code>, or -1 if there is no such element.
		 */
		int lastRet = -1;

		/**
		 * The expectedModCount value is the modCount of the array that we
		 * are implementing.  This allows us to throw
		 * <code>ConcurrentModificationException</code> if the modCount has
		 * changed.
		 */
		int expectedModCount;

		/**
		 * The ArrayList modCount is captured here, but the overridden mutators in this class never
		 * touch the inherited storage. Changes made through those mutators therefore leave
		 * modCount unchanged and are not seen as concurrent modification.
		 */
		private NodeItr() {
			expectedModCount = IterableNodeList.this.modCount;
		}

		/**
		 * Returns true if this iterator has more elements when traversing the list
		 * left to right.
		 * @return true if this iterator has more elements when traversing the list
		 * left to right.
		 */
		public boolean hasNext() {
			// The size is re-read on every call, so a list that grows or shrinks while iterating
			// changes where the iteration stops.
			if (this.cursor != IterableNodeList.this.size()) {
				return true;
			} else {
				return false;
			}
		}

		/** 
		 * Returns the next element in the list.
		 * @return the next element in the list
		 */
		public Node next() {
			this.checkForComodification();
			try {
				// get() applies only an upper-bound check when wrapping a NodeList. A cursor that
				// runs past the end surfaces here as IndexOutOfBoundsException and is turned into
				// NoSuchElementException.
				Node next = IterableNodeList.this.get(this.cursor);
				this.lastRet = this.cursor++;
				return next;
			} catch(IndexOutOfBoundsException e) {
				this.checkForComodification();
				throw new NoSuchElementException();
			}
		}

		/** 
		  * Removes from the list the last element that was returned by <code>next</code>.
		 */
		public void remove() {
			if (this.lastRet == -1) {
				throw new IllegalStateException();
			}

			this.checkForComodification();

			try {
				// Removing converts a wrapped NodeList into the copied list. Later calls on this
				// iterator then read from _nodes.
				IterableNodeList.this.remove(this.lastRet);
				// After next(), lastRet is cursor-1, so the cursor steps back to keep pointing at
				// the same following element. After previous(), lastRet equals cursor and the
				// cursor stays put.
				if (this.lastRet < this.cursor)
				    this.cursor--;
				// Setting lastRet to -1 blocks a second remove() or set() until next() or
				// previous() is called again.
				this.lastRet = -1;
				this.expectedModCount = IterableNodeList.this.modCount;
			} catch (IndexOutOfBoundsException ex) {
				throw new ConcurrentModificationException();
			}
		}

		 /**
		  * This method compares the modCount for the enclosing IterableNodeList
		  * object to the expected modCount count for this iterator.
		  */
		final void checkForComodification() {
		    if (IterableNodeList.this.modCount != this.expectedModCount) {
			    throw new ConcurrentModificationException();
			}
		}

	}

	/**
	 * This class implements a list iterator. It has all the functionality of an
	 * iterator but implements the ListIterator interface.
	 * ListIterator.remove(), ListIterator.add(Node) and ListIterator.set(Node) call
	 * the corresponding method on the enclosing IterableNodeList object, which then
	 * replaces the internal list with its own list.
	 */
	private class NodeListItr extends IterableNodeList.NodeItr implements ListIterator<Node> {

		NodeListItr(int index) {
			super();
			// The index is checked against 0..size by listIterator(int) before it reaches this
			// constructor.
			this.cursor = index;
		}

		/**
		 * Returns true if this iterator has more elements when traversing the list
		 * right to left.
		 * @return true if this iterator has more elements when traversing the list
		 * right to left.
		 */
		public boolean hasPrevious() {
			if (this.cursor != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Returns previous Node in the list
		 * @return Previous Node in the list.
		 */
		public Node previous() {
		    this.checkForComodification();
			try {
		        // With the cursor at 0, i is -1. RangeCheck does not reject negatives, so the
		        // lookup falls through to the wrapped NodeList's item(-1) or to _nodes.get(-1).
		        int i = this.cursor - 1;
				Node previous = IterableNodeList.this.get(i);
				// The cursor and lastRet both land on i, so a following remove() or set() acts on
				// the element just returned.
				this.cursor = this.lastRet = i;
				return previous;
			} catch (IndexOutOfBoundsException ex) {
		        this.checkForComodification();
		        throw new NoSuchElementException();
			}
		}

		 /**
		  * Gets the next index that will be returned by the iterator's next() method
		  * @return Next index that will be returned by the iterator's next() method
		  */
		public int nextIndex() {
			return this.cursor;
		}

		/**
		 * Gets the previous index that will be returned by the iterator's previous() method
		 * @return Previous index that will be returned by the iterator's previous() method
		 */
		public int previousIndex() {
			return this.cursor-1;
		}

		/**
		  * Replaces the last element returned by previous() or next() with
		  * a new value
		  * @param o The new value of the last next()/previous() result
		  */
		public void set(Node o) {
		    if (this.lastRet == -1) {
				throw new IllegalStateException();
			}

			this.checkForComodification();

			try {
				IterableNodeList.this.set(this.lastRet, o);
				this.expectedModCount = IterableNodeList.this.modCount;
			} catch (IndexOutOfBoundsException ex) {
		        throw new ConcurrentModificationException();
			}
		}

		 /**
		  * Adds an element to the enclosing list at the cursor position
		  * @param o New Node to be added.
		  */
		public void add(Node o) {
		    this.checkForComodification();

			try {
				// The cursor moves past the inserted node, so next() returns the element that
				// followed the insertion point. For example, with cursor 2, the node goes to index
				// 2 and the cursor becomes 3.
				IterableNodeList.this.add(this.cursor++, o);
			    this.lastRet = -1;
			    this.expectedModCount = IterableNodeList.this.modCount;
			} catch (IndexOutOfBoundsException ex) {
		        throw new ConcurrentModificationException();
			}
		}
	}

	//Keeps track of the internal nodes in case this class needs to be an actual list.
	protected ArrayList<Node>	_nodes = null;

	//This keeps the internal nodelist.
	protected NodeList			_internalList = null;

	/**
	 * Default empty constructor.
	 */
	public IterableNodeList() {
		super();
		this._nodes = new ArrayList<Node>();
		this._internalList = null;
	}

	/**
	 * Constructor that takes in a NodeList object. The nodes are only copied
	 * into a list of their own once this list is modified.
	 * @param nl NodeList to encapsulate
	 */
	public IterableNodeList(NodeList nl) {
		super();
		// Only a reference to nl is kept, so changes to the live DOM NodeList show through until
		// the first mutating call here.
		this._nodes = null;
		this._internalList = nl;
	}

	/**
	 * This constructor creates a list holding a copy of the list of nodes passed
	 * in.
	 * @param oldList List of Node entities to add to this new NodeList
	 */
	protected IterableNodeList(List<Node> oldList) {
		super();
		// A null list is treated as empty rather than rejected.
		if (oldList == null) {
			oldList = new ArrayList<Node>();
		}
		this._internalList = null;
		//Set capacity of new arraylist.
		this._nodes = new ArrayList<Node>(oldList.size());
		//Copy all nodes into the new list.
		for (Node node : oldList) {
			this._nodes.add(node);
		}
	}

	/**
	 * This method is expensive and meant to be used with care. It converts the
	 * internal nodes into a user managed list of nodes. This is meant to
	 * be used when a modification is going to occur on the list.
	 */
	private void convertInternalToCustomList() {
		// Every node is copied once into a fresh list, after which the wrapped NodeList is
		// dropped. The cost is O(n) item() calls on the first mutation.
		this._nodes = new ArrayList<Node>();
		for (int i = 0; i < this._internalList.getLength(); i++) {
			this._nodes.add(this._internalList.item(i));
		}
		this._internalList = null;
	}

	/**
	 * Returns the number of nodes in this List.
	 * @see org.w3c.dom.NodeList#getLength()
	 */
	public int getLength() {
		if (this._nodes != null) {
			return this._nodes.size();
		}
		// A null NodeList passed to the NodeList constructor fails here and in every other read
		// path.
		return this._internalList.getLength();
	}

    /**
	 * Returns the index-th item in the collection. If index is greater than
	 * or equal to the number of nodes in the list, an IndexOutOfBoundsException is thrown.
	 * @param index - Index into the collection.
	 * @return The index-th node in the collection
     * @see org.w3c.dom.NodeList#item(int)
	 */
    public Node get(int index) {
		if (this._nodes != null) {
			return this._nodes.get(index);
		} else {
			// This check rejects only index >= size. A negative index is handed straight to
			// NodeList.item(), which DOM defines to return null for an out-of-range index.
			this.RangeCheck(index);
			return this._internalList.item(index);
		}
	}

    /**
	 * Returns the index-th item in the collection. If index is greater than
	 * or equal to the number of nodes in the list, an IndexOutOfBoundsException is thrown.
	 * @param index - Index into the collection.
	 * @return The index-th node in the collection
     * @see org.w3c.dom.NodeList#item(int)
	 */
    public Node item(int index) {
		if (this._nodes != null) {
			return this._nodes.get(index);
		} else {
			this.RangeCheck(index);
			return this._internalList.item(index);
		}
	}

	/**
	 * Returns the number of nodes in this List.
	 * @see java.util.AbstractCollection#size()
	 */
	public int size() {
		// Size is derived from the active backing store, not from the inherited ArrayList count,
		// which is always 0.
		return this.getLength();
	}

	/**
	 * Removes all of the elements from this list.
	 * @see java.util.ArrayList#clear()
	 */
	public void clear() {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.clear();
	}

	/**
	 * Inserts the specified node at the specified position in this collection.
	 * @see java.util.ArrayList#add(int, Object)
	 */
	public void add(int index, Node element) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.add(index, element);
	}

	/**
	 * Appends all of the elements in the specified Collection to the end of this list,
	 * in the order that they are returned by the specified Collection's Iterator.
	 * @see java.util.ArrayList#addAll(Collection<? extends Node>)
	 */
	public boolean addAll(Collection<? extends Node> c) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.addAll(c);
	}

	/**
	 * Inserts all of the elements in the specified Collection into this list,
	 * starting at the specified position.
	 * @see java.util.ArrayList#addAll(int, Collection<? extends Node>)
	 */
	public boolean addAll(int index, Collection<? extends Node> c) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.addAll(index, c);
	}

	/**
	 * Appends the specified element to the end of this list.
	 * @see java.util.ArrayList#add(Object)
	 */
	public boolean add(Node item) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.add(item);
		// This always returns true, matching Collection.add for a list that accepts duplicates.
		return true;
	}

	/**
	 * Returns a shallow copy of this IterableNodeList clone instance. The
	 * nodes themselves are not copied into the new instance.
	 * @see java.util.ArrayList#clone()
	 */
	public IterableNodeList clone() {
		IterableNodeList newList = null;
		if (this._internalList != null) {
			// A clone of a wrapped list shares the same NodeList. A clone of a copied list gets
			// its own copy of _nodes, but the Node objects themselves are shared.
			newList = new IterableNodeList(this._internalList);
		} else {
			newList = new IterableNodeList(this._nodes);
		}
		return newList;
	}

	/**
	 * Returns true if this list contains the specified element.
	 * @see java.util.ArrayList#contains(Object)
	 */
	public boolean contains(Object elem) {
		if (this._nodes != null) {
			return this._nodes.contains(elem);
		} else {
			for (int i = 0; i < this._internalList.getLength(); i++) {
				// Items are compared with elem via equals on the item, so a null item in the
				// wrapped NodeList would throw here.
				if (this._internalList.item(i).equals(elem)) {
					return true;
				}
			}
		}

    	return false;
	}

	/**
	 * Returns the index in this list of the first occurrence of the specified element, or
	 * -1 if the List does not contain this element.
	 * @see java.util.ArrayList#indexOf(Object)
	 */
	public int indexOf(Object elem) {
		if (this._nodes != null) {
			return this._nodes.indexOf(elem);
		} else {
			for (int i = 0; i < this._internalList.getLength(); i++) {
				if (this._internalList.item(i).equals(elem)) {
					return i;
				}
			}
		}
        return -1;
	}

	/**
	 * Tests if this list has no elements.
	 * @see java.util.ArrayList#isEmpty()
	 */
	public boolean isEmpty() {
		if (this._nodes != null) {
			return this._nodes.isEmpty();
		} else {
			if (this._internalList.getLength() == 0) {
				return true;
			}
		}
	    return false;
	}

	/**
	 * Replaces the element at the specified position in this list with the specified
	 * element.
	 * @see java.util.ArrayList#set(int, Object)
	 */
	public Node set(int index, Node element) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.set(index, element);
	}

	/**
	 * Returns the index in this list of the last occurrence of the specified element, or
	 * -1 if the list does not contain this element.
	 * @see java.util.ArrayList#lastIndexOf(Object)
	 */
	public int lastIndexOf(Object elem) {
		if (this._nodes != null) {
			return this._nodes.lastIndexOf(elem);
		} else {
			for (int i = this._internalList.getLength() -1; i >= 0; i--) {
				if (this._internalList.item(i).equals(elem)) {
					return i;
				}
			}
		}

	    return -1;
	}

	/**
	 * Removes the element at the specified position in this list.
	 * @see java.util.ArrayList#remove(int)
	 */
	public Node remove(int index) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.remove(index);
	}

	/**
	 * Removes the first occurrence of the specified node from this list.
	 * @see java.util.ArrayList#remove(Object)
	 */
	public boolean remove(Object node) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.remove(node);
	}

	/**
	 * Removes from this List all of the elements whose index is between fromIndex,
	 * inclusive, and toIndex, exclusive.
	 * @see java.util.ArrayList#removeRange(int, int)
	 */
	protected void removeRange(int fromIndex, int toIndex) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		// At this point the list has already been converted, so the iterator's next() and remove()
		// work on _nodes. Each removal shifts the rest down, so n pairs of calls remove exactly
		// indexes fromIndex through toIndex-1.
		ListIterator<Node> it = this.listIterator(fromIndex);
		int n = toIndex - fromIndex;
		for (int i = 0; i < n; i++) {
			it.next();
			it.remove();
		}
	}

	/**
	 * Increases the capacity of this ArrayList instance, if necessary, to ensure that it can
	 * hold at least the number of elements specified by the minimum capacity argument.
	 * @see java.util.ArrayList#ensureCapacity(int)
	 */
	public void ensureCapacity(int minCapacity) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.ensureCapacity(minCapacity);
	}

	/**
	 * Returns an array containing all of the elements in this list in the correct order.
	 * @see java.util.ArrayList#toArray()
	 */
	public Object[] toArray() {
		if (this._nodes != null) {
			return this._nodes.toArray();
		} else {
			Object[] array = new Object[this._internalList.getLength()];
			for (int i = 0; i < this._internalList.getLength(); i++) {
				array[i] = this._internalList.item(i);
			}
			return array;
		}
	}

	/**
	 * Returns an array containing all of the elements in this list in the correct order,
	 * using the runtime type of the specified array.
	 * @see java.util.ArrayList#toArray(Object[])
	 */
	public <T> T[] toArray(T[] a) {
		return new ArrayList<Node>(this).toArray(a);
	}

	/**
	 * Sorts this list according to the order induced by the specified comparator.
	 * @see java.util.ArrayList#sort(Comparator)
	 */
	public void sort(Comparator<? super Node> c) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.sort(c);
	}

	/**
	 * Performs the given action for each node in this list.
	 * @see java.util.ArrayList#forEach(Consumer)
	 */
	public void forEach(Consumer<? super Node> action) {
		new ArrayList<Node>(this).forEach(action);
	}

	/**
	 * Creates a spliterator over the nodes in this list.
	 * @see java.util.ArrayList#spliterator()
	 */
	public Spliterator<Node> spliterator() {
		return Spliterators.spliterator(this, Spliterator.ORDERED);
	}

	/**
	 * Compares the specified object with this list for equality.
	 * @see java.util.ArrayList#equals(Object)
	 */
	public boolean equals(Object o) {
		return new ArrayList<Node>(this).equals(o);
	}

	/**
	 * Returns the hash code value for this list.
	 * @see java.util.ArrayList#hashCode()
	 */
	public int hashCode() {
		return new ArrayList<Node>(this).hashCode();
	}

	/**
	 * Returns a view of the portion of this List between the specified fromIndex, inclusive,
	 * and toIndex, exclusive. (If fromIndex and toIndex are equal, the returned list is empty.)
	 * @see java.util.ArrayList#subList(int, int)
	 */
	public List<Node> subList(int fromIndex, int toIndex) {
		if (this._nodes != null) {
			// In this branch the sublist is a live view of _nodes. In the wrapped branch below it
			// is a detached copy, so writes to it do not reach this list.
			return this._nodes.subList(fromIndex, toIndex);
		} else {
			//Do some bounds checking.
			if (fromIndex > this.size()) {
				throw new IndexOutOfBoundsException("Index: "+fromIndex+", Size: "+this.size());
			}
			if (toIndex > this.size()) {
				throw new IndexOutOfBoundsException("Index: "+toIndex+", Size: "+this.size());
			}
			if (toIndex < fromIndex) {
				throw new IndexOutOfBoundsException("To index is smaller than from index");
			}
			ArrayList<Node> list = new ArrayList<Node>(toIndex - fromIndex);
			for (int i = fromIndex; i < toIndex; i++) {
				list.add(this._internalList.item(i));
			}
	        return list;
		}
	}

	/**
	 * Trims the capacity of this ArrayList instance to be the list's current size.
	 * @see java.util.ArrayList#trimToSize()
	 */
	public void trimToSize() {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		this._nodes.trimToSize();
	}

	/**
	 * Returns true if this collection contains all of the elements in the
	 * specified collection.
	 * @see java.util.AbstractList#contains(Object)
	 */
	public boolean containsAll(Collection<?> c) {
		if (this._nodes != null) {
			return this._nodes.containsAll(c);
		} else {
			//Use the enclosing class' contains() method.
			Iterator e = c.iterator();
			while (e.hasNext()) {
				Object element = e.next();
				// Any element that is not a Node makes the result false at once.
				if (element instanceof Node) {
					if (!this.contains(element)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Removes all of the elements from this list that are also present in the
	 * specified Collection, c. This list will be empty after returning from this
	 * call if c happens to contain all of the nodes in this list.
	 * @see java.util.AbstractList#removeAll(Collection)
	 */
	public boolean removeAll(Collection<?> c) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.removeAll(c);
	}

	/**
	 * Removes all of the elements from this list that are <b>not</b> present in the
	 * specified Collection, c. This list will only have nodes that are present in
	 * this list <b>and</b> c.
	 * @see java.util.AbstractList#retainAll(Collection)
	 */
	public boolean retainAll(Collection<?> c) {
		if (this._internalList != null) {
			this.convertInternalToCustomList();
		}
		return this._nodes.retainAll(c);
	}

	/**
	 * Returns a String representation of this List object.
	 */
	public String toString() {
		if (this._nodes != null) {
			return this._nodes.toString();
		} else {
			//Iterate through each node and output it's basic data
			StringBuffer buf = new StringBuffer();
			buf.append("[");
		    // This iterator is a NodeItr over the wrapped NodeList, since _nodes is null in this
		    // branch.
		    Iterator<Node> i = this.iterator();
		    boolean hasNext = i.hasNext();
		    while (hasNext) {
	        	Node node = i.next();
	        	// This uses name and value only. getNodeValue() is null for elements, which prints
	        	// as "null".
	        	String strRep = "(Node: " +	node.getNodeName() + "," + 	node.getNodeValue() +")";
	        	buf.append(strRep);
	            hasNext = i.hasNext();
	            if (hasNext) {
	            	buf.append(", ");
	            }
	        }
	        buf.append("]");
	    	return buf.toString();
		}
	}

	/**
	 * Function to ensure that the index exists in the list.
	 */
	private void RangeCheck(int index) {
        // There is no lower-bound check, so negative indexes reach the caller's lookup unchanged.
        int size = this.size();
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        }
	}

	/**
	 * Returns an iterator to iterate through the list of nodes maintained.
	 * @return Iterator that iterates through the list of nodes.
	 * @see java.util.AbstractList#iterator()
	 */
	public Iterator<Node> iterator() {
		if (this._nodes != null) {
			// While the list is in the copied state, iteration uses the ArrayList iterator of
			// _nodes and its own modification checks.
			return this._nodes.iterator();
		}
		return new NodeItr();
	}

	/**
	 * Returns a list iterator of the elements in this list (in proper sequence),
	 * starting at the specified position in the list. The specified index indicates
	 * the first element that would be returned by an initial call to the ListIterator's
	 * <code>next</code> method.  An initial call to <code>previous</code> would return the
	 * element with the specified index minus one.
	 * @see java.util.AbstractList#listIterator(int)
	 */
	public ListIterator<Node> listIterator(int index) {
		// The index may equal size, which places the cursor after the last element.
		if (index < 0 || index > this.size()) {
		    throw new IndexOutOfBoundsException("Index: "+index);
		}
		return new NodeListItr(index);
	}

	/**
	 * Returns a list iterator of the elements in this list (in proper sequence),
	 * starting at index 0 in the list.
	 * @see java.util.AbstractList#listIterator()
	 */
	public ListIterator<Node> listIterator() {
    	return listIterator(0);
	}
}
