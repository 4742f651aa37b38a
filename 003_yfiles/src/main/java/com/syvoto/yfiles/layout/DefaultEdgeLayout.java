/*
 * Holds the route of an edge as a source point, a target point and an ordered list of bends.
 * DiscreteEdgeLabelLayoutModel reads the bends in list order as the path from source to target.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the <code>IEdgeLayout</code> interface: the ports start at the node
 * centers and there are no bends.
 */
@Deprecated
@Internal
public class DefaultEdgeLayout implements IEdgeLayout {

  private final List<YPoint> points = new ArrayList<YPoint>();
  private YPoint sourcePoint = new YPoint(0, 0);
  private YPoint targetPoint = new YPoint(0, 0);

  public DefaultEdgeLayout() {
  }

  /**
   * Creates a copy of an existing layout.
   */
  public DefaultEdgeLayout(IEdgeLayout layout) {
    // The ports and bends are taken by reference; only the list is new. setPoint and addPoint on
    // either layout therefore leave the other's bends unchanged.
    this.sourcePoint = layout.getSourcePoint();
    this.targetPoint = layout.getTargetPoint();
    for (int i = 0; i < layout.pointCount(); i++) {
      points.add(layout.getPoint(i));
    }
  }

  public int pointCount() {
    return points.size();
  }

  public YPoint getPoint(int index) {
    return points.get(index);
  }

  /**
   * The index must name an existing bend (0 to pointCount() - 1). Otherwise List.set throws
   * IndexOutOfBoundsException, so this cannot be used to append.
   */
  public void setPoint(int index, double x, double y) {
    points.set(index, new YPoint(x, y));
  }

  /**
   * Appends after the last bend, so bends must be added in order from source to target.
   */
  public void addPoint(double x, double y) {
    points.add(new YPoint(x, y));
  }

  public void clearPoints() {
    points.clear();
  }

  public YPoint getSourcePoint() {
    return sourcePoint;
  }

  public void setSourcePoint(YPoint point) {
    this.sourcePoint = point;
  }

  public YPoint getTargetPoint() {
    return targetPoint;
  }

  public void setTargetPoint(YPoint point) {
    this.targetPoint = point;
  }
}
