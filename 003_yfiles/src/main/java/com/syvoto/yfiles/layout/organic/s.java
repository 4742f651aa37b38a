package com.syvoto.yfiles.layout.organic;

/**
 * The {@link ConvergenceSettings} of an organic layout run under the short names of the obfuscated
 * pipeline.
 */
class s extends ConvergenceSettings {
  /**
   * The constructor is package-private, so only this package creates settings of this type.
   */
  s() {
  }

  /**
   * Same as {@link #setInitialTemperatureFactor(double)}.
   */
  void b(double factor) {
    setInitialTemperatureFactor(factor);
  }

  /**
   * Same as {@link #setMinimumMovement(double)}: the run ends once no node moves farther.
   */
  void f(double minimumMovement) {
    setMinimumMovement(minimumMovement);
  }
}
