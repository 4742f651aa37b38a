package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * A node label model that allows any placement: the parameter stores the anchor of the label box
 * relative to the upper left corner of the node, and the up vector of the box.
 */
public class FreeNodeLabelLayoutModel implements INodeLabelLayoutModel {

  public FreeNodeLabelLayoutModel() {
  }

  public Object getDefaultParameter() {
    // Anchor at the upper left corner of the node, upright.
    return new ModelParameter(0, 0, 0, -1);
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, INodeLayout nodeLayout, Object parameter) {
    // A parameter of any other type, null included, is replaced by the default parameter instead
    // of failing the cast.
    ModelParameter p = parameter instanceof ModelParameter ? (ModelParameter) parameter
        : (ModelParameter) getDefaultParameter();
    return new YOrientedRectangle(nodeLayout.getX() + p.dx, nodeLayout.getY() + p.dy, labelSize.width,
        labelSize.height, p.upX, p.upY);
  }

  /**
   * Returns one candidate: the current placement of the label.
   */
  public YList getLabelCandidates(INodeLabelLayout label, INodeLayout nodeLayout) {
    YList result = new YList();
    YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
    // The anchor is given at y plus height, the lower left corner, so with the upright default
    // this box covers the node's bounds.
    YOrientedRectangle nodeBox = new YOrientedRectangle(nodeLayout.getX(), nodeLayout.getY() + nodeLayout.getHeight(),
        nodeLayout.getWidth(), nodeLayout.getHeight());
    // With tolerance 0, the candidate counts as inside only when the node box holds the whole
    // label box.
    boolean inside = YOrientedRectangle.contains(nodeBox, box, 0);
    result.add(new NodeLabelCandidate(box, createModelParameter(box, nodeLayout), label, inside));
    return result;
  }

  public Object createModelParameter(YOrientedRectangle labelBounds, INodeLayout nodeLayout) {
    // For example, a node at (100, 50) and a label anchor at (110, 80) give the offset (10, 30).
    return new ModelParameter(labelBounds.getAnchorX() - nodeLayout.getX(), labelBounds.getAnchorY() - nodeLayout.getY(),
        labelBounds.getUpX(), labelBounds.getUpY());
  }

  /**
   * The offset of the label anchor from the node corner and the up vector of the label.
   */
  static final class ModelParameter {
    final double dx;
    final double dy;
    final double upX;
    final double upY;

    ModelParameter(double dx, double dy, double upX, double upY) {
      this.dx = dx;
      this.dy = dy;
      this.upX = upX;
      this.upY = upY;
    }
  }
}
