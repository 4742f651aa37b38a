/*
 * Computes a radial placement: Ĵ splits the graph into connected components, lays out each with
 * its center on the x axis, and lines them up from left to right. For each component,
 * layoutComponent picks a center node and builds a layering tree from it. It then counts the
 * leaves under each tree node to split angles, computes one radius per layer, and moves the nodes.
 * Finally it routes every edge and, if asked, places node labels. The maps keyed by node (layer,
 * parent, angle and sectors) are made fresh for each component and handed between the helpers. The
 * layering must exist before sectors are split, and radii and angles before edges are routed. The
 * setters check or clamp their values, which are read only while Ĵ runs.
 */
package y.G.M;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.GA;
import y.G.dA;
import y.G.mA;
import y.G.x;
import y.I.M;
import y.I.O;

/**
 * Lays out the nodes of each connected component on circles around a center node: the nodes of
 * layer <i>k</i> lie on the <i>k</i>-th circle, and every node gets a sector of the angle its
 * parent in the layering tree has, as wide as the share of the leaves below it. Circles are as far
 * apart as the minimum layer distance asks for and wide enough that the nodes on them keep the
 * minimum node distance.
 * <p>
 * The center is chosen by the center strategy ({@link #Ī(byte)}): 0 a node without incoming edges,
 * 1 the node whose farthest node is nearest, 2 the node with the smallest sum of distances to the
 * others, 3 the first node marked by the data provider under {@link y.G.y_2#ă}. The layering
 * ({@link #ĩ(byte)}) is 4 breadth first from the center, 1 along the directions of the edges
 * first, or 7 like 4 with all leaves moved to the outermost circle. Edges ({@link #Ĩ(byte)}) are
 * 1 straight lines, 5 arcs along the circle of their inner end, 6 radial polylines that run along
 * rays and circles, or 7 curves that bend halfway between their circles.
 */
public class N extends y.G.kA {

  /**
   * The byte codes are those listed in the class comment; angle settings are in degrees and are
   * turned into radians where they are used.
   */
  private byte centerStrategy = 1;
  private byte layeringStrategy = 4;
  private byte routingStyle = 1;
  private double minimumLayerDistance = 100;
  private double minimumNodeDistance = 30;
  private double minimumEdgeDistance = 10;
  private double maximumChildSectorSize = 180;
  private double minimumSectorDistance = 0;
  private int smoothness = 21;
  private boolean labeling;
  private byte labelingStyle;
  private boolean considerLabelPositions;
  private final y.G.V bundling = new y.G.V();

  public N() {
  }

  /** Returns the center strategy (see {@link #Ī(byte)}). */
  public byte getCenterStrategy() {
    return centerStrategy;
  }

  /**
   * Sets the center strategy: 0 a node without incoming edges, 1 the most central node, 2 the node
   * with the smallest sum of distances, 3 a selected node.
   */
  public void Ī(byte strategy) {
    // A value out of range throws and leaves the previous strategy in place.
    if (strategy < 0 || strategy > 3) {
      throw new IllegalArgumentException("Invalid center strategy: " + strategy);
    }
    this.centerStrategy = strategy;
  }

  /** Returns the layering strategy (see {@link #ĩ(byte)}). */
  public byte getLayeringStrategy() {
    return layeringStrategy;
  }

  /**
   * Sets the layering strategy: 4 breadth first, 1 along the edge directions first, 7 breadth first
   * with all leaves on the outermost circle.
   */
  public void ĩ(byte strategy) {
    if (strategy != 1 && strategy != 4 && strategy != 7) {
      throw new IllegalArgumentException("Invalid layering strategy: " + strategy);
    }
    this.layeringStrategy = strategy;
  }

  /** Returns the edge routing style (see {@link #Ĩ(byte)}). */
  public byte getRoutingStyle() {
    return routingStyle;
  }

