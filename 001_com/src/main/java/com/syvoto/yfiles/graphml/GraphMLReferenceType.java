package com.syvoto.yfiles.graphml;

/**
 * Where a referenced object is found.
 */
public enum GraphMLReferenceType {
  /**
   * The object is written in the document, in the shared data section.
   */
  INTERNAL,

  /**
   * The object is not written; the reader resolves the reference id itself.
   */
  EXTERNAL
}
