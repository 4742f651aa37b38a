/*
 * Read-only rectangle view whose geometric queries are default methods. Most of them pass this to
 * static methods on b; the diagonal and the Rectangle2D conversion use getX, getY, getWidth and
 * getHeight directly.
 */
package com.syvoto.yfiles.geometry;

import java.awt.geom.Rectangle2D;

public interface RectangleView extends N {
  default SizeD getSize() {
    return b.ċ(this);
  }

  default boolean contains(V p) {
    return b.ā(this, p);
  }

  default boolean contains(PointD p) {
    return b.ā(this, p);
  }

  default RectD getBounds() {
    return b.Ć(this);
  }


  default PointD getTopLeft() {
    return b.Ą(this);
  }

  default PointD getBottomLeft() {
    return b.ĉ(this);
  }

  default PointD getCenter() {
    return b.ć(this);
  }

  default double getArea() {
    // The area is taken from the size object that b.ċ returns, the same call getSize makes.
    return b.ċ(this).getArea();
  }

  default boolean isEmpty() {
    return b.ă(this);
  }

  default double getDiagonal() {
    // Math.hypot avoids overflow in the squares. A 3×4 rectangle gives 5.
    return Math.hypot(getWidth(), getHeight());
  }

  default PointD getTopRight() {
    return b.ą(this);
  }

  default PointD getBottomRight() {
    return b.Ċ(this);
  }

  default Rectangle2D toRectangle2D() {
    return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
  }
}
