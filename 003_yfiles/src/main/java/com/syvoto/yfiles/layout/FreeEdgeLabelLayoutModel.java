package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * An edge label model that allows any placement: the parameter stores the anchor of the label box
 * relative to the source port of the edge, and the up vector of the box.
 */
public class FreeEdgeLabelLayoutModel implements IEdgeLabelLayoutModel {

  public FreeEdgeLabelLayoutModel() {
  }

  public Object getDefaultParameter() {
    // Zero offset from the source port, with up vector (0, -1), gives an upright label anchored at
    // the port.
    return new ModelParameter(0, 0, 0, -1);
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                              INodeLayout targetNode, Object parameter) {
    // A parameter of any other type, null included, is replaced by the default parameter instead
    // of failing the cast.
    ModelParameter p = parameter instanceof ModelParameter ? (ModelParameter) parameter
        : (ModelParameter) getDefaultParameter();
    // The first point of the path is the reference point of the offset; createModelParameter must
    // use the same point.
    YPoint source = DiscreteEdgeLabelLayoutModel.path(edgeLayout, sourceNode, targetNode).get(0);
    return new YOrientedRectangle(source.x + p.dx, source.y + p.dy, labelSize.width, labelSize.height, p.upX, p.upY);
  }

  /**
   * Returns one candidate: the current placement of the label.
   */
  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                  INodeLayout targetNode) {
    YList result = new YList();
    YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
    // A candidate of this model is never marked as internal.
    result.add(new EdgeLabelCandidate(box, createModelParameter(box, edgeLayout, sourceNode, targetNode), label, false));
    return result;
  }

  public Object createModelParameter(YOrientedRectangle labelBounds, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                     INodeLayout targetNode) {
    YPoint source = DiscreteEdgeLabelLayoutModel.path(edgeLayout, sourceNode, targetNode).get(0);
    // This is the inverse of getLabelPlacement. For example, anchor (30, 20) and source point (10,
    // 5) give dx 20 and dy 15.
    return new ModelParameter(labelBounds.getAnchorX() - source.x, labelBounds.getAnchorY() - source.y,
        labelBounds.getUpX(), labelBounds.getUpY());
  }

  /**
   * The offset of the label anchor from the source port and the up vector of the label.
   */
  static final class ModelParameter {
    /**
     * The fields are final, so one parameter can be shared by several labels.
     */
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
