package com.drarator.aurora.database.hibernate;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list that Hibernate can store as an entity of its own: it has an id and exposes its elements
 * as a mapped list property. It is used where a list is the value of another collection, such as
 * a map from names to lists, which Hibernate cannot map directly.
 */
public class HibernateListWrapper<T> extends AbstractList<T> implements RandomAccess, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setId assigns it; Hibernate stores the entity's id through setId.
	 */
	private Long _id;
	/**
	 * Never null: both constructors and setList always assign a list.
	 */
	private List<T> _list;

	public HibernateListWrapper() {
		_list = new ArrayList<T>();
	}

	public HibernateListWrapper(int initialCapacity) {
		_list = new ArrayList<T>(initialCapacity);
	}

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	/**
	 * @return the list holding the elements (the mapped property).
	 */
	public List<T> getList() {
		return _list;
	}

	/**
	 * Sets the list holding the elements; null gives an empty one.
	 */
	public void setList(List<T> list) {
		// The given list is kept as it is, not copied, so later changes to it show through this
		// wrapper.
		_list = (list == null) ? new ArrayList<T>() : list;
	}

	@Override
	public T get(int index) {
		return _list.get(index);
	}

	@Override
	public int size() {
		return _list.size();
	}

	@Override
	public T set(int index, T element) {
		// Replacing an element is not a structural change, so modCount is left alone, as
		// AbstractList allows.
		return _list.set(index, element);
	}

	@Override
	public void add(int index, T element) {
		_list.add(index, element);
		// modCount is raised so that iterators from AbstractList fail fast after a later add or
		// remove.
		modCount++;
	}

	@Override
	public T remove(int index) {
		T removed = _list.remove(index);
		modCount++;
		return removed;
	}
}
