package com.drarator.aurora.ui.logic.element;

/**
 * Interface that indicates that the behavior of an associated class will
 * correlate to an Arrangeable by means of keeping some reference to it.
 */
public interface ArrangeableProvider {

	/**
	 * Return the Arrangeable.
	 *
	 * @return the Arrangeable.
	 */
	Arrangeable getArrangeable();

}
