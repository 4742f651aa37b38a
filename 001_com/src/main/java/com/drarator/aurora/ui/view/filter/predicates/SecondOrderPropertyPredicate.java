package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * A predicate that gets the value of a second-order property, meaning that it gets a foreign id,
 * and then it uses that foreign id to get the foreign object, and then gets the value of the
 * named property on the foreign object
 *
 * @param <S> the element class on which the predicate is invoked
 * @param <T> the property value type on which the predicate evaluates its boolean results
 */
public class SecondOrderPropertyPredicate<S extends CoreElement, T extends Serializable>  extends ElementPropertyPredicate<S, T> {

	private static final long serialVersionUID = 1L;
	
	protected String _secondOrderBasisProperty;
	
	public SecondOrderPropertyPredicate() {};
	
	/**
	 * Builds a predicate using the provided second-order basis property as an Identifier, and then looks up
	 * the property propName on the foreign object
	 * @param secondOrderBasisProperty the name of the property holding the foreign element's Identifier
	 * @param propName the name of a property to get from the retrieved element (i.e. the foreign element)
	 * associated with the secondOrderBasisProperty within the current element
	 * @param targetValue the value to compare against
	 */
	public SecondOrderPropertyPredicate(String secondOrderBasisProperty, String propName, T targetValue) {
		super(propName, targetValue);
		_secondOrderBasisProperty = secondOrderBasisProperty;
	}
	
	/**
	 * Missing cases give null rather than an exception. For example, if the basis property is
	 * null, or its id is not in the data model, the result is null.
	 */
	@Override
	public T getPropertyValue(S el) {
		// The basis property must hold an Identifier, otherwise this cast fails.
		Identifier secondOrderId = (Identifier)el.getPropertyValue(_secondOrderBasisProperty);
		// The foreign element is looked up in the current GUI data model each time the predicate
		// is evaluated, not cached.
		GuiModelElementWrapper secondOrderEl = secondOrderId == null ? null : GuiFacade.getGuiDataModel().getElement(secondOrderId);
		if (secondOrderEl == null) {
			return null;
		}
		
		// Note that _propName is read from the foreign element, not from el.
		T compValue = (T)secondOrderEl.getPropertyValue(_propName);
		return compValue;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// Written after the base fields, and readExternal reads it back in the same order.
		out.writeObject(_secondOrderBasisProperty);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_secondOrderBasisProperty = (String)in.readObject();
	}
	
	@Override
	public Object clone() {
		SecondOrderPropertyPredicate<S, T> copy = (SecondOrderPropertyPredicate<S, T>)super.clone();
		// Strings are immutable, so copying the reference is enough.
		copy._secondOrderBasisProperty = _secondOrderBasisProperty;
		return copy;
	}

	@Override
	protected ElementPropertyPredicate<S, T> createInstance() {
		return new SecondOrderPropertyPredicate<>();
	}

}
