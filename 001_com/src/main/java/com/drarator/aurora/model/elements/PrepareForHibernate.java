/*
 * Save and load hooks: prepare before save, finalize after each.
 */
package com.drarator.aurora.model.elements;

public interface PrepareForHibernate {

  void prepareForHibernateSave();
  void finalizeHibernateSave();
  void finalizeHibernateLoad();
}
