package com.drarator.aurora.ui.plugins.tabulareditor;

/**
 * Interface for a [component of a] class which decides whether some attribute
 * of type T should be included.
 */
public interface InclusionCriteria<T> {

   /**
    * @param t - the parameter of type T under inspection.
    *
    * @return true if this attribute should be included; false otherwise.
    */
   boolean include(T t);
}
