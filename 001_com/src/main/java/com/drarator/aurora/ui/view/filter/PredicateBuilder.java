package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.view.filter.predicates.CompoundPredicate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Predicate;

/**
 * Holds the current predicate; it stays null until a starter predicate or an update provides one.
 */
public abstract class PredicateBuilder<T extends CoreElement> implements ActionListener {
	protected Predicate<T> _predicate;
			
	/**
	 * @param starterPredicate pre-existing predicate to include in the builder
	 */
	public PredicateBuilder(Predicate<T> starterPredicate) {
		if (starterPredicate!=null) {
			// Wraps the starter in a compound predicate so later sub-predicates can be added to
			// it.
			CompoundPredicate<T> compoundPredicate = new CompoundPredicate<>();
			compoundPredicate.addPredicate(starterPredicate);
			_predicate = compoundPredicate;
		}
	}

	/**
	 * @return complete predicate, possibly for a filter like Chart/Spreadsheet or broader like a Plot 
	 */
	public Predicate<T> getPredicate() {
		return _predicate;
	}
				
	/**
	 * Implementation of predicate update issued by other components,
	 * without necessarily notifying the user. For example, not showing popup when
	 * query returns no elements
	 */
	public void triggerPredicateBuilder(boolean userTriggered) {
		// The userTriggered flag is ignored here; subclasses may use it to decide whether to
		// notify the user.
		_predicate = updatePredicate();
	}
	
	/**
	 * Implemented by extending classes to perform predicate update logic.
	 * @return the latest predicate computed with the sub-predicate expressions from the builder
	 */
	protected abstract Predicate<T> updatePredicate();

	@Override
	public void actionPerformed(ActionEvent e) {
		// Action events count as not user-triggered.
		triggerPredicateBuilder(false);
	}

}
