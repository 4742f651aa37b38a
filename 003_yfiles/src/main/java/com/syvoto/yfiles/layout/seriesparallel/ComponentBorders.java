package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An instance of this class describes border lines around a set of {@link com.syvoto.yfiles.algorithms.Node nodes}.
 */
class ComponentBorders {
  static final int SIDE_0 = 0; // top: minimum y over x
  static final int SIDE_1 = 1; // right: maximum x over y
  static final int SIDE_2 = 2; // bottom: maximum y over x
  static final int SIDE_3 = 3; // left: minimum x over y
  private static final double EPSILON = 0.0001;
  private final NodeList nodes = new NodeList();
  private final EdgeList edges = new EdgeList();
  private final List/*<EdgePoint>*/ targetPoints = new ArrayList/*<EdgePoint>*/();
  private final List/*<EdgePoint>*/ sourcePoints = new ArrayList/*<EdgePoint>*/();
  private final BorderLine/*<double>*/[] borderLines;
  private boolean initialized;
  private double offset = 0.0d;
  private double spacing = 0.0d;
  private Bounds bounds;
  private boolean is_marked;

  /**
   * Creates a new instance of this class describing a single edge. Determines the crossing points from
   * the layout of the specified graph.
   */
  public ComponentBorders(LayoutGraph graph, Edge edge) {
    this();

    targetPoints.add(new EdgePoint(edge, graph.getTargetPointAbs(edge)));
    sourcePoints.add(new EdgePoint(edge, graph.getSourcePointAbs(edge)));
  }

  /**
   * Creates a new instance of this class describing an initially empty set of nodes and edges.
   */
  public ComponentBorders() {
    // Sides 0 and 3 start at 0 and sides 1 and 2 at 1, on a placeholder interval [0, 1]. The first
    // real rectangle replaces all four lines, because initialized is still false.
    borderLines = new BorderLine/*<double>*/[4];
    borderLines[SIDE_0] = new BorderLine/*<double>*/(0.0d, 1.0d, 0.0d);
    borderLines[SIDE_2] = new BorderLine/*<double>*/(0.0d, 1.0d, 1.0d);
    borderLines[SIDE_1] = new BorderLine/*<double>*/(0.0d, 1.0d, 1.0d);
    borderLines[SIDE_3] = new BorderLine/*<double>*/(0.0d, 1.0d, 0.0d);
    initialized = false;
  }

  /**
   * We use the targetpoints for building the series-parallel decomposition and the sourcepoints for postprocessing.
   * This means that the ends of a component should be associated with their respective ports. It may happen that a node
   * is only part of an in-edge or an out-edge. But if it is part of both, an in-edge finally should provide its ports
   * for the source points and an out-edge should only process its in-edges for its target points.
   */
  public void mergeFrom(ComponentBorders other, boolean treatAsParallel) {
    // An uninitialized other adds no geometry, so only its points are merged below.
    if (other.initialized) {
      if (initialized) {
        borderLines[SIDE_0].mergeWithMin(other.borderLines[SIDE_0]);
        borderLines[SIDE_1].mergeWithMax(other.borderLines[SIDE_1]);
        borderLines[SIDE_2].mergeWithMax(other.borderLines[SIDE_2]);
        borderLines[SIDE_3].mergeWithMin(other.borderLines[SIDE_3]);
        if (other.bounds != null) {
          bounds.includeBounds(other.bounds);
        }
      } else {
        // The lines are copied, not shared, so later merges into this instance leave other's
        // border lines unchanged.
        borderLines[SIDE_0] = other.borderLines[SIDE_0].createCopy(false, false);
        borderLines[SIDE_1] = other.borderLines[SIDE_1].createCopy(false, false);
        borderLines[SIDE_2] = other.borderLines[SIDE_2].createCopy(false, false);
        borderLines[SIDE_3] = other.borderLines[SIDE_3].createCopy(false, false);
        Bounds otherBounds = other.bounds;
        if (otherBounds != null) {
          bounds = new Bounds(otherBounds.getMinX(), otherBounds.getMaxX(),
              otherBounds.getMinY(), otherBounds.getMaxY());
        }
        initialized = true;
      }
    }

    // Merge points as well.
    if (treatAsParallel
        || (targetPoints.isEmpty() && sourcePoints.isEmpty())
        || (other.targetPoints.isEmpty() && other.sourcePoints.isEmpty())) {
      // Last resort, or since we don't have opposites (wrt current node) anyway.
      targetPoints.addAll(other.getTargetPoints());
      sourcePoints.addAll(other.sourcePoints);
    } else if (getSourceNode() == other.getTargetNode()) {
      // Use targets of the out-edge of the current node.
      targetPoints.clear();
      targetPoints.addAll(other.getTargetPoints());
    } else {
      // Use sources of the in-edge of the current node.
      sourcePoints.clear();
      sourcePoints.addAll(other.getSourcePoints());
    }
  }

