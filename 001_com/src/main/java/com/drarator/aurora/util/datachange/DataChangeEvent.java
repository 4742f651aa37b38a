/*
 * Carries a named property change with its old value, its new value and an optional context.
 * Equality and hashing use the property name, both values and the context.
 */
package com.drarator.aurora.util.datachange;

import com.google.common.base.Objects;

import java.util.EventObject;

public class DataChangeEvent extends EventObject {
	private static final long serialVersionUID = -5930654057391870767L;

	Object _oldValue;
	Object _newValue;
	Object _context;
	String _propName;
	
	public DataChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		// The context defaults to null.
		this(source, propertyName, oldValue, newValue, null);
	}
	
	public DataChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, Object context) {
		super(source);
		_oldValue = oldValue;
		_newValue = newValue;
		_context = context;
		_propName = propertyName;
	}
	public String getPropertyName() {
		return _propName;
	}
	
	/**
	 * Unchecked generic cast: a wrong type fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOldValue() {
		return (T)_oldValue;
	}
	@SuppressWarnings("unchecked")
	public <T> T getNewValue() {
		return (T)_newValue;
	}
	@SuppressWarnings("unchecked")
	public <T> T getContext() {
		return (T)_context;
	}
	
	// the source is not compared, only the property name, values and context
	public boolean equals(Object o) {
		if (o instanceof DataChangeEvent) {
			DataChangeEvent ev = (DataChangeEvent)o;
			if (!Objects.equal(_propName, ev._propName))
				return false;
			if (!Objects.equal(_oldValue, ev._oldValue))
				return false;
			if (!Objects.equal(_newValue, ev._newValue))
				return false;
			if (!Objects.equal(_context, ev._context))
				return false;
			
			return true;
		}
		return false;
	}
	/**
	 * Combines the four fields in the same order as equals, multiplying by 31 between them and
	 * counting null as 0, so equal events hash alike. With only a name of hash h, the result is
	 * h*31*31*31.
	 */
	public int hashCode() {
		int hash = 0;
		if (_propName != null) {
			hash += _propName.hashCode();
		}
		hash *= 31;
		if (_oldValue != null) {
			hash += _oldValue.hashCode();
		}
		hash *= 31;
		if (_newValue != null) {
			hash += _newValue.hashCode();
		}
		hash *= 31;
		if (_context != null) {
			hash += _context.hashCode();
		}
		return hash;
		
	}
	
	/**
	 * The property name is left out of the text: old 1, new 2 and context x give "1 changed to 2
	 * context x".
	 */
	public String toString() {
		String oldStr = _oldValue != null ? _oldValue.toString() : "null";
		String newStr = _newValue != null ? _newValue.toString() : "null";
		String value = oldStr + " changed to " + newStr;
		if (_context != null) {
			value += " context " + _context;
		}
		return value;
	}
}
