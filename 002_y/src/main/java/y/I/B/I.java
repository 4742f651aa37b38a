package y.I.B;

import java.math.BigInteger;

/**
 * Number type that performs every operation on a J value and on a
 * BigInteger control value and checks that both results agree.
 */
class I implements E {

  BigInteger control;
  J value;

  public I(long l) {
    this(J.ā(l), BigInteger.valueOf(l));
  }

  private I(J value, BigInteger control) {
    this.value = value;
    this.control = control;

    checkControl();
  }

  /**
   * Addition pairs J's Ą with BigInteger.add, and subtraction and multiplication below follow the
   * same pattern.
   */
  public E Ă(E that) {
    if (that instanceof I) {
      return new I(value.Ą(((I) that).value), control
              .add(((I) that).control));
    }
    throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
  }

  public E ă(E that) {
    if (that instanceof I) {
      return new I(value.Ă(((I) that).value), control
              .subtract(((I) that).control));
    }
    throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
  }

  public E ā(E that) {
    if (that instanceof I) {
      return new I(value.ă(((I) that).value), control
              .multiply(((I) that).control));
    }
    throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
  }

  /**
   * signum yields only -1, 0 or 1, so J's Ă must return exactly those values or this throws.
   */
  public int Ă() {
    int sign = value.Ă();
    try{
      if (sign != control.signum()) {
        throw new IllegalStateException("Sign is not equal to control");
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }

    return sign;
  }

  public E ā() {
    return new I(value.Ć(), control.negate());
  }

  /**
   * J's comparison must equal compareTo exactly, so a J result of, say, 5 where compareTo gives 1
   * throws.
   */
  public int ā(Object that) {
    if (that instanceof I) {
      I other = (I) that;
      int comparison = value.ā(other.value);
      try{
        if (comparison != control.compareTo(other.control)) {
          throw new IllegalStateException("Comparison is not equal to control");
        }
      }
      catch(IllegalArgumentException ex){ throw ex; }

      return comparison;
    }
    throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
  }

  public boolean equals(Object obj) {
    try{
      if (obj == this) {
        return true;
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }

    try{
      if (!(obj instanceof I)) {
        return false;
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }

    I that = (I) obj;

    boolean equal = value.equals(that.value);
    boolean controlEqual = control.equals(that.control);
    try{
      if (equal != controlEqual) {
        throw new IllegalStateException("Different equality for value and control");
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }

    return equal;
  }

  /**
   * Uses only the J value, which matches equals returning J's equality.
   */
  public int hashCode() {
    return value.hashCode();
  }

  public double ă() {
    double val = value.ć();
    try{
      // The tolerance is relative: for val 1e9 the doubles may differ by up to 100, while for val
      // 0 any nonzero control throws.
      if (Math.abs(val - control.doubleValue()) > Math.abs(1e-7 * val)) {
        throw new IllegalStateException("Double value is not equal to control");
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }

    return val;
  }

  private void checkControl() {
    try{
      // Compares the string from value.ă() with the control's base-16 text.
      if (!value.ă().equals(control.toString(16))) {
        throw new IllegalStateException("Value is not equal to control");
      }
    }
    catch(IllegalArgumentException ex){ throw ex; }
  }

}