  public void includeRectangle(YRectangle rectangle) {
    setBorders(rectangle.getX(),
        rectangle.getY(),
        rectangle.getWidth(),
        rectangle.getHeight());
  }

  public void setBorders(double x, double y, double width, double height) {
    // A rectangle with zero or negative width or height is ignored entirely. It neither widens the
    // borders nor sets initialized.
    if (width > 0 && height > 0) {
      if (initialized) {
        // The horizontal sides 0 and 2 run over x and hold y values. The vertical sides 1 and 3
        // run over y and hold x values.
        borderLines[SIDE_0].setMinValue(x, x + width, y);
        borderLines[SIDE_2].setMaxValue(x, x + width, y + height);
        borderLines[SIDE_1].setMaxValue(y, y + height, x + width);
        borderLines[SIDE_3].setMinValue(y, y + height, x);
      } else {
        borderLines[SIDE_0] = new BorderLine/*<double>*/(x, x + width, y);
        borderLines[SIDE_2] = new BorderLine/*<double>*/(x, x + width, y + height);
        borderLines[SIDE_1] = new BorderLine/*<double>*/(y, y + height, x + width);
        borderLines[SIDE_3] = new BorderLine/*<double>*/(y, y + height, x);
        initialized = true;
      }
    }
  }

  void includeOrientedRectangle(YOrientedRectangle oriented) {
    // An up vector with a near-zero component means the rectangle is axis aligned, so its bounding
    // box matches it exactly. A rotated rectangle is added edge by edge through includeSegment.
    if (isAxisAligned(oriented)) {
      YRectangle axisAligned = oriented.getBoundingBox();
      setBorders(axisAligned.getX(), axisAligned.getY(), axisAligned.getWidth(), axisAligned.getHeight());
    } else {
      // Process per edge.
      YPoint[] points = YOrientedRectangle.calcPoints(oriented);
      for (int i = 0; i < points.length; i++) {
        YPoint a = points[i];
        // The modulo closes the polygon by joining the last corner back to the first.
        YPoint b = points[(i + 1) % points.length];
        includeSegment(a.x, a.y, b.x, b.y);
      }
    }

  }

  private static boolean isAxisAligned(YOrientedRectangle oriented) {
    return Math.abs(oriented.getUpX()) < EPSILON || Math.abs(oriented.getUpY()) < EPSILON;
  }

  public void includeSegment(double slx, double sly, double tlx, double tly) {
    // The unprimed values order the endpoints by x, for the sides that run over x. The primed
    // values order them by y, for the sides that run over y. Each y or x value stays paired with
    // its own endpoint.
    double sx1 = (slx < tlx ? slx : tlx);
    double sx2 = (slx < tlx ? tlx : slx);
    double sy1 = (slx < tlx ? sly : tly);
    double sy2 = (slx < tlx ? tly : sly);
    double sy1_ = (sly < tly ? sly : tly);
    double sy2_ = (sly < tly ? tly : sly);
    double sx1_ = (sly < tly ? slx : tlx);
    double sx2_ = (sly < tly ? tlx : slx);

    // includeSegment neither checks nor sets initialized, so before the first setBorders it merges
    // into the placeholder lines from the constructor.
    if (Math.abs(slx - tlx) > EPSILON) {
      if (Math.abs(sly - tly) > EPSILON) {
        // The common case with noncolinear x, y coordinates.
        borderLines[SIDE_0].mergeWithMin(new BorderLine(sx1, sx2, sy1, sy2));
        borderLines[SIDE_1].mergeWithMax(new BorderLine(sy1_, sy2_, sx1_, sx2_));
        borderLines[SIDE_2].mergeWithMax(new BorderLine(sx1, sx2, sy1, sy2));
        borderLines[SIDE_3].mergeWithMin(new BorderLine(sy1_, sy2_, sx1_, sx2_));
      } else {
        // Horizontal line.
        borderLines[SIDE_0].setMinValue(sx1, sx2, sy1_);
        // A horizontal segment covers no interval in y, so it is widened by 0.5 on each side. For
        // example, a segment at y = 10 fills [9.5, 10.5] on the left and right lines.
        borderLines[SIDE_1].setMaxValue(sy1_ - .5, sy2_ + .5, sx2);
        borderLines[SIDE_2].setMaxValue(sx1, sx2, sy2_);
        borderLines[SIDE_3].setMinValue(sy1_ - .5, sy2_ + .5, sx1);
      }
    } else if (Math.abs(sly - tly) > EPSILON) {
      // Vertical line.
      borderLines[SIDE_0].setMinValue(sx1 - .5, sx2 + .5, sy1_);
      borderLines[SIDE_1].setMaxValue(sy1_, sy2_, sx2);
      borderLines[SIDE_2].setMaxValue(sx1 - .5, sx2 + .5, sy2_);
      borderLines[SIDE_3].setMinValue(sy1_, sy2_, sx1);
    } else {
      // Single point
      borderLines[SIDE_0].setMinValue(sx1 - .5, sx2 + .5, sy1_);
      borderLines[SIDE_1].setMaxValue(sy1_ - .5, sy2_ + .5, sx2);
      borderLines[SIDE_2].setMaxValue(sx1 - .5, sx2 + .5, sy2_);
      borderLines[SIDE_3].setMinValue(sy1_ - .5, sy2_ + .5, sx1);
    }
  }

