package com.syvoto.A.B.F;

/**
 * Shows icon values in tables and lists, scaled down to at most the given size.
 */
class e extends y.D.y_2 {
  e(int maxWidth, int maxHeight) {
    // No value is passed as the first argument; only the size limits are given.
    super(null, maxWidth, maxHeight);
  }
}
