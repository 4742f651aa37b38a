package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the shape of a {@link QuasiOrthogonalShape} into grid coordinates. Every bend of an edge
 * becomes a node of its own, so that each edge is a single horizontal or vertical segment. On each
 * axis, the nodes joined by segments across the axis share a slot; a segment along the axis
 * requires its end slot to lie its length after its start slot, and so does each length
 * constraint of the shape. The slots first get the smallest coordinates these distances allow,
 * then the stages run on the slots of both axes, in the order they were added; a
 * {@link BendRemovalStage} runs last, once the coordinates are fixed.
 */
class StageSequence {
  private int level = 1;
  private boolean compact;
  private QuasiOrthogonalShape shape;
  private final List<Object> stages = new ArrayList<>();
  private final List<BendRemovalStage> bendRemovalStages = new ArrayList<>();

  /**
   * Sets the number of rounds the stages run in when compacting; at least 1.
   */
  void b(int level) {
    this.level = Math.max(1, level);
  }

  /**
   * Sets whether the stages run {@link #b(int) level} rounds instead of one.
   */
  void c(boolean compact) {
    this.compact = compact;
  }

  void b(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  void b(EdgeOrderStage stage) {
    stages.add(stage);
  }

  void b(FallbackStage stage) {
    stages.add(stage);
  }

  void b(VertexPlacementStage stage) {
    stages.add(stage);
  }

  void b(BendRemovalStage stage) {
    bendRemovalStages.add(stage);
  }

  /**
   * Computes the coordinates of all nodes of the shape's graph, in grid units, and stores them as
   * {@link YPoint}s in the given map.
   */
  void b(INodeMap coordinates) {
    PlanarInformation pi = shape.getPlanarInformation();
    Graph graph = pi.getGraph();
    List<Node> bendNodes = splitBends(pi);

    EdgeSlotMap xSlots = createSlots(graph, true);
    EdgeSlotMap ySlots = createSlots(graph, false);
    VertexPlacementStage initial = new VertexPlacementStage();
    initial.apply(xSlots);
    initial.apply(ySlots);
    int rounds = compact ? level : 1;
    for (int round = 0; round < rounds; round++) {
      for (Object stage : stages) {
        applyStage(stage, xSlots);
        applyStage(stage, ySlots);
      }
    }
    for (Node v : graph.getNodeArray()) {
      coordinates.set(v, new YPoint(xSlots.getNodeSlot(v).getCoordinate(), ySlots.getNodeSlot(v).getCoordinate()));
    }
    for (BendRemovalStage stage : bendRemovalStages) {
      stage.apply(shape, bendNodes, coordinates);
    }
  }

  private static void applyStage(Object stage, EdgeSlotMap slots) {
    if (stage instanceof EdgeOrderStage) {
      ((EdgeOrderStage) stage).apply(slots);
    } else if (stage instanceof FallbackStage) {
      ((FallbackStage) stage).apply(slots);
    } else if (stage instanceof VertexPlacementStage) {
      ((VertexPlacementStage) stage).apply(slots);
    }
  }

  /**
   * Splits every edge with more than one segment into one edge per segment and returns the new
   * bend nodes.
   */
  private List<Node> splitBends(PlanarInformation pi) {
    List<Node> bendNodes = new ArrayList<>();
    for (Edge e : pi.getGraph().getEdgeArray()) {
      String s = shape.getShapeString(e);
      if (shape.isReversed(e) || s.length() < 2) {
        continue;
      }
      int length = Math.max(1, shape.getMinimumLength(e));
      EdgeList chain = pi.subdivideEdge(e, s.length() - 1);
      int i = 0;
      for (IEdgeCursor ec = chain.edges(); ec.ok(); ec.next(), i++) {
        Edge piece = ec.edge();
        shape.setShapeString(piece, String.valueOf(s.charAt(i)));
        shape.setMinimumLength(piece, length);
        shape.applyShape(piece);
        shape.forceReversal(piece);
        if (i > 0) {
          shape.setNodeType(piece.source(), QuasiOrthogonalShape.DUMMY_NODE);
          bendNodes.add(piece.source());
        }
      }
      shape.updateNode(e.source());
      shape.updateNode(e.target());
    }
    for (Node bend : bendNodes) {
      shape.updateNode(bend);
    }
    return bendNodes;
  }

  /**
   * Creates the slots of one axis: x if <code>horizontal</code>, else y.
   */
  private EdgeSlotMap createSlots(Graph graph, boolean horizontal) {
    Node[] nodes = graph.getNodeArray();
    Map<Node, Node> parent = new HashMap<>();
    for (Node v : nodes) {
      parent.put(v, v);
    }
    // nodes joined by a segment across the axis share a slot
    for (Edge e : graph.getEdgeArray()) {
      Direction2 d = shape.getDirection(e);
      if (d != null && isHorizontal(d) != horizontal) {
        Node a = find(parent, e.source());
        Node b = find(parent, e.target());
        if (a != b) {
          parent.put(a, b);
        }
      }
    }
    EdgeSlotMap slots = new EdgeSlotMap();
    Map<Node, EdgeSlot> slotOf = new HashMap<>();
    for (Node v : nodes) {
      Node root = find(parent, v);
      EdgeSlot slot = slotOf.get(root);
      if (slot == null) {
        slot = new EdgeSlot(root, root, 0);
        slotOf.put(root, slot);
      }
      slots.setNodeSlot(v, slot);
    }
    for (Edge e : graph.getEdgeArray()) {
      Direction2 d = shape.getDirection(e);
      if (d != null && !shape.isReversed(e) && isHorizontal(d) == horizontal) {
        addDistance(slots, e.source(), e.target(), d, Math.max(1, shape.getMinimumLength(e)));
      }
    }
    for (tf constraint : shape.getLengthConstraints()) {
      Direction2 d = (Direction2) constraint.getDirection();
      if (constraint.getSource() != null && constraint.getTarget() != null && isHorizontal(d) == horizontal) {
        addDistance(slots, constraint.getSource(), constraint.getTarget(), d, constraint.getLength());
      }
    }
    return slots;
  }

  /**
   * Requires <code>target</code> to lie <code>length</code> from <code>source</code> in direction
   * <code>d</code>; right and down mean larger coordinates.
   */
  private static void addDistance(EdgeSlotMap slots, Node source, Node target, Direction2 d, int length) {
    EdgeSlot from = slots.getNodeSlot(source);
    EdgeSlot to = slots.getNodeSlot(target);
    if (Direction2.RIGHT.isSame(d) || Direction2.DOWN.isSame(d)) {
      slots.addMinDistance(from, to, length);
    } else {
      slots.addMinDistance(to, from, length);
    }
  }

  private static boolean isHorizontal(Direction2 d) {
    return Direction2.LEFT.isSame(d) || Direction2.RIGHT.isSame(d);
  }

  private static Node find(Map<Node, Node> parent, Node v) {
    Node root = v;
    while (parent.get(root) != root) {
      root = parent.get(root);
    }
    parent.put(v, root);
    return root;
  }
}
