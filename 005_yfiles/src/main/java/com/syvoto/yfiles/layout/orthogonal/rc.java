package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pipeline that gives the nodes of an orthogonal shape their grid coordinates. The nodes that
 * are joined by vertical edges share an x slot, the nodes joined by horizontal edges a y slot;
 * each edge, and each length constraint of the shape, requires its target slot to lie at least its
 * minimum length after its source slot. The slots start at their smallest feasible coordinates,
 * then the steps of the pipeline move them, the given number of passes.
 */
class rc {
  private final List<Compactor> steps = new ArrayList<>();
  private QuasiOrthogonalShape shape;
  /**
   * Zero or a negative count skips every step, leaving the slots at their lowest coordinates.
   */
  private int passes = 1;
  private boolean compactOutput;

  /**
   * Sets how often the steps are run.
   */
  void b(int passes) {
    this.passes = passes;
  }

  /**
   * Appends a step to the pipeline.
   */
  void b(Compactor step) {
    steps.add(step);
  }

  /**
   * Sets the shape whose nodes get coordinates.
   */
  void b(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * Sets whether the slots are pulled to their smallest feasible coordinates once more after the
   * steps.
   */
  void c(boolean compactOutput) {
    this.compactOutput = compactOutput;
  }

  /**
   * Runs the pipeline and stores the grid point of each node in <code>result</code>.
   */
  void b(INodeMap result) {
    // The shape must have been set with b(shape) first; otherwise this throws
    // NullPointerException.
    Graph graph = shape.q();
    // The slots must exist before any constraint is added, because addConstraint looks up each
    // node's slot.
    EdgeSlotMap xSlots = createSlots(graph, true);
    EdgeSlotMap ySlots = createSlots(graph, false);

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Direction2 direction = shape.b(e);
      // An edge without a direction neither joins slots nor adds a distance.
      if (direction == null) {
        continue;
      }
      // A negative length is clamped, so a length of -3 becomes 0 and the target slot may coincide
      // with the source slot but never precede it.
      int length = Math.max(shape.f(e), 0);
      // a horizontal segment lies at the y slot of its nodes, a vertical one at their x slot
      if (direction.h()) {
        // Source and target were joined into one slot of this axis in createSlots, so the source's
        // slot is the slot of the whole segment.
        ySlots.setEdgeSlot(e, ySlots.getNodeSlot(e.source()));
      } else {
        xSlots.setEdgeSlot(e, xSlots.getNodeSlot(e.source()));
      }
      addConstraint(xSlots, ySlots, e.source(), e.target(), length, direction);
    }
    for (tf constraint : shape.getLengthConstraints()) {
      // A constraint with a missing end is skipped, and its length is used as given.
      if (constraint.getSource() != null && constraint.getTarget() != null) {
        addConstraint(xSlots, ySlots, constraint.getSource(), constraint.getTarget(),
            constraint.getLength(), constraint.getDirection());
      }
    }

    // Gives the steps a feasible starting position before they move any slot.
    lowest(xSlots);
    lowest(ySlots);
    for (int pass = 0; pass < passes; pass++) {
      for (Compactor step : steps) {
        step.compact(shape, xSlots, ySlots);
      }
    }
    // Running lowest again overwrites every coordinate the steps chose with its lower bound.
    if (compactOutput) {
      lowest(xSlots);
      lowest(ySlots);
    }

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      result.set(v, new YPoint(xSlots.getNodeSlot(v).getCoordinate(), ySlots.getNodeSlot(v).getCoordinate()));
    }
  }

  /**
   * Creates one slot for each group of nodes that are joined by edges of the other orientation:
   * for the x axis the nodes joined by vertical edges, for the y axis those joined by horizontal
   * edges.
   */
  private EdgeSlotMap createSlots(Graph graph, boolean xAxis) {
    // Union-find over the nodes: each node starts as its own root, and each root is one slot.
    Map<Node, Node> parent = new HashMap<>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      parent.put(nc.node(), nc.node());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Direction2 direction = shape.b(e);
      // For the x axis, edges running up or down join their nodes; for the y axis, edges running
      // left or right do.
      if (direction != null && (xAxis ? direction.d() : direction.h())) {
        // The source's root is hung under the target's root. There is no ranking, so find shortens
        // the paths it walks.
        parent.put(find(parent, e.source()), find(parent, e.target()));
      }
    }
    EdgeSlotMap slots = new EdgeSlotMap();
    Map<Node, EdgeSlot> slotOfRoot = new HashMap<>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node root = find(parent, nc.node());
      EdgeSlot slot = slotOfRoot.get(root);
      if (slot == null) {
        // A new slot starts at coordinate 0 and names the root node as both of its ends.
        slot = new EdgeSlot(root, root, 0);
        slotOfRoot.put(root, slot);
      }
      slots.setNodeSlot(nc.node(), slot);
    }
    return slots;
  }

  private static Node find(Map<Node, Node> parent, Node v) {
    Node root = v;
    while (parent.get(root) != root) {
      root = parent.get(root);
    }
    // Second pass: every node on the path now points straight at the root, so later finds take one
    // step.
    while (parent.get(v) != root) {
      Node next = parent.get(v);
      parent.put(v, root);
      v = next;
    }
    return root;
  }

  /**
   * Requires <code>target</code> to lie at least <code>length</code> units from
   * <code>source</code> in the direction.
   */
  private static void addConstraint(EdgeSlotMap xSlots, EdgeSlotMap ySlots, Node source, Node target,
                                    int length, qe direction) {
    // East and south raise the coordinate: the target lies at least length after the source. With
    // source x 2 and length 3 east, the target x is at least 5. West and north reverse the pair.
    if (direction.d(qe.d)) {
      xSlots.addMinDistance(xSlots.getNodeSlot(source), xSlots.getNodeSlot(target), length);
    } else if (direction.d(qe.i)) {
      xSlots.addMinDistance(xSlots.getNodeSlot(target), xSlots.getNodeSlot(source), length);
    } else if (direction.d(qe.f)) {
      ySlots.addMinDistance(ySlots.getNodeSlot(source), ySlots.getNodeSlot(target), length);
    } else if (direction.d(qe.b)) {
      ySlots.addMinDistance(ySlots.getNodeSlot(target), ySlots.getNodeSlot(source), length);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // helpers of the steps

  /**
   * Returns the slots of the map.
   */
  static List<EdgeSlot> slots(EdgeSlotMap map) {
    List<EdgeSlot> result = new ArrayList<>();
    for (ICursor c = map.edgeSlots(); c.ok(); c.next()) {
      result.add((EdgeSlot) c.current());
    }
    return result;
  }

  /**
   * Returns the smallest coordinate of each slot that all distances allow, starting from 0: the
   * longest distance path that ends at the slot. A cycle of distances is cut after as many rounds
   * as there are slots.
   */
  static Map<EdgeSlot, Integer> lowerBounds(EdgeSlotMap map) {
    List<EdgeSlot> slots = slots(map);
    Map<EdgeSlot, Integer> low = new HashMap<>();
    for (EdgeSlot slot : slots) {
      low.put(slot, 0);
    }
    boolean changed = true;
    // Like Bellman-Ford: an acyclic set of distances settles within as many rounds as there are
    // slots. A cycle of positive total would grow forever, so the round limit stops it.
    for (int round = 0; changed && round <= slots.size(); round++) {
      changed = false;
      for (EdgeSlot slot : slots) {
        int from = low.get(slot);
        for (Map.Entry<EdgeSlot, Integer> entry : map.getDistancesFrom(slot).entrySet()) {
          Integer old = low.get(entry.getKey());
          // Distances to slots outside the map are ignored. With A→B 3 and B→C 2, the lower bounds
          // are A 0, B 3, C 5.
          if (old != null && old < from + entry.getValue()) {
            low.put(entry.getKey(), from + entry.getValue());
            changed = true;
          }
        }
      }
    }
    return low;
  }

  /**
   * Returns the largest coordinate of each slot that all distances allow when no slot may lie
   * beyond <code>max</code>.
   */
  static Map<EdgeSlot, Integer> upperBounds(EdgeSlotMap map, int max) {
    List<EdgeSlot> slots = slots(map);
    Map<EdgeSlot, Integer> high = new HashMap<>();
    for (EdgeSlot slot : slots) {
      high.put(slot, max);
    }
    boolean changed = true;
    // Works backwards from max: with max 10 and the same distances, the upper bounds are C 10, B
    // 8, A 5.
    for (int round = 0; changed && round <= slots.size(); round++) {
      changed = false;
      for (EdgeSlot slot : slots) {
        for (Map.Entry<EdgeSlot, Integer> entry : map.getDistancesFrom(slot).entrySet()) {
          Integer next = high.get(entry.getKey());
          // The slot's bound is read again for each entry because it may already have dropped
          // within this loop.
          if (next != null && high.get(slot) > next - entry.getValue()) {
            high.put(slot, next - entry.getValue());
            changed = true;
          }
        }
      }
    }
    return high;
  }

  /**
   * Moves every slot to its smallest feasible coordinate.
   */
  static void lowest(EdgeSlotMap map) {
    for (Map.Entry<EdgeSlot, Integer> entry : lowerBounds(map).entrySet()) {
      entry.getKey().setCoordinate(entry.getValue());
    }
  }
}
