/*
 * Lays out a whole graph as one circle around the origin. Ĵ takes the node order from the
 * sequencer, or from the graph when there is none. It places the nodes through the automatic or
 * fixed radius method, then straightens every edge. Both radius methods first sum each node's
 * extent, its box diagonal plus the node distance, and pass that total to place. place gives each
 * node a share of the full turn in proportion to its extent. ā(mA, W) lets other code place a
 * chosen node list on a circle and get back the radius used.
 */
package y.G.U;

import y.A.V;
import y.A.W;
import y.G.GA;
import y.G.T_2;
import y.G.kA;
import y.G.mA;

/**
 * Places the nodes of a graph on one circle around the origin, in the order a sequencer gives
 * (or the node order of the graph), starting at the start angle and going clockwise. Each node
 * takes a piece of the circle as long as its diameter plus the minimal node distance. With an
 * automatic radius the circle is just long enough for that (but not smaller than the minimal
 * radius); otherwise the fixed radius is used. Edges become straight lines.
 */
public class H extends kA {
  private int minimalNodeDistance = 30;
  private boolean automaticRadius = true;
  private int fixedRadius = 200;
  /**
   * Starts at 0 and Ƴ never stores a negative value; it is a lower bound in both the automatic and
   * the fixed radius case.
   */
  private double minimalRadius;
  private double startAngle;
  private y.F.m sequencer;
  private mA graph;
  private W nodes = new W();
  /**
   * sumExtents and maxExtent are written only by ă(y.A.F), so they describe the last cursor
   * measured there.
   */
  private double sumExtents;
  private double maxExtent;

  /** Sets the distance kept between two neighbouring nodes on the circle. */
  public void ř(int distance) {
    // Zero is accepted, so nodes may touch along the circle; only negative values are rejected.
    if (distance < 0) {
      throw new IllegalArgumentException("Negative node distance: " + distance);
    }
    this.minimalNodeDistance = distance;
  }

  /** Returns the distance kept between two neighbouring nodes on the circle. */
  public int getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /** Sets whether the radius is chosen from the node sizes (true) or fixed. */
  public void setAutomaticRadius(boolean automatic) {
    this.automaticRadius = automatic;
  }

  /** Returns whether the radius is chosen from the node sizes. */
  public boolean isAutomaticRadius() {
    return automaticRadius;
  }

  /** Sets the radius used when it is not chosen automatically. */
  public void ƶ(int radius) {
    if (radius < 0) {
      throw new IllegalArgumentException("Negative radius: " + radius);
    }
    this.fixedRadius = radius;
  }

  /** Returns the radius used when it is not chosen automatically. */
  public double ସ() {
    return fixedRadius;
  }

  /** Sets the smallest radius the circle may have. */
  public void Ƴ(double radius) {
    // Negative input is clamped, so Ƴ(-5) stores 0.
    this.minimalRadius = Math.max(0.0, radius);
  }

  /**
   * Returns the length of the circle the nodes of the last {@link #ă(y.A.F)} need: the sum of
   * their diameters plus one node distance per node.
   */
  public double getSumExtents() {
    return sumExtents;
  }

  /** Returns the largest diameter of the nodes of the last {@link #ă(y.A.F)}. */
  public double getMaxExtent() {
    return maxExtent;
  }

  /** Measures the nodes of the given cursor, see {@link #getSumExtents()} and {@link #getMaxExtent()}; the cursor ends at its first node. */
  void ă(y.A.F cursor) {
    sumExtents = 0.0;
    maxExtent = 0.0;
    // The cursor is rewound with ą() first, so every node is measured, whatever position the
    // cursor arrives at.
    for (cursor.ą(); cursor.ă(); cursor.Ă()) {
      final double extent = extent(cursor.ĉ());
      sumExtents += extent;
      // extent includes the node distance, so it is taken off again to get the bare diagonal: a 30
      // by 40 box with distance 30 gives extent 80 and a diameter of 50.
      maxExtent = Math.max(maxExtent, extent - minimalNodeDistance);
    }
    // the cursor is handed on by the callers, so it is left at its first node again
    cursor.ą();
  }

  /** Returns whether the nodes are ordered by their place in the sketch, i.e. by a {@link B_2}. */
  public boolean ହ() {
    // This is false when no sequencer is set, because null is no instance of B_2.
    return sequencer instanceof B_2;
  }

  /** Sets the angle in radians at which the first node is placed. */
  public void setStartAngle(double angle) {
    this.startAngle = angle;
  }

  /** Sets the sequencer that gives the order of the nodes on the circle; null keeps the graph's order. */
  public void setSequencer(y.F.m sequencer) {
    this.sequencer = sequencer;
  }

  /** Returns the sequencer, or null when the graph's order is kept. */
  public y.F.m getSequencer() {
    return sequencer;
  }

  /** Returns the graph of the current or last layout run. */
  public mA getGraph() {
    return graph;
  }

  /** Returns the nodes of the circle in their order. */
  public W getNodes() {
    return nodes;
  }

  /** Sets the nodes of the circle in their order. */
  public void setNodes(W nodes) {
    this.nodes = nodes;
  }

  public boolean ĵ(mA graph) {
    return true;
  }