  /**
   * Sets the edge routing style: 1 straight lines, 5 arcs, 6 radial polylines, 7 curves.
   */
  public void Ĩ(byte style) {
    if (style != 1 && style != 5 && style != 6 && style != 7) {
      throw new IllegalArgumentException("Invalid edge routing style: " + style);
    }
    this.routingStyle = style;
  }

  /** Returns the minimum distance between two neighbouring circles. */
  public double getMinimumLayerDistance() {
    return minimumLayerDistance;
  }

  public void Ň(double distance) {
    // Negative distances are stored as 0, as in the other distance setters.
    this.minimumLayerDistance = Math.max(0, distance);
  }

  /** Returns the minimum distance between two nodes on one circle. */
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  public void ň(double distance) {
    this.minimumNodeDistance = Math.max(0, distance);
  }

  /** Returns the distance between edges that run along the same circle between the same nodes. */
  public double getMinimumEdgeDistance() {
    return minimumEdgeDistance;
  }

  public void ņ(double distance) {
    this.minimumEdgeDistance = Math.max(0, distance);
  }

  /** Returns the largest angle, in degrees, the children of a node other than the center share. */
  public double getMaximumChildSectorSize() {
    return maximumChildSectorSize;
  }

  public void ŀ(double degrees) {
    // Clamped to 1..360 degrees, so a child sector is never empty or wider than a full turn; for
    // example, 500 becomes 360 and 0 becomes 1.
    this.maximumChildSectorSize = Math.max(1, Math.min(360, degrees));
  }

  /**
   * Returns the gap, in degrees, kept between the sectors of neighbouring children with layering
   * 7.
   */
  public double getMinimumSectorDistance() {
    return minimumSectorDistance;
  }

  public void ł(double degrees) {
    this.minimumSectorDistance = Math.max(0, degrees);
  }

  /**
   * Returns the angle, in degrees, covered by one straight piece of an arc or curve; smaller
   * values give smoother edges.
   */
  public int getSmoothness() {
    return smoothness;
  }

  public void ŉ(int degrees) {
    // At least 1, which keeps the division by smoothness in arc defined.
    this.smoothness = Math.max(1, degrees);
  }

  /** Sets whether the node labels are placed. */
  public void setLabeling(boolean enabled) {
    this.labeling = enabled;
  }

  /**
   * Sets how node labels are placed: 0 along the ray from the center, 1 like 0 for leaves only, 2
   * horizontally on the outer side of the node.
   */
  public void ħ(byte style) {
    if (style < 0 || style > 2) {
      throw new IllegalArgumentException("Invalid labeling style: " + style);
    }
    this.labelingStyle = style;
  }

  /** Sets whether the current boxes of the node labels count as part of the nodes. */
  public void setConsiderLabelPositions(boolean consider) {
    this.considerLabelPositions = consider;
  }

  /** Returns the settings of edge bundling. */
  public y.G.V getBundling() {
    return bundling;
  }

  public boolean ĵ(mA graph) {
    // Accepts every graph; no precondition is checked.
    return true;
  }

  public void Ĵ(mA graph) {
    if (graph.Ĝ() == 0) {
      return;
    }
    final V[] nodes = graph.ğ();
    // Indexed by node index and filled by component, so each component is laid out once, starting
    // from its first node in the order of ğ.
    final boolean[] done = new boolean[graph.Ĝ()];
    double offset = 0;
    for (int i = 0; i < nodes.length; i++) {
      if (done[nodes[i].index()]) {
        continue;
      }
      final List component = component(nodes[i], done);
      // The first call only measures: it lays the component out at x 0 and returns its outer
      // radius, to which half the largest node size is added so the extent covers the nodes on
      // that circle. The second call places it again at its final center.
      final double extent = layoutComponent(graph, component, 0) + maxSize(graph, component) * 0.5;
      // With a first extent of 150, a next component of extent 80 gets center 150 + 30 + 80 = 260
      // (default node distance 30) and the running offset becomes 340; the first component, found
      // at i 0, stays at 0.
      final double center = i == 0 ? 0 : offset + minimumNodeDistance + extent;
      layoutComponent(graph, component, center);
      // the next component lies right of this one
      offset = center + extent;
    }
  }

