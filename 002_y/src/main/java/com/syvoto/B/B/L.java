package com.syvoto.B.B;

/**
 * A section of cells.
 */
public interface L extends Y {
  /** Passes this section and its cells to the visitor. */
  void ā(__ visitor);

  /** Returns a cell of the section. */
  H Ŗ();

  /** Returns a cell of the section. */
  H Ř();

  /** Returns a cell of the section. */
  H ś();

  /** Returns a cell of the section. */
  H ř();

  /** Returns a cell of the section. */
  H š();

  /** Returns a cell of the section. */
  H ŗ();

  /** Returns a cell of the section. */
  H ŕ();

  /** Returns a cell of the section. */
  H Ś();

  /** Returns a cell of the section. */
  H ş();

  /** Returns a cell of the section. */
  H ŝ();

  /** Returns a cell of the section. */
  H Ş();

  /** Returns a cell of the section. */
  H Ŝ();

  /** Returns a cell of the section. */
  H Š();
}
