/*
 * Keeps the orthogonal shape of an embedded graph on top of a PlanarInformation, which owns the
 * graph, the embedding, the faces and the pairing of each edge with its reverse edge. Per-edge
 * data lives in lazily created EdgeTupel objects, and per-node types live in a map, so reading any
 * edge or node never fails. Shapes are usually built from bends by a breadth-first walk over
 * reverse and cyclic-next edges, mirrored onto reverse edges with applyShape, and turned back into
 * angles with updateNode. Label space is reserved by splitting edges at label nodes, which
 * revertChanges merges away again, and dispose drops all the data.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The orthogonal representation of a planar embedded graph. Every edge has a shape string, the
 * directions of its segments from source to target (<code>^</code> up, <code>&gt;</code>
 * right, <code>_</code> down, <code>&lt;</code> left), an angle at its source (the number of
 * quarter turns, counterclockwise, from the out-edge of the source before it) and a length in grid
 * units.
 * The shape of an edge and of its reverse edge mirror each other.
 * <p>
 * Nodes are original nodes, dummy nodes (bends and crossings), or label nodes, which stand for the
 * space kept free for edge labels.
 */
public class QuasiOrthogonalShape {
  /**
   * A node with no entry in nodeTypes counts as ORIGINAL_NODE; bends and crossings known to
   * planarInformation count as dummy nodes whatever type is stored for them.
   */
  static final int ORIGINAL_NODE = 0;
  static final int DUMMY_NODE = 1;
  static final int LABEL_NODE = 2;

  private final PlanarInformation planarInformation;
  /**
   * Filled only through getEdgeTupel, so an entry stays here until dispose, even after its edge
   * has been split or merged away.
   */
  private final Map<Edge, EdgeTupel> edgeData = new HashMap<>();
  private final Map<Node, Integer> nodeTypes = new HashMap<>();
  /**
   * Kept in creation order so that revertChanges can merge the nodes back, newest first.
   */
  private final List<Node> labelNodes = new ArrayList<>();
  /**
   * getLengthConstraints hands out this very list, so callers see later additions and can change
   * it.
   */
  private final List<tf> lengthConstraints = new ArrayList<>();
  /**
   * Only stored and returned here; it stays null until setLabelPlacer is called.
   */
  private EdgeLabelPlacer labelPlacer;

  public QuasiOrthogonalShape(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
  }

  public QuasiOrthogonalShape(Graph graph) {
    this(new PlanarInformation(graph));
  }

  // ---------------------------------------------------------------------------------------------
  // per edge data

  /**
   * Creates the object that holds the data of one edge; subclasses may hold more.
   */
  protected EdgeTupel createEdgeTupel() {
    // Subclasses override this hook to attach more data; getEdgeTupel is the only caller.
    return new EdgeTupel(this);
  }

  /**
   * Returns the data of the edge, creating it on first access.
   */
  protected EdgeTupel getEdgeTupel(Edge e) {
    // Every getter goes through here, so even a read creates an entry holding the defaults: angle
    // 0, length 1, weight 1, empty shape, no marks.
    EdgeTupel tupel = edgeData.get(e);
    if (tupel == null) {
      tupel = createEdgeTupel();
      edgeData.put(e, tupel);
    }
    return tupel;
  }

  protected int getNodeType(Node v) {
    Integer type = nodeTypes.get(v);
    // A missing entry means the node was never given a type, so it reads as ORIGINAL_NODE.
    return type != null ? type : ORIGINAL_NODE;
  }

  protected void setNodeType(Node v, int type) {
    nodeTypes.put(v, type);
  }

  // ---------------------------------------------------------------------------------------------
  // structure

  public Graph getGraph() {
    return planarInformation.getGraph();
  }

  /**
   * Same as {@link #getGraph()}.
   */
  public Graph q() {
    return getGraph();
  }

  public PlanarInformation getPlanarInformation() {
    return planarInformation;
  }

  /**
   * Same as {@link #getPlanarInformation()}.
   */
  public PlanarInformation s() {
    return planarInformation;
  }

  public IFaceCursor faceCursor() {
    return planarInformation.faces();
  }

  /**
   * Same as {@link #faceCursor()}.
   */
  public IFaceCursor o() {
    return planarInformation.faces();
  }

  /**
   * Returns the outer face.
   */
  public Face x() {
    return planarInformation.getOuterFace();
  }

