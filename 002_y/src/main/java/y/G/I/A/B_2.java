package y.G.I.A;

/**
 * Arithmetic helpers of the force calculations.
 */
public final class B_2 {
  private B_2() {
  }

  /**
   * Returns the given base raised to the given non-negative integer exponent, by repeated squaring.
   */
  public static double ā(double base, int exponent) {
    double result = 1.0;
    double factor = base;
    // Exponent 5 (binary 101) multiplies base and base^4. An exponent of 0 or below skips the loop
    // and returns 1.
    for (int e = exponent; e > 0; e >>= 1) {
      if ((e & 1) != 0) {
        result *= factor;
      }
      factor *= factor;
    }
    return result;
  }
}
