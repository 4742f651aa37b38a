package com.syvoto.B.B;

/**
 * The foreign data section.
 */
public interface W extends Y {
  /** Returns the bounds of the foreign data. */
  java.awt.geom.Rectangle2D ư();

  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns a cell of the section. */
  H Ƴ();

  /** Returns a cell of the section. */
  H Ư();

  /** Returns a cell of the section. */
  H Ʋ();

  /** Returns a cell of the section. */
  H Ʊ();
}
