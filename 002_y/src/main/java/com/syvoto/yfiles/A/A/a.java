package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.J.LA;

/**
 * Fits the symbols of events and markers into their boxes: each method wraps a painter so that it
 * paints into the box shrunk about its center by the scale factor of that symbol, leaving room for
 * the ring of an event.
 */
final class a {

  private a() {
  }

  /** Scales the cancel cross. */
  static T ā(T painter) {
    return scaled(painter, .5);
  }

  /** Scales the escalation arrow head. */
  static T Ă(T painter) {
    return scaled(painter, .55);
  }

  /** Scales the error flash. */
  static T ă(T painter) {
    return scaled(painter, .6);
  }

  /** Scales the parallel multiple plus. */
  static T ĉ(T painter) {
    return scaled(painter, .55);
  }

  /** Scales the timer clock. */
  static T Ĉ(T painter) {
    return scaled(painter, .7);
  }

  /** Scales the conditional sheet. */
  static T Ċ(T painter) {
    return scaled(painter, .5);
  }

  /** Scales the terminate circle. */
  static T Č(T painter) {
    return scaled(painter, .6);
  }

  /** Scales the link arrow and the data input and output arrows. */
  static T č(T painter) {
    return scaled(painter, .5);
  }

  /** Scales the signal triangle. */
  static T Đ(T painter) {
    return scaled(painter, .55);
  }

  /** Scales the message envelope. */
  static T đ(T painter) {
    return scaled(painter, .5);
  }

  /** Scales the compensation arrows. */
  static T Ĕ(T painter) {
    return scaled(painter, .5);
  }

  /** Scales the multiple pentagon. */
  static T ĕ(T painter) {
    return scaled(painter, .55);
  }

  /**
   * Returns a painter that hands the given one the box shrunk to <code>factor</code> of its width
   * and height, with the same center.
   */
  private static T scaled(final T painter, final double factor) {
    // Each call creates a new wrapper. The wrapped painter sees only the shrunk box, while the
    // node is passed on as is.
    return new T() {
      public void ā(LA node, Graphics2D context, Rectangle2D bounds) {
        // Example: a 40 by 30 box with factor .5 becomes 20 by 15 at offset (10, 7.5) from the
        // original corner, with the same center.
        final double w = bounds.getWidth() * factor;
        final double h = bounds.getHeight() * factor;
        // A fresh rectangle is passed, so the caller's bounds stay unchanged even if the painter
        // edits its box in place.
        painter.ā(node, context,
            new Rectangle2D.Double(bounds.getCenterX() - w * .5, bounds.getCenterY() - h * .5, w, h));
      }
    };
  }
}
