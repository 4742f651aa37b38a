package com.syvoto.B.B;

/**
 * The context of a read-in Visio document.
 */
public interface V {
  /** Returns the colours of the document. */
  java.util.Collection Ą();

  /** Returns the drawing scale. */
  double Ć();
}
