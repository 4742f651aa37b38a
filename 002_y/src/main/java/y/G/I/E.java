/*
 * Runs a force-directed layout on the graph's node boxes and holds its validated settings. Ĵ
 * copies node centres and half sizes into arrays indexed in graph.ğ() order, and derives a
 * mobility per node and a length and downward pull per edge. It then runs a cooling loop of
 * pairwise repulsion, edge springs and gravity, with steps capped by a falling temperature. The
 * restriction clamps the arrays after every round and once more at the end, overlaps are pushed
 * apart after the loop, and the centres are written back with edge paths reset. Setting the static
 * flag ओ ends the loop before its next round.
 */
package y.G.I;

import java.util.Random;

import y.A.J;
import y.A.L;
import y.A.V;
import y.G.GA;
import y.G.T_2;
import y.G.kA;
import y.G.mA;

/**
 * The organic layout: nodes repel each other, edges pull their end nodes towards the preferred
 * edge length, and the whole drawing is drawn together by the compactness. Node positions of the
 * input are the starting point. The graph may carry data under the keys of this class: preferred
 * lengths per edge ({@link #ঋ}, {@link #ۉ}), edge directedness ({@link #व}) and orientation
 * weights ({@link #ঊ}), both pulling an edge's target below its source, the nodes that may move
 * for the subset scopes ({@link #र}), and group nodes whose bounds or contents stay fixed
 * ({@link #अ} with the values {@link #ई} and {@link #त}). The substructure and clustering settings
 * are read by the filters in y.G.I.B.
 */
public class E extends kA {
  /** Set while the layout is traced; other classes check it to stop loops early. */
  public static boolean ओ;

  /** Key of the data provider that gives edges their own preferred length (double). */
  public static final Object ঋ = "y.G.I.E.PREFERRED_EDGE_LENGTH_DPKEY";

  /** Key of the data provider that gives edges a lower bound of their preferred length (double). */
  public static final Object ۉ = "y.G.I.E.MINIMAL_EDGE_LENGTH_DPKEY";

  /** Key of the data provider that gives edges a directedness weight (double, 0 is undirected). */
  public static final Object व = "y.G.I.E.EDGE_DIRECTEDNESS_DPKEY";

  /** Key of the data provider that marks the nodes that may move in the subset scopes. */
  public static final Object र = "y.G.I.E.AFFECTED_NODES_DPKEY";

  /** Key of the data provider that gives group nodes one of {@link #ई} and {@link #त}. */
  public static final Object अ = "y.G.I.E.GROUP_NODE_MODE_DPKEY";

  /** Group node mode: the group node's bounds stay where they are. */
  public static final Object ई = "y.G.I.E.GROUP_NODE_MODE_FIX_BOUNDS";

  /** Group node mode: the group node and its contents stay where they are. */
  public static final Object त = "y.G.I.E.GROUP_NODE_MODE_FIX_CONTENTS";

  /** Key of the data provider that gives edges an orientation weight (double, 0 is none). */
  public static final Object ঊ = "y.G.I.E.EDGE_ORIENTATION_DPKEY";

  /** Key of the data provider that marks nodes excluded from group substructures. */
  public static final Object ড = "y.G.I.E.GROUP_SUBSTRUCTURE_EXCLUDED_NODES_DPKEY";

