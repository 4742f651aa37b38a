package com.syvoto.yfiles.algorithms;

/**
 * A cursor walks over a sequence of objects. It points either to one element of the sequence or,
 * when it has been moved beyond either end, to no element at all (then {@link #ok()} is false).
 */
public interface ICursor {
  /**
   * Tells whether the cursor currently points to an element.
   */
  boolean ok();

  /**
   * Moves the cursor to the next element of the sequence.
   */
  void next();

  /**
   * Moves the cursor to the previous element of the sequence.
   */
  void prev();

  /**
   * Returns the element the cursor currently points to.
   */
  Object current();

  /**
   * Returns the number of elements of the sequence, independent of the cursor position.
   */
  int size();

  /**
   * Moves the cursor to the first element of the sequence.
   */
  void toFirst();

  /**
   * Moves the cursor to the last element of the sequence.
   */
  void toLast();
}
