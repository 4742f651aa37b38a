package com.syvoto.yfiles.layout.router;

/**
 * Rounds coordinates and distances to a given number of decimal places, so that values computed along different paths
 * compare equal.
 */
final class r {
  private r() {
  }

  /**
   * Rounds the value down to the given number of decimal places; for example, 2.37 with one place gives 2.3.
   */
  static double b(final double value, final int decimals) {
    final double scale = Math.pow(10.0d, decimals);
    return Math.floor(value * scale) / scale;
  }

  /**
   * Rounds the value to the nearest number with the given number of decimal places; for example, 2.35 with one place
   * gives 2.4.
   */
  static double c(final double value, final int decimals) {
    final double scale = Math.pow(10.0d, decimals);
    return Math.round(value * scale) / scale;
  }

  /**
   * Rounds the value up to the given number of decimal places; for example, 2.31 with one place gives 2.4.
   */
  static double d(final double value, final int decimals) {
    final double scale = Math.pow(10.0d, decimals);
    return Math.ceil(value * scale) / scale;
  }
}