  /**
   * The range 0 to 3 is kept by Ğ; Ĵ only tells scope 2, which freezes nodes outside the subset,
   * apart from 1 and 3, which slow them to 0.2.
   */
  private byte scope = 0;
  /**
   * Unless this is set and the scope is not 0, the र provider is never read and every node may
   * move fully.
   */
  private boolean subsetEnabled;
  /**
   * Besides being the default edge length, its square is the repulsion constant k2 and it sets the
   * starting temperature of Ĵ.
   */
  private double preferredEdgeLength = 40.0;
  /**
   * Used as the spacing in repulsion and overlap removal, and handed to the shape layouts made by
   * ć.
   */
  private double minimalNodeDistance = 10.0;
  private boolean nodeSizeAware = true;
  private boolean nodeLabelsConsidered;
  private boolean integratedEdgeLabeling;
  private boolean nodeOverlapsAllowed;
  private boolean nodeEdgeOverlapsAvoided;
  /**
   * Ĵ turns it into gravity c²/2, which is 0.125 by default; 0 switches gravity off.
   */
  private double compactness = 0.5;
  /**
   * Ĵ runs 30 + ratio × 270 rounds, which is 192 by default.
   */
  private double qualityTimeRatio = 0.6;
  /**
   * 0 turns the deadline off rather than stopping at once; see the check in the loop.
   */
  private long maximumDuration = 30000L;
  /**
   * When set, Ĵ seeds its Random with 42, so the jitter and the tie-breaking directions repeat.
   */
  private boolean deterministic = true;
  private boolean multiThreadingAllowed = true;
  private boolean automaticGroupNodeCompaction;
  private double groupNodeCompactness = 0.4;
  private byte clustering = 0;
  private boolean clusterAsGroupSubstructure;
  /**
   * Never null, because Ă replaces null with G.ā, so Ĵ calls it without a check.
   */
  private G restriction = G.ā;

  private byte cycleStyle = 0;
  private boolean cycleSizeAdaptive;
  private byte chainStyle = 0;
  private boolean chainSizeAdaptive;
  private boolean chainSeparateTypes;
  /**
   * This class has no setters for the minimum sizes, so they keep these defaults.
   */
  private int chainMinimumSize = 4;
  private byte parallelStyle = 0;
  private int parallelMinimumSize = 3;
  private byte starStyle = 0;
  private boolean starSeparateTypes;
  private int starMinimumSize = 4;
  private byte treeStyle = 0;
  private byte groupSubstructureScope = 0;
  private int groupSubstructureMinimumSize = 2;

  /** Creates an organic layout with the default settings. */
  public E() {
  }

  // ---- scope ----

  /** Sets the scope: 0 all nodes, 1 mainly the subset, 2 only the subset, 3 mainly the subset by geometry. */
  public void Ğ(byte scope) {
    // Out-of-range values throw and leave the old scope in place.
    if (scope < 0 || scope > 3) {
      throw new IllegalArgumentException("Invalid scope: " + scope);
    }
    this.scope = scope;
  }

  /** Returns the scope. */
  public byte getScope() {
    return scope;
  }

  /** Sets whether the subset ({@link #र}) is read; the scopes 1 to 3 need it. */
  public void setSubsetEnabled(boolean enabled) {
    this.subsetEnabled = enabled;
  }

  // ---- distances ----

  /** Sets the preferred edge length. */
  public void Ĩ(double length) {
    // Zero is accepted; Ĵ later raises each edge length to at least 1.
    if (length < 0.0) {
      throw new IllegalArgumentException("Negative edge length: " + length);
    }
    this.preferredEdgeLength = length;
  }

  /** Returns the preferred edge length. */
  public double getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  /** Sets the distance kept between node boxes when overlaps are not allowed. */
  public void Ĭ(double distance) {
    // Negative values are clamped to 0 rather than rejected.
    this.minimalNodeDistance = Math.max(0.0, distance);
  }

  /** Returns the distance kept between node boxes when overlaps are not allowed. */
  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /** Sets whether distances are measured between node borders instead of node centers. */
  public void setNodeSizeAware(boolean aware) {
    this.nodeSizeAware = aware;
  }

  /** Sets whether node labels count as part of their nodes. */
  public void setNodeLabelsConsidered(boolean considered) {
    this.nodeLabelsConsidered = considered;
  }

  /** Returns whether node labels count as part of their nodes. */
  public boolean isNodeLabelsConsidered() {
    return nodeLabelsConsidered;
  }

  /** Sets whether edge labels are placed together with the layout. */
  public void setIntegratedEdgeLabeling(boolean integrated) {
    this.integratedEdgeLabeling = integrated;
  }

  /** Returns whether edge labels are placed together with the layout. */
  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  /** Sets whether nodes may overlap. */
  public void setNodeOverlapsAllowed(boolean allowed) {
    this.nodeOverlapsAllowed = allowed;
  }

