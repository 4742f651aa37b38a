/*
 * Computes a betweenness-style score for edges among a given set of source vertices and writes it
 * into the caller's per-edge map r_betweenness. The calculate overloads form the entry path: they
 * return early on an empty graph or empty source set, and then dispatch by mode. Random mode gives
 * seeded random values to edges between sources. Every other mode first zeroes those edges, then
 * runs a breadth-first count of shortest paths from each chosen source, followed by a backward
 * dependency pass that adds each edge's share. The restriction field is set only for the duration
 * of the four-argument call, and isSelectable reads it.
 */
package y.F;

import java.util.ArrayList;
import java.util.Random;

class PathCentrality {

  /**
   * A fixed seed makes random mode and sampling give the same values on every run.
   */
  private static final long SEED = 1234;

  private y.A.K restriction;
  private boolean flag;
  private int mode;
  private int maxLength;

  PathCentrality() {
    // Defaults are plain breadth-first mode, a length limit of 10 that only max-length mode reads,
    // and the flag off.
    setMode(MODE_BFS);
    setMaxLength(10);
    setFlag(false);
  }

  /**
   * Per-vertex state for one source's search: sigma counts shortest paths from the source, delta
   * accumulates dependency, and predecessors holds the edges from the previous level.
   */
  private static class PathNode {
    private final y.A.V vertex;
    private double delta;
    private double sigma;
    private int level;
    private final y.A.A_2 predecessors;

    PathNode(final y.A.V vertex) {
      this.vertex = vertex;
      this.delta = 0;
      this.sigma = 0;
      this.level = Integer.MIN_VALUE;
      this.predecessors = new y.A.A_2();
    }

    y.A.V getVertex() {
      return this.vertex;
    }
  }

  private void accumulateRandom(final y.A.E g, final y.A.W sources, final y.A.M r_betweenness) {

    final Random rnd = new Random(SEED);

    // Marks every source, so membership can be checked for each edge end below.
    final y.A.K r_isRoot = y.E.g.Ă(new boolean[g.Ĝ()]);

    for (y.A.F it = sources.Ƙ(); it.ă(); it.Ă()) {
      r_isRoot.ā(it.ĉ(), true);
    }

    // only edges whose opposite end is also a source get a value
    for (y.A.F it = sources.Ƙ(); it.ă(); it.Ă()) {
      for (y.A.J e = it.ĉ().firstInEdge(); e != null; e = e.nextInEdge()) {
        if (r_isRoot.Ă(e.source())) {
          // An edge between two sources is reached from both ends, so it ends up holding the later
          // draw.
          r_betweenness.ā(e, rnd.nextDouble());
        }
      }
      for (y.A.J e = it.ĉ().firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (r_isRoot.Ă(e.target())) {
          r_betweenness.ā(e, rnd.nextDouble());
        }
      }
    }
  }

  private void accumulateBfs(final y.A.E g, final y.A.W sources, final y.A.M r_betweenness) {
    final PathNode[] r_nodes = new PathNode[g.Ĝ()];
    final y.A.W pathCenterDelta = new y.A.W();

    initialize(sources, r_betweenness, 0.0d);

    final Q pm = Q.ą(g);

    final y.A.W selectedSources = sample(sources);

    for (y.A.F it = selectedSources.Ƙ(); it.ă(); it.Ă()) {
      pm.ą();

      final y.A.V s = it.ĉ();
      if (!isSelectable(s)) {
        continue;
      }

      for (y.A.F pit = sources.Ƙ(); pit.ă(); pit.Ă()) {
        final y.A.V pv = pit.ĉ();
        r_nodes[pv.index()] = new PathNode(pv);
      }

      /*
       * Breadth-first search counting shortest paths
       */
      final y.A.W q = new y.A.W();
      q.add(s);
      r_nodes[s.index()].sigma = 1.0d;
      r_nodes[s.index()].level = 0;

      while (!q.isEmpty()) {
        final y.A.V pathEnd = q.ƙ();
        // Records vertices in the order they are dequeued, and the accumulation pass below drains
        // this record.
        pathCenterDelta.Ē(pathEnd);
        final PathNode pathEndNode = r_nodes[pathEnd.index()];

        for (y.A.X eit = pathEnd.edges(); eit.ă(); eit.Ă()) {
          final y.A.J e = eit.ċ();
          final y.A.V oe = e.opposite(pathEnd);

          if (!isSelectable(oe) || r_nodes[oe.index()] == null) {
            continue;
          }

          final PathNode r_nextPathNode = r_nodes[oe.index()];
          // Only the first discovery sets the level. In max-length mode a vertex beyond the limit
          // still gets a level, sigma and predecessors, but it is not expanded.
          if (r_nextPathNode.level < 0) {
            r_nextPathNode.level = pathEndNode.level + 1;
            if (getMode() != MODE_MAX_LENGTH
                    || r_nextPathNode.level <= getMaxLength()) {
              q.add(r_nextPathNode.getVertex());
            }
          }
          // Each edge from the previous level adds its path count, so a vertex reached from two
          // level-1 vertices that each have sigma 1 ends with sigma 2.
          if (r_nextPathNode.level == pathEndNode.level + 1) {
            r_nextPathNode.sigma += pathEndNode.sigma;
            r_nextPathNode.predecessors.add(e);
          }
        }
      }

      /*
       * Dependency Accumulation
       */
      while (!pathCenterDelta.isEmpty()) {
        final y.A.V pathStart = pathCenterDelta.ƙ();
        final PathNode r_pathStartNode = r_nodes[pathStart.index()];
        for (y.A.X re = r_pathStartNode.predecessors.ƕ(); re.ă(); re.Ă()) {
          final y.A.J e = re.ċ();
          final PathNode r_nextNode = r_nodes[e.opposite(pathStart).index()];

          if (isFlag()) {
            // With the flag on, the share is weighted by the predecessor's path count instead of
            // the sigma ratio.
            final double ec = r_pathStartNode.delta + 1.0d;
            r_nextNode.delta += ec;
            r_betweenness.ā(e, r_betweenness.ă(e) + ec * r_nextNode.sigma);
            continue;
          }

          // Splits dependency by path share; for example, a vertex with sigma 2, delta 0 and two
          // predecessors with sigma 1 gives each edge 0.5.
          final double update = r_pathStartNode.sigma > 0.0d
                  ? (r_pathStartNode.delta + 1.0d) * r_nextNode.sigma / r_pathStartNode.sigma
                  : 0.0d;

          r_nextNode.delta += update;
          r_betweenness.ā(e, r_betweenness.ă(e) + update);
        }
      }
    }
  }

