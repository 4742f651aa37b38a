package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Decides about objects that must not be shared: a write context that provides a filter through
 * its lookup writes the excluded objects wherever they occur instead of referencing them.
 */
public interface SharingFilter {
  /**
   * Whether the object is excluded from sharing.
   */
  boolean excludes(@Nonnull Object value);
}