  /** Returns whether nodes may overlap. */
  public boolean isNodeOverlapsAllowed() {
    return nodeOverlapsAllowed;
  }

  /** Sets whether nodes are kept away from edges they do not belong to. */
  public void setNodeEdgeOverlapsAvoided(boolean avoided) {
    this.nodeEdgeOverlapsAvoided = avoided;
  }

  /** Sets the compactness between 0 (loose) and 1 (compact). */
  public void ħ(double compactness) {
    if (compactness < 0.0 || compactness > 1.0) {
      throw new IllegalArgumentException("Compactness must lie in [0,1]: " + compactness);
    }
    this.compactness = compactness;
  }

  /** Returns the compactness. */
  public double getCompactness() {
    return compactness;
  }

  // ---- running time ----

  /** Sets the ratio between quality (1) and speed (0). */
  public void ĥ(double ratio) {
    if (ratio < 0.0 || ratio > 1.0) {
      throw new IllegalArgumentException("Ratio must lie in [0,1]: " + ratio);
    }
    this.qualityTimeRatio = ratio;
  }

  /** Returns the ratio between quality (1) and speed (0). */
  public double getQualityTimeRatio() {
    return qualityTimeRatio;
  }

  /** Sets the longest time in milliseconds the iterations may take. */
  public void ē(long duration) {
    // Zero is accepted and means no time limit.
    if (duration < 0L) {
      throw new IllegalArgumentException("Negative duration: " + duration);
    }
    this.maximumDuration = duration;
  }

  /** Returns the longest time in milliseconds the iterations may take. */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  /** Sets whether equal input gives equal output (a fixed random seed). */
  public void setDeterministic(boolean deterministic) {
    this.deterministic = deterministic;
  }

  /** Sets whether the layout may use several threads. */
  public void setMultiThreadingAllowed(boolean allowed) {
    this.multiThreadingAllowed = allowed;
  }

  // ---- groups and clustering ----

  /** Sets whether group nodes are compacted automatically. */
  public void setAutomaticGroupNodeCompaction(boolean automatic) {
    this.automaticGroupNodeCompaction = automatic;
  }

  /** Returns whether group nodes are compacted automatically. */
  public boolean isAutomaticGroupNodeCompaction() {
    return automaticGroupNodeCompaction;
  }

  /** Sets the group node compactness between 0 and 1. */
  public void ĩ(double compactness) {
    if (compactness < 0.0 || compactness > 1.0) {
      throw new IllegalArgumentException("Compactness must lie in [0,1]: " + compactness);
    }
    this.groupNodeCompactness = compactness;
  }

  /** Returns the group node compactness. */
  public double getGroupNodeCompactness() {
    return groupNodeCompactness;
  }

  /** Sets the automatic clustering: 0 none, 1 Louvain modularity, 2 edge betweenness, 3 label propagation. */
  public void setClustering(byte clustering) {
    this.clustering = clustering;
  }

  /** Returns the automatic clustering. */
  public byte getClustering() {
    return clustering;
  }

  /** Sets whether clusters are laid out as group substructures. */
  public void setClusterAsGroupSubstructure(boolean asGroups) {
    this.clusterAsGroupSubstructure = asGroups;
  }

  /** Returns whether clusters are laid out as group substructures. */
  public boolean isClusterAsGroupSubstructure() {
    return clusterAsGroupSubstructure;
  }

  /** Sets the output restriction. */
  public void Ă(G restriction) {
    // Null falls back to G.ā.
    this.restriction = restriction != null ? restriction : G.ā;
  }

  // ---- substructures ----

  /** Sets the cycle style: 0 none, 5 circular, 9 circular nested. */
  public void setCycleStyle(byte style) {
    this.cycleStyle = style;
  }

  /** Returns the cycle style. */
  public byte getCycleStyle() {
    return cycleStyle;
  }

  /** Sets whether the cycle size adapts to the preferred edge length. */
  public void setCycleSizeAdaptive(boolean adaptive) {
    this.cycleSizeAdaptive = adaptive;
  }

