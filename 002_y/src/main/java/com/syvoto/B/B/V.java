package com.syvoto.B.B;

/**
 * The context of a read-in Visio document.
 */
public interface V {
  /** Returns the colours of the document. */
  java.util.Collection Ą();

  /** Returns the drawing scale. */
  double Ć();

  /** Returns the style sheets of the document. */
  java.util.Collection ā();

  /** Returns the style sheet with the given id, or null. */
  J ā(Integer id);

  /** Tells whether the colour is one of the colours of the document. */
  boolean ă(java.awt.Color color);

  /** Returns the index of the colour among the colours of the document, or null. */
  Integer Ă(java.awt.Color color);
}
