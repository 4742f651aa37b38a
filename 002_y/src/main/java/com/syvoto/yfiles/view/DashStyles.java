/*
 * Builds each predefined dash style on its first request, freezes it and caches it in a static
 * field, so later calls return that same instance. Each style comes from a dash-length array and
 * an offset.
 */
package com.syvoto.yfiles.view;

/**
 * Provides some predefined dash styles.
 */
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = true)
final class DashStyles {
  /**
   * Prevents a default instance of the DashStyles class from being created.
   */
  private DashStyles() {}

  private static DashStyle _dash;
  static final DashStyle getDash() {
    if (_dash == null) {
      _dash = new DashStyle(new double[]{2,2}, 1 );
      // Freezing must come after construction, because the constructor sets dashes and offset
      // through setters that call writePreamble.
      _dash.freeze();
    }
    return _dash;
  }

  private static DashStyle _dashDot;
  static final DashStyle getDashDot() {
    if (_dashDot == null) {
      _dashDot = new DashStyle(new double[]{2,2, 0, 2}, 1 );
      _dashDot.freeze();
    }
    return _dashDot;
  }

  private static DashStyle _dashDotDot;
  static final DashStyle getDashDotDot() {
    if (_dashDotDot == null) {
      _dashDotDot = new DashStyle(new double[]{2,2, 0, 2,0,2}, 1 );
      _dashDotDot.freeze();
    }
    return _dashDotDot;
  }

  private static DashStyle _dot;
  static final DashStyle getDot() {
    if (_dot == null) {
      _dot = new DashStyle(new double[]{0, 2}, 0 );
      _dot.freeze();
    }
    return _dot;
  }

  private static DashStyle _solid;
  static final DashStyle getSolid() {
    if (_solid == null) {
      // Passing null leaves the dash list null instead of empty, which is what marks this style as
      // solid.
      _solid = new DashStyle(null, 0 );
      _solid.freeze();
    }
    return _solid;
  }
}