  /** Sets the chain style: 0 none, 1 rectangular, 2 straight line, 3 disk, 6 to 8 the nested forms. */
  public void setChainStyle(byte style) {
    this.chainStyle = style;
  }

  /** Returns the chain style. */
  public byte getChainStyle() {
    return chainStyle;
  }

  /** Sets whether the chain size adapts to the preferred edge length. */
  public void setChainSizeAdaptive(boolean adaptive) {
    this.chainSizeAdaptive = adaptive;
  }

  /** Sets whether chains are split by node type. */
  public void setChainSeparateTypes(boolean separate) {
    this.chainSeparateTypes = separate;
  }

  /** Returns whether chains are split by node type. */
  public boolean isChainSeparateTypes() {
    return chainSeparateTypes;
  }

  /** Returns the least number of nodes of a chain substructure. */
  public int getChainMinimumSize() {
    return chainMinimumSize;
  }

  /** Sets the parallel style: 0 none, 1 rectangular, 2 straight line, 3 radial. */
  public void setParallelStyle(byte style) {
    this.parallelStyle = style;
  }

  /** Returns the parallel style. */
  public byte getParallelStyle() {
    return parallelStyle;
  }

  /** Returns the least number of nodes of a parallel substructure. */
  public int getParallelMinimumSize() {
    return parallelMinimumSize;
  }

  /** Sets the star style: 0 none, 3 radial, 4 separated radial, 5 circular, 8 and 9 the nested forms. */
  public void setStarStyle(byte style) {
    this.starStyle = style;
  }

  /** Returns the star style. */
  public byte getStarStyle() {
    return starStyle;
  }

  /** Sets whether stars are split by node type. */
  public void setStarSeparateTypes(boolean separate) {
    this.starSeparateTypes = separate;
  }

  /** Returns whether stars are split by node type. */
  public boolean isStarSeparateTypes() {
    return starSeparateTypes;
  }

  /** Returns the least number of nodes of a star substructure. */
  public int getStarMinimumSize() {
    return starMinimumSize;
  }

  /** Sets the tree style: 0 none, 1 balloon, 2 oriented, 3 radial. */
  public void setTreeStyle(byte style) {
    this.treeStyle = style;
  }

  /** Returns the tree style. */
  public byte getTreeStyle() {
    return treeStyle;
  }

  /**
   * Sets the group substructure scope: 0 no groups, 1 groups without edges, 2 groups without
   * inter edges, 3 all groups.
   */
  public void setGroupSubstructureScope(byte scope) {
    this.groupSubstructureScope = scope;
  }

  /** Returns the group substructure scope. */
  public byte getGroupSubstructureScope() {
    return groupSubstructureScope;
  }

  /** Returns the least number of children of a group substructure. */
  public int getGroupSubstructureMinimumSize() {
    return groupSubstructureMinimumSize;
  }

  /** Returns a shape layout for node sets of the given graph that keeps the minimal node distance. */
  public g ć(mA graph) {
    // The distance is passed as a value, so later calls of Ĭ don't change a g made earlier.
    return new g(graph, minimalNodeDistance);
  }

  // ---- layout ----

  public boolean ĵ(mA graph) {
    // Every graph is accepted, including an empty one, which Ĵ leaves untouched.
    return true;
  }

