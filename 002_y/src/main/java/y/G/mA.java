package y.G;

import java.awt.Rectangle;

import y.A.E;
import y.A.I;
import y.A.J;
import y.A.V;
import y.A.b;
import y.I.K;
import y.I.O;
import y.I.R;

/**
 * A graph whose nodes and edges have a geometry: every node has a bounding box ({@link GA}) and
 * every edge a path of control points with end points relative to its nodes ({@link T_2}).
 * Nodes and edges may carry labels. Subclasses decide where the geometry is stored.
 */
public abstract class mA extends E implements X {
  /** Creates an empty graph. */
  protected mA() {
  }

  /** Creates a graph with copies of the given nodes of the given graph and the edges between them. */
  protected mA(mA graph, I nodes) {
    super(graph, nodes);
  }

  /** Returns the geometry of the given node. */
  public abstract GA Ę(V node);

  /** Returns the geometry of the given edge. */
  public abstract T_2 Ē(J edge);

  /** Returns the label layouts of the given node. */
  public abstract x[] ė(V node);

  /** Returns the label layouts of the given edge. */
  public abstract J_2[] Ď(J edge);

  /** Returns the node that the given label belongs to. */
  public abstract V ā(x label);

  /** Returns the edge that the given label belongs to. */
  public abstract J ā(J_2 label);

  /** Returns the geometry of the given node object. */
  public GA ć(Object node) {
    // A non-node argument fails with ClassCastException; the other Object overloads cast the same
    // way.
    return Ę((V) node);
  }

  /** Returns the geometry of the given edge object. */
  public T_2 Ċ(Object edge) {
    return Ē((J) edge);
  }

  /** Returns the label layouts of the given edge object. */
  public J_2[] Ĉ(Object edge) {
    return Ď((J) edge);
  }

  /** Returns the label layouts of the given node object. */
  public x[] ĉ(Object node) {
    return ė((V) node);
  }

  /** Returns the x coordinate of the upper left corner of the node. */
  public double Ė(V v) {
    return Ę(v).getX();
  }

  /** Returns the y coordinate of the upper left corner of the node. */
  public double ď(V v) {
    return Ę(v).getY();
  }

  /** Returns the width of the node. */
  public double Ē(V v) {
    return Ę(v).getWidth();
  }

  /** Returns the height of the node. */
  public double ę(V v) {
    return Ę(v).getHeight();
  }

  /** Returns the x coordinate of the center of the node. */
  public double Ĕ(V v) {
    GA l = Ę(v);
    // A node at x=10 with width 30 has center x = 10 + 15 = 25.
    return l.getX() + l.getWidth() / 2.0;
  }

  /** Returns the y coordinate of the center of the node. */
  public double Đ(V v) {
    GA l = Ę(v);
    return l.getY() + l.getHeight() / 2.0;
  }

  /** Returns the center of the node. */
  public O đ(V v) {
    return new O(Ĕ(v), Đ(v));
  }

  /** Returns the upper left corner of the node. */
  public O ē(V v) {
    GA l = Ę(v);
    return new O(l.getX(), l.getY());
  }

  /** Returns the size of the node. */
  public K ĕ(V v) {
    GA l = Ę(v);
    return new K(l.getWidth(), l.getHeight());
  }

  /** Moves the node so that its upper left corner is at the given point. */
  public void Ă(V v, double x, double y) {
    Ę(v).setLocation(x, y);
  }

  /** Moves the node so that its center is at the given point. */
  public void Ą(V v, double x, double y) {
    GA l = Ę(v);
    // This is the inverse of the center getters: center 25 with width 30 puts the corner at 10.
    l.setLocation(x - l.getWidth() / 2.0, y - l.getHeight() / 2.0);
  }

  /** Moves the node so that its upper left corner is at the given point. */
  public void ā(V v, O location) {
    Ă(v, location.ā, location.Ą);
  }

  /** Moves the node so that its center is at the given point. */
  public void Ă(V v, O center) {
    Ą(v, center.ā, center.Ą);
  }

  /** Moves the node by the given offsets. */
  public void ă(V v, double dx, double dy) {
    GA l = Ę(v);
    l.setLocation(l.getX() + dx, l.getY() + dy);
  }

  /** Gives the node a new size, keeping its upper left corner. */
  public void ā(V v, double width, double height) {
    // The center shifts by half the size change, and the absolute end points of attached edges
    // move with it.
    Ę(v).setSize(width, height);
  }

  /** Gives the node a new size, keeping its upper left corner. */
  public void ā(V v, K size) {
    Ę(v).setSize(size.ƿ(), size.ǀ());
  }

  /** Returns the bounding box of the node. */
  public y.I.M Ď(V v) {
    GA l = Ę(v);
    return new y.I.M(l.getX(), l.getY(), l.getWidth(), l.getHeight());
  }

  /** Sets the source end point of the edge, relative to the center of its source node. */
  public void ā(J e, O point) {
    // End points are stored relative to the node center, so moving a node carries its edges' end
    // points along.
    Ē(e).setSourcePoint(point);
  }

  /** Sets the target end point of the edge, relative to the center of its target node. */
  public void ă(J e, O point) {
    Ē(e).setTargetPoint(point);
  }

  /** Returns the source end point of the edge, relative to the center of its source node. */
  public O ď(J e) {
    return Ē(e).getSourcePoint();
  }