  /**
   * Creates a map whose keys are faces.
   */
  public FaceDataMap b() {
    return planarInformation.createFaceMap();
  }

  /**
   * getReverse, getReverseEdge, k and getPartner all return the same paired edge from
   * planarInformation; callers here check for null before using it.
   */
  public Edge getReverse(Edge e) {
    return planarInformation.getReverse(e);
  }

  public Edge getReverseEdge(Edge e) {
    return planarInformation.getReverse(e);
  }

  /**
   * Same as {@link #getReverse(Edge)}.
   */
  public Edge k(Edge e) {
    return planarInformation.getReverse(e);
  }

  /**
   * Returns the edge that runs along the same segments in the other direction.
   */
  public Edge getPartner(Edge e) {
    return planarInformation.getReverse(e);
  }

  /**
   * Returns the original edge that the edge is a part of, or the edge itself.
   */
  public Edge getOriginalEdge(Edge e) {
    // An edge that came from splitting is mapped back through planarInformation; an edge that was
    // never split is returned as it is.
    return planarInformation.getUnsplitEdge(e);
  }

  // ---------------------------------------------------------------------------------------------
  // angles, lengths and weights

  public int getAngle(Edge e) {
    // Reading the angle of an edge with no data yet creates its data and returns 0.
    return getEdgeTupel(e).angle;
  }

  public void setAngle(Edge e, int angle) {
    getEdgeTupel(e).angle = angle;
  }

  /**
   * Same as {@link #setAngle(Edge, int)}.
   */
  public void e(Edge e, int angle) {
    setAngle(e, angle);
  }

  /**
   * Returns the face that lies to the side of the edge (see {@link PlanarInformation#faceOf(Edge)}).
   */
  public Face e(Edge e) {
    return planarInformation.faceOf(e);
  }

  /**
   * Same as {@link #getAngle(Edge)}.
   */
  public int l(Edge e) {
    return getAngle(e);
  }

  /**
   * Adds a length constraint between two nodes of the shape.
   */
  public void b(tf constraint) {
    lengthConstraints.add(constraint);
  }

  /**
   * Returns the length constraints added by {@link #b(tf)}.
   */
  public List<tf> getLengthConstraints() {
    return lengthConstraints;
  }

  public int getMinimumLength(Edge e) {
    // The minimum is 1 until it is set, because EdgeTupel starts length at 1.
    return getEdgeTupel(e).length;
  }

  public void setMinimumLength(Edge e, int length) {
    getEdgeTupel(e).length = length;
  }

  /**
   * Same as {@link #setMinimumLength(Edge, int)}.
   */
  public void d(Edge e, int length) {
    setMinimumLength(e, length);
  }

  /**
   * Same as {@link #getMinimumLength(Edge)}.
   */
  public int f(Edge e) {
    return getMinimumLength(e);
  }

  /**
   * Returns the weight of the edge used when the lengths are compacted.
   */
  public double getWeight(Edge e) {
    return getEdgeTupel(e).weight;
  }

  /**
   * Sets the weight of the edge used when the lengths are compacted.
   */
  public void c(Edge e, double weight) {
    getEdgeTupel(e).weight = weight;
  }

  /**
   * Widens the int so both overloads write the same double field.
   */
  public void c(Edge e, int weight) {
    c(e, (double) weight);
  }

  // ---------------------------------------------------------------------------------------------
  // directions and shape strings

  /**
   * Returns the direction of the first segment of the edge, or <code>null</code> if the edge has
   * no shape yet.
   */
  public Direction2 getDirection(Edge e) {
    EdgeTupel tupel = getEdgeTupel(e);
    // The direction is cached; when it is unset it is read from the first symbol of the shape, and
    // it stays null for an empty shape.
    if (tupel.direction == null && tupel.shape.length() > 0) {
      tupel.direction = Direction2.fromChar(tupel.shape.charAt(0));
    }
    return tupel.direction;
  }

  /**
   * Returns the side of its source node at which the edge leaves it.
   */
  public EdgeSide getSide(Edge e) {
    return EdgeSide.of(getDirection(e));
  }

  /**
   * Returns the flag of the direction of the first segment of the edge, one of the
   * <code>HORIZONTAL_</code> and <code>VERTICAL_</code> constants of {@link EdgeFlags}.
   */
  public EdgeFlags flagsOf(Edge e) {
    return EdgeFlags.ofDirection(getDirection(e));
  }

