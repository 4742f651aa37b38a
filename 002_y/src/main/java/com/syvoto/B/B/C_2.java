package com.syvoto.B.B;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of reading a Visio document: the stack of the elements being read, the document they
 * belong to and the logger for what cannot be read completely.
 */
public interface C_2 {
  /** Returns the stack of the elements whose XML elements are open. */
  A_2 ă();

  /** Returns the document that is read. */
  V ā();

  /** Returns the logger, or null if nothing is logged. */
  b Ă();

  /**
   * A stack of elements; the innermost open element is on top.
   */
  class A_2 {
    /**
     * The end of the list is the top, so pushing and popping take constant time.
     */
    private final List elements = new ArrayList();

    /** Tells whether the stack is empty. */
    public boolean Ă() {
      return elements.isEmpty();
    }

    /** Returns the element on top of the stack. */
    public S Ą() {
      // Checked here so that an unbalanced peek fails with a clear message instead of an index
      // error.
      if (elements.isEmpty()) {
        throw new IllegalStateException("The element stack is empty.");
      }
      return (S) elements.get(elements.size() - 1);
    }

    /** Puts the given element on top of the stack. */
    public void ā(S element) {
      elements.add(element);
    }

    /** Removes the element on top of the stack and returns it. */
    public S ă() {
      // Same rule as for peeking: popping an empty stack is an error, not a null.
      if (elements.isEmpty()) {
        throw new IllegalStateException("The element stack is empty.");
      }
      return (S) elements.remove(elements.size() - 1);
    }
  }
}
