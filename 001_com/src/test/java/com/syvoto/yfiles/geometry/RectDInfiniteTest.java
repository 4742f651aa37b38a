/*
 * Checks that the infinite rectangle contains an ordinary point.
 */
package com.syvoto.yfiles.geometry;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The whole-plane rectangle holds every ordinary point. */
public class RectDInfiniteTest {

  @Test
  public void infiniteRectangleContainsAPoint() {
    // (3, 4) stands for any finite point.
    assertTrue(RectD.INFINITE.contains(new PointD(3, 4)));
  }
}
