package com.syvoto.B.B;

/**
 * A style sheet of the document.
 */
public interface U {

  /** Returns the element name of the style sheet. */
  String ŏ();
}
