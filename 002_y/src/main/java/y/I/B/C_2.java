/*
 * An immutable exact integer backed by BigInteger, whose operations each return a new instance and
 * accept only other C_2 numbers.
 */
package y.I.B;

import java.math.BigInteger;

/**
 * An exact integer number.
 */
class C_2 implements E {
  private final BigInteger value;

  C_2(long l) {
    this(BigInteger.valueOf(l));
  }

  private C_2(BigInteger value) {
    this.value = value;
  }

  /**
   * Any other E implementation is rejected with an IllegalArgumentException instead of being
   * converted.
   */
  private static BigInteger of(E that) {
    if (that instanceof C_2) {
      return ((C_2) that).value;
    }
    throw new IllegalArgumentException("Argument not an exact integer: " + that);
  }

  public E Ă(E that) {
    return new C_2(value.add(of(that)));
  }

  public E ă(E that) {
    return new C_2(value.subtract(of(that)));
  }

  public E ā(E that) {
    return new C_2(value.multiply(of(that)));
  }

  public int Ă() {
    return value.signum();
  }

  public E ā() {
    return new C_2(value.negate());
  }

  /**
   * The argument is cast to E first, so a non-E object throws a ClassCastException.
   */
  public int ā(Object that) {
    return value.compareTo(of((E) that));
  }

  /**
   * Values beyond the double range become infinite.
   */
  public double ă() {
    return value.doubleValue();
  }

  public boolean equals(Object obj) {
    return obj instanceof C_2 && ((C_2) obj).value.equals(value);
  }

  public int hashCode() {
    return value.hashCode();
  }

  public String toString() {
    return value.toString();
  }
}
