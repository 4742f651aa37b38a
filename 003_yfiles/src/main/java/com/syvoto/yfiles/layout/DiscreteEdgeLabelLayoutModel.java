package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * An edge label model with a fixed set of positions: near the source, at the middle or near the
 * target of the edge path, each one left of the edge (head), on it (center) or right of it (tail),
 * seen in the direction of the edge. The allowed positions are given as
 * {@link DiscreteEdgeLabelPositions} flags; the model parameter is the flag of one position.
 */
public class DiscreteEdgeLabelLayoutModel implements IEdgeLabelLayoutModel {

  /**
   * This order decides the default parameter, the order of the candidates, and the winner of ties
   * in createModelParameter.
   */
  private static final int[] ORDER = {
      DiscreteEdgeLabelPositions.CENTER.value(), DiscreteEdgeLabelPositions.HEAD.value(),
      DiscreteEdgeLabelPositions.TAIL.value(), DiscreteEdgeLabelPositions.SOURCE_CENTER.value(),
      DiscreteEdgeLabelPositions.SOURCE_HEAD.value(), DiscreteEdgeLabelPositions.SOURCE_TAIL.value(),
      DiscreteEdgeLabelPositions.TARGET_CENTER.value(), DiscreteEdgeLabelPositions.TARGET_HEAD.value(),
      DiscreteEdgeLabelPositions.TARGET_TAIL.value()};

  private final int candidateMask;
  /**
   * The default gap between the label and the edge is 2.
   */
  private double distance = 2;
  private double angle;
  private boolean autoRotationEnabled;

  /**
   * Creates a model with the six positions left and right of the edge.
   */
  public DiscreteEdgeLabelLayoutModel() {
    this(DiscreteEdgeLabelPositions.SIX_POS);
  }

  /**
   * Creates a model with the given allowed positions.
   */
  public DiscreteEdgeLabelLayoutModel(DiscreteEdgeLabelPositions candidates) {
    this.candidateMask = candidates.value();
  }

  public DiscreteEdgeLabelPositions getCandidateMask() {
    return DiscreteEdgeLabelPositions.fromOrdinal(candidateMask);
  }

