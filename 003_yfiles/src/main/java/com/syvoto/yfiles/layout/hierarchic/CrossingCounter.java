package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Counts the edge crossings between neighbouring layers for the layer sequencer, layer pair by
 * layer pair, and keeps the counts up to date while the sequencer reorders single layers.
 * <p>
 * The layers and the positions of their nodes (by node index) are those of the sequencer; the
 * counter reads them whenever a layer is counted.
 */
class CrossingCounter {

  private final LayoutGraph graph;
  private final YList[] layers;
  private final int[] positions;
  private final ExcludedNodeFilter filter;
  private final double[] edgeCosts;
  private final long deadlineMillis;
  private final AbortHandler abortHandler;

  /** The layer index of each node, by node index; -1 for nodes in no layer. */
  private int[] layerOf;

  /** The crossings between layer i and layer i + 1. */
  private final int[] crossings;

  /** The weighted cost of the crossings between layer i and layer i + 1. */
  private final double[] costs;

  /** The sweep directions (1 from above, 2 from below) that reordered each layer. */
  private final byte[] marks;

  /** The flag of the last update of each layer. */
  private final int[] flags;

  CrossingCounter(LayoutGraph graph, ILayoutDataProvider layoutData, YList[] layers, int[] positions,
                  ExcludedNodeFilter filter, int[] inEdgeWeights, int[] outEdgeWeights, double[] edgeCosts,
                  long deadlineMillis, AbortHandler abortHandler) {
    this.graph = graph;
    this.layers = layers;
    this.positions = positions;
    this.filter = filter;
    this.edgeCosts = edgeCosts;
    this.deadlineMillis = deadlineMillis;
    this.abortHandler = abortHandler;
    this.crossings = new int[layers.length];
    this.costs = new double[layers.length];
    this.marks = new byte[layers.length];
    this.flags = new int[layers.length];
    // Positions are indexed by node index too, so the array covers both lengths; registerLayer
    // grows it for any larger index.
    this.layerOf = new int[Math.max(positions.length, graph.nodeCount())];
    // -1 marks a node in no layer, so it never matches the layer below in countCrossings.
    Arrays.fill(layerOf, -1);
    for (int i = 0; i < layers.length; i++) {
      registerLayer(i);
    }
  }

  private void registerLayer(int layer) {
    for (ListCell cell = layers[layer].firstCell(); cell != null; cell = cell.succ()) {
      int index = ((Node) cell.getInfo()).index();
      if (index >= layerOf.length) {
        // The array at least doubles, so repeated growth stays cheap; for example, length 8 and
        // index 20 give max(21, 16) = 21.
        int[] grown = new int[Math.max(index + 1, 2 * layerOf.length)];
        Arrays.fill(grown, -1);
        System.arraycopy(layerOf, 0, grown, 0, layerOf.length);
        layerOf = grown;
      }
      layerOf[index] = layer;
    }
  }

  private int layerOf(Node node) {
    int index = node.index();
    // Indices beyond the array count as no layer, like -1.
    return index < layerOf.length ? layerOf[index] : -1;
  }

  private double costOf(Edge edge) {
    int index = edge.index();
    // Without a cost array, or for an edge past its end, the weight is 1.0, so the cost equals the
    // crossing count.
    return edgeCosts != null && index < edgeCosts.length ? edgeCosts[index] : 1.0;
  }

  /**
   * Counts the crossings of the edges between the given layer and the next one and stores them.
   * @param layer the upper layer of the pair
   * @param flag the reason of the count, stored for the layer
   * @param quick whether to skip the count once the time is up
   * @return the number of crossings
   */
  int countCrossings(int layer, int flag, boolean quick) {
    // The last layer has no layer below it. An in-range index gets a zero count and the flag; an
    // index out of range changes nothing.
    if (layer < 0 || layer >= layers.length - 1) {
      if (layer >= 0 && layer < layers.length) {
        crossings[layer] = 0;
        costs[layer] = 0;
        flags[layer] = flag;
      }
      return 0;
    }
    // Once the deadline has passed or an abort is signalled, a quick count returns the last stored
    // value and leaves the flag unchanged.
    if (quick && (System.currentTimeMillis() > deadlineMillis || (abortHandler != null && abortHandler.check()))) {
      return crossings[layer];
    }
    // Both layers are registered again because the sequencer may have changed their contents since
    // the last count.
    registerLayer(layer);
    registerLayer(layer + 1);

    // the edges of the pair as (upper position, lower position, cost), sorted by upper position
    List<double[]> segments = new ArrayList<double[]>();
    int lowerSize = layers[layer + 1].size();
    for (ListCell cell = layers[layer].firstCell(); cell != null; cell = cell.succ()) {
      Node node = (Node) cell.getInfo();
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node other = edge.opposite(node);
        // The cursor yields in and out edges, so the direction does not matter. Self-loops and
        // edges to other layers are skipped. Each edge is seen once, from its upper end.
        if (layerOf(other) == layer + 1) {
          segments.add(new double[] {positions[node.index()], positions[other.index()], costOf(edge)});
        }
      }
    }
    // Sorting by upper position makes the edges of one upper node contiguous; the lower position
    // orders them within that group.
    segments.sort(new Comparator<double[]>() {
      @Override
      public int compare(double[] a, double[] b) {
        int c = Double.compare(a[0], b[0]);
        return c != 0 ? c : Double.compare(a[1], b[1]);
      }
    });

