package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * The shape router of the orthogonal layout: it gives the edges of the planar embedded graph of a
 * {@link QuasiOrthogonalShape} their shape with as few bends as possible, by a minimum cost flow
 * in the network of nodes and faces.
 * <p>
 * Each node sends four quarter turns to the faces around it, one flow unit per quarter turn of the
 * angle between an out-edge and the out-edge before it (at least one, except at nodes with more
 * than four edges, where edges may leave at the same side). As the orthogonal layout reads the
 * angles, the angle of an out-edge is the one it makes with the out-edge before it, and the
 * out-edges of a node follow each other counterclockwise: the angle lies in the face of the
 * out-edge, which lies to the right of the edge. An inner face with <i>k</i> edges takes
 * 2<i>k</i> - 4 units, the outer face 2<i>k</i> + 4. A unit that flows from one face into the
 * neighbouring face across an edge is a bend of that edge, which costs 1: a unit flowing out of
 * the face of an edge is a right turn of the edge, a unit flowing into it a left turn.
 */
class FlowShapeRouter implements ShapeRouter {
  private QuasiOrthogonalShape shape;
  private IDataProvider bendCosts;

  @Override
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * Sets the cost of a bend of each edge; <code>null</code>, the default, gives every bend the
   * cost 1.
   */
  void setBendCosts(IDataProvider bendCosts) {
    this.bendCosts = bendCosts;
  }

  @Override
  public void route() {
    PlanarInformation pi = shape.getPlanarInformation();
    Graph graph = pi.getGraph();
    // Without edges there is nothing to shape, so the flow network is never built.
    if (graph.edgeCount() == 0) {
      return;
    }

    Graph network = new Graph();
    INodeMap supply = network.createNodeMap();
    IEdgeMap lower = network.createEdgeMap();
    IEdgeMap upper = network.createEdgeMap();
    IEdgeMap cost = network.createEdgeMap();
    IEdgeMap flow = network.createEdgeMap();
    INodeMap potential = network.createNodeMap();

    Map<Node, Node> nodeOf = new HashMap<>();
    for (Node v : graph.getNodeArray()) {
      Node n = network.createNode();
      nodeOf.put(v, n);
      // Each node with out-edges supplies its four quarter turns; a node without out-edges has no
      // angle to fill and supplies nothing.
      supply.setInt(n, v.outDegree() > 0 ? 4 : 0);
    }
    Map<Face, Node> faceOf = new HashMap<>();
    Face outer = pi.getOuterFace();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = (Face) fc.current();
      Node n = network.createNode();
      faceOf.put(f, n);
      int size = f.size();
      // Example: an inner face of four edges takes 4 units, a square with no bends; the outer face
      // of the same square takes 12.
      supply.setInt(n, f == outer ? -(2 * size + 4) : -(2 * size - 4));
    }

    // The capacity of every bend arc, one bound for the whole graph; with 10 edges it is 48.
    int maxBends = 4 * graph.edgeCount() + 8;
    // the faces that stand for nodes split by the node splitter: their borders run straight from
    // corner to corner, so that the node gets its corners at the nodes of the border
    IDataProvider nodeFaces = graph.getDataProvider(FaceDataKeys.NODE_FACE_DP_KEY);
    Map<Edge, Edge> angleArc = new HashMap<>();
    Map<Edge, Edge> bendArc = new HashMap<>();
    for (Edge e : graph.getEdgeArray()) {
      Node v = e.source();
      // the angle from the out-edge before e to e lies in the face of e
      Edge a = network.createEdge(nodeOf.get(v), faceOf.get(pi.faceOf(e)));
      // Above four out-edges an angle may be zero, so two edges leave at the same side; otherwise
      // each angle is at least one quarter turn, and 4 is a full turn.
      lower.setInt(a, v.outDegree() > 4 ? 0 : 1);
      upper.setInt(a, 4);
      cost.setInt(a, 0);
      angleArc.put(e, a);

      Face own = pi.faceOf(e);
      Face other = pi.faceOf(pi.getReverse(e));
      // An edge with the same face on both sides gets no bend arc, so shapeOf reads no bends for
      // it.
      if (own != other) {
        Edge b = network.createEdge(faceOf.get(own), faceOf.get(other));
        lower.setInt(b, 0);
        // Capacity 0 keeps the borders of node faces free of bends, straight from corner to
        // corner.
        upper.setInt(b, nodeFaces != null && (nodeFaces.getBool(own) || nodeFaces.getBool(other)) ? 0 : maxBends);
        cost.setInt(b, bendCosts != null ? bendCosts.getInt(e) : 1);
        bendArc.put(e, b);
      }
    }

