package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.function.Predicate;

/**
 * Encapsulates an object to which predicates will be applied. 
 * Helps with uniform handling of different types of predicates on different types of objects
 *
 * @param <T> The generic type of the filtered elements
 */
public abstract class PredicateUpdateHelper<S,T extends GuiModelElementWrapper> {
	protected S _client;
	
	public PredicateUpdateHelper(S client) {
		_client=client;
	}
	
	public S getClient() {
		return _client;
	}
	
	/**
	 * Callers should check this before the update methods, since subclasses may only work with
	 * certain clients.
	 */
	public boolean isValidUpdateHelper() {
		return true;
	}
			
	public abstract Predicate<T> getCurrPredicate();
	
	/**
	 * complete: true rebuilds the plot fully; false only refreshes the filtered elements.
	 */
	public abstract void updatePredicate(PlotPredicateBuilder<T> predicateBuilder, Predicate<T> predicate, boolean complete);
	
}
