/*
 * Abstract base of comparators that may hand ties to a second comparator; it only stores that
 * comparator, and compare is left to subclasses.
 */
package y.G.I.B;

import java.util.Comparator;

/**
 * A comparator that decides ties with a secondary comparator, if one is set.
 */
abstract class p implements Comparator {
  /**
   * Null until setSecondary is called.
   */
  private Comparator secondary;

  /** Returns the comparator that decides ties, or null. */
  Comparator getSecondary() {
    return secondary;
  }

  /** Sets the comparator that decides ties; null leaves ties undecided. */
  void setSecondary(Comparator secondary) {
    this.secondary = secondary;
  }
}
