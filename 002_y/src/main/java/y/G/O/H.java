/*
 * Lays out each spanning tree as nested balloons in three passes over one breadth first order. The
 * first pass picks roots and children, the second sizes each node's child circle and balloon
 * radius from its children's radii, and the third places each child on its parent's circle from
 * the parent's position and direction. Arrays indexed by node index carry the children, distances,
 * radii and directions between the passes, so a parent is always sized after its children and
 * placed before them.
 */
package y.G.O;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.G.GA;
import y.G.T_2;
import y.G.kA;
import y.G.mA;

/**
 * Balloon layout of trees: the children of a node lie on a circle around it, inside a wedge that
 * points away from the node's parent (the preferred child wedge); the children of a root may use
 * the whole root wedge. The circle is as small as the minimal edge length allows while the
 * balloons of the children, kept the minimal node distance apart, fit into the wedge. With
 * overlaps allowed, the compactness factor (0 to 1) pulls the circle from that size towards the
 * minimal edge length. Each root keeps its place; a graph with cycles is laid out along a
 * spanning tree found by breadth first search, and each connected component gets its own tree.
 */
public class H extends kA {
  /**
   * Default wedges in degrees: children of an inner node spread over 340, children of a root over
   * the full circle.
   */
  private int childWedge = 340;
  private int rootWedge = 360;
  private int minimalEdgeLength = 40;
  private double compactness = 0.5;
  /**
   * Zero by default, so sibling balloons may touch.
   */
  private int minimalNodeDistance;
  /**
   * False by default, so the compactness factor is ignored and every circle keeps the size that
   * fits its children.
   */
  private boolean overlapsAllowed;
  /** The order of the edges to the children of a node, or null to keep the order of the graph. */
  protected java.util.Comparator edgeOrder;

  /** Sets the preferred child wedge in degrees, 1 to 359. */
  public void Ĵ(int degrees) {
    if (degrees <= 0 || degrees >= 360) {
      throw new IllegalArgumentException("Child wedge must lie between 0 and 360: " + degrees);
    }
    this.childWedge = degrees;
  }

  /** Returns the preferred child wedge in degrees. */
  public int getChildWedge() {
    return childWedge;
  }

  /** Sets the wedge in degrees that the children of a root may use, 1 to 360. */
  public void ĳ(int degrees) {
    if (degrees <= 0 || degrees > 360) {
      throw new IllegalArgumentException("Root wedge must lie between 0 and 360: " + degrees);
    }
    this.rootWedge = degrees;
  }

  /** Sets the minimal length of an edge. */
  public void Ķ(int length) {
    if (length < 0) {
      throw new IllegalArgumentException("Negative edge length: " + length);
    }
    this.minimalEdgeLength = length;
  }

  /** Returns the minimal length of an edge. */
  public int getMinimalEdgeLength() {
    return minimalEdgeLength;
  }

  /** Sets the compactness factor, 0 to 1. */
  public void ŋ(double factor) {
    if (factor < 0.0 || factor > 1.0) {
      throw new IllegalArgumentException("Compactness must lie in [0,1]: " + factor);
    }
    this.compactness = factor;
  }

  /** Returns the compactness factor. */
  public double getCompactness() {
    return compactness;
  }