    new MinCostFlow().solve(network, lower, upper, cost, supply, flow, potential);

    for (Edge e : graph.getEdgeArray()) {
      shape.setAngle(e, flow.getInt(angleArc.get(e)));
    }

    // directions: around each node by the angles, along each edge by its bends
    Map<Edge, Direction2> firstDirection = new HashMap<>();
    Map<Node, Boolean> done = new HashMap<>();
    for (Node start : graph.getNodeArray()) {
      if (done.containsKey(start) || start.outDegree() == 0) {
        continue;
      }
      // Fixing one out-edge per connected part to RIGHT settles all other directions of that part
      // through the angles and bends.
      firstDirection.put(start.firstOutEdge(), Direction2.RIGHT);
      ArrayDeque<Node> queue = new ArrayDeque<>();
      queue.add(start);
      done.put(start, Boolean.TRUE);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        Edge known = null;
        // Looks for an out-edge whose direction is known: the start edge, or the reverse of the
        // edge that reached this node.
        for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok() && known == null; ec.next()) {
          if (firstDirection.containsKey(ec.edge())) {
            known = ec.edge();
          }
        }
        Direction2 d = firstDirection.get(known);
        Edge e = known;
        for (int i = 0; i < v.outDegree(); i++) {
          firstDirection.put(e, d);
          shape.setShapeString(e, shapeOf(e, d, flow, bendArc, pi));
          shape.applyShape(e);
          Edge reverse = pi.getReverse(e);
          Node w = e.target();
          if (!done.containsKey(w)) {
            done.put(w, Boolean.TRUE);
            // The reverse edge leaves w in the direction the applied shape gives it, which anchors
            // the angles around w.
            firstDirection.put(reverse, shape.getDirection(reverse));
            queue.add(w);
          }
          e = pi.cyclicNextEdge(e);
          // The angle of the next edge is measured from e, so d turns left once per quarter turn
          // of that angle.
          d = turnCounterClockwise(d, shape.getAngle(e));
        }
      }
    }
    network.disposeNodeMap(supply);
    network.disposeNodeMap(potential);
    network.disposeEdgeMap(lower);
    network.disposeEdgeMap(upper);
    network.disposeEdgeMap(cost);
    network.disposeEdgeMap(flow);
  }

  /**
   * Returns the shape string of the edge that leaves its source in the given direction: a right
   * turn for every unit flowing out of its face, a left turn for every unit flowing into it.
   */
  private static String shapeOf(Edge e, Direction2 first, IEdgeMap flow, Map<Edge, Edge> bendArc,
      PlanarInformation pi) {
    StringBuilder sb = new StringBuilder(first.toString());
    Direction2 d = first;
    Edge out = bendArc.get(e);
    Edge in = bendArc.get(pi.getReverse(e));
    int right = out != null ? flow.getInt(out) : 0;
    int left = in != null ? flow.getInt(in) : 0;
    // Right turns are written before left turns, so an edge with flow in both directions gets
    // both.
    for (int i = 0; i < right; i++) {
      d = d.turnRight();
      sb.append(d.toString());
    }
    for (int i = 0; i < left; i++) {
      d = d.turnLeft();
      sb.append(d.toString());
    }
    return sb.toString();
  }

  private static Direction2 turnCounterClockwise(Direction2 d, int quarterTurns) {
    Direction2 result = d;
    // Four quarter turns make a full turn and leave the direction as it is, so at most three left
    // turns are applied.
    for (int i = 0; i < quarterTurns % 4; i++) {
      result = result.turnLeft();
    }
    return result;
  }
}
