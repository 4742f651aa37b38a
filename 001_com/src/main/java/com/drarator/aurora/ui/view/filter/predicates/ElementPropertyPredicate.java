/*
 * Tests an element by reading one named property and comparing it with a target value. Subclasses
 * change the comparison by overriding passes, and keep clone returning their own type by
 * overriding createInstance. The property name identifies the predicate, so isPredicate matches
 * any predicate on the same property regardless of its target. primeValue copies another
 * predicate's target over this one's. The name and target are serialized and cloned together.
 */
package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.function.Predicate;

public class ElementPropertyPredicate<S extends CoreElement, T extends Serializable> implements Predicate<S>,
		Externalizable,
		Cloneable {
	private static final long serialVersionUID = 1L;

	protected String _propName;
	protected T _targetValue;
	
	/**
	 * Requred for serialization only
	 */
	public ElementPropertyPredicate() {
	}

	
	public ElementPropertyPredicate(final String propName, T targetValue) {
		_propName = propName;
		_targetValue = targetValue;
	}
	
	
	public void primeValue(ElementPropertyPredicate<S,?> basis  ) {
		setTargetValue( (T) basis._targetValue);
	}
	
	
	public boolean isPredicate( ElementPropertyPredicate<S,T> possiblePredicate) {
		// Only the names are compared, so two predicates on "brand" with different targets count
		// as the same.
		return _propName.equals( possiblePredicate._propName );
	}

	
	public boolean isNullTarget() {
		if( _targetValue == null ) {
			return true;
		}
		return false;
	}


	public String getPropName() {
		return _propName;
	}

	
	public T getTargetValue() {
		return _targetValue;
	}


	public void setTargetValue(T targetValue) {
		_targetValue = targetValue;
	}


	@Override
	public boolean test(S el) {
		T compValue = getPropertyValue( el );
		// An element whose property is null fails here, so passes is never called with a null
		// compValue.
		if( compValue == null ) {
			return false;
		}

		return passes( compValue, el );
	}


	public T getPropertyValue(S el) {
		T compValue = (T) el.getPropertyValue( _propName );
		return compValue;
	}


	/**
	 * Mechanics that will indicate that the element passes based on the property value. For ex: a value of 4 will not pass
	 * if the target value is 5.
	 * 
	 * @return
	 */
	protected boolean passes(T compValue, S el) {
		// compValue is non-null at this point, so equals is called on it; a null target therefore
		// fails every element.
		return compValue.equals( _targetValue );
	}

	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject( _propName );
		out.writeObject( _targetValue );
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_propName = (String) in.readObject();
		// Fields are read in the order writeExternal wrote them: the name, then the target.
		_targetValue = (T) AuroraUtil.cast( in.readObject() );
	}

	
	@Override
	public Object clone() {
		ElementPropertyPredicate<S,T> copy = createInstance();
		copy._propName = _propName;
		copy._targetValue = MasterCloner.clone( _targetValue);

		return copy;
	}

	
	/**
	 * Should be overridden by children when necessary
	 * @return
	 */
	protected ElementPropertyPredicate<S,T> createInstance() {
		return new ElementPropertyPredicate<>();
	}
}
