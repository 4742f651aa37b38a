package y.I.B;

import java.math.BigInteger;

/**
 * An integer of arbitrary size.
 */
final class J {
  /**
   * Immutable: every operation returns a new J and leaves both operands unchanged.
   */
  private final BigInteger value;

  private J(BigInteger value) {
    this.value = value;
  }

  /** Returns the integer with the given value. */
  static J ā(long l) {
    return new J(BigInteger.valueOf(l));
  }

  /** Returns the sum. */
  J Ą(J that) {
    return new J(value.add(that.value));
  }

  /** Returns the difference. */
  J Ă(J that) {
    return new J(value.subtract(that.value));
  }

  /** Returns the product. */
  J ă(J that) {
    return new J(value.multiply(that.value));
  }

  /** Returns the sign: -1, 0 or 1. */
  int Ă() {
    return value.signum();
  }

  /** Returns the negated integer. */
  J Ć() {
    return new J(value.negate());
  }

  /** Compares with the other integer: -1, 0 or 1. */
  int ā(J that) {
    // Returns exactly -1, 0 or 1, as BigInteger.compareTo does.
    return value.compareTo(that.value);
  }

  /** Returns the integer as a double, possibly rounded. */
  double ć() {
    // Values beyond the double range give infinity.
    return value.doubleValue();
  }

  /** Returns the integer in base 16. */
  String ă() {
    // Lower-case digits with a leading minus for negatives. 255 gives "ff" and -16 gives "-10".
    return value.toString(16);
  }

  public boolean equals(Object obj) {
    return obj instanceof J && ((J) obj).value.equals(value);
  }

  public int hashCode() {
    return value.hashCode();
  }

  public String toString() {
    return value.toString();
  }
}
