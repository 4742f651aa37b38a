/*
 * Compares a string property after passing it through a StringManipulationHelper, such as a
 * substring, so a filter can match on part of a value. The manipulator travels with the predicate:
 * writeExternal writes it after the base state, readExternal reads it back in the same order,
 * clone gives the copy its own copy of it, and isPredicate compares it.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.MasterCloner;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public class ManipulatedStringPredicate extends StringElementPropertyPredicate<ActivityWrapper> {
	
	private static final long serialVersionUID = 1L;
	private StringManipulationHelper _manipulator;

	public ManipulatedStringPredicate() {
		super();
	}
	
	/**
	 * The type bounds require the manipulator to be Serializable, for writeExternal, and
	 * Cloneable, for clone.
	 */
	public <T extends StringManipulationHelper & Serializable & Cloneable> ManipulatedStringPredicate(String propName, T manipulator) {
		super(propName, null);
		_manipulator = manipulator;
	}

	@Override
	public String getPropertyValue(ActivityWrapper el) {
		String value = super.getPropertyValue(el);
		// A null property value skips the manipulator. The manipulator may itself return null, as
		// a SubstringManipulator(5, 8) does for "abc".
		if (value == null) {
			return null;
		}
		
		return _manipulator.apply(value);
	}
	
	@Override
	public boolean isPredicate(ElementPropertyPredicate<ActivityWrapper, String> possiblePredicate) {
		boolean matches = super.isPredicate(possiblePredicate);
		// Against another ManipulatedStringPredicate, a base match also needs equal manipulators.
		// Against any other predicate, the base result stands.
		if (matches && possiblePredicate instanceof ManipulatedStringPredicate) {
			ManipulatedStringPredicate other = (ManipulatedStringPredicate)possiblePredicate;
			matches = _manipulator.isManipulator(other._manipulator);
		}
		
		return matches;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_manipulator);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_manipulator = (StringManipulationHelper)in.readObject();
	}
	
	@Override
	public Object clone() {
		ManipulatedStringPredicate copy = (ManipulatedStringPredicate)super.clone();
		copy._manipulator = MasterCloner.clone(_manipulator);
		return copy;
	}

	@Override
	protected ElementPropertyPredicate<ActivityWrapper, String> createInstance() {
		return new ManipulatedStringPredicate();
	}

}
