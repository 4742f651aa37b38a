package com.syvoto.yfiles.graph;

/**
 * The root of a table's stripe hierarchy, as stripes ask it through the table's lookup: it tells
 * when the hierarchy last changed, so that stripes can keep their layouts until then.
 */
public interface zb {
  /**
   * Gets the stamp of the last change of the hierarchy; it differs after every change.
   */
  long b();
}