  /** Returns the nodes reachable from the start over edges of either direction. */
  private static List component(V start, boolean[] done) {
    // Breadth first over the growing result list; done is shared with Ĵ, so a node is marked when
    // first added and never enters two components.
    final List result = new ArrayList();
    done[start.index()] = true;
    result.add(start);
    for (int i = 0; i < result.size(); i++) {
      final V v = (V) result.get(i);
      for (X ec = v.edges(); ec.ă(); ec.Ă()) {
        final V w = ec.ċ().opposite(v);
        if (!done[w.index()]) {
          done[w.index()] = true;
          result.add(w);
        }
      }
    }
    return result;
  }

  /**
   * Lays out one component around a center at (<code>offset</code>, 0) and returns the radius of
   * its outermost circle.
   */
  private double layoutComponent(mA graph, List component, double offset) {
    final V center = center(graph, component);
    final Map layer = new HashMap();
    final Map parent = new HashMap();
    // order holds each parent before its children, which both the leaf count and the sector split
    // below rely on.
    final List order = layering(center, layer, parent);
    final Map children = new HashMap();
    // Every node gets a list first, so later lookups never meet null, also for leaves.
    for (int i = 0; i < order.size(); i++) {
      children.put(order.get(i), new ArrayList());
    }
    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      final V p = (V) parent.get(v);
      if (p != null) {
        ((List) children.get(p)).add(v);
      }
    }
    // Moving leaves keeps their parents and sectors; only their circle changes, so each leaf keeps
    // its angle but sits on the deepest circle.
    if (layeringStrategy == 7) {
      // leaves go to the outermost circle
      int deepest = 0;
      for (int i = 0; i < order.size(); i++) {
        deepest = Math.max(deepest, ((Integer) layer.get(order.get(i))).intValue());
      }
      for (int i = 0; i < order.size(); i++) {
        final V v = (V) order.get(i);
        // The center stays on layer 0 even without children, as in a one-node component.
        if (v != center && ((List) children.get(v)).isEmpty()) {
          layer.put(v, Integer.valueOf(deepest));
        }
      }
    }