  public void Ĵ(mA graph) {
    this.graph = graph;
    // The node list is rebuilt on every run and replaces the one set by setNodes.
    setNodes(new W(sequencer != null ? sequencer.ā(graph) : graph.Ď()));
    if (automaticRadius) {
      // The radius returned by the automatic method is not needed here and is dropped.
      ā(nodes.Ƙ(), minimalRadius);
    } else {
      Ă(nodes.Ƙ(), minimalRadius);
    }
    // Every edge loses its bends and both end points go to (0,0), so edges run straight between
    // the nodes.
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final T_2 path = graph.Ē(it.ċ());
      path.clearPoints();
      path.setSourcePoint(new y.I.O(0.0, 0.0));
      path.setTargetPoint(new y.I.O(0.0, 0.0));
    }
  }

  /**
   * Places the given nodes of the given graph in their order on a circle around the origin, with
   * the radius settings of this layouter, and returns the radius of the circle.
   */
  double ā(mA graph, W nodes) {
    this.graph = graph;
    if (automaticRadius) {
      return ā(nodes.Ƙ(), minimalRadius);
    }
    Ă(nodes.Ƙ(), minimalRadius);
    // This is the same radius that Ă computes, so the returned value matches the placement.
    return Math.max(minimalRadius, fixedRadius);
  }

  /**
   * Places the given nodes on a circle just long enough for them, but with at least the given
   * radius, and returns the radius.
   */
  double ā(y.A.F cursor, double minRadius) {
    final W list = new W(cursor);
    double length = 0.0;
    for (y.A.F it = list.Ƙ(); it.ă(); it.Ă()) {
      length += extent(it.ĉ());
    }
    // The circumference is the total of the extents. Three nodes with extent 80 give 240 / (2π) ≈
    // 38.2. With zero or one node the radius is just minRadius, so a lone node sits at that
    // distance from the origin.
    final double radius = Math.max(minRadius, list.size() > 1 ? length / (2.0 * Math.PI) : 0.0);
    place(list, radius, length);
    return radius;
  }

  /**
   * Places the given nodes on a circle with the fixed radius, but at least the given radius.
   */
  void Ă(y.A.F cursor, double minRadius) {
    final W list = new W(cursor);
    double length = 0.0;
    for (y.A.F it = list.Ƙ(); it.ă(); it.Ă()) {
      length += extent(it.ĉ());
    }
    // The extents are still summed because place shares the full turn in proportion to them,
    // whatever radius is used.
    final double radius = Math.max(minRadius, fixedRadius);
    place(list, radius, length);
  }

  /** Returns the piece of the circle a node takes: its diameter plus the node distance. */
  private double extent(V v) {
    final GA box = graph.Ę(v);
    // The diagonal is taken so that a box fits its piece in any direction around the circle. A 30
    // by 40 box gives 50, plus the node distance.
    return Math.sqrt(box.getWidth() * box.getWidth() + box.getHeight() * box.getHeight()) + minimalNodeDistance;
  }

  private void place(W list, double radius, double length) {
    if (list.isEmpty()) {
      return;
    }
    // The first node sits exactly at the start angle; each later node moves on by half of the
    // previous share plus half of its own.
    double angle = startAngle;
    double previousHalf = 0.0;
    boolean first = true;
    for (y.A.F it = list.Ƙ(); it.ă(); it.Ă()) {
      final V v = it.ĉ();
      // The share is the node's part of the full turn. Extents 80, 80 and 160 give π/2, π/2 and π.
      // With a total length of 0, possible only when all boxes have size 0 and the distance is 0,
      // every node gets an equal 2π / n.
      final double share = length > 0.0 ? extent(v) / length * 2.0 * Math.PI : 2.0 * Math.PI / list.size();
      if (!first) {
        // half of the previous node's piece and half of this one's lie between their centers
        angle += previousHalf + share * 0.5;
      }
      first = false;
      previousHalf = share * 0.5;
      // The polar point, radius times cos and sin of the angle, is handed to graph.Ą for this
      // node.
      graph.Ą(v, radius * Math.cos(angle), radius * Math.sin(angle));
    }
  }

  /**
   * Orders the nodes by their angle around an estimated center of the sketch.
   */
  public static class B_2 implements y.F.m {
    private y.I.O center = new y.I.O(0.0, 0.0);

    /** Sets the estimated center. */
    public void setCenter(y.I.O center) {
      this.center = center;
    }

    /** Returns the estimated center. */
    public y.I.O getCenter() {
      return center;
    }

    public y.A.F ā(y.A.E graph) {
      // A graph that is not an mA makes this cast throw ClassCastException.
      final mA layout = (mA) graph;
      // Each node's angle is computed once, before sorting, so the comparator only looks values
      // up.
      final java.util.HashMap angles = new java.util.HashMap();
      final W result = new W(graph.Ď());
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        final V v = it.ĉ();
        // atan2 gives values from -π to π, so the sort runs from -π upwards. Nodes with equal
        // angles compare as equal.
        angles.put(v, new Double(Math.atan2(layout.Đ(v) - center.Ă(), layout.Ĕ(v) - center.ā())));
      }
      result.sort(new java.util.Comparator() {
        public int compare(Object a, Object b) {
          return ((Double) angles.get(a)).compareTo((Double) angles.get(b));
        }
      });
      return result.Ƙ();
    }
  }
}