  /**
   * Returns the flags of the edge: the flag of its direction and
   * {@link EdgeFlags#SECOND_SIDE} for a reversed edge, {@link EdgeFlags#FIRST_SIDE} otherwise.
   */
  public EdgeFlags getEdgeFlags(Edge e) {
    // The reversed mark picks the side flag, and the direction flag of the first segment is then
    // added to it.
    EdgeFlags side = isReversed(e) ? EdgeFlags.SECOND_SIDE : EdgeFlags.FIRST_SIDE;
    return side.with(flagsOf(e));
  }

  /**
   * Same as {@link #flagsOf(Edge)}: the flag of the direction alone, which
   * {@link EdgeFlags#next()} turns on to the following direction.
   */
  public EdgeFlags getFlags(Edge e) {
    return flagsOf(e);
  }

  /**
   * Same as {@link #getDirection(Edge)}.
   */
  public Direction2 b(Edge e) {
    return getDirection(e);
  }

  /**
   * Sets the direction of the edge; an edge without a shape gets the direction as its shape.
   */
  public void b(Edge e, qe direction) {
    EdgeTupel tupel = getEdgeTupel(e);
    // The cast means the argument must be a Direction2. A shape that is already present is left as
    // it is, so only an empty shape takes the new direction.
    tupel.direction = (Direction2) direction;
    if (tupel.shape.length() == 0 && direction != null) {
      tupel.shape = direction.toString();
    }
  }

  /**
   * Same as {@link #setShapeString(Edge, String)}.
   */
  public void b(Edge e, String shape) {
    setShapeString(e, shape);
  }

  /**
   * Gives every edge its shape from its bends in <code>bends</code> and gives <code>first</code>
   * the direction <code>direction</code>; the directions of the other edges follow from the angles
   * at the nodes and from the bends. The bends of an edge are a string of <code>'&lt;'</code> and
   * <code>'&gt;'</code>: <code>'&lt;'</code> is a bend whose right angle lies in the face of the
   * edge, which lies to the right of it, so the edge turns right; <code>'&gt;'</code> is a bend
   * whose right angle lies in the face of its reverse edge, so the edge turns left.
   */
  public void b(IEdgeMap bends, Edge first, qe direction) {
    // Maps each reached out-edge to the direction of its first segment; an edge is added here
    // before it is queued, so each edge is shaped only once.
    Map<Edge, Direction2> directions = new HashMap<>();
    directions.put(first, (Direction2) direction);
    ArrayDeque<Edge> queue = new ArrayDeque<>();
    queue.add(first);
    while (!queue.isEmpty()) {
      Edge e = queue.poll();
      Direction2 d = directions.get(e);
      Object turns = bends.get(e);
      // The shape starts with the first direction and gets one more symbol per bend, so k bends
      // give k+1 symbols; with no bends for the edge the shape is just one symbol.
      StringBuilder shape = new StringBuilder(d.toString());
      for (int i = 0; turns != null && i < turns.toString().length(); i++) {
        // Any character other than '<' counts as a left turn. With bends "<>" and first direction
        // d, the shape becomes d, then d.turnRight(), then d.turnRight().turnLeft().
        d = turns.toString().charAt(i) == '<' ? d.turnRight() : d.turnLeft();
        shape.append(d.toString());
      }
      setShapeString(e, shape.toString());
      // the reverse edge leaves in the opposite of the direction in which the edge arrives
      Edge reverse = getReverse(e);
      if (reverse != null && !directions.containsKey(reverse)) {
        // Here d holds the direction of the last segment, so the reverse edge starts out in its
        // opposite.
        directions.put(reverse, d.opposite());
        queue.add(reverse);
      }
      // the next out-edge lies the angle of that edge counterclockwise from this one
      Edge next = planarInformation.cyclicNextEdge(e);
      if (!directions.containsKey(next)) {
        // This uses the first direction of e from the map, not d, which the bend loop has changed,
        // and rotates it by the negated angle stored on next. Edges reached neither through
        // reverse nor through cyclic-next links from first are never shaped.
        directions.put(next, directions.get(e).rotate(-getAngle(next)));
        queue.add(next);
      }
    }
  }

  /**
   * Returns the symbol of the direction of the first segment of the edge.
   */
  public String getDirectionSymbol(Edge e) {
    Direction2 direction = getDirection(e);
    // Gives an empty string instead of null when the edge has no shape yet.
    return direction != null ? direction.toString() : "";
  }

