package com.syvoto.yfiles.utils;

/**
 * Shared empty collections.
 */
@Internal
public final class v
{
  /**
   * An empty, read-only collection, see {@link ICollection#EMPTY}.
   */
  public static final ICollection EMPTY = ICollection.EMPTY;

  /**
   * Not instantiable; the class only exposes the shared EMPTY.
   */
  private v() {
  }
}
