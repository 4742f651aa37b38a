package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps track of the objects written to a GraphML document, to write objects that occur several
 * times only once and to reference them elsewhere.
 */
public interface IReferenceHandler {
  /**
   * Registers an object that is about to be written and tells whether it was seen before.
   */
  @Nonnull
  SharingState registerResource(@Nonnull IWriteContext context, @Nullable Object resource);

  /**
   * Marks an object that must not be shared, so it is written wherever it occurs.
   */
  void markAsUnshared(@Nonnull IWriteContext context, @Nullable Object value);

  /**
   * Gets the handles of the shared objects that are written in the document.
   */
  @Nonnull
  IEnumerable<IReferenceHandle> getInternalHandles();

  /**
   * Gets the handle by which the given object is referenced, or null if it is written in place.
   */
  @Nullable
  IReferenceHandle getHandle(@Nonnull IWriteContext context, @Nullable Object subject);
}
