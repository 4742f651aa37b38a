package com.syvoto.B.B;

/**
 * A cell of a sheet: holds a formula and the value computed from it.
 */
public interface H extends S {
  /** Tells whether the cell value is already set and needs no parsing. */
  boolean Đ();

  /** Returns the cell value. */
  Object č();

  /** Returns the formula of the cell. */
  String Ď();

  /** Tells whether the cell inherits its value from the cell of another sheet. */
  boolean Ć();

  /** Returns the context the cell belongs to. */
  V ā();

  /** Returns the cell value as a number. */
  double Ĉ();

  /** Returns the cell value as an integer. */
  int ĉ();

  /** Returns the name of the cell. */
  String Ą();

  /** Returns the unit of the cell, or null. */
  String Ċ();

  /** Returns the error of the cell, or null. */
  String Č();

  /** Tells whether the cell value is true. */
  boolean đ();

  /** Returns the value node of the cell, to link values computed from it. */
  com.syvoto.B.C.B_2 ċ();
}
