package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.Iterator;

/**
 * A graph that carries layout information: a node layout (box) per node, an edge layout (end
 * points relative to the node centers and bends) per edge, and label layouts for both.
 * <p>
 * Subclasses decide where the layouts are stored.
 */
public abstract class LayoutGraph extends Graph implements IGraphLayout {

  /**
   * Null until the first call to getLabelFactory(), which fills it from createLabelFactory().
   */
  private ILabelLayoutFactory labelFactory;

  /**
   * Creates an empty graph.
   */
  protected LayoutGraph() {
  }

  /**
   * Creates a graph whose nodes are copies of the nodes in <code>nodes</code> and whose edges are
   * copies of the edges of <code>graph</code> that connect two of these nodes. Layouts are not
   * copied.
   */
  protected LayoutGraph(LayoutGraph graph, ICursor nodes) {
    super(graph, nodes);
  }

  /** Returns the layout of the given node. */
  public abstract INodeLayout getLayout(Node node);

  /** Returns the layout of the given edge. */
  public abstract IEdgeLayout getLayout(Edge edge);

  /** Returns the label layouts of the given node. */
  public abstract INodeLabelLayout[] getLabelLayout(Node node);

  /** Returns the label layouts of the given edge. */
  public abstract IEdgeLabelLayout[] getLabelLayout(Edge edge);

  /** Returns the node the given label belongs to. */
  public abstract Node getOwner(INodeLabelLayout layout);

  /** Returns the edge the given label belongs to. */
  public abstract Edge getOwner(IEdgeLabelLayout layout);

  /**
   * Creates the factory that adds, removes and creates label layouts of this graph.
   */
  protected abstract ILabelLayoutFactory createLabelFactory();

  /**
   * The label factory of this graph, created on first use by {@link #createLabelFactory()}.
   */
  ILabelLayoutFactory getLabelFactory() {
    // Creating the factory here, and not in a constructor, means createLabelFactory() runs only
    // after the subclass is fully constructed, so it may use subclass fields.
    if (labelFactory == null) {
      labelFactory = createLabelFactory();
    }
    return labelFactory;
  }

  public INodeLayout getNodeLayout(Object node) {
    return getLayout((Node) node);
  }

  public IEdgeLayout getEdgeLayout(Object edge) {
    return getLayout((Edge) edge);
  }

