package com.drarator.aurora.ui.view.filter.easy;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.filter.predicates.ElementPropertyPredicate;

import java.awt.Component;
import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Class that is able to parse a predicate into its things to display as well as to modify an existing predicate given
 * existing widgets.
 * 
 *
 * @param <S>
 * @param <T>
 */
public class PredicateWidgetHelper<S extends GuiModelElementWrapper, T extends Serializable> {
	protected String _label;
	protected ComponentWrapper<T> _componentWrapper;
	protected ElementPropertyPredicate<S,T> _predicate;
	

	/**
	 * Create a new helper
	 * 
	 * @param label
	 * @param componentWrapper
	 * @param predicate
	 */
	public PredicateWidgetHelper(String label, ComponentWrapper<T> componentWrapper, ElementPropertyPredicate<S,T> predicate) {
		// Binds a label and an editing widget to one property predicate. The widget shows and
		// edits the predicate's target value.
		_label = label;
		_componentWrapper = componentWrapper;
		
		_predicate = predicate;
		// With a null predicate the widget keeps its default state, but primeValue, isPredicate
		// and getUpdatedPredicate will then throw.
		if( predicate != null ) {
			_componentWrapper.setInitValue( predicate.getTargetValue() );
		}
	}

	
	/**
	 * Copies the basis predicate's target into this predicate, then refreshes the widget so the
	 * two stay in step.
	 */
	public void primeValue( ElementPropertyPredicate<S,?> basis ) {
		_predicate.primeValue( basis );
		_componentWrapper.setInitValue( _predicate.getTargetValue() );
	}
	
	public boolean isPredicate( Predicate<S> possiblePredicate ) {
		if( ! (possiblePredicate instanceof ElementPropertyPredicate<?,?>) ) {
			return false;
		}
		
		// The cast is unchecked, so a predicate on the same property but with a different value
		// type still counts as a match.
		return _predicate.isPredicate( (ElementPropertyPredicate<S,T>) possiblePredicate );
	}


	public String getLabel() {
		return _label;
	}


	public Component getWidget() {
		// This reads the field directly, so wrappers that keep their component elsewhere return
		// that field's value.
		return _componentWrapper._widget;
	}


	/**
	 * Return a predicate which is consistent with the current state of the widget.
	 * 
	 * @return
	 */
	public ElementPropertyPredicate<S,T> getUpdatedPredicate() {
		T value = _componentWrapper.getUpdatedValue();
		// This mutates and returns the same predicate instance. No copy is made.
		_predicate.setTargetValue(value);

		return _predicate;
	}
}
