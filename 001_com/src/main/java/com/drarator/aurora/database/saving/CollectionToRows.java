/*
 * Turns the collection reached from an element into insert rows. It reads the collection by
 * following a chain of getters, and subclasses implement getRows.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.model.elements.IdentifiableElement;

import java.util.LinkedList;
import java.util.List;

import org.hibernate.property.Getter;

public abstract class CollectionToRows {
	protected LinkedList<Getter> _getters;
	
	public CollectionToRows(LinkedList<Getter> getters) {
		_getters = getters;
	}
	
	/**
	 * Applies each getter to the previous result, starting from the element itself. It returns
	 * null as soon as a link is null instead of calling further getters.
	 */
	protected Object getValue(IdentifiableElement element) {
		Object ret = (Object)element;
		for (Getter getter : _getters) {
			if (ret == null)
				break;
			ret = getter.get(ret);
		}
		return ret;
	}
	
	
	public abstract List<List<Object>> getRows(IdentifiableElement element);
}
