package com.syvoto.B.C;

import java.util.List;

/**
 * Builds the value of a cell formula: {@link VisioTreeParser} walks the parsed formula and calls
 * this builder for every literal, cell reference, function call and operation it meets; the
 * builder turns them into values that are computed from the referenced cells.
 */
public interface D_2 {
  /**
   * A part of a formula built by this builder.
   */
  interface D_3 {
  }

  /**
   * Parses the formula of the given cell and returns the value node computed from it; problems
   * that still allow a value are reported to the logger, which may be null.
   *
   * @throws IllegalArgumentException if the formula cannot be handled
   */
  B_2 ā(com.syvoto.B.B.H cell, String formula, com.syvoto.B.B.b logger);

  /** Builds the literal TRUE or FALSE. */
  D_3 ā(boolean value);

  /** Builds a number literal from its digits and its unit, which may be null. */
  D_3 ā(String digits, String unit);

  /** Builds a string literal; the second argument is the text of its unit part, or null. */
  D_3 Ă(String text, String unit);

  /** Returns the factory of the builders of cell references. */
  G ą();

  /**
   * Builds a function call from its name token, its arguments (parts built by this builder) and
   * its standard name.
   */
  D_3 ā(String name, List arguments, String standardName);

  /**
   * Builds an operation from its operator, whether it is unary, its operands (parts built by this
   * builder) and the text of the unit that follows it, or null.
   */
  D_3 ā(String operator, boolean unary, List operands, String unit);
}
