package com.syvoto.yfiles.graphml;

/**
 * The result of registering an object with an {@link IReferenceHandler}.
 */
public enum SharingState {
  /**
   * The object is not shared and is written in place.
   */
  UNSHARED,

  /**
   * The object is seen for the first time; later occurrences reference it.
   */
  FIRST_SEEN,

  /**
   * The object occurs more than once and is referenced.
   */
  DUPLICATE
}
