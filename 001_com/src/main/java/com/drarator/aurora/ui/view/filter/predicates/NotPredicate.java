/*
 * Inverts a wrapped predicate. The wrapped predicate is kept through serialization and cloning, so
 * a negated filter can be saved and copied like the other predicates.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.function.Predicate;

public class NotPredicate<T> implements Predicate<T>, Externalizable, Cloneable {
	private static final long serialVersionUID = 1L;
	private Predicate<T> _helperPredicate;

	public NotPredicate() {}
	
	public NotPredicate(Predicate<T> helperPredicate) {
		_helperPredicate = helperPredicate;
	}
	
	@Override
	public boolean test(T t) {
		// The wrapped predicate must be set, by the constructor or by readExternal, before test or
		// toString is called.
		return !_helperPredicate.test(t);
	}
	
	@Override
	public String toString() {
		return "Not " + _helperPredicate.toString();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_helperPredicate);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_helperPredicate = (Predicate<T>) in.readObject();
	}

	@Override
	public Object clone() {
		NotPredicate<T> copy = new NotPredicate<>();
		// The copy gets its own clone of the wrapped predicate instead of sharing the original
		// one.
		copy._helperPredicate = MasterCloner.clone(_helperPredicate);
		return copy;
	}
}
