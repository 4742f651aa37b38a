package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * The point of the view that keeps showing the same world point while the zoom of a
 * {@link CanvasComponent} changes (see {@link CanvasComponent#ā(double, YA, boolean)}).
 */
public final class YA {
  /**
   * The center of the inner area: zooming keeps the world point at the center where it is.
   */
  public static final YA Ŝ = new YA("CENTER");

  private final String name;

  /**
   * With the constructor private, the constants declared here are the only instances, and equals
   * compares by identity.
   */
  private YA(@Nonnull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
