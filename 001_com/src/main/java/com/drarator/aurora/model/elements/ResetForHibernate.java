/*
 * One-method hook; HolidaySet implements it by cloning its work exceptions.
 */
package com.drarator.aurora.model.elements;

public interface ResetForHibernate {
  void hibernateReset();
}
