package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * A reference to a shared object that is written once and referenced by id elsewhere.
 */
public interface IReferenceHandle {
  /**
   * Gets the shared object.
   */
  Object getSubject();

  /**
   * Gets the id the object is referenced by.
   */
  String getId();

  /**
   * Gets whether the object is written in the document or resolved outside of it.
   */
  @Nonnull
  GraphMLReferenceType getReferenceType();
}
