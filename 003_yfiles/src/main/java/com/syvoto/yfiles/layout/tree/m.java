package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.layout.INodeLayout;

/**
 * The box of a node, transformed by a matrix (for example from real into model coordinates).
 */
class m {
  private final double minX;
  private final double minY;
  private final double maxX;
  private final double maxY;

  m(AbstractRotatableNodePlacer.Matrix matrix, INodeLayout layout) {
    final double x1 = layout.getX();
    final double y1 = layout.getY();
    final double x2 = x1 + layout.getWidth();
    final double y2 = y1 + layout.getHeight();
    // Only the linear part of the matrix is applied, with no translation. Two opposite corners
    // give the whole box when the matrix only swaps or negates axes, as a rotation by a multiple
    // of 90 degrees does.
    final double tx1 = matrix.valueAt(0, 0) * x1 + matrix.valueAt(0, 1) * y1;
    final double ty1 = matrix.valueAt(1, 0) * x1 + matrix.valueAt(1, 1) * y1;
    final double tx2 = matrix.valueAt(0, 0) * x2 + matrix.valueAt(0, 1) * y2;
    final double ty2 = matrix.valueAt(1, 0) * x2 + matrix.valueAt(1, 1) * y2;
    // Min and max restore the order a negated axis reverses. Example: x from 10 to 40 under a
    // negated x gives -10 and -40, so minX is -40 and the width is 30.
    minX = Math.min(tx1, tx2);
    minY = Math.min(ty1, ty2);
    maxX = Math.max(tx1, tx2);
    maxY = Math.max(ty1, ty2);
  }

  /** Returns the minimum x. */
  double l() {
    return minX;
  }

  /** Returns the width. */
  double b() {
    return maxX - minX;
  }

  /** Returns the height. */
  double d() {
    return maxY - minY;
  }

  /** Returns the center x. */
  double g() {
    return (minX + maxX) * 0.5;
  }
}