  public void Ĵ(mA graph) {
    // The order of this array defines the index used in every per-node array below.
    final V[] nodes = graph.ğ();
    final int n = nodes.length;
    if (n == 0) {
      return;
    }
    final double[] x = new double[n];
    final double[] y = new double[n];
    final double[] hw = new double[n];
    final double[] hh = new double[n];
    final double[] mobility = new double[n];
    final L subset = subsetEnabled && scope != 0 ? graph.Ă(र) : null;
    final L groupModes = graph.Ă(अ);
    for (int i = 0; i < n; i++) {
      final GA l = graph.Ę(nodes[i]);
      // The boxes come as corner and size; the loop works on centres and half sizes.
      hw[i] = l.getWidth() * 0.5;
      hh[i] = l.getHeight() * 0.5;
      x[i] = l.getX() + hw[i];
      y[i] = l.getY() + hh[i];
      // Mobility scales each step: 1 moves freely and 0 never moves in the loop or in overlap
      // removal. Outside the subset, scope 2 gives 0 and scopes 1 and 3 give 0.2. Either group
      // node mode then forces 0, which overrides the subset value.
      double m = 1.0;
      if (subset != null && !subset.Ă(nodes[i])) {
        // only the subset moves, or the others move a little
        m = scope == 2 ? 0.0 : 0.2;
      }
      if (groupModes != null) {
        final Object mode = groupModes.Ą(nodes[i]);
        if (ई.equals(mode) || त.equals(mode)) {
          m = 0.0;
        }
      }
      mobility[i] = m;
    }
    // The same Random feeds the initial spreading and the direction of coincident pairs in the
    // loop, so one seed fixes both.
    final Random random = deterministic ? new Random(42L) : new Random();
    // Runs before the loop so that nodes starting on the same spot get distinct positions.
    spreadCoincident(x, y, random);

    final J[] edges = graph.Đ();
    final int[] source = new int[edges.length];
    final int[] target = new int[edges.length];
    final double[] length = new double[edges.length];
    final double[] downward = new double[edges.length];
    final L lengths = graph.Ă(ঋ);
    final L minimalLengths = graph.Ă(ۉ);
    final L directedness = graph.Ă(व);
    final L orientation = graph.Ă(ঊ);
    // Maps each node to its array position; every edge end must be a node of graph.ğ(), since the
    // lookups below unbox the result.
    final java.util.Map index = new java.util.HashMap(n * 2);
    for (int i = 0; i < n; i++) {
      index.put(nodes[i], Integer.valueOf(i));
    }
    for (int k = 0; k < edges.length; k++) {
      source[k] = ((Integer) index.get(edges[k].source())).intValue();
      target[k] = ((Integer) index.get(edges[k].target())).intValue();
      // Example: default 40, a per-edge value of 25 and a minimal length of 30 give 30; the floor
      // of 1 then keeps a zero length from dividing by zero in the spring force.
      double len = preferredEdgeLength;
      if (lengths != null && lengths.Ą(edges[k]) != null) {
        len = lengths.ă(edges[k]);
      }
      if (minimalLengths != null && minimalLengths.Ą(edges[k]) != null) {
        len = Math.max(len, minimalLengths.ă(edges[k]));
      }
      length[k] = Math.max(1.0, len);
      // Directedness and orientation weights add up; a sum of 0 or below never acts, because of
      // the check in the spring loop.
      double pull = 0.0;
      if (directedness != null) {
        pull += directedness.ă(edges[k]);
      }
      if (orientation != null) {
        pull += orientation.ă(edges[k]);
      }
      downward[k] = pull;
    }

    // Ratio 0 gives 30 rounds, 1 gives 300, and the default 0.6 gives 192.
    final int iterations = 30 + (int) (qualityTimeRatio * 270.0);
    final long deadline = System.currentTimeMillis() + maximumDuration;
    // With overlaps allowed the spacing is 0, and the extra push below is skipped anyway.
    final double spacing = nodeOverlapsAllowed ? 0.0 : minimalNodeDistance;
    final double k2 = preferredEdgeLength * preferredEdgeLength;
    final double[] fx = new double[n];
    final double[] fy = new double[n];
    // The floor of 10 keeps short preferred lengths from starting with tiny steps.
    double temperature = Math.max(preferredEdgeLength, 10.0);
    // cooling to the power of the rounds equals 0.02, so the step cap ends at 2% of its start:
    // from 40 down to 0.8 with the defaults.
    final double cooling = Math.pow(0.02, 1.0 / iterations);
    for (int it = 0; it < iterations && !ओ; it++) {
      // A duration of 0 skips this check, so only the round count ends the loop.
      if (maximumDuration > 0L && System.currentTimeMillis() > deadline) {
        break;
      }
      java.util.Arrays.fill(fx, 0.0);
      java.util.Arrays.fill(fy, 0.0);
      // repulsion between every pair of nodes
      for (int i = 0; i < n; i++) {
        for (int j = i + 1; j < n; j++) {
          double dx = x[i] - x[j];
          double dy = y[i] - y[j];
          double d = Math.sqrt(dx * dx + dy * dy);
          // A coincident pair gets a random direction, so the push still separates the two nodes.
          if (d < 1e-6) {
            dx = random.nextDouble() - 0.5;
            dy = random.nextDouble() - 0.5;
            d = Math.sqrt(dx * dx + dy * dy);
          }
          // The smaller half side of each box stands for its extent, and the floor of 1 keeps
          // overlapping boxes from giving a zero or negative gap.
          double gap = nodeSizeAware ? d - radius(hw[i], hh[i]) - radius(hw[j], hh[j]) : d;
          gap = Math.max(gap, 1.0);
          double f = k2 / gap;
          // Below spacing + 1 the push grows linearly with the shortfall: with k2 1600, spacing 10
          // and gap 5 it adds 1600 × 6 = 9600 to the base 320.
          if (!nodeOverlapsAllowed && gap < spacing + 1.0) {
            // too close: a strong push that grows the nearer the nodes get
            f += k2 * (spacing + 1.0 - gap);
          }
          // Dividing by d turns (dx, dy) into a unit direction, so f is the size of the force.
          f /= d;
          fx[i] += dx * f;
          fy[i] += dy * f;
          fx[j] -= dx * f;
          fy[j] -= dy * f;
        }
      }
      // attraction along the edges, towards their preferred length
      for (int k = 0; k < edges.length; k++) {
        final int s = source[k];
        final int t = target[k];
        if (s == t) {
          continue;
        }
        final double dx = x[t] - x[s];
        final double dy = y[t] - y[s];
        // The floor keeps two coincident ends from dividing by zero.
        final double d = Math.max(Math.sqrt(dx * dx + dy * dy), 1e-6);
        final double span = nodeSizeAware ? Math.max(d - radius(hw[s], hh[s]) - radius(hw[t], hh[t]), 1.0) : d;
        // The force size is span²/length and always pulls. With the defaults a lone pair at span
        // 40 feels 40 from the spring and 1600/40 = 40 from repulsion, so they balance there.
        final double f = span * span / length[k] / d;
        fx[s] += dx * f;
        fy[s] += dy * f;
        fx[t] -= dx * f;
        fy[t] -= dy * f;
        // Example: source at y 0, length 40, target at y 10 and weight 0.5 push the target down
        // and the source up by 0.5 × 30 = 15 each.
        if (downward[k] > 0.0 && y[t] < y[s] + length[k]) {
          // the target belongs below its source
          final double p = downward[k] * (y[s] + length[k] - y[t]);
          fy[t] += p;
          fy[s] -= p;
        }
      }
      // compactness pulls everything towards the barycenter
      if (compactness > 0.0) {
        double cx = 0.0;
        double cy = 0.0;
        for (int i = 0; i < n; i++) {
          cx += x[i];
          cy += y[i];
        }
        cx /= n;
        cy /= n;
        // Each node is pulled in proportion to its offset: at default compactness a node 100 from
        // the barycentre is pulled by 12.5.
        final double gravity = compactness * compactness * 0.5;
        for (int i = 0; i < n; i++) {
          fx[i] += (cx - x[i]) * gravity;
          fy[i] += (cy - y[i]) * gravity;
        }
      }
      for (int i = 0; i < n; i++) {
        // Fixed nodes are skipped, and a near-zero force gives no direction to move in.
        if (mobility[i] == 0.0) {
          continue;
        }
        final double f = Math.sqrt(fx[i] * fx[i] + fy[i] * fy[i]);
        if (f < 1e-9) {
          continue;
        }
        // The step is the force size capped by the temperature, then scaled: a force of 100 at
        // temperature 40 and mobility 0.2 moves the node 8.
        final double step = Math.min(f, temperature) * mobility[i];
        x[i] += fx[i] / f * step;
        y[i] += fy[i] / f * step;
      }
      // The restriction clamps positions after every round with false, and once more after overlap
      // removal with true.
      restriction.restrict(x, y, hw, hh, false);
      temperature *= cooling;
    }
    // Repulsion only sees the smaller half side, so boxes can still overlap after the loop; this
    // pass works on the full boxes plus the spacing.
    if (!nodeOverlapsAllowed) {
      removeOverlaps(x, y, hw, hh, mobility, spacing);
    }
    restriction.restrict(x, y, hw, hh, true);

    for (int i = 0; i < n; i++) {
      graph.Ą(nodes[i], x[i], y[i]);
    }
    // organic edges are straight lines between the node centers
    for (int k = 0; k < edges.length; k++) {
      // Edges between two fixed nodes keep their current paths.
      if (mobility[source[k]] == 0.0 && mobility[target[k]] == 0.0) {
        continue;
      }
      final T_2 path = graph.Ē(edges[k]);
      path.clearPoints();
      path.setSourcePoint(new y.I.O(0.0, 0.0));
      path.setTargetPoint(new y.I.O(0.0, 0.0));
    }
  }

