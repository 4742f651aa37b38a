package y.I;

import y.A.b;

/**
 * Creates the views of lists handed to geometric code.
 */
final class C_2 {
  private C_2() {
  }

  /**
   * Returns a view of the given list: a new list of the same elements in the same order, which
   * stays as it is when the given list changes later.
   */
  static b ā(b list) {
    // A new b is made on every call; the given list itself is never returned.
    return new b(list);
  }
}