    // two segments cross if their upper ends and their lower ends are in opposite order; the
    // inserted lower ends are counted with a Fenwick tree
    int size = Math.max(lowerSize, 1) + 1;
    for (double[] s : segments) {
      size = Math.max(size, (int) s[1] + 2);
    }
    long[] countTree = new long[size + 1];
    double[] costTree = new double[size + 1];
    long count = 0;
    double cost = 0;
    int inserted = 0;
    double insertedCost = 0;
    int start = 0;
    while (start < segments.size()) {
      int end = start;
      while (end < segments.size() && segments.get(end)[0] == segments.get(start)[0]) {
        end++;
      }
      // segments of the same upper node do not cross each other
      for (int i = start; i < end; i++) {
        double[] s = segments.get(i);
        int p = (int) s[1] + 1;
        long notGreater = 0;
        double notGreaterCost = 0;
        // The prefix sum counts the earlier edges whose lower end is not right of this one. The
        // rest cross it; for example, with lower ends 0, 2 and 3 inserted and a new end 1, one is
        // not greater and 2 crossings are added.
        for (int k = p; k > 0; k -= k & -k) {
          notGreater += countTree[k];
          notGreaterCost += costTree[k];
        }
        count += inserted - notGreater;
        // Each crossing costs the product of the two edge weights.
        cost += s[2] * (insertedCost - notGreaterCost);
      }
      // A group is inserted only after all its queries, so edges of one upper node are never
      // counted against each other. Equal lower ends count as no crossing.
      for (int i = start; i < end; i++) {
        double[] s = segments.get(i);
        for (int k = (int) s[1] + 1; k <= size; k += k & -k) {
          countTree[k]++;
          costTree[k] += s[2];
        }
        inserted++;
        insertedCost += s[2];
      }
      start = end;
    }
    // Counts above Integer.MAX_VALUE are clamped rather than wrapped.
    crossings[layer] = (int) Math.min(Integer.MAX_VALUE, count);
    costs[layer] = cost;
    flags[layer] = flag;
    return crossings[layer];
  }

  /**
   * Recounts the crossings above and below the given layer after it got a new order.
   */
  void updateLayer(int layer, int flag, boolean quick) {
    // Clearing the mark means the layer no longer reports conflicts.
    marks[layer] = 0;
    // The pair above and the pair below change with the layer; for the first and last layer, the
    // range check in countCrossings handles the missing pair.
    countCrossings(layer - 1, flag, quick);
    countCrossings(layer, flag, quick);
  }

  /**
   * Records that a sweep reordered the layer and, if requested, recounts its crossings.
   * @param direction 1 for a sweep from above, 2 for a sweep from below
   */
  void markLayer(int layer, int direction, boolean recount) {
    // Marks are ORed, so a layer reordered from both sides holds 3.
    marks[layer] |= (byte) direction;
    if (recount) {
      // A recount keeps the stored flag of the layer and is quick, so it may leave stale counts
      // once time is up.
      countCrossings(layer - 1, flags[layer], true);
      countCrossings(layer, flags[layer], true);
    }
  }

  /**
   * Returns the number of crossings of all layer pairs as last counted.
   */
  int getCrossingCount() {
    long sum = 0;
    for (int i = 0; i < crossings.length; i++) {
      sum += crossings[i];
    }
    // The sum is taken in a long and clamped, so many layer pairs cannot overflow the int result.
    return (int) Math.min(Integer.MAX_VALUE, sum);
  }

  /**
   * Returns the weighted cost of the crossings of all layer pairs as last counted.
   */
  double getCrossingCost() {
    double sum = 0;
    for (int i = 0; i < costs.length; i++) {
      sum += costs[i];
    }
    return sum;
  }

  /**
   * Whether the sweeps reordered the layer since its last update, so that orders demanded for it
   * may have been broken.
   */
  boolean hasLayerConflicts(int layer) {
    return marks[layer] != 0;
  }

  /**
   * Whether some layer has conflicts; see {@link #hasLayerConflicts(int)}.
   */
  boolean hasConflicts() {
    for (int i = 0; i < marks.length; i++) {
      if (marks[i] != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether nodes with equal weights keep their order: true if a node filter restricts the
   * orders.
   */
  boolean isStable() {
    return filter != null;
  }

  /**
   * Whether exchanging nodes that give the same crossings should be avoided: true if the order
   * is stable or has no crossings left.
   */
  boolean prefersCurrentOrder() {
    return isStable() || getCrossingCount() == 0;
  }

  /**
   * Returns a comparator of edges that orders by the given comparator first, then by the
   * positions of the edge ends (descending if <code>reverse</code>), then by a random key if a
   * random generator is given.
   */
  Comparator<Object> createComparator(final Comparator<Object> first, final boolean reverse, final Random random) {
    // Random keys are kept per object, so repeated comparisons of the same pair agree while
    // sorting. Two objects may still draw the same key and compare equal.
    final Map<Object, Integer> randomKeys = random != null ? new HashMap<Object, Integer>() : null;
    return new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        int c = first != null ? first.compare(o1, o2) : 0;
        // Non-edges and pairs the first comparator tells apart are ordered by that comparator
        // alone.
        if (c != 0 || !(o1 instanceof Edge) || !(o2 instanceof Edge)) {
          return c;
        }
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;
        c = Integer.compare(position(e1.source()), position(e2.source()));
        if (c == 0) {
          c = Integer.compare(position(e1.target()), position(e2.target()));
        }
        // Only the position order is reversed; the first comparator and the random keys are not.
        if (reverse) {
          c = -c;
        }
        if (c == 0 && randomKeys != null) {
          c = Integer.compare(key(e1), key(e2));
        }
        return c;
      }

      private int position(Node node) {
        int index = node.index();
        // A node outside the positions array compares as position 0.
        return index < positions.length ? positions[index] : 0;
      }

      private int key(Object o) {
        Integer key = randomKeys.get(o);
        if (key == null) {
          key = Integer.valueOf(random.nextInt());
          randomKeys.put(o, key);
        }
        return key.intValue();
      }
    };
  }
}