  /** Returns the target end point of the edge, relative to the center of its target node. */
  public O Ė(J e) {
    return Ē(e).getTargetPoint();
  }

  /** Returns the source end point of the edge in absolute coordinates. */
  public O Ĕ(J e) {
    O p = Ē(e).getSourcePoint();
    // A relative point (5, 0) on a source centered at (25, 40) gives (30, 40).
    return new O(p.ā + Ĕ(e.source()), p.Ą + Đ(e.source()));
  }

  /** Returns the target end point of the edge in absolute coordinates. */
  public O Đ(J e) {
    O p = Ē(e).getTargetPoint();
    return new O(p.ā + Ĕ(e.target()), p.Ą + Đ(e.target()));
  }

  /** Sets the source end point of the edge from a point in absolute coordinates. */
  public void Ă(J e, O point) {
    // The point is converted against the node's current center; moving the node afterwards moves
    // the point too.
    Ē(e).setSourcePoint(new O(point.ā - Ĕ(e.source()), point.Ą - Đ(e.source())));
  }

  /** Sets the target end point of the edge from a point in absolute coordinates. */
  public void Ą(J e, O point) {
    Ē(e).setTargetPoint(new O(point.ā - Ĕ(e.target()), point.Ą - Đ(e.target())));
  }

  /** Returns the control points of the edge, without its end points. */
  public b đ(J e) {
    T_2 l = Ē(e);
    b result = new b();
    // Control points are returned as stored, with no node offset, unlike the end points.
    for (int i = 0; i < l.pointCount(); i++) {
      result.add(l.getPoint(i));
    }
    return result;
  }

  /** Returns all points of the edge: the absolute source point, the control points and the absolute target point. */
  public b č(J e) {
    b result = đ(e);
    result.Ē(Ĕ(e));
    result.ĕ(Đ(e));
    return result;
  }

  /** Returns the path of the edge: the absolute source point, the control points and the absolute target point. */
  public R ĕ(J e) {
    return new R(č(e));
  }

  /** Returns the path of the edge: the absolute source point, the control points and the absolute target point. */
  public R ē(J e) {
    return ĕ(e);
  }

  /**
   * Replaces the geometry of the edge by the given points: the first one is the absolute source
   * point, the last one the absolute target point, and the ones between become control points.
   */
  public void Ă(J e, b points) {
    T_2 l = Ē(e);
    // Old control points are dropped before the new ones are added.
    l.clearPoints();
    int n = points.size();
    int i = 0;
    for (java.util.Iterator it = points.iterator(); it.hasNext(); i++) {
      O p = (O) it.next();
      // One point sets only the source end; an empty list only clears the control points; two
      // points leave no control points.
      if (i == 0) {
        Ă(e, p);
      } else if (i == n - 1) {
        Ą(e, p);
      } else {
        l.addPoint(p.ā, p.Ą);
      }
    }
  }

  /**
   * Replaces the geometry of the edge by the points of the given path: the first one is the
   * absolute source point, the last one the absolute target point, and the ones between become
   * control points.
   */
  public void ā(J e, R path) {
    Ă(e, toList(path));
  }

  /** Replaces the control points of the edge by the given points; the end points stay. */
  public void ā(J e, b points) {
    // Points are stored as given, in the same coordinates as the control points that đ returns.
    T_2 l = Ē(e);
    l.clearPoints();
    for (java.util.Iterator it = points.iterator(); it.hasNext();) {
      O p = (O) it.next();
      l.addPoint(p.ā, p.Ą);
    }
  }

  /** Replaces the control points of the edge by the points of the given path; the end points stay. */
  public void Ă(J e, R points) {
    ā(e, toList(points));
  }

  private static b toList(R path) {
    b points = new b();
    for (java.util.Iterator it = path.iterator(); it.hasNext();) {
      points.add(it.next());
    }
    return points;
  }

  /**
   * Returns the helper that adds, removes and creates the labels of this graph, or null if this
   * graph does not let layout algorithms change its labels. Graphs that store labels override it.
   */
  protected Y ħ() {
    return null;
  }

  /** Returns the smallest rectangle holding all nodes and all edge points. */
  public Rectangle ĥ() {
    // The extremes start inverted so that the first node or point sets them.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    V[] nodes = ğ();
    for (int i = 0; i < nodes.length; i++) {
      GA l = Ę(nodes[i]);
      minX = Math.min(minX, l.getX());
      minY = Math.min(minY, l.getY());
      maxX = Math.max(maxX, l.getX() + l.getWidth());
      maxY = Math.max(maxY, l.getY() + l.getHeight());
    }
    J[] edges = Đ();
    for (int i = 0; i < edges.length; i++) {
      b points = č(edges[i]);
      for (java.util.Iterator it = points.iterator(); it.hasNext();) {
        O p = (O) it.next();
        minX = Math.min(minX, p.ā);
        minY = Math.min(minY, p.Ą);
        maxX = Math.max(maxX, p.ā);
        maxY = Math.max(maxY, p.Ą);
      }
    }
    // With no nodes and no edges the extremes stay inverted, and an empty rectangle with width -1
    // is returned.
    if (minX > maxX) {
      return new Rectangle(0, 0, -1, -1);
    }
    // Floor and ceil round outward to whole units: minX 0.5 and maxX 10.2 give x 0 and width 11.
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }
}