  public double getLeft() {
    // The leftmost point can be the start of the top or bottom line, or the smallest x on the left
    // line.
    return Math.min(borderLines[SIDE_0].getMin(), Math.min(borderLines[SIDE_2].getMin(), borderLines[SIDE_3].getMinValue()));
  }

  public double getTop() {
    return Math.min(borderLines[SIDE_0].getMinValue(), Math.min(borderLines[SIDE_1].getMin(), borderLines[SIDE_3].getMin()));
  }

  public double getRight() {
    return Math.max(borderLines[SIDE_0].getMax(), Math.max(borderLines[SIDE_2].getMax(), borderLines[SIDE_1].getMaxValue()));
  }

  public double getBottom() {
    return Math.max(borderLines[SIDE_1].getMax(), Math.max(borderLines[SIDE_2].getMaxValue(), borderLines[SIDE_3].getMax()));
  }

  /**
   * Gets the offset of this component.
   */
  public double getOffset() {
    return offset;
  }

  /**
   * Sets the offset of this component.
   */
  public void setOffset(double offset) {
    this.offset = offset;
  }

  /**
   * Returns the spacing of this component.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing of this component.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Gets a cursor of the nodes contained in this set.
   */
  public INodeCursor getNodeCursor() {
    // This returns the live cursor over the nodes. translate moves every node listed here.
    return nodes.nodes();
  }

  /**
   * Adds an additional node and includes its bounds in the bounding box of the nodes.
   */
  public void addNode(Node node, LayoutGraph graph) {
    nodes.add(node);
    // The first node uses its plain layout box. Each later node adds its halo box.
    if (bounds != null) {
      YRectangle bnds = NodeHalo.getHaloBox(graph, node);
      double left = bnds.getX();
      double right = left + bnds.getWidth();
      double up = bnds.getY();
      double down = up + bnds.getHeight();
      bounds.includeRange(left, right, up, down);
    } else {
      bounds = new Bounds(graph.getNodeLayout(node));
    }
  }

  public IEdgeCursor getEdgeCursor() {
    return edges.edges();
  }

  /**
   * Adds an additional edge.
   */
  public void addEdge(Edge e) {
    edges.add(e);
  }

  /**
   * Gets the list of target points.
   */
  public List/*<EdgePoint>*/ getTargetPoints() {
    return targetPoints;
  }

  /**
   * Gets the list of source points.
   */
  public List/*<EdgePoint>*/ getSourcePoints() {
    return sourcePoints;
  }

  /**
   * Gets the border line for the specified side.
   */
  public BorderLine/*<double>*/ getBorderLine(int side) {
    return borderLines[side];
  }

  /**
   * Gets the <code>x</code> coordinate of the left border.
   */
  public double getLeftX() {
    return getLeft();
  }

