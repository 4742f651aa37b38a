package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.function.Predicate;

/**
 * Some predicates we have can be selected or not. Such predicates will be wrapped by this class and a flag for whether
 * or not the predicate is active will be added
 * 
 *
 * @param <T>
 */
public class ActivablePredicate<T> implements Predicate<T>, Externalizable, Cloneable {
	private static final long serialVersionUID = 1L;

	private Predicate<T> _helperPredicate;
	private boolean _active = true;

	/**
	 * Requred for serialization only
	 */
	public ActivablePredicate() {
	}

	
	public ActivablePredicate(Predicate<T> helperPredicate) {
		_helperPredicate = helperPredicate;
	}


	@Override
	public String toString() {
		return _helperPredicate.toString();
	}


	@Override
	public boolean test(T t) {
		// An inactive wrapper passes everything. An active one defers to the wrapped predicate.
		if( (! _active) || _helperPredicate.test( t )) {
			return true;
		}
		
		return false;
	}

	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Field order here must match readExternal: predicate first, then the flag.
		out.writeObject( _helperPredicate );
		out.writeBoolean( _active );
	}


	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_helperPredicate = (Predicate<T>) in.readObject();
		_active = in.readBoolean();
	}

	
	@Override
	public Object clone() {
		ActivablePredicate<T> copy = new ActivablePredicate<>();
		// The copy gets a cloned inner predicate, so changes to it do not reach the original.
		copy._helperPredicate = MasterCloner.clone( _helperPredicate );
		copy._active = _active;
		
		return copy;
	}

	
	public boolean isActive() {
		return _active;
	}

	
	public void setActive(boolean active) {
		_active = active;
	}
}
