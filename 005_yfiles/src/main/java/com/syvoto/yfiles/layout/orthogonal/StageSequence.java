package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the shape of a {@link QuasiOrthogonalShape} into grid coordinates. Every bend of an edge
 * becomes a node of its own, so that each edge is a single horizontal or vertical segment. On each
 * axis, the nodes joined by segments across the axis share a slot; a segment along the axis
 * requires its end slot to lie its length after its start slot, and so does each length
 * constraint of the shape. The faces are refined into rectangles before, so that the distances
 * keep the parts of a face apart. The slots first get the smallest coordinates these distances
 * allow, then the stages run on the slots of both axes, in the order they were added; a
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
    // Values below 1 become 1, so compacting always runs at least one round.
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
    // Bends are split first, since rectangulate and createSlots need exactly one direction per
    // edge.
    List<Node> bendNodes = splitBends(pi);
    // Rectangulation adds edges and length constraints, so it must come before the slots are built
    // from them.
    rectangulate(pi);

    EdgeSlotMap xSlots = createSlots(graph, true);
    EdgeSlotMap ySlots = createSlots(graph, false);
    VertexPlacementStage initial = new VertexPlacementStage();
    initial.apply(xSlots);
    initial.apply(ySlots);
    int rounds = compact ? level : 1;
    for (int round = 0; round < rounds; round++) {
      for (Object stage : stages) {
        // Each stage works on both axes before the next stage starts.
        applyStage(stage, xSlots);
        applyStage(stage, ySlots);
      }
    }
    for (Node v : graph.getNodeArray()) {
      // Every node has a slot on each axis, as createSlots gives one to each node, bend and frame
      // nodes included.
      coordinates.set(v, new YPoint(xSlots.getNodeSlot(v).getCoordinate(), ySlots.getNodeSlot(v).getCoordinate()));
    }
    // Bend removal runs after all coordinates are written, since it works on the finished map.
    for (BendRemovalStage stage : bendRemovalStages) {
      stage.apply(shape, bendNodes, coordinates);
    }
  }

  private static void applyStage(Object stage, EdgeSlotMap slots) {
    // A stage of any other type is passed over without effect.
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
      // an edge whose reverse was split before it (neither of the two being the reversed one) is
      // no longer in the graph
      if (e.getGraph() != pi.getGraph() || shape.isReversed(e) || s.length() < 2) {
        continue;
      }
      // Each piece gets the full minimum length of the edge, not a share of it, and never less
      // than 1.
      int length = Math.max(1, shape.getMinimumLength(e));
      // s.length() - 1 new nodes make s.length() pieces, and piece i takes the i-th direction
      // character.
      EdgeList chain = pi.subdivideEdge(e, s.length() - 1);
      int i = 0;
      for (IEdgeCursor ec = chain.edges(); ec.ok(); ec.next(), i++) {
        Edge piece = ec.edge();
        shape.setShapeString(piece, String.valueOf(s.charAt(i)));
        shape.setMinimumLength(piece, length);
        shape.applyShape(piece);
        shape.forceReversal(piece);
        // Piece 0 starts at the source of the original edge, so only the sources of the later
        // pieces are bend nodes.
        if (i > 0) {
          shape.setNodeType(piece.source(), QuasiOrthogonalShape.DUMMY_NODE);
          bendNodes.add(piece.source());
        }
      }
      shape.updateNode(e.source());
      shape.updateNode(e.target());
    }
    // Bend nodes are updated only after every piece has its shape.
    for (Node bend : bendNodes) {
      shape.updateNode(bend);
    }
    return bendNodes;
  }

  /**
   * Refines the faces into rectangles, so that no part of a face can slide over another part of it
   * when the slots are placed: the graph is put into a frame of its own, and every corner at which
   * a face turns left (as the face lies to the right of its edges) or turns back at the end of an
   * edge is extended in the direction of its edge up to the front edge of the face, the first edge
   * after it at which the face has turned right once more than left. The front edge is split by a
   * new node at the end of the extension; its length stays a length constraint of the shape.
   */
  private void rectangulate(PlanarInformation pi) {
    Graph graph = pi.getGraph();
    Set<Edge> followers = new HashSet<>();
    for (Edge e : graph.getEdgeArray()) {
      // Each edge must be the face successor of one edge only, so that the faces are simple
      // cycles. A second hit means there is no usable face structure, and nothing is refined.
      if (pi.getReverse(e) == null || lastDirection(e) == null || pi.faceOf(e) == null
          || !followers.add(pi.cyclicNextEdge(pi.getReverse(e)))) {
        // without a direction for every edge and faces that each edge follows one edge in, there
        // are no faces to refine
        return;
      }
    }
    Face outer = pi.getOuterFace();
    Edge start = null;
    for (IEdgeCursor ec = outer != null ? outer.edges() : null; ec != null && ec.ok() && start == null; ec.next()) {
      // The frame is joined at the first corner of the outer face where the face turns left or
      // back.
      if (turn(ec.edge(), pi) < 0) {
        start = ec.edge();
      }
    }
    if (start == null) {
      return;
    }
    // the frame: a rectangle around the graph, joined to it by the extension of a corner of the
    // outer face
    Direction2 d = lastDirection(start);
    Node s = graph.createNode();
    Edge join = addSegment(pi, start.target(), s, d, start, null);
    Edge side = join;
    Edge firstSide = null;
    // Turning right after each side gives five segments in directions d+1, d+2, d+3, d and d+1
    // right turns. The first and last run the same way and meet at s, so s lies inside one side of
    // the rectangle.
    Direction2 dir = d.turnRight();
    for (int i = 0; i < 4; i++) {
      side = addSegment(pi, side.target(), graph.createNode(), dir, side, null);
      firstSide = firstSide == null ? side : firstSide;
      dir = dir.turnRight();
    }
    // Closing with the reverse of the first side shuts the rectangle into a cycle.
    Edge close = addSegment(pi, side.target(), s, dir, side, pi.getReverse(firstSide));
    // The face of the reverse of the closing edge lies outside the frame and becomes the outer
    // face.
    pi.setOuterFace(pi.faceOf(pi.getReverse(close)));
    // extend the left turns up to their front edges, one after the other; the edges of the two
    // faces an extension makes are looked at again, since the faces turn anew at its ends
    ArrayDeque<Edge> corners = new ArrayDeque<>(Arrays.asList(graph.getEdgeArray()));
    while (!corners.isEmpty()) {
      Edge corner = corners.poll();
      // Edges removed by a subdivision can still be queued and are skipped. The outer face is
      // never refined, and corners that turn right or straight on need no extension.
      if (corner.getGraph() != graph || pi.faceOf(corner) == pi.getOuterFace() || turn(corner, pi) >= 0) {
        continue;
      }
      Edge front = front(corner, pi);
      if (front == null) {
        continue;
      }
      Node a = front.source();
      Node b = front.target();
      Direction2 frontDirection = lastDirection(front);
      // The length is read before subdividing, because the front edge is gone afterwards.
      int length = shape.getMinimumLength(front);
      Node w = pi.subdivideEdge(front);
      Edge first = w.getEdgeFrom(a);
      for (Edge piece : new Edge[] {first, w.getEdgeTo(b)}) {
        shape.setShapeString(piece, frontDirection.toString());
        // The pieces need no minimum of their own, so the new node can end up anywhere along the
        // front.
        shape.setMinimumLength(piece, 0);
        shape.applyShape(piece);
        shape.forceReversal(piece);
      }
      shape.setNodeType(w, QuasiOrthogonalShape.DUMMY_NODE);
      // A length above 1 stays as a constraint between the old endpoints of the front.
      if (length > 1) {
        shape.b(new tf(a, b, length, 1, frontDirection));
      }
      Edge extension = graph.createEdge(corner.target(), w);
      shape.prepareEdge(extension);
      shape.setShapeString(extension, lastDirection(corner).toString());
      shape.applyShape(extension);
      shape.forceReversal(extension);
      // The extension ends at the new node w, splitting the face of the corner between corner and
      // the first piece of the front.
      pi.splitFace(pi.faceOf(corner), extension, corner, first);
      // Both new faces may turn left again at the ends of the extension, so all their edges are
      // queued once more.
      for (Edge e : new Edge[] {extension, pi.getReverse(extension)}) {
        for (IEdgeCursor ec = pi.faceOf(e).edges(); ec.ok(); ec.next()) {
          corners.add(ec.edge());
        }
      }
    }
  }

  /**
   * Adds the segment from <code>from</code> to the new node <code>to</code> in the given direction,
   * entering the face of <code>atSource</code> after it; a <code>closing</code> edge arriving at
   * the target closes a face.
   */
  private Edge addSegment(PlanarInformation pi, Node from, Node to, Direction2 d, Edge atSource, Edge closing) {
    Edge e = pi.getGraph().createEdge(from, to);
    shape.prepareEdge(e);
    shape.setShapeString(e, d.toString());
    shape.applyShape(e);
    shape.forceReversal(e);
    shape.setNodeType(to, QuasiOrthogonalShape.DUMMY_NODE);
    if (closing != null) {
      pi.splitFace(pi.faceOf(atSource), e, atSource, closing);
    } else {
      // Without a closing edge the segment leads to a new node, so it cannot split a face and only
      // bridges into the face of atSource.
      pi.bridgeFace(e, atSource, null);
    }
    return e;
  }

  /**
   * Returns the edge of the face of <code>e</code> that the extension of <code>e</code> reaches,
   * or <code>null</code> if the face never turns right often enough.
   */
  private Edge front(Edge e, PlanarInformation pi) {
    int sum = turn(e, pi);
    Edge current = pi.cyclicNextEdge(pi.getReverse(e));
    // The sum starts at the turn of e itself (-1 or -2) and the walk covers at most one round of
    // the face. Example: -1 at e, then +1 at e1 and +1 at e2 reach 1, so the edge after e2 is
    // returned.
    for (int i = pi.faceOf(e).size(); i > 0 && sum != 1; i--) {
      sum += turn(current, pi);
      current = pi.cyclicNextEdge(pi.getReverse(current));
    }
    return sum == 1 ? current : null;
  }

  /**
   * Returns the turn of the face of <code>e</code> at the end of <code>e</code>: 1 to the right, -1
   * to the left, -2 back, 0 straight on or for an edge without a shape.
   */
  private int turn(Edge e, PlanarInformation pi) {
    Edge next = pi.cyclicNextEdge(pi.getReverse(e));
    Direction2 in = lastDirection(e);
    Direction2 out = shape.getDirection(next);
    if (in == null || out == null) {
      return 0;
    }
    // Java's % can be negative, so 4 is added before taking it again. Example: in 3, out 0 gives
    // (-3 % 4 + 4) % 4 = 1, a right turn.
    int turns = ((out.index() - in.index()) % 4 + 4) % 4;
    return turns == 3 ? -1 : turns == 2 ? -2 : turns;
  }

  private Direction2 lastDirection(Edge e) {
    String s = shape.getShapeString(e);
    // The last character is the direction in which the edge arrives at its target.
    return s == null || s.isEmpty() ? null : Direction2.fromChar(s.charAt(s.length() - 1));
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
      // Reversed edges are skipped, so each pair of edges adds its distance only once; lengths
      // below 1 count as 1.
      if (d != null && !shape.isReversed(e) && isHorizontal(d) == horizontal) {
        addDistance(slots, e.source(), e.target(), d, Math.max(1, shape.getMinimumLength(e)));
      }
    }
    for (tf constraint : shape.getLengthConstraints()) {
      Direction2 d = (Direction2) constraint.getDirection();
      // Constraints with a missing endpoint are left out.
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
    // For left and up the endpoints are swapped, so every distance runs from the smaller to the
    // larger coordinate.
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
    // Only the entry of v is pointed straight at the root; the nodes passed on the way keep their
    // parents.
    parent.put(v, root);
    return root;
  }
}