  public String getShapeString(Edge e) {
    return getEdgeTupel(e).shape;
  }

  public void setShapeString(Edge e, String shape) {
    EdgeTupel tupel = getEdgeTupel(e);
    // A null shape is stored as "", so shape is never null, which getDirection, reverseShape and
    // reserveLabelSpace rely on. The cached direction is always reset from the new first symbol
    // and overrides any direction set earlier.
    tupel.shape = shape != null ? shape : "";
    tupel.direction = tupel.shape.length() > 0 ? Direction2.fromChar(tupel.shape.charAt(0)) : null;
  }

  /**
   * Same as {@link #getShapeString(Edge)}.
   */
  public String getPath(Edge e) {
    return getShapeString(e);
  }

  /**
   * Same as {@link #setShapeString(Edge, String)}.
   */
  public void setPath(Edge e, String path) {
    setShapeString(e, path);
  }

  /**
   * Returns the shape of the edge read from its target to its source: the segments in reverse
   * order, each in the opposite direction.
   */
  static String reverseShape(String shape) {
    // For ">_" the result is the opposite of '_' followed by the opposite of '>'. A character that
    // is not a direction symbol is copied unchanged, still in reversed position.
    StringBuilder sb = new StringBuilder(shape.length());
    for (int i = shape.length() - 1; i >= 0; i--) {
      Direction2 d = Direction2.fromChar(shape.charAt(i));
      sb.append(d != null ? d.opposite().toString() : String.valueOf(shape.charAt(i)));
    }
    return sb.toString();
  }

  /**
   * Gives the reverse edge the mirrored shape of the edge.
   */
  public void applyShape(Edge e) {
    Edge reverse = getReverse(e);
    if (reverse != null) {
      // Only the shape and the minimum length are copied to the reverse edge. Its angle describes
      // the other end node, so updateNode has to recompute it, as updateEdge does.
      setShapeString(reverse, reverseShape(getShapeString(e)));
      getEdgeTupel(reverse).length = getEdgeTupel(e).length;
    }
  }

  /**
   * Same as {@link #applyShape(Edge)}.
   */
  public void m(Edge e) {
    applyShape(e);
  }

  /**
   * Same as {@link #applyShape(Edge)}.
   */
  public void c(Edge e) {
    applyShape(e);
  }

  /**
   * Same as {@link #applyShape(Edge)}.
   */
  public void g(Edge e) {
    applyShape(e);
  }

  /**
   * Gives the reverse edge of every edge that is not reversed the mirrored shape.
   */
  public void y() {
    // The reversed mark, set by forceReversal, decides which edge of a pair is the source, so only
    // the leading edge's shape is copied onto its partner.
    for (Edge e : getGraph().getEdgeArray()) {
      if (!isReversed(e)) {
        applyShape(e);
      }
    }
  }

  /**
   * Recomputes the angles at every node.
   */
  public void l() {
    // Each node is handled on its own, so the shapes and directions must already be in place, for
    // example after y().
    for (Node v : getGraph().getNodeArray()) {
      updateNode(v);
    }
  }

  /**
   * Recomputes the faces.
   */
  public void g() {
    // Faces are derived from the embedding, so they must be recomputed after edges are split or
    // merged.
    planarInformation.calcFaces();
  }

  /**
   * Same as {@link #updateNode(Node)}.
   */
  public void i(Node v) {
    updateNode(v);
  }

