package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * Geometry of labels for the phases of the {@link EdgeRouter}.
 */
final class LabelGeometry {
  /**
   * Not instantiable; only the static helper is used.
   */
  private LabelGeometry() {
  }

  /**
   * Returns the area taken by the edge label as its model places it for the current layouts of the
   * edge and its end nodes: the bounding box of the label, grown by <code>margin</code> on every
   * side.
   */
  static YRectangle getLabelBounds(final IEdgeLabelLayout labelLayout, final IEdgeLayout edgeLayout,
                                   final INodeLayout sourceLayout, final INodeLayout targetLayout,
                                   final double margin) {
    final YRectangle box = EdgeLabelObstacles.getLabelBox(labelLayout, edgeLayout, sourceLayout, targetLayout)
        .getBoundingBox();
    // Example: box (10, 20, 30 x 40) with margin 5 gives (5, 15, 40 x 50). A negative margin
    // shrinks the box.
    return new YRectangle(box.getX() - margin, box.getY() - margin,
        box.getWidth() + 2 * margin, box.getHeight() + 2 * margin);
  }
}