  /**
   * The distance between the label and the edge (for labels beside it) or the edge end (for labels
   * near the source or target).
   */
  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * The angle of the label in radians; with auto rotation, relative to the edge segment.
   */
  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    this.angle = angle;
  }

  /**
   * Whether the label is turned along the segment it is placed at.
   */
  public boolean isAutoRotationEnabled() {
    return autoRotationEnabled;
  }

  public void setAutoRotationEnabled(boolean enabled) {
    this.autoRotationEnabled = enabled;
  }

  /**
   * Returns the first allowed position of center, head, tail, source and target positions.
   */
  public Object getDefaultParameter() {
    for (int flag : ORDER) {
      if ((candidateMask & flag) != 0) {
        return Integer.valueOf(flag);
      }
    }
    // With no allowed position this returns CENTER, even though CENTER is not in the mask.
    return Integer.valueOf(DiscreteEdgeLabelPositions.CENTER.value());
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                              INodeLayout targetNode, Object parameter) {
    // A parameter that is not an Integer, null included, falls back to the default position.
    int flag = parameter instanceof Integer ? (Integer) parameter : (Integer) getDefaultParameter();
    List<YPoint> path = path(edgeLayout, sourceNode, targetNode);
    double length = 0;
    // The length of the whole path, from port through the bends to port.
    for (int i = 1; i < path.size(); i++) {
      length += YPoint.distance(path.get(i - 1), path.get(i));
    }
    double w = labelSize.width;
    double h = labelSize.height;
    double along;
    if (isAny(flag, DiscreteEdgeLabelPositions.SOURCE_HEAD, DiscreteEdgeLabelPositions.SOURCE_CENTER,
        DiscreteEdgeLabelPositions.SOURCE_TAIL)) {
      // The label's middle sits half its width plus the distance from the source, but never past
      // the middle of the path. For length 100, distance 2: width 30 gives 17, width 120 gives 50.
      along = Math.min(length * 0.5, distance + w * 0.5);
    } else if (isAny(flag, DiscreteEdgeLabelPositions.TARGET_HEAD, DiscreteEdgeLabelPositions.TARGET_CENTER,
        DiscreteEdgeLabelPositions.TARGET_TAIL)) {
      // This mirrors the source case from the target end. For length 100, distance 2, width 30:
      // max(50, 83) gives 83.
      along = Math.max(length * 0.5, length - distance - w * 0.5);
    } else {
      along = length * 0.5;
    }
    // the point at that distance along the path and the direction of its segment
    double px = path.get(0).x;
    double py = path.get(0).y;
    double dx = 1;
    double dy = 0;
    double rest = along;
    for (int i = 1; i < path.size(); i++) {
      YPoint a = path.get(i - 1);
      YPoint b = path.get(i);
      double seg = YPoint.distance(a, b);
      // A zero-length segment keeps the previous direction, or (1, 0) at the start, so there is
      // never a division by zero.
      if (seg > 0) {
        dx = (b.x - a.x) / seg;
        dy = (b.y - a.y) / seg;
      }
      // The last segment takes whatever distance is left, and Math.min clamps the point to its
      // end.
      if (rest <= seg || i == path.size() - 1) {
        double t = seg > 0 ? Math.min(rest, seg) : 0;
        px = a.x + dx * t;
        py = a.y + dy * t;
        break;
      }
      rest -= seg;
    }
    double theta = angle + (autoRotationEnabled ? Math.atan2(dy, dx) : 0);
    // This is the label's up vector. For theta 0 it is (0, -1), upright towards smaller y.
    double upX = Math.sin(theta);
    double upY = -Math.cos(theta);
    // left of the direction (dx, dy) in screen coordinates
    double nx = dy;
    double ny = -dx;
    double side = 0;
    if (isAny(flag, DiscreteEdgeLabelPositions.SOURCE_HEAD, DiscreteEdgeLabelPositions.HEAD,
        DiscreteEdgeLabelPositions.TARGET_HEAD)) {
      // Head labels go to the side of the normal (+1) and tail labels to the opposite side (-1);
      // center labels stay on the edge.
      side = 1;
    } else if (isAny(flag, DiscreteEdgeLabelPositions.SOURCE_TAIL, DiscreteEdgeLabelPositions.TAIL,
        DiscreteEdgeLabelPositions.TARGET_TAIL)) {
      side = -1;
    }
    // half the extent of the turned box in the direction of the normal
    double widthX = -upY;
    double widthY = upX;
    // An upright label on a rightward segment has normal (0, -1) and width axis (1, 0). The half
    // extent is then h / 2, so the center lies distance + h/2 off the edge.
    double halfExtent = 0.5 * (Math.abs(w * (widthX * nx + widthY * ny)) + Math.abs(h * (upX * nx + upY * ny)));
    double cx = px + side * nx * (distance + halfExtent);
    double cy = py + side * ny * (distance + halfExtent);
    // The box is built at the origin and then centered, so the computed point is its center
    // whatever the rotation.
    YOrientedRectangle box = new YOrientedRectangle(0, 0, w, h, upX, upY);
    box.setCenter(cx, cy);
    return box;
  }

  private static boolean isAny(int flag, DiscreteEdgeLabelPositions a, DiscreteEdgeLabelPositions b,
                               DiscreteEdgeLabelPositions c) {
    return (flag & (a.value() | b.value() | c.value())) != 0;
  }

  /**
   * The absolute path of the edge: source port, bends, target port.
   */
  static List<YPoint> path(IEdgeLayout edgeLayout, INodeLayout sourceNode, INodeLayout targetNode) {
    // The ports are offsets from the node centers, while the bends are already absolute.
    List<YPoint> path = new ArrayList<YPoint>();
    YPoint sp = edgeLayout.getSourcePoint();
    path.add(new YPoint(sourceNode.getX() + sourceNode.getWidth() * 0.5 + sp.x,
        sourceNode.getY() + sourceNode.getHeight() * 0.5 + sp.y));
    for (int i = 0; i < edgeLayout.pointCount(); i++) {
      path.add(edgeLayout.getPoint(i));
    }
    YPoint tp = edgeLayout.getTargetPoint();
    path.add(new YPoint(targetNode.getX() + targetNode.getWidth() * 0.5 + tp.x,
        targetNode.getY() + targetNode.getHeight() * 0.5 + tp.y));
    return path;
  }

  /**
   * Returns a candidate for each allowed position.
   */
  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                  INodeLayout targetNode) {
    YList result = new YList();
    // Every candidate uses the label's current size.
    YDimension size = label.getOrientedBox().getSize();
    for (int flag : ORDER) {
      if ((candidateMask & flag) != 0) {
        Integer parameter = Integer.valueOf(flag);
        YOrientedRectangle box = getLabelPlacement(size, edgeLayout, sourceNode, targetNode, parameter);
        boolean onEdge = isAny(flag, DiscreteEdgeLabelPositions.SOURCE_CENTER, DiscreteEdgeLabelPositions.CENTER,
            DiscreteEdgeLabelPositions.TARGET_CENTER);
        result.add(new EdgeLabelCandidate(box, parameter, label, onEdge));
      }
    }
    return result;
  }

  /**
   * Returns the allowed position whose placement lies nearest to the given box.
   */
  public Object createModelParameter(YOrientedRectangle labelBounds, IEdgeLayout edgeLayout, INodeLayout sourceNode,
                                     INodeLayout targetNode) {
    // The default is kept when no position is allowed.
    Object best = getDefaultParameter();
    double bestDistance = Double.MAX_VALUE;
    YPoint center = labelBounds.getCenter();
    for (int flag : ORDER) {
      if ((candidateMask & flag) != 0) {
        // The int flag is boxed to an Integer, so getLabelPlacement uses it instead of the
        // default.
        YOrientedRectangle box = getLabelPlacement(labelBounds.getSize(), edgeLayout, sourceNode, targetNode, flag);
        double d = YPoint.distance(box.getCenter(), center);
        // The comparison is strict, so on ties the position earlier in ORDER wins.
        if (d < bestDistance) {
          bestDistance = d;
          best = Integer.valueOf(flag);
        }
      }
    }
    return best;
  }
}
