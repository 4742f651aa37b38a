package com.syvoto.yfiles.layout.organic;

/**
 * Arithmetic helpers of the force calculations.
 */
final class ForceMath
{
  private ForceMath() {
  }

  /**
   * Returns <code>base</code> to the power of the integer <code>exponent</code>, by repeated squaring.
   * A negative exponent gives the reciprocal of the positive power.
   */
  static double pow(double base, int exponent) {
    // A negative exponent recurses once with the positive power, so 2 to the power -3 gives 1 / 8
    // = 0.125.
    if (exponent < 0) {
      return 1 / pow(base, -exponent);
    }
    double result = 1;
    double factor = base;
    int e = exponent;
    // Each pass squares factor and halves e; exponent 5 (binary 101) multiplies result by base and
    // by base^4, giving base^5.
    while (e > 0) {
      if ((e & 1) != 0) {
        result *= factor;
      }
      factor *= factor;
      e >>= 1;
    }
    return result;
  }
}