  public INodeLabelLayout[] getNodeLabelLayout(Object node) {
    return getLabelLayout((Node) node);
  }

  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
    return getLabelLayout((Edge) edge);
  }

  //node geometry

  public double getX(Node node) {
    return getLayout(node).getX();
  }

  public double getY(Node node) {
    return getLayout(node).getY();
  }

  public double getWidth(Node node) {
    return getLayout(node).getWidth();
  }

  public double getHeight(Node node) {
    return getLayout(node).getHeight();
  }

  public double getCenterX(Node node) {
    INodeLayout nl = getLayout(node);
    // The center is the upper left corner plus half the size, e.g. x 10 and width 30 give a center
    // x of 25.
    return nl.getX() + nl.getWidth() * 0.5;
  }

  public double getCenterY(Node node) {
    INodeLayout nl = getLayout(node);
    return nl.getY() + nl.getHeight() * 0.5;
  }

  public YPoint getCenter(Node node) {
    return new YPoint(getCenterX(node), getCenterY(node));
  }

  public YPoint getLocation(Node node) {
    INodeLayout nl = getLayout(node);
    return new YPoint(nl.getX(), nl.getY());
  }

  public YDimension getSize(Node node) {
    INodeLayout nl = getLayout(node);
    return new YDimension(nl.getWidth(), nl.getHeight());
  }

  public YRectangle getBoundingBox(Node node) {
    INodeLayout nl = getLayout(node);
    return new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
  }

  /**
   * Sets the center of the node; the size stays.
   */
  public void setCenter(Node node, double x, double y) {
    INodeLayout nl = getLayout(node);
    // The size is read before the location is set, so the box keeps its size. A center (50, 40)
    // with size 20 x 10 gives the upper left corner (40, 35).
    nl.setLocation(x - nl.getWidth() * 0.5, y - nl.getHeight() * 0.5);
  }

  public void setCenter(Node node, YPoint center) {
    setCenter(node, center.x, center.y);
  }

  /**
   * Sets the upper left corner of the node; the size stays.
   */
  public void setLocation(Node node, double x, double y) {
    getLayout(node).setLocation(x, y);
  }

  public void setLocation(Node node, YPoint location) {
    setLocation(node, location.x, location.y);
  }

  /**
   * Sets the size of the node; the upper left corner stays.
   */
  public void setSize(Node node, double width, double height) {
    getLayout(node).setSize(width, height);
  }

  public void setSize(Node node, YDimension size) {
    setSize(node, size.width, size.height);
  }

  /**
   * Moves the node by the given amounts; the edges attached to it are not changed.
   */
  public void moveBy(Node node, double dx, double dy) {
    INodeLayout nl = getLayout(node);
    // Ports are stored relative to the node center, so they follow the node. Bends are absolute
    // and stay where they are.
    nl.setLocation(nl.getX() + dx, nl.getY() + dy);
  }

  //edge geometry

  /**
   * Returns the source port, relative to the center of the source node.
   */
  public YPoint getSourcePointRel(Edge edge) {
    return getLayout(edge).getSourcePoint();
  }

  /**
   * Returns the target port, relative to the center of the target node.
   */
  public YPoint getTargetPointRel(Edge edge) {
    return getLayout(edge).getTargetPoint();
  }

  public void setSourcePointRel(Edge edge, YPoint point) {
    getLayout(edge).setSourcePoint(point);
  }

  public void setTargetPointRel(Edge edge, YPoint point) {
    getLayout(edge).setTargetPoint(point);
  }

  /**
   * Returns the source port in absolute coordinates.
   */
  public YPoint getSourcePointAbs(Edge edge) {
    YPoint p = getLayout(edge).getSourcePoint();
    Node s = edge.source();
    // The relative port is added to the current center of the source node, e.g. port (5, 0) at
    // center (100, 50) gives (105, 50).
    return new YPoint(p.x + getCenterX(s), p.y + getCenterY(s));
  }

  /**
   * Returns the target port in absolute coordinates.
   */
  public YPoint getTargetPointAbs(Edge edge) {
    YPoint p = getLayout(edge).getTargetPoint();
    Node t = edge.target();
    return new YPoint(p.x + getCenterX(t), p.y + getCenterY(t));
  }

  public void setSourcePointAbs(Edge edge, YPoint point) {
    Node s = edge.source();
    // The port is stored relative to the center the source node has now. If the node is moved
    // later, the port moves with it.
    getLayout(edge).setSourcePoint(new YPoint(point.x - getCenterX(s), point.y - getCenterY(s)));
  }

  public void setTargetPointAbs(Edge edge, YPoint point) {
    Node t = edge.target();
    getLayout(edge).setTargetPoint(new YPoint(point.x - getCenterX(t), point.y - getCenterY(t)));
  }

  /**
   * Returns the bends of the edge as a list of {@link YPoint}s, without the end points.
   */
  public YList getPointList(Edge edge) {
    IEdgeLayout el = getLayout(edge);
    YList list = new YList();
    // The list holds only the bends; the ports are added by getPathList().
    for (int i = 0; i < el.pointCount(); i++) {
      list.add(el.getPoint(i));
    }
    return list;
  }

  /**
   * Returns the bends of the edge as a path (absolute coordinates, without the end points).
   */
  public YPointPath getPoints(Edge edge) {
    return new YPointPath(getPointList(edge));
  }

  /**
   * Replaces the bends of the edge by the points of the path; the end points stay.
   */
  public void setPoints(Edge edge, YPointPath points) {
    YList list = new YList();
    for (IPointCursor pc = points.points(); pc.ok(); pc.next()) {
      list.add(pc.point());
    }
    setPoints(edge, list);
  }

  /**
   * Replaces the bends of the edge by the {@link YPoint}s of the list; the end points stay.
   */
  public void setPoints(Edge edge, YList points) {
    IEdgeLayout el = getLayout(edge);
    // Existing bends are removed first, so the list replaces them and an empty list leaves a
    // straight edge. Every element must be a YPoint, or the cast below fails.
    el.clearPoints();
    for (Iterator<?> it = points.iterator(); it.hasNext();) {
      YPoint p = (YPoint) it.next();
      el.addPoint(p.x, p.y);
    }
  }

  /**
   * Returns the whole path of the edge in absolute coordinates: source port, bends, target port.
   */
  public YList getPathList(Edge edge) {
    YList list = getPointList(edge);
    // getPointList() builds a new list, so adding the ends here leaves the stored layout as it is.
    list.addFirst(getSourcePointAbs(edge));
    list.addLast(getTargetPointAbs(edge));
    return list;
  }

  /**
   * Returns the whole path of the edge in absolute coordinates.
   */
  public YPointPath getPath(Edge edge) {
    return new YPointPath(getPathList(edge));
  }

  /**
   * Sets the whole path of the edge: the first point becomes the source port, the last point the
   * target port (both absolute), the points between become the bends. A list with fewer than two
   * points is ignored.
   */
  public void setPath(Edge edge, YList path) {
    // With fewer than two points there is no source and target to set, so the edge is left
    // unchanged.
    if (path.size() < 2) {
      return;
    }
    // Works on a copy so that pop() and popLast() do not empty the caller's list. A list of
    // exactly two points leaves the edge without bends.
    YList bends = new YList(path);
    YPoint source = (YPoint) bends.pop();
    YPoint target = (YPoint) bends.popLast();
    setPoints(edge, bends);
    // The ports are turned into offsets from the node centers as they are at this moment, so the
    // nodes must already be in place.
    setSourcePointAbs(edge, source);
    setTargetPointAbs(edge, target);
  }

  public void setPath(Edge edge, YPointPath path) {
    YList list = new YList();
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      list.add(pc.point());
    }
    setPath(edge, list);
  }

  /**
   * The bounding box of all nodes and edge paths of this graph, rounded outwards to whole
   * numbers. An empty graph gives an empty rectangle at the origin.
   */
  public Rectangle getBoundingBoxInternal() {
    // The bounds start inverted so the first value seen replaces them. minX can stay above maxX
    // only if there were neither nodes nor edges.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next()) {
      INodeLayout nl = getLayout(nc.node());
      minX = Math.min(minX, nl.getX());
      minY = Math.min(minY, nl.getY());
      maxX = Math.max(maxX, nl.getX() + nl.getWidth());
      maxY = Math.max(maxY, nl.getY() + nl.getHeight());
    }
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next()) {
      // The path includes both ports, so edge ends outside the node boxes widen the bounds. Labels
      // are not counted.
      for (Iterator<?> it = getPathList(ec.edge()).iterator(); it.hasNext();) {
        YPoint p = (YPoint) it.next();
        minX = Math.min(minX, p.x);
        minY = Math.min(minY, p.y);
        maxX = Math.max(maxX, p.x);
        maxY = Math.max(maxY, p.y);
      }
    }
    if (minX > maxX) {
      // A width and height of -1 mark the empty result.
      return new Rectangle(0, 0, -1, -1);
    }
    // Rounding goes outwards so the result covers the exact bounds. For example, minX 1.5 and maxX
    // 10.2 give x 1 and width 11 - 1 = 10.
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }

  /**
   * Base of the label factories of the layout graphs: adds label layouts to nodes and edges by
   * way of the package-private accessors a concrete graph implements.
   */
  abstract static class _b implements ILabelLayoutFactory {

    /** Stores the label array of the node. */
    abstract void b(LayoutGraph graph, Node node, INodeLabelLayout[] layouts);

    /** Returns the stored label array of the node, or null. */
    abstract INodeLabelLayout[] b(LayoutGraph graph, Node node);

    /** Forgets the owner of the label. */
    abstract void b(LayoutGraph graph, INodeLabelLayout layout);

    /** Stores the label array of the edge. */
    abstract void b(LayoutGraph graph, Edge edge, IEdgeLabelLayout[] layouts);

    /** Returns the stored label array of the edge, or null. */
    abstract IEdgeLabelLayout[] b(LayoutGraph graph, Edge edge);

    /** Forgets the owner of the label. */
    abstract void b(LayoutGraph graph, IEdgeLabelLayout layout);

    /**
     * A node without a stored array, or a layout not in it, leaves everything unchanged. Only the
     * first occurrence is removed.
     */
    public void removeLabelLayout(Node node, INodeLabelLayout layout) {
      LayoutGraph graph = getGraph();
      INodeLabelLayout[] layouts = b(graph, node);
      if (layouts == null) {
        return;
      }
      int index = indexOf(layouts, layout);
      if (index < 0) {
        return;
      }
      // Copies the elements before and after the index into an array one shorter. Removing b from
      // [a, b, c] (index 1) gives [a, c].
      INodeLabelLayout[] newLayouts = new INodeLabelLayout[layouts.length - 1];
      System.arraycopy(layouts, 0, newLayouts, 0, index);
      System.arraycopy(layouts, index + 1, newLayouts, index, layouts.length - index - 1);
      b(graph, node, newLayouts);
      // The owner is forgotten only after the array no longer holds the label.
      b(graph, layout);
    }

    public void removeLabelLayout(Edge edge, IEdgeLabelLayout layout) {
      LayoutGraph graph = getGraph();
      IEdgeLabelLayout[] layouts = b(graph, edge);
      if (layouts == null) {
        return;
      }
      int index = indexOf(layouts, layout);
      if (index < 0) {
        return;
      }
      IEdgeLabelLayout[] newLayouts = new IEdgeLabelLayout[layouts.length - 1];
      System.arraycopy(layouts, 0, newLayouts, 0, index);
      System.arraycopy(layouts, index + 1, newLayouts, index, layouts.length - index - 1);
      b(graph, edge, newLayouts);
      b(graph, layout);
    }

    /**
     * Creates a label layout whose model parameter is the one the model finds for the box at the
     * current layout of the edge.
     */
    public IEdgeLabelLayout createLabelLayout(Edge edge, YOrientedRectangle orientedBox, IEdgeLabelLayoutModel model,
                                              PreferredPlacementDescriptor descriptor) {
      LayoutGraph graph = getGraph();
      DefaultEdgeLabelLayout layout = new DefaultEdgeLabelLayout();
      layout.setLabelModel(model);
      layout.setOrientedBox(orientedBox);
      // The parameter is derived from the current edge and end node layouts, so these must be
      // final before the label is created.
      layout.setModelParameter(model.createModelParameter(orientedBox, graph.getLayout(edge),
          graph.getLayout(edge.source()), graph.getLayout(edge.target())));
      layout.setPreferredPlacementDescriptor(descriptor);
      return layout;
    }

    private static int indexOf(Object[] layouts, Object layout) {
      for (int i = 0; i < layouts.length; i++) {
        // Compares by identity, not equals(), so only this very layout object matches.
        if (layouts[i] == layout) {
          return i;
        }
      }
      return -1;
    }
  }
}
