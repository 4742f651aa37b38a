/*
 * Combines sub-predicates with AND or OR, keeping them in an ordered list that callers edit
 * through the add, remove and clear methods or directly through getPredicates. test stops at the
 * first result that decides the outcome. Serialization writes the flag and then the list. clone
 * copies the list with MasterCloner into the instance that createInstance returns.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CompoundPredicate<T> implements Predicate<T>, Externalizable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	protected boolean _isAnd = true;
	protected List<Predicate<T>> _subPredicates = new ArrayList<Predicate<T>>();

	
	public List<Predicate<T>> getPredicates(){
		return _subPredicates;
	}


	public void clearPredicates() {
		_subPredicates.clear();
	}


	public void setIsAnd(boolean isAnd) {
		_isAnd = isAnd;
	}


	public void addPredicate(Predicate<T> predicate) {
		_subPredicates.add( predicate );
	}


	public void removePredicate(Predicate<T> predicate) {
		_subPredicates.remove( predicate );
	}


	@Override
	public boolean test(T t) {
		// An empty compound accepts everything, in both AND and OR mode.
		if( _subPredicates.isEmpty() ) {
			return true;
		}
		
		// For example, in OR mode with results false then true, the loop returns true at the
		// second predicate. In AND mode with true then false, it returns false at the second.
		for( Predicate<T> predicate : _subPredicates ) {
			if( predicate.test(t)) {
				if( _isAnd ) {
					continue;
				} else {
					return true;
				}
			} else {  // predicate fails
				if( _isAnd ) {
					return false;
				}
			}
		}

		return _isAnd; // if we got here, either this is an AND and all tests succeeded, or an OR and all tests failed
	}


	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean( _isAnd );
		out.writeObject( _subPredicates );
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in the order writeExternal wrote them: the flag first, then the list.
		_isAnd = in.readBoolean();
		_subPredicates = (List<Predicate<T>>) in.readObject();
	}

	
	@Override
	public Object clone() {
		// createInstance lets a subclass override it so that clone returns that subclass's type.
		CompoundPredicate<T> copy = createInstance();
		copy._isAnd = _isAnd;
		copy._subPredicates = MasterCloner.clone( _subPredicates );

		return copy;
	}

	
	/**
	 * Should be overridden by children when necessary
	 * @return
	 */
	protected CompoundPredicate<T> createInstance() {
		return new CompoundPredicate<>();
	}
}
