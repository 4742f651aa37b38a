package com.syvoto.yfiles.geometry;

import javax.annotation.Nonnull;

/**
 * A mutable rectangle as the view code names it; it is a {@link MutableRectangle}.
 */
public class D_2 extends MutableRectangle {
  /**
   * Creates an empty rectangle at the origin, see {@link MutableRectangle#MutableRectangle()}.
   */
  public D_2() {
    // The rectangle starts empty, as the no-argument constructor of MutableRectangle makes it.
    super();
  }

  /**
   * Creates a rectangle with the given location and size.
   */
  public D_2(double x, double y, double width, double height) {
    super(x, y, width, height);
  }

  /**
   * Creates a rectangle at the location with the size.
   */
  public D_2(@Nonnull PointD location, @Nonnull SizeD size) {
    super(location, size);
  }

  /**
   * Creates a rectangle with the bounds of the given one.
   */
  public D_2(@Nonnull IRectangle rect) {
    // Only the bounds at construction time are taken over.
    super(rect);
  }

  /**
   * Sets the size, keeping the location, see {@link MutableRectangle#setSize(ISize)}.
   */
  public final void Ą(@Nonnull SizeD size) {
    // This is a final alias, so a subclass that overrides setSize changes this as well; the
    // location stays unchanged.
    setSize(size);
  }
}
