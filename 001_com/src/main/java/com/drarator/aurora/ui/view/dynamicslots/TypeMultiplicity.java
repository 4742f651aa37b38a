/*
 * Describes a slot's value type: a base type name with an optional bracketed constraint, a display
 * name, whether it holds one or many values, and whether it can be edited. Every constructor
 * funnels into the four-argument form, which splits the type string with a regex. deriveType
 * clones the instance with a different multiplicity. Equality compares type, constraint,
 * multiplicity and editability, but not the name.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.google.common.base.Objects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeMultiplicity {
	public enum Multiplicity {
		SINGLE, MULTIPLE
	}

	/**
	 * Group 1 is a run of word characters and group 2 is the optional text inside trailing square
	 * brackets, so "string[days]" gives type "string" and constraint "days".
	 */
	private static final Pattern TYPE_CONSTRAINT_PATTERN = Pattern
			.compile("(\\w+)(?:\\[(.+)\\])?");

	private final boolean _multiple;
	private String _type;
	private String _name;
	private String _constraint;
	private boolean _editable;
	
	public TypeMultiplicity(String type, Multiplicity multiplicity) {
		this(type, multiplicity == Multiplicity.MULTIPLE);
	}
	
	public TypeMultiplicity(String type, boolean multiple) {
		// The raw string, brackets included, doubles as the name, so "string[days]" keeps that
		// whole text as its name.
		this(type, type, multiple);
	}
	
	public TypeMultiplicity(String type, String name, Multiplicity multiplicity) {
		this(type, name, multiplicity == Multiplicity.MULTIPLE);
	}
	
	public TypeMultiplicity(String type, String name, boolean multiple) {
		if (type == null) {
			_type = null;
			_constraint = null;
		} else {
			Matcher matcher = TYPE_CONSTRAINT_PATTERN.matcher(type);
			boolean matches = matcher.matches();
			// A type string that fails the full match, such as one containing a hyphen, leaves
			// both type and constraint null.
			_type = matches ? matcher.group(1) : null;
			_constraint = matches ? matcher.group(2) : null;
		}
		_multiple = multiple;
		_name = name;
		_editable = true;
	}
	
	public TypeMultiplicity deriveType(boolean multiple) {
	    TypeMultiplicity type = new TypeMultiplicity(_type, _name, multiple);
	    // The parsed type no longer carries its brackets, so the constructor would leave the
	    // constraint null; it is copied back here. The copy starts out editable whatever this
	    // instance's setting.
	    type._constraint = _constraint;
	    return type;
	}
	
	public void setEditable(boolean editable) {
	    _editable = editable;
	}
	
	public boolean isEditable() {
	    return _editable;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
	    _name = name;
	}
	
	public String getConstraint() {
		return _constraint;
	}
	
	public void setConstraint(String constraint) {
	    _constraint = constraint;
	}

	public boolean isMultiple() {
		return _multiple;
	}

	public int hashCode() {
		String hashString = String.format("%s|%s|%s", _type, _multiple, _editable);
		return hashString.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o instanceof TypeMultiplicity) {
			TypeMultiplicity other = (TypeMultiplicity) o;
			return (_multiple == other._multiple && _editable == other._editable && Objects
					.equal(_type, other._type) && Objects.equal(_constraint, other._constraint));
		} else {
			return false;
		}
	}

	public String toString() {
		return String.format("Type [%s %s, %s]", _type, _multiple ? "multiple"
				: "single", _editable ? "editable" : "not editable");
	}
}