  protected boolean isSelectable(final y.A.V v) {
    // With no restriction every vertex counts; otherwise only vertices whose restriction value is
    // positive count.
    return (restriction == null || restriction.ā(v) > 0);
  }

  protected y.A.W sample(final y.A.W sources) {
    y.A.W result;

    if (getMode() == MODE_SAMPLING) {
      final Random rnd = new Random(SEED);
      result = new y.A.W();
      final ArrayList l = new ArrayList(sources);
      // Takes about ten times log2 of the source count, capped at the count: 100 sources give
      // round(66.4) = 66, and 1 source gives 0.
      final int samples = Math.min(
              sources.size(),
              (int) (Math.round(Math.log(sources.size()) / Math.log(2d) * 10.0d))
              );
      for (int i = 0; i < samples; i++) {
        final int idx = rnd.nextInt(l.size());
        result.add(l.get(idx));
        if (idx == l.size() - 1) {
          l.remove(l.size() - 1);
        } else {
          // Moves the last element into the picked slot, so picks are drawn without repeats and
          // each removal takes constant time.
          l.set(idx, l.remove(l.size() - 1));
        }
      }
    } else {
      result = sources;
    }
    return result;
  }

  void calculate(final y.A.E g, final y.A.M r_betweenness) {
    calculate(g, new y.A.W(g.Ď()), r_betweenness);
  }

  void calculate(final y.A.E g, final y.A.W sources, final y.A.M r_betweenness) {
    if (g.Ċ() == 0 || sources.isEmpty()) {
      return;
    }

    if (getMode() == MODE_RANDOM) {
      accumulateRandom(g, sources, r_betweenness);
      return;
    }

    accumulateBfs(g, sources, r_betweenness);
  }

  void calculate(final y.A.E g, final y.A.W sources, final y.A.K selectionF, final y.A.M r_betweenness) {
    if (g.ė() == 0 || sources.isEmpty()) {
      return;
    }
    // The restriction applies only to this call and is cleared once it returns.
    this.restriction = selectionF;
    calculate(g, sources, r_betweenness);
    this.restriction = null;
  }

  /**
   * Mode for calculating pathCenter. See warning in MODE_RANDOM.
   */
  static final int MODE_BFS = 0;

  /**
   * Mode for calculating pathCenter. Limits the number of sources used for full
   * betweenness centrality calculation.
   */
  static final int MODE_SAMPLING = 1;

  /**
   * Mode for calculating pathCenter. Limits the path length for all elements.
   */
  static final int MODE_MAX_LENGTH = 2;

  /**
   * <b>This mode should be used with great care.</b><br> This mode computes
   * pathCenter extremely fast. It does so by simply assigning random values to
   * the edges between sources. However, because there is no structural information used,
   * the absolute values for pathCenter cannot be interpreted.
   */
  static final int MODE_RANDOM = 3;

  void setMode(final int r_mode) {
    this.mode = r_mode;
  }

  int getMode() {
    return this.mode;
  }

  int getMaxLength() {
    return this.maxLength;
  }

  void setMaxLength(final int r_length) {
    // A value of 1 or less is rejected with an exception.
    if (r_length > 1) {
      this.maxLength = r_length;
    } else {
      throw new IllegalArgumentException("Maximum path length must be greater than 1.");
    }
  }

  boolean isFlag() {
    return this.flag;
  }

  void setFlag(final boolean r_flag) {
    this.flag = r_flag;
  }

  /**
   * Initialize the metric.
   */
  protected void initialize(final y.A.W sources, final y.A.M r_betweenness, double r_initValue) {
    // Resets only edges whose two ends are both selectable sources; edges reached from both ends
    // are simply set twice.
    for (y.A.F it = sources.Ƙ(); it.ă(); it.Ă()) {
      final y.A.V v = it.ĉ();
      if (!isSelectable(v)) {
        continue;
      }
      for (y.A.J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (!isSelectable(e.opposite(v))) {
          continue;
        }
        r_betweenness.ā(e, r_initValue);
      }
      for (y.A.J e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        if (!isSelectable(e.opposite(v))) {
          continue;
        }
        r_betweenness.ā(e, r_initValue);
      }
    }
  }
}