  /**
   * Gets the <code>y</code> coordinate of the top border.
   */
  public double getTopY() {
    return getTop();
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Translates the entire set along the given increments. This will transform all nodes and edges this region contains,
   * as well as the border lines.
   */
  public void translate(double dx, double dy) {
    // Nothing moves until a border has been set, not even nodes, edges or points. bounds must be
    // non-null here, otherwise translate throws.
    if (initialized) {
      // The offset shifts a line along the axis it runs over. The value offset shifts the
      // coordinate it stores. For sides 1 and 3 the axes are swapped.
      borderLines[SIDE_0].addOffset(dx);
      borderLines[SIDE_0].addValueOffset(dy);
      borderLines[SIDE_1].addOffset(dy);
      borderLines[SIDE_1].addValueOffset(dx);
      borderLines[SIDE_2].addOffset(dx);
      borderLines[SIDE_2].addValueOffset(dy);
      borderLines[SIDE_3].addOffset(dy);
      borderLines[SIDE_3].addValueOffset(dx);
      for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        INodeLayout layout = ((LayoutGraph) node.getGraph()).getNodeLayout(node);
        layout.setLocation(layout.getX() + dx, layout.getY() + dy);
      }

      for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        IEdgeLayout layout = ((LayoutGraph) edge.getGraph()).getEdgeLayout(edge);
        for (int i = 0; i < layout.pointCount(); i++) {
          YPoint p = layout.getPoint(i);
          layout.setPoint(i, p.getX() + dx, p.getY() + dy);
        }
      }

      for (Iterator it1 = targetPoints.iterator(); it1.hasNext();) {
        EdgePoint point = (EdgePoint) it1.next();
        point.setX(point.getX() + dx);
        point.setY(point.getY() + dy);
      }

      for (Iterator it2 = sourcePoints.iterator(); it2.hasNext();) {
        EdgePoint point = (EdgePoint) it2.next();
        point.setX(point.getX() + dx);
        point.setY(point.getY() + dy);
      }

      bounds.translate(dx, dy);
    }
  }

  public Node getSourceNode() {
    // Target points are recorded per edge, so the first point's edge stands for the whole
    // component's source.
    return !targetPoints.isEmpty() ? ((EdgePoint) targetPoints.get(0)).getEdge().source() : null;
  }

  public Node getTargetNode() {
    return !sourcePoints.isEmpty() ? ((EdgePoint) sourcePoints.get(0)).getEdge().target() : null;
  }

  public double getCenterX() {
    return (getLeft() + getRight()) * 0.5;
  }

  public double getCenterY() {
    return (getTop() + getBottom()) * 0.5;
  }

  /**
   * Gets the bounding box of all the nodes in this set.
   *
   * @see #getNodeCursor()
   */
  public Bounds getBounds() {
    return bounds;
  }

  /**
   * Gets the total width of this set.
   */
  public double getWidth() {
    return getRight() - getLeft();
  }

  /**
   * Gets the total height of this set.
   */
  public double getHeight() {
    return getBottom() - getTop();
  }

  public boolean isMarked() {
    return is_marked;
  }

  public void setMarked(boolean mark) {
    is_marked = mark;
  }

  /**
   * Represents a pair of coordinates, along with an edge on which this point is located.
   */
  static class EdgePoint {
    private final Edge edge;
    private double x;
    private double y;

    public EdgePoint(Edge e, YPoint pt) {
      this.edge = e;
      x = pt.getX();
      y = pt.getY();
    }

    public Edge getEdge() {
      return edge;
    }

    public double getX() {
      return x;
    }

    public void setX(double x) {
      this.x = x;
    }

    public double getY() {
      return y;
    }

    public void setY(double y) {
      this.y = y;
    }

    public YPoint toPoint() {
      return new YPoint(x, y);
    }

    public void setLocation(YPoint other) {
      this.x = other.getX();
      this.y = other.getY();
    }
  }

  /**
   * Represents a bounding box defined by four coordinates.
   */
  static class Bounds {
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    Bounds(INodeLayout layout) {
      this(layout.getX(),
          layout.getX() + layout.getWidth(),
          layout.getY(),
          layout.getY() + layout.getHeight());
    }

    Bounds(double minX, double maxX, double minY, double maxY) {
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY = maxY;
    }

    double getMinX() {
      return minX;
    }

    double getMaxX() {
      return maxX;
    }

    double getMinY() {
      return minY;
    }

    double getMaxY() {
      return maxY;
    }

    double getCenterX() {
      return (minX + maxX) * 0.5;
    }

    double getCenterY() {
      return (minY + maxY) * 0.5;
    }

    public double getWidth() {
      return maxX - minX;
    }

    public double getHeight() {
      return maxY - minY;
    }

    void translate(double dx, double dy) {
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
    }

    void includeBounds(Bounds other) {
      includeRange(other.getMinX(), other.getMaxX(), other.getMinY(), other.getMaxY());
    }

    void includeRange(double minX, double maxX, double minY, double maxY) {
      this.minX = Math.min(this.minX, minX);
      this.maxX = Math.max(this.maxX, maxX);
      this.minY = Math.min(this.minY, minY);
      this.maxY = Math.max(this.maxY, maxY);
    }
  }
}
