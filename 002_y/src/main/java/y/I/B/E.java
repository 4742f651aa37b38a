package y.I.B;

/**
 * An exact number, as used by the exact geometric predicates.
 */
public interface E {
  /** Returns the sum of this number and the other one. */
  E Ă(E that);

  /** Returns the difference of this number and the other one. */
  E ă(E that);

  /** Returns the product of this number and the other one. */
  E ā(E that);

  /** Returns the sign of this number: -1, 0 or 1. */
  int Ă();

  /** Returns the negated number. */
  E ā();

  /** Compares this number with the other one: -1, 0 or 1. */
  int ā(Object that);

  /** Returns the number as a double, possibly rounded. */
  double ă();
}
