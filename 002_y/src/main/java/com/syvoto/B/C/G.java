package com.syvoto.B.C;

/**
 * Factory of the builders of cell references used by {@link VisioTreeParser}.
 */
public interface G {
  /** Returns a new, empty builder of a cell reference. */
  D_2 ā();

  /**
   * A reference to a cell, as a part of a formula.
   */
  interface C_2 extends com.syvoto.B.C.D_2.D_3 {
  }

  /**
   * Collects the sheet and cell parts of one cell reference.
   */
  interface D_2 {
    /** Adds a cell part: the name of a row and its number. */
    void Ă(String name, int number);

    /** Adds a cell part: the name of a cell. */
    void ā(String name);

    /** Adds a sheet part: the name of the sheet. */
    void Ă(String sheetName);

    /** Adds a sheet part: the name of the sheet and its id. */
    void ā(String name, int id);

    /** Adds a sheet part: a shape reference and the name of the sheet it names. */
    void ā(String reference, String name);

    /** Returns the reference built from the parts. */
    C_2 ă();
  }
}