  /**
   * Recomputes the angles at the node from the directions of its out-edges: each out-edge gets
   * the number of counterclockwise quarter turns from the out-edge before it (see
   * {@link FlowShapeRouter}). A node with one out-edge gets a full turn.
   */
  public void updateNode(Node v) {
    // Each out-edge is compared with the out-edge before it in the cyclic order of
    // planarInformation.
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge prev = planarInformation.cyclicPrevEdge(e);
      Direction2 d1 = getDirection(prev);
      Direction2 d2 = getDirection(e);
      // An edge with no direction, or with a direction whose index is negative, is skipped and
      // keeps its old angle.
      if (d1 == null || d2 == null || d1.index() < 0 || d2.index() < 0) {
        continue;
      }
      // Java's % can give a negative result, so 4 is added and the remainder taken again to stay
      // in 0..3. With d1 index 0 and d2 index 3: (0 - 3) % 4 = -3, then (-3 + 4) % 4 = 1. Two
      // edges in the same direction give 0.
      int turns = ((d1.index() - d2.index()) % 4 + 4) % 4;
      // prev equals e only when e is the sole out-edge, so a full turn of 4 is stored in place of
      // 0.
      setAngle(e, prev == e ? 4 : turns);
    }
  }

  /**
   * Updates the shapes of the edge and its reverse edge and the angles at both ends.
   */
  public void updateEdge(Edge e) {
    // The reverse edge gets its shape first so that updateNode at the target sees its new first
    // direction.
    applyShape(e);
    updateNode(e.source());
    updateNode(e.target());
  }

  /**
   * Prepares a new edge: it gets its data and a reverse edge, if it has none yet.
   */
  public void prepareEdge(Edge e) {
    // Creates the data even if it is never read; a reverse edge is created only when one is
    // missing, and its data holds only the defaults until applyShape runs.
    getEdgeTupel(e);
    if (getReverse(e) == null) {
      getEdgeTupel(planarInformation.createReverse(e));
    }
  }

  // ---------------------------------------------------------------------------------------------
  // edge marks

  public boolean isReversed(Edge e) {
    return getEdgeTupel(e).reversed;
  }

  /**
   * Same as {@link #isReversed(Edge)}.
   */
  public boolean r(Edge e) {
    return isReversed(e);
  }

  /**
   * Makes the edge the leading edge of its pair: its reverse edge is marked as reversed.
   */
  public void forceReversal(Edge e) {
    // Only the marks change; shapes are copied in the new direction only on the next applyShape or
    // y().
    getEdgeTupel(e).reversed = false;
    Edge reverse = getReverse(e);
    if (reverse != null) {
      getEdgeTupel(reverse).reversed = true;
    }
  }

  public String getMarker(Edge e) {
    return getEdgeTupel(e).marker;
  }

  public void setMarker(Edge e, String marker) {
    getEdgeTupel(e).marker = marker;
  }

  /**
   * Returns the shape string of the edge, or <code>null</code> if it has none.
   */
  public String q(Edge e) {
    // Maps the empty shape to null, unlike getShapeString, which returns "".
    String shape = getShapeString(e);
    return shape.length() > 0 ? shape : null;
  }

  /**
   * Tells whether an out-edge of the node carries a marker.
   */
  public boolean j(Node v) {
    // Only out-edges are checked; a marker on an in-edge alone does not count.
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (getMarker(ec.edge()) != null) {
        return true;
      }
    }
    return false;
  }

  public String getEdgeGroup(Edge e) {
    return getEdgeTupel(e).group;
  }

  public void setEdgeGroup(Edge e, String group) {
    getEdgeTupel(e).group = group;
  }

  public boolean isGroupResolved(Edge e) {
    return getEdgeTupel(e).groupResolved;
  }

  /**
   * Marks the group of the edge as resolved, for the edge and its reverse edge.
   */
  public void resolveGroup(Edge e) {
    getEdgeTupel(e).groupResolved = true;
    Edge reverse = getReverse(e);
    if (reverse != null) {
      getEdgeTupel(reverse).groupResolved = true;
    }
  }

  /**
   * Tells whether two edges at the node belong to the same edge group.
   */
  public boolean hasGroupedEdges(Node v) {
    // Edges with a null group are ignored, and the first repeated group name gives true at once.
    List<String> groups = new ArrayList<>();
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      String group = getEdgeGroup(ec.edge());
      if (group != null) {
        if (groups.contains(group)) {
          return true;
        }
        groups.add(group);
      }
    }
    return false;
  }

  public String getSegmentType(Edge e) {
    return getEdgeTupel(e).segmentType;
  }

  public void setSegmentType(Edge e, String type) {
    getEdgeTupel(e).segmentType = type;
  }

  /**
   * Tells whether the edge lies on the way to a dummy node, i.e. it is a part of a subdivided
   * edge.
   */
  public boolean isDummyEdge(Edge e) {
    // Bends and crossings count as dummy nodes, but a label node does not, unless it is also a
    // bend or crossing.
    return isDummyNode(e.source()) || isDummyNode(e.target());
  }

  public boolean isExcluded(Edge e) {
    return getEdgeTupel(e).excluded;
  }

  public void setExcluded(Edge e, boolean excluded) {
    getEdgeTupel(e).excluded = excluded;
  }

  /**
   * Returns 0 for an edge between original nodes, 1 for an edge at a dummy node and 2 for an
   * edge at a label node.
   */
  public int edgeKind(Edge e) {
    // The label check comes first, so an edge between a label node and a dummy node counts as 2.
    if (getNodeType(e.source()) == LABEL_NODE || getNodeType(e.target()) == LABEL_NODE) {
      return 2;
    }
    return isDummyEdge(e) ? 1 : 0;
  }

  // ---------------------------------------------------------------------------------------------
  // node marks

  public boolean isDummyNode(Node v) {
    // isDummyNode and isOriginalNode are not complements: a label node that is not a bend or
    // crossing is neither.
    return getNodeType(v) == DUMMY_NODE || planarInformation.isBend(v) || planarInformation.isCrossing(v);
  }

  /**
   * Same as {@link #isDummyNode(Node)}.
   */
  public boolean f(Node v) {
    return isDummyNode(v);
  }

  public boolean isOriginalNode(Node v) {
    return getNodeType(v) == ORIGINAL_NODE && !planarInformation.isBend(v) && !planarInformation.isCrossing(v);
  }

  /**
   * Tells whether two out-edges of the node leave it in the same direction, so that the node is
   * drawn with ports.
   */
  public boolean isQuasiOrthogonal(Node v) {
    // One slot per direction index 0..3; a second out-edge whose index has already been seen
    // returns true at once, and edges without a valid direction are skipped.
    boolean[] used = new boolean[4];
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Direction2 d = getDirection(ec.edge());
      if (d != null && d.index() >= 0) {
        if (used[d.index()]) {
          return true;
        }
        used[d.index()] = true;
      }
    }
    return false;
  }

  public boolean hasPorts(Node v) {
    return isQuasiOrthogonal(v);
  }

  /**
   * Counts, for each side of the node (in the clockwise order of {@link Direction2}), the edges
   * that leave it and then turn left (column 0), go straight on (column 1) or turn right
   * (column 2).
   */
  public int[][] getPortBends(Node v) {
    int[][] bends = new int[4][3];
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      String shape = getShapeString(ec.edge());
      if (shape.length() == 0) {
        continue;
      }
      Direction2 first = Direction2.fromChar(shape.charAt(0));
      if (first == null) {
        continue;
      }
      // A shape with one symbol, or whose second symbol is neither a left nor a right turn of the
      // first, counts as straight on. If the second symbol is first.turnLeft(), then
      // bends[first.index()][0] is incremented.
      int column = 1;
      if (shape.length() > 1) {
        Direction2 second = Direction2.fromChar(shape.charAt(1));
        if (second != null && second.isSame(first.turnLeft())) {
          column = 0;
        } else if (second != null && second.isSame(first.turnRight())) {
          column = 2;
        }
      }
      bends[first.index()][column]++;
    }
    return bends;
  }

  // ---------------------------------------------------------------------------------------------
  // labels

  public void setLabelPlacer(EdgeLabelPlacer labelPlacer) {
    this.labelPlacer = labelPlacer;
  }

  public EdgeLabelPlacer getLabelPlacer() {
    return labelPlacer;
  }

  /**
   * Subdivides the edge by <code>count</code> label nodes that keep space free for its labels.
   * The first new edge keeps the shape of the edge; the others run straight on through the label
   * nodes in the direction in which the edge arrives.
   */
  public void reserveLabelSpace(Edge e, int count) {
    // A count of zero or less leaves the edge and the graph unchanged.
    if (count <= 0) {
      return;
    }
    String shape = getShapeString(e);
    Direction2 direction = getDirection(e);
    // The last symbol is the direction in which the edge reaches its target; an empty shape falls
    // back to the first direction, which is then null too.
    Direction2 arriving = shape.length() > 0 ? Direction2.fromChar(shape.charAt(shape.length() - 1)) : direction;
    int length = getMinimumLength(e);
    int angle = getAngle(e);
    // The values of the original edge and its reverse are read before subdivideEdge so that the
    // pieces can take them over.
    Edge reverse = getReverse(e);
    int reverseAngle = reverse != null ? getAngle(reverse) : 0;
    EdgeList chain = planarInformation.subdivideEdge(e, count);
    Edge[] pieces = chain.toEdgeArray();
    for (int i = 0; i < pieces.length; i++) {
      Edge piece = pieces[i];
      Edge pieceReverse = getReverse(piece);
      if (i < pieces.length - 1) {
        // The target of every piece except the last is a new node of the chain, and it becomes a
        // label node.
        setNodeType(piece.target(), LABEL_NODE);
        labelNodes.add(piece.target());
      }
      // the first piece keeps the bends of the edge, the others run straight
      setShapeString(piece, i == 0 ? shape : (arriving != null ? arriving.toString() : ""));
      // Each piece gets the whole minimum length of the edge, not a share of it, and at least 1: a
      // length of 0 becomes 1 on every piece.
      setMinimumLength(piece, Math.max(1, length));
      // A label node has two out-edges, the reverse of the previous piece and the next piece, so
      // an angle of 2 quarter turns between them keeps the chain straight. Only the first piece
      // keeps the angle at the old source.
      setAngle(piece, i == 0 ? angle : 2);
      if (pieceReverse != null) {
        setShapeString(pieceReverse, reverseShape(getShapeString(piece)));
        setMinimumLength(pieceReverse, Math.max(1, length));
        // Only the reverse of the last piece leaves the old target, so it alone keeps the old
        // reverse angle.
        setAngle(pieceReverse, i == pieces.length - 1 ? reverseAngle : 2);
      }
    }
    // Fired only after all pieces have their shapes, lengths and angles, so listeners see the
    // finished chain.
    planarInformation.fireSubdivisionEvent(e, pieces);
  }

  /**
   * Same as {@link #reserveLabelSpace(Edge, int)}.
   */
  public void reserveSpace(Edge e, int count) {
    reserveLabelSpace(e, count);
  }

  /**
   * Called when the label of the label node has got its place; the node stays in the graph
   * until {@link #revertChanges()}.
   */
  public void updateLabelNode(Node v) {
    // Records the node as a label node without adding it twice, so revertChanges also merges nodes
    // that were not created by reserveLabelSpace.
    setNodeType(v, LABEL_NODE);
    if (!labelNodes.contains(v)) {
      labelNodes.add(v);
    }
  }

  /**
   * Same as {@link #updateLabelNode(Node)}.
   */
  public void finishLabelNode(Node v) {
    updateLabelNode(v);
  }

  /**
   * Removes the label nodes again; the edges they split are joined.
   */
  public void revertChanges() {
    // Walks backwards so the newest splits are undone first, as a stack.
    for (int i = labelNodes.size() - 1; i >= 0; i--) {
      Node v = labelNodes.get(i);
      // A node is merged only while it still belongs to this graph with exactly two in-edges and
      // two out-edges, the two pieces and their reverses; otherwise only its type is dropped.
      if (v.getGraph() == getGraph() && v.inDegree() == 2 && v.outDegree() == 2) {
        Edge in = v.firstInEdge();
        // The merged edge takes the shape, length and angle of the node's first in-edge, and
        // applyShape then mirrors that shape onto its reverse edge.
        String shape = getShapeString(in);
        int length = getMinimumLength(in);
        int angle = getAngle(in);
        Edge merged = planarInformation.unsubdivideEdge(v);
        setShapeString(merged, shape);
        setMinimumLength(merged, length);
        setAngle(merged, angle);
        applyShape(merged);
      }
      nodeTypes.remove(v);
    }
    // Cleared after the loop, so nodes that were not merged are forgotten as well.
    labelNodes.clear();
  }

  /**
   * Releases the data of all edges and nodes.
   */
  public void dispose() {
    // The length constraints and the label placer are kept; only the edge data, node types and
    // label nodes are dropped.
    edgeData.clear();
    nodeTypes.clear();
    labelNodes.clear();
  }

  /**
   * The data of one edge.
   */
  public static class EdgeTupel {
    /**
     * Back-reference returned by getOwner; it is fixed when createEdgeTupel builds the object.
     */
    private final QuasiOrthogonalShape owner;

    int angle;
    /**
     * Defaults of a new edge: minimum length 1 and weight 1; angle 0 until set or computed by
     * updateNode.
     */
    int length = 1;
    double weight = 1;
    /**
     * Never null, because setShapeString turns null into "".
     */
    String shape = "";
    /**
     * Caches the direction of the first segment; getDirection fills it lazily and setShapeString
     * resets it.
     */
    Direction2 direction;
    boolean reversed;
    boolean excluded;
    boolean groupResolved;
    String marker;
    String group;
    String segmentType;

    public EdgeTupel(QuasiOrthogonalShape owner) {
      this.owner = owner;
    }

    /**
     * Returns the shape the data belongs to.
     */
    public QuasiOrthogonalShape getOwner() {
      return owner;
    }
  }
}
