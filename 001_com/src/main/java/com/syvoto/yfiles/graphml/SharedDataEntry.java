package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entry of the SharedData block: a shared object together with the id under which the rest of
 * the document refers to it.
 */
final class SharedDataEntry {
  private final String id;
  private final Object subject;

  /**
   * Creates the entry for the shared object with the given id.
   */
  SharedDataEntry(@Nonnull String id, @Nullable Object subject) {
    // The id is meant to be non-null, while the subject may be null.
    this.id = id;
    this.subject = subject;
  }

  /**
   * Gets the id of the shared object.
   */
  @Nonnull
  String getId() {
    return id;
  }

  /**
   * Gets the shared object.
   */
  @Nullable
  Object getSubject() {
    return subject;
  }
}
