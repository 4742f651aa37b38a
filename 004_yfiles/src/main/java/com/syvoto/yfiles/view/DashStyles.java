package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Factory class that provides DashStyle instances that define common dashes, dots and their combinations.
 *
 * These styles are immutable and thus can be reused for all elements that have the same dash pattern.
 * @see DashStyle
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
final class DashStyles {
  private static DashStyle _dash;
  private static DashStyle _dashDot;
  private static DashStyle _dashDotDot;
  private static DashStyle _dot;
  private static DashStyle _solid;

  private DashStyles() {
    // Disallow instantiation
  }

  /**
   * Returns a dash style that describes a solid line (i.e. no dashes).
   */
  static final DashStyle getSolid() {
    // Created lazily on first call and cached; the check is unsynchronized, so concurrent first
    // calls may each build an instance, and every later call returns the same frozen object.
    if (_solid == null) {
      DashStyle d = new DashStyle();
      // A null dash array means no dashes at all, which is what makes this style solid.
      d.setDashes(null);
      _solid = d;
      // Frozen after assignment so the shared instance cannot be altered by callers that reuse it.
      _solid.freeze();
    }
    return _solid;
  }

  /**
   * Returns a dash style that describes a dotted line.
   */
  static final DashStyle getDot() {
    if (_dot == null) {
      // A zero-length dash followed by a gap of 2 gives one dot per period of 2.
      _dot = new DashStyle(new double[] { 0, 2 }, 0);
      _dot.freeze();
    }
    return _dot;
  }

  /**
   * Returns a dash style that describes a dashed line.
   */
  static final DashStyle getDash() {
    if (_dash == null) {
      // Dash 2, gap 2, with offset 1 so the pattern starts half-way into the first dash.
      _dash = new DashStyle(new double[] { 2, 2 }, 1);
      _dash.freeze();
    }
    return _dash;
  }

  /**
   * Returns a dash style that describes a dash-dotted line.
   */
  static final DashStyle getDashDot() {
    if (_dashDot == null) {
      // Period of 6: a dash of 2, a gap of 2, a zero-length dot, a gap of 2.
      _dashDot = new DashStyle(new double[] { 2, 2, 0, 2 }, 1);
      _dashDot.freeze();
    }
    return _dashDot;
  }

  /**
   * Returns a dash style that describes a dash-dot-dotted line.
   */
  static final DashStyle getDashDotDot() {
    if (_dashDotDot == null) {
      // Period of 8: dash 2, gap 2, then two zero-length dots each followed by a gap of 2.
      _dashDotDot = new DashStyle(new double[] { 2, 2, 0, 2, 0, 2 }, 1);
      _dashDotDot.freeze();
    }
    return _dashDotDot;
  }
}