  /** Sets the distance kept between the balloons of sibling subtrees. */
  public void ĵ(int distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative node distance: " + distance);
    }
    this.minimalNodeDistance = distance;
  }

  /** Returns the distance kept between the balloons of sibling subtrees. */
  public int getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /** Sets whether subtrees may overlap. */
  public void setOverlapsAllowed(boolean allowed) {
    this.overlapsAllowed = allowed;
  }

  /** Returns whether subtrees may overlap. */
  public boolean isOverlapsAllowed() {
    return overlapsAllowed;
  }

  /**
   * Answers true for every graph: Ĵ builds its own spanning trees, so cycles and several
   * components need no check.
   */
  public boolean ĵ(mA graph) {
    return true;
  }

  /**
   * Only children are moved through graph.Ą, so every root keeps its position and every other node
   * gets a new one.
   */
  public void Ĵ(mA graph) {
    final V[] nodes = graph.ğ();
    final int n = graph.Ĝ();
    final List[] children = new List[n];
    final boolean[] reached = new boolean[n];
    final List starts = startNodes(graph, nodes);
    final List roots = new ArrayList();
    final List order = new ArrayList();
    // startNodes may list a node twice; reached skips every node an earlier tree already holds, so
    // each component is laid out once, rooted at its first start node.
    for (int s = 0; s < starts.size(); s++) {
      final V root = (V) starts.get(s);
      if (reached[root.index()]) {
        continue;
      }
      roots.add(root);
      reached[root.index()] = true;
      final int first = order.size();
      order.add(root);
      // order grows while head walks it, which makes this a breadth first search; order holds all
      // trees one after another, each parent before its children.
      for (int head = first; head < order.size(); head++) {
        final V v = (V) order.get(head);
        children[v.index()] = new ArrayList();
        // Edges are followed in both directions, so a directed graph is treated as undirected, and
        // an edge back to a reached node adds no child.
        for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
          final V w = it.ċ().opposite(v);
          if (!reached[w.index()]) {
            reached[w.index()] = true;
            children[v.index()].add(w);
            order.add(w);
          }
        }
        orderChildren(graph, v, children[v.index()]);
      }
    }
    // bottom-up: distance of the child circle and radius of each balloon
    final double[] distance = new double[n];
    final double[] radius = new double[n];
    final boolean[] isRoot = new boolean[n];
    for (int r = 0; r < roots.size(); r++) {
      isRoot[((V) roots.get(r)).index()] = true;
    }
    // Walking order backwards sizes every child before its parent.
    for (int k = order.size() - 1; k >= 0; k--) {
      final V v = (V) order.get(k);
      final int vi = v.index();
      final double own = halfDiagonal(graph, v);
      final List kids = children[vi];
      // A leaf's balloon is just the circle around its box.
      if (kids.isEmpty()) {
        radius[vi] = own;
        continue;
      }
      final double wedge = Math.toRadians(isRoot[vi] ? rootWedge : childWedge);
      double arc = 0.0;
      double largest = 0.0;
      for (int c = 0; c < kids.size(); c++) {
        final double rc = radius[((V) kids.get(c)).index()];
        // arc is the circumference the children need side by side: each takes its diameter plus
        // the node distance.
        arc += 2.0 * rc + minimalNodeDistance;
        largest = Math.max(largest, rc);
      }
      final double shortest = own + minimalEdgeLength + largest;
      // The circle takes the largest of three bounds: the shortest edge out to the largest child,
      // largest plus half the node distance (which keeps the asin argument in angle at most 1),
      // and arc over the wedge in radians. Example: own 15, edge length 40, two children of radius
      // 10, node distance 0, root wedge 360: shortest is 65, arc over 2π is about 6.4, so d is 65.
      double d = Math.max(Math.max(shortest, largest + minimalNodeDistance * 0.5), arc / wedge);
      // the chord between two neighbours is shorter than the arc, so the circle grows until the
      // angles of the children (see angle) fit into the wedge
      while (angles(kids, radius, d) > wedge) {
        // One percent per step; in the example the two angles are about 0.31 radians each, far
        // below 2π, so the loop does not run.
        d *= 1.01;
      }
      if (overlapsAllowed) {
        // Pulls d towards own plus the edge length: compactness 0 keeps d, 1 reaches that length.
        // In the example with compactness 0.5, d becomes 65 − 0.5 · (65 − 55) = 60.
        d -= compactness * (d - (own + minimalEdgeLength));
      }
      distance[vi] = d;
      // The balloon reaches the far side of the largest child, 60 + 10 = 70 in the example, but is
      // never smaller than the node's own circle.
      radius[vi] = Math.max(own, d + largest);
    }
    // top-down placement
    final double[] direction = new double[n];
    // Walking order forwards places each parent, and stores its children's directions, before
    // those children are reached.
    for (int k = 0; k < order.size(); k++) {
      final V v = (V) order.get(k);
      final int vi = v.index();
      final List kids = children[vi];
      if (kids.isEmpty()) {
        continue;
      }
      final double wedge = Math.toRadians(isRoot[vi] ? rootWedge : childWedge);
      // a root's wedge opens downwards, a child's away from its parent
      final double center = isRoot[vi] ? Math.PI * 0.5 : direction[vi];
      final double d = distance[vi];
      final double[] share = new double[kids.size()];
      double total = 0.0;
      for (int c = 0; c < kids.size(); c++) {
        share[c] = angle(radius[((V) kids.get(c)).index()], d);
        total += share[c];
      }
      // used is the part of the wedge the children fill at their minimal angles; it never exceeds
      // the wedge.
      final double used = Math.min(wedge, total);
      // A root with the full 360 wedge spreads its children over the whole circle instead of
      // packing them.
      final boolean full = isRoot[vi] && rootWedge == 360;
      double angle = center - used * 0.5;
      final double cx = graph.Ĕ(v);
      final double cy = graph.Đ(v);
      for (int c = 0; c < kids.size(); c++) {
        final V w = (V) kids.get(c);
        // Each child gets a slice in proportion to its own angle; e.g. two shares of 0.31 under a
        // full root wedge give π each. If all shares are zero, used is split evenly.
        final double slice = total > 0.0 ? share[c] / total * (full ? wedge : used) : used / kids.size();
        // The child sits in the middle of its slice, and that angle becomes the direction its own
        // wedge opens to.
        final double a = angle + slice * 0.5;
        angle += slice;
        direction[w.index()] = a;
        graph.Ą(w, cx + d * Math.cos(a), cy + d * Math.sin(a));
      }
    }
    // Every edge loses its bends and gets (0, 0) as both end points.
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final J e = it.ċ();
      final T_2 path = graph.Ē(e);
      path.clearPoints();
      path.setSourcePoint(new y.I.O(0.0, 0.0));
      path.setTargetPoint(new y.I.O(0.0, 0.0));
    }
  }

  /**
   * Returns the nodes in the order in which they are tried as roots of the trees: the nodes
   * without in-edges first, so directed trees keep their root, then all nodes.
   */
  protected List startNodes(mA graph, V[] nodes) {
    // Example: for a directed path a→b→c the list is a, a, b, c, so a becomes the root; if every
    // node has an in-edge, the first node of nodes is tried first.
    final List starts = new ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].inDegree() == 0) {
        starts.add(nodes[i]);
      }
    }
    for (int i = 0; i < nodes.length; i++) {
      starts.add(nodes[i]);
    }
    return starts;
  }

  /**
   * Sorts the children of the node, which are placed around it in this order, by the edges that
   * lead to them; without an edge order they keep the order of the edges at the node.
   */
  private void orderChildren(mA graph, V node, List children) {
    // Without an edge order or with fewer than two children, the children keep the order in which
    // the edges reached them.
    if (edgeOrder == null || children.size() < 2) {
      return;
    }
    // Maps each neighbour to the first edge that joins it to the node, so with parallel edges only
    // the first is compared.
    final java.util.Map edgeTo = new java.util.HashMap();
    for (y.A.X it = node.edges(); it.ă(); it.Ă()) {
      final V other = it.ċ().opposite(node);
      if (!edgeTo.containsKey(other)) {
        edgeTo.put(other, it.ċ());
      }
    }
    java.util.Collections.sort(children, new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return edgeOrder.compare(edgeTo.get(a), edgeTo.get(b));
      }
    });
  }

  /**
   * Returns the angle a child balloon of the given radius takes on a circle of the given distance:
   * neighbours that take their angles keep the minimal node distance along the chord.
   */
  private double angle(double radius, double d) {
    // A chord across angle a on a circle of radius d is 2d·sin(a/2); equating it to the balloon
    // diameter plus the node distance gives this angle. Example: radius 10, node distance 0, d 65
    // gives 2·asin(0.154) ≈ 0.31. The clamp caps the angle at π.
    return 2.0 * Math.asin(Math.min(1.0, (radius + minimalNodeDistance * 0.5) / d));
  }

  /**
   * The total angle the children need at distance d; Ĵ grows d until it fits the wedge.
   */
  private double angles(List kids, double[] radius, double d) {
    double sum = 0.0;
    for (int c = 0; c < kids.size(); c++) {
      sum += angle(radius[((V) kids.get(c)).index()], d);
    }
    return sum;
  }

  private static double halfDiagonal(mA graph, V v) {
    // Example: a box 30 wide and 40 high gives 0.5 · 50 = 25.
    final GA box = graph.Ę(v);
    return 0.5 * Math.sqrt(box.getWidth() * box.getWidth() + box.getHeight() * box.getHeight());
  }
}