    // sectors: every node gets a share of its parent's angle by the leaves below it
    final Map leaves = new HashMap();
    // Walking order backwards visits children before parents, so their counts are ready: a leaf
    // counts 1 and an inner node the sum over its children, e.g. children counting 1 and 2 give 3.
    for (int i = order.size() - 1; i >= 0; i--) {
      final V v = (V) order.get(i);
      final List cs = (List) children.get(v);
      int count = cs.isEmpty() ? 1 : 0;
      for (int k = 0; k < cs.size(); k++) {
        count += ((Integer) leaves.get(cs.get(k))).intValue();
      }
      leaves.put(v, Integer.valueOf(count));
    }
    final Map angle = new HashMap();
    final Map sectorStart = new HashMap();
    final Map sectorWidth = new HashMap();
    angle.put(center, Double.valueOf(0));
    sectorStart.put(center, Double.valueOf(0));
    // The center owns the full turn starting at angle 0; its position does not depend on its angle
    // because radius[0] stays 0.
    sectorWidth.put(center, Double.valueOf(2 * Math.PI));
    final double gap = layeringStrategy == 7 ? Math.toRadians(minimumSectorDistance) : 0;
    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      final List cs = (List) children.get(v);
      if (cs.isEmpty()) {
        continue;
      }
      double start = ((Double) sectorStart.get(v)).doubleValue();
      double width = ((Double) sectorWidth.get(v)).doubleValue();
      if (v != center) {
        // Only non-center parents are narrowed: a wider sector is cut to the limit and kept
        // centered on the old one, so 270 degrees with limit 180 starts 45 degrees later.
        final double limit = Math.toRadians(maximumChildSectorSize);
        if (width > limit) {
          start += (width - limit) * 0.5;
          width = limit;
        }
      }
      // Gaps are nonzero only with layering 7 and never take more than half the sector, so the
      // leaves always keep at least half of it.
      final double gaps = Math.min(gap * (cs.size() - 1), width * 0.5);
      // With no gaps, a width of 90 degrees and children with 1, 1 and 2 leaves give a share of
      // 22.5 degrees and sectors of 22.5, 22.5 and 45 degrees, each child's angle at the middle of
      // its sector.
      final double share = (width - gaps) / ((Integer) leaves.get(v)).intValue();
      final double step = cs.size() > 1 ? gaps / (cs.size() - 1) : 0;
      double a = start;
      for (int k = 0; k < cs.size(); k++) {
        final V c = (V) cs.get(k);
        final double w = share * ((Integer) leaves.get(c)).intValue();
        sectorStart.put(c, Double.valueOf(a));
        sectorWidth.put(c, Double.valueOf(w));
        angle.put(c, Double.valueOf(a + w * 0.5));
        a += w + step;
      }
    }

    // radii: far enough from the inner circle and wide enough for the nodes on the circle
    int layers = 0;
    for (int i = 0; i < order.size(); i++) {
      layers = Math.max(layers, ((Integer) layer.get(order.get(i))).intValue() + 1);
    }
    final List[] byLayer = new List[layers];
    final double[] maxSize = new double[layers];
    for (int k = 0; k < layers; k++) {
      byLayer[k] = new ArrayList();
    }
    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      final int k = ((Integer) layer.get(v)).intValue();
      byLayer[k].add(v);
      maxSize[k] = Math.max(maxSize[k], size(graph, v));
    }
    final double[] radius = new double[layers];
    for (int k = 1; k < layers; k++) {
      // Starts from the previous circle plus half the largest node on each of the two layers plus
      // the layer distance, so nodes of neighbouring circles do not overlap radially.
      double r = radius[k - 1] + (maxSize[k - 1] + maxSize[k]) * 0.5 + minimumLayerDistance;
      final List ring = byLayer[k];
      if (ring.size() > 1) {
        // Sorting by angle makes each pair below neighbours on the circle, the last wrapping round
        // to the first.
        final Object[] sorted = ring.toArray();
        Arrays.sort(sorted, new Comparator() {
          public int compare(Object o1, Object o2) {
            return Double.compare(((Double) angle.get(o1)).doubleValue(),
                ((Double) angle.get(o2)).doubleValue());
          }
        });
        for (int j = 0; j < sorted.length; j++) {
          final V a = (V) sorted[j];
          final V b = (V) sorted[(j + 1) % sorted.length];
          double delta = ((Double) angle.get(b)).doubleValue() - ((Double) angle.get(a)).doubleValue();
          // The wrap-around pair has a negative difference, made positive by adding a full turn.
          if (delta <= 0) {
            delta += 2 * Math.PI;
          }
          final double needed = (size(graph, a) + size(graph, b)) * 0.5 + minimumNodeDistance;
          // The arc r times delta between neighbours must hold half of each size plus
          // minimumNodeDistance: sizes 40 and 40 need 70, and a gap of 45 degrees (about 0.785)
          // pushes r to at least about 89.1.
          r = Math.max(r, needed / delta);
        }
      }
      radius[k] = r;
    }

    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      final double r = radius[((Integer) layer.get(v)).intValue()];
      final double t = ((Double) angle.get(v)).doubleValue();
      // Polar to cartesian around (offset, 0): graph.Ą receives the point on the node's circle at
      // its angle.
      graph.Ą(v, offset + r * Math.cos(t), r * Math.sin(t));
    }

    final O origin = new O(offset, 0);
    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      // Each edge is routed once, from its source; both its ends lie in this component.
      for (X ec = v.outEdges(); ec.ă(); ec.Ă()) {
        route(graph, ec.ċ(), origin, layer, radius, angle);
      }
    }
    if (labeling) {
      for (int i = 0; i < order.size(); i++) {
        final V v = (V) order.get(i);
        // Style 1 labels only nodes without children; other styles label every node.
        if (labelingStyle != 1 || ((List) children.get(v)).isEmpty()) {
          placeLabels(graph, v, origin, ((Double) angle.get(v)).doubleValue());
        }
      }
    }
    // Ĵ uses this value as the extent of the component.
    return layers > 0 ? radius[layers - 1] : 0;
  }

  /** Returns the center of the component according to the center strategy. */
  private V center(mA graph, List component) {
    final V first = (V) component.get(0);
    // If there is no provider or no component node is marked, strategy 3 falls through to the
    // in-degree rule at the end.
    if (centerStrategy == 3) {
      final y.A.L selected = graph.Ă(y.G.y_2.ă);
      if (selected != null) {
        for (int i = 0; i < component.size(); i++) {
          if (selected.Ă(component.get(i))) {
            return (V) component.get(i);
          }
        }
      }
    }
    if (centerStrategy == 1 || centerStrategy == 2) {
      V best = first;
      long bestValue = Long.MAX_VALUE;
      for (int i = 0; i < component.size(); i++) {
        final V v = (V) component.get(i);
        final Map dist = new HashMap();
        // Distances are the layers the layering strategy assigns, so with layering 1 they may
        // follow edge directions first; one layering per candidate makes the cost grow with the
        // node count times the component size.
        final List bfs = layering(v, dist, new HashMap());
        long value = 0;
        for (int k = 0; k < bfs.size(); k++) {
          final long d = ((Integer) dist.get(bfs.get(k))).intValue();
          value = centerStrategy == 1 ? Math.max(value, d) : value + d;
        }
        // Strategy 1 minimises the largest layer and strategy 2 the sum of layers; the strict
        // comparison keeps the earliest node on ties.
        if (value < bestValue) {
          bestValue = value;
          best = v;
        }
      }
      return best;
    }
    // Strategy 0, and the fallback of strategy 3: the first node without incoming edges, else the
    // first node of the component.
    for (int i = 0; i < component.size(); i++) {
      if (((V) component.get(i)).inDegree() == 0) {
        return (V) component.get(i);
      }
    }
    return first;
  }

  /**
   * Assigns the layers and the parents in the layering tree, starting at the center, and returns
   * the nodes in the order they were reached.
   */
  private List layering(V center, Map layer, Map parent) {
    final List order = new ArrayList();
    layer.put(center, Integer.valueOf(0));
    order.add(center);
    // With layering 1, a first pass follows only outgoing edges, so nodes reachable that way get
    // their layers from directed paths.
    if (layeringStrategy == 1) {
      // along the edge directions first
      for (int i = 0; i < order.size(); i++) {
        final V v = (V) order.get(i);
        for (X ec = v.outEdges(); ec.ă(); ec.Ă()) {
          reach(v, ec.ċ().target(), layer, parent, order);
        }
      }
    }
    // This pass starts again at index 0 and reaches the remaining nodes over edges of either
    // direction; layers already set by the directed pass stay.
    for (int i = 0; i < order.size(); i++) {
      final V v = (V) order.get(i);
      for (X ec = v.edges(); ec.ă(); ec.Ă()) {
        reach(v, ec.ċ().opposite(v), layer, parent, order);
      }
    }
    return order;
  }

  private static void reach(V from, V to, Map layer, Map parent, List order) {
    // The first visit wins: it fixes the layer as one more than the parent's and records the
    // parent, and later edges to the node change nothing.
    if (!layer.containsKey(to)) {
      layer.put(to, Integer.valueOf(((Integer) layer.get(from)).intValue() + 1));
      parent.put(to, from);
      order.add(to);
    }
  }

  /**
   * Returns the size a node takes on its circle: the diagonal of its box, with the boxes of its
   * labels when they count.
   */
  private double size(mA graph, V v) {
    final GA box = graph.Ę(v);
    double minX = box.getX();
    double minY = box.getY();
    double maxX = minX + box.getWidth();
    double maxY = minY + box.getHeight();
    // Label boxes enlarge the size when their positions count or when labels are about to be
    // placed.
    if (considerLabelPositions || labeling) {
      final x[] labels = graph.ė(v);
      for (int i = 0; i < labels.length; i++) {
        final M b = labels[i].getOrientedBox().ā();
        // The union of the node box and the current label boxes.
        if (considerLabelPositions) {
          minX = Math.min(minX, b.x);
          minY = Math.min(minY, b.y);
          maxX = Math.max(maxX, b.x + b.ʴ);
          maxY = Math.max(maxY, b.y + b.ʳ);
        } else {
          // a placed label may end up on any side of the node
          maxX += Math.max(b.ʴ, b.ʳ);
        }
      }
    }
    // A 30 by 20 box without labels gives about 36.06, its diagonal, which bounds the box in any
    // rotation on the circle.
    final double w = maxX - minX;
    final double h = maxY - minY;
    return Math.sqrt(w * w + h * h);
  }

  /**
   * The largest size in the component, which Ĵ uses to pad the outer radius.
   */
  private double maxSize(mA graph, List component) {
    double result = 0;
    for (int i = 0; i < component.size(); i++) {
      result = Math.max(result, size(graph, (V) component.get(i)));
    }
    return result;
  }

  /**
   * Routes the edge from center to center in the routing style.
   */
  private void route(mA graph, J e, O origin, Map layer, double[] radius, Map angle) {
    // Old bends are dropped and both end points set to (0, 0) before any new bends are added.
    final y.G.T_2 path = graph.Ē(e);
    path.clearPoints();
    path.setSourcePoint(new O(0, 0));
    path.setTargetPoint(new O(0, 0));
    // The straight style and self-loops keep the path without bends.
    if (routingStyle == 1 || e.isSelfLoop()) {
      return;
    }
    final int ls = ((Integer) layer.get(e.source())).intValue();
    final int lt = ((Integer) layer.get(e.target())).intValue();
    final double as = ((Double) angle.get(e.source())).doubleValue();
    final double at = ((Double) angle.get(e.target())).doubleValue();
    final List points = new ArrayList();
    if (ls == lt) {
      if (ls == 0) {
        return;
      }
      // along the circle of both ends; parallel edges further out
      final double r = radius[ls] + parallelIndex(e) * minimumEdgeDistance;
      arc(points, origin, r, as, at);
    } else if (routingStyle == 5) {
      // along the circle of the inner end, then straight to the outer end; edges at the center
      // stay straight
      if (Math.min(ls, lt) == 0) {
        return;
      }
      if (ls < lt) {
        arc(points, origin, radius[ls], as, at);
      } else {
        arc(points, origin, radius[lt], at, as);
        java.util.Collections.reverse(points);
      }
    } else if (routingStyle == 6) {
      // along the rays to the circle between both ends and along that circle
      final double r = (radius[ls] + radius[lt]) * 0.5;
      // Points on both rays at the middle radius make the bends where the edge turns onto and off
      // that circle.
      points.add(point(origin, r, as));
      arc(points, origin, r, as, at);
      points.add(point(origin, r, at));
    } else {
      // a curve through the middle between both circles
      final double r = (radius[ls] + radius[lt]) * 0.5;
      arc(points, origin, r, as, at);
      // When the angles lie within smoothness degrees of each other, the arc adds no point, so one
      // point at the mean angle still bends the edge.
      if (points.isEmpty()) {
        points.add(point(origin, r, (as + at) * 0.5));
      }
    }
    for (int i = 0; i < points.size(); i++) {
      final O p = (O) points.get(i);
      path.addPoint(p.ā, p.Ą);
    }
  }

  /**
   * Adds the points of the arc of the given radius from angle <code>from</code> to angle
   * <code>to</code>, the shorter way round, one every <code>smoothness</code> degrees, without its
   * ends.
   */
  private void arc(List points, O origin, double r, double from, double to) {
    double delta = to - from;
    // Bringing delta into minus pi to pi makes the arc go the shorter way.
    while (delta > Math.PI) {
      delta -= 2 * Math.PI;
    }
    while (delta < -Math.PI) {
      delta += 2 * Math.PI;
    }
    // For 90 degrees with smoothness 21, ceil(4.29) = 5 pieces add 4 points, at 18, 36, 54 and 72
    // degrees past from; a difference of at most smoothness degrees adds none.
    final int pieces = (int) Math.ceil(Math.abs(Math.toDegrees(delta)) / smoothness);
    for (int k = 1; k < pieces; k++) {
      points.add(point(origin, r, from + delta * k / pieces));
    }
  }

  private static O point(O origin, double r, double t) {
    return new O(origin.ā + r * Math.cos(t), origin.Ą + r * Math.sin(t));
  }

  /** Returns how many edges between the same two nodes come before the given one. */
  private static int parallelIndex(J e) {
    int index = 0;
    // Counts, in the source's edge order, the earlier edges joining the same two nodes in either
    // direction; the loop stops at e itself.
    for (X ec = e.source().edges(); ec.ă(); ec.Ă()) {
      final J other = ec.ċ();
      if (other == e) {
        break;
      }
      if (other.opposite(e.source()) == e.target()) {
        index++;
      }
    }
    return index;
  }

  /**
   * Gives each label of the node (that lets its place be set) the place its model offers that lies
   * farthest outwards: along the ray from the center, or horizontally on the outer side.
   */
  private void placeLabels(mA graph, V v, O origin, double t) {
    final x[] labels = graph.ė(v);
    final GA box = graph.Ę(v);
    final double cx = box.getX() + box.getWidth() * 0.5;
    final double cy = box.getY() + box.getHeight() * 0.5;
    // Style 2 points left or right, by which side of the component center's x the node center lies
    // on. Otherwise the direction is the unit ray at the node's angle, so the center node, at
    // angle 0, points right.
    final double dx = labelingStyle == 2 ? (cx >= origin.ā ? 1 : -1) : Math.cos(t);
    final double dy = labelingStyle == 2 ? 0 : Math.sin(t);
    for (int i = 0; i < labels.length; i++) {
      // Only labels of type dA can take a new model parameter; others keep their place.
      if (!(labels[i] instanceof dA)) {
        continue;
      }
      final y.A.b candidates = labels[i].getLabelModel().getCandidates(labels[i], box);
      Object best = null;
      double bestValue = -Double.MAX_VALUE;
      for (final java.util.Iterator it = candidates.iterator(); it.hasNext();) {
        final Object o = it.next();
        if (!(o instanceof y.G.OA)) {
          continue;
        }
        final y.G.OA candidate = (y.G.OA) o;
        final M b = candidate.getBox().ā();
        // The score is how far the candidate box's center lies from the node center along that
        // direction; the highest wins, and ties keep the first.
        final double value = (b.x + b.ʴ * 0.5 - cx) * dx + (b.y + b.ʳ * 0.5 - cy) * dy;
        if (value > bestValue) {
          bestValue = value;
          best = candidate.getParameter();
        }
      }
      // If the model offers no candidate of type OA, the label is left as it was.
      if (best != null) {
        ((dA) labels[i]).setModelParameter(best);
      }
    }
  }
}