  private static double radius(double halfWidth, double halfHeight) {
    // A 40 by 10 box counts as 5, so wide nodes are treated as smaller than their boxes during the
    // loop.
    return Math.min(halfWidth, halfHeight);
  }

  /** Moves nodes that share a position a little apart, so that forces have a direction. */
  private static void spreadCoincident(double[] x, double[] y, Random random) {
    final java.util.Set seen = new java.util.HashSet();
    for (int i = 0; i < x.length; i++) {
      // A list of the two Double values is the key because lists compare by content. A taken
      // position is moved by up to 5 on each axis and tried again until it is new.
      while (!seen.add(java.util.Arrays.asList(Double.valueOf(x[i]), Double.valueOf(y[i])))) {
        x[i] += (random.nextDouble() - 0.5) * 10.0;
        y[i] += (random.nextDouble() - 0.5) * 10.0;
      }
    }
  }

  /** Pushes overlapping node boxes apart along the axis of least overlap. */
  private static void removeOverlaps(double[] x, double[] y, double[] hw, double[] hh, double[] mobility, double spacing) {
    final int n = x.length;
    // At most 50 rounds; a round without any move ends early, and a push may create new overlaps
    // that later rounds handle.
    for (int round = 0; round < 50; round++) {
      boolean moved = false;
      for (int i = 0; i < n; i++) {
        for (int j = i + 1; j < n; j++) {
          // Both values positive means the boxes, grown by the spacing, intersect. Example: half
          // widths 10 and 10, spacing 10 and centres 25 apart give ox = 5.
          final double ox = hw[i] + hw[j] + spacing - Math.abs(x[i] - x[j]);
          final double oy = hh[i] + hh[j] + spacing - Math.abs(y[i] - y[j]);
          if (ox <= 0.0 || oy <= 0.0) {
            continue;
          }
          final double mi = mobility[i];
          final double mj = mobility[j];
          // A pair of fixed nodes is left as it is, even if it overlaps.
          if (mi + mj == 0.0) {
            continue;
          }
          // The shares split the push by mobility: 1 and 0.2 give 5/6 and 1/6, and a fixed node
          // takes none of it.
          final double si = mi / (mi + mj);
          final double sj = mj / (mi + mj);
          // Pushing along the smaller overlap moves the nodes the least. For equal coordinates dir
          // is -1, because i is always below j here, so the pair still separates.
          if (ox < oy) {
            final double dir = x[i] < x[j] || (x[i] == x[j] && i < j) ? -1.0 : 1.0;
            x[i] += dir * ox * si;
            x[j] -= dir * ox * sj;
          } else {
            final double dir = y[i] < y[j] || (y[i] == y[j] && i < j) ? -1.0 : 1.0;
            y[i] += dir * oy * si;
            y[j] -= dir * oy * sj;
          }
          moved = true;
        }
      }
      if (!moved) {
        break;
      }
    }
  }
}
