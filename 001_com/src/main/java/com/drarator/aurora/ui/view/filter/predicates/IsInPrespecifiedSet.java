package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Predicate that tests whether each object is a member of a pre-specified set. Subclasses may map each object to the
 * value that is looked up in the set, such as its ID.
 * 
 *
 * @param <S>
 * @param <T>
 */
public class IsInPrespecifiedSet<S, T extends Serializable> implements Predicate<S>, Externalizable, Cloneable {
	/**
	 * Passes objects whose lookup value is in _matchSet. The description is used as the display
	 * text.
	 */
	private static final long serialVersionUID = 1L;

	String _description;
	Set<T> _matchSet;

	/**
	 * Requred for serialization only
	 */
	public IsInPrespecifiedSet() {
	}


	public IsInPrespecifiedSet(String description, Set<T> matchSet) {
		_description = description;
		_matchSet = matchSet;
	}


	@Override
	public boolean test(S toTest) {
		T lookupValue = getLookupValue( toTest );
		// _matchSet must be non-null here, even though getNumMatches tolerates null.
		return _matchSet.contains( lookupValue );
	}


	protected T getLookupValue(S el) {
		// By default the object itself is looked up, which needs S to be usable as T.
		return (T) el;
	}


	public int getNumMatches() {
		return _matchSet == null ? 0 : _matchSet.size();
	}


	@Override
	public String toString() {
		return _description;
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject( _description );
		out.writeObject( _matchSet );
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_description = (String) in.readObject();
		_matchSet = (Set<T>) in.readObject();
	}


	@Override
	public Object clone() {
		IsInPrespecifiedSet<S, T> copy = createInstance();
		copy._description = _description;
		// The copy gets its own cloned set, so later edits to either set do not affect the other.
		copy._matchSet = MasterCloner.clone( _matchSet );

		return copy;
	}


	/**
	 * Should be overridden by children when necessary
	 * 
	 * @return
	 */
	protected IsInPrespecifiedSet<S, T> createInstance() {
		return new IsInPrespecifiedSet<>();
	}
}
