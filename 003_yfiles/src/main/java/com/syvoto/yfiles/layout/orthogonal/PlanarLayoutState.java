/*
 * Keeps per-node and per-edge bookkeeping for an orthogonal layout built on a planar embedding,
 * held in node and edge maps that the constructor allocates on the graph and dispose releases.
 * Face, reverse-edge and inserted-edge queries go to a PlanarInformation, which must be set
 * through setPlanarInfo before they are used. Each node carries a primary and a secondary list of
 * out-edges, filled by partitionOutEdges. nextEdgeAround walks these lists cyclically and is
 * handed, through the successor delegate, to calcFaces and createFace to trace faces. Many edge
 * getters swap an inserted edge for its reverse, so an edge added by createReverseEdge reads the
 * data of the edge it came from.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

class PlanarLayoutState {
  Graph graph;
  /**
   * Null until setPlanarInfo is called, so every method that reads faces, reverses or inserted
   * marks needs it set first.
   */
  PlanarInformation planarInfo;
  private yf context;
  /**
   * Entries are created on first access by getNodeInfo, so any node starts with two empty lists,
   * kind KIND_EMPTY and no aux list.
   */
  private INodeMap nodeData; // Map from Node to PlanarLayoutState.NodeInfo
  private IEdgeMap edgeData; // Map from Edge to PlanarLayoutState.EdgeInfo

  // Delegates to next edge around node
  private final qd successor = new SuccessorDelegate(this);

  /**
   * Only allocates the maps; planar information is attached separately, and dispose must later
   * return both maps to the graph.
   */
  public PlanarLayoutState(LayoutGraph graph, yf context) {
    this.graph = graph;
    this.context = context;

    // Init data structures
    nodeData = graph.createNodeMap();
    edgeData = graph.createEdgeMap();
  }

  public PlanarInformation getPlanarInfo() {
    return planarInfo;
  }

  public void setPlanarInfo(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * After this, no accessor that reads node or edge data may be called, since both maps have been
   * handed back to the graph.
   */
  public void dispose() {
    graph.disposeNodeMap(nodeData);
    graph.disposeEdgeMap(edgeData);
  }

  public yf getContext() {
    return context;
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Inserted edges are the reverse edges created by createReverseEdge; several getters below
   * redirect them to their reverse.
   */
  public boolean isInserted(Edge edge) {
    return planarInfo.isInsertedEdge(edge);
  }

  public void setInserted(Edge edge, boolean inserted) {
    planarInfo.setIsInsertedEdge(edge, inserted);
  }

  public Face getFace(Edge edge) {
    return planarInfo.faceOf(edge);
  }

  public Edge getReverse(Edge edge) {
    return planarInfo.getReverse(edge);
  }

  public void setReverse(Edge edge, Edge reverse) {
    planarInfo.setReverse(edge, reverse);
  }

  public IFaceCursor getFaces() {
    return planarInfo.faces();
  }

  /**
   * Face tracing follows nextEdgeAround, so the node edge lists must already be filled, for
   * example by initNodeLists, before this runs.
   */
  public void calcFaces() {
    planarInfo.calcFaces(successor);
  }

  /**
   * The list goes into the assignedObject slot, which setAssignedEdge and setAssignedList also
   * write; horizontal marks that the slot holds this list, and when PlanarInformation.getFlags()
   * returns null it is set even for a null list.
   */
  public void setEdgeList(Edge edge, EdgeList list) {
    int[] flags = PlanarInformation.getFlags();
    if (list == null) {
      setHorizontal(edge, false);
      if (flags == null) {
        setHorizontal(edge, true);
      }
    } else {
      setHorizontal(edge, true);
    }
    getEdgeInfo(edge).assignedObject = list;
  }

  /**
   * An inserted edge reads its reverse's record; setEdgeList does not redirect, so data must be
   * stored on the original edge to be found here.
   */
  public EdgeList getEdgeList(Edge edge) {
    if (planarInfo.isInsertedEdge(edge)) {
      edge = planarInfo.getReverse(edge);
    }
    if (!isHorizontal(edge)) {
      return null;
    }
    return (EdgeList) getEdgeInfo(edge).assignedObject;
  }

  /**
   * Stored on the given edge without redirection, while getOpposite redirects inserted edges
   * before reading.
   */
  public void setOpposite(Edge edge, Edge opposite) {
    getEdgeInfo(edge).opposite = opposite;
  }

  public Edge getOpposite(Edge edge) {
    if (planarInfo.isInsertedEdge(edge)) {
      edge = planarInfo.getReverse(edge);
    }
    return getEdgeInfo(edge).opposite;
  }

  /**
   * Null when no opposite was recorded; otherwise the opposite's list, which is itself null unless
   * horizontal is set on the opposite.
   */
  public EdgeList getOppositeEdgeList(Edge edge) {
  		if (planarInfo.isInsertedEdge(edge)) {
        edge = planarInfo.getReverse(edge);
      }
      Edge opposite = getOpposite(edge);
      if (opposite != null) {
        return getEdgeList(opposite);
      } else {
        return null;
      }
  }

  /**
   * Uses the cell stored by setCell and returns the edge in the neighbouring cell of that list, or
   * null when no cell is stored or the edge is at the head.
   */
  public Edge getPredecessor(Edge edge) {
    if (planarInfo.isInsertedEdge(edge)) {
      edge = planarInfo.getReverse(edge);
    }
    ListCell n = getEdgeInfo(edge).cell;
    if (n == null) {
      return null;
    }
    ListCell cell = n.pred();
    if (cell == null) {
      return null;
    }
    return (Edge) cell.getInfo();
  }

  public Edge getSuccessor(Edge edge) {
    if (planarInfo.isInsertedEdge(edge)) {
      edge = planarInfo.getReverse(edge);
    }
    ListCell n = getEdgeInfo(edge).cell;
    if (n == null) {
      return null;
    }
    ListCell cell = n.succ();
    if (cell == null) {
      return null;
    }
    return (Edge) cell.getInfo();
  }

  public void setAuxEdge(Edge edge, Edge auxEdge) {
    getEdgeInfo(edge).auxEdge = auxEdge;
  }

  public Edge getAuxEdge(Edge edge) {
    if (planarInfo.isInsertedEdge(edge)) {
      edge = planarInfo.getReverse(edge);
    }
    return getEdgeInfo(edge).auxEdge;
  }

  /**
   * Unlike getPredecessor and getSuccessor, getCell reads the given edge's own record without
   * redirecting inserted edges.
   */
  public void setCell(Edge edge, ListCell cell) {
    getEdgeInfo(edge).cell = cell;
  }

  public ListCell getCell(Edge edge) {
    return getEdgeInfo(edge).cell;
  }

  /**
   * The new edge runs target to source, is linked as edge's reverse and is marked inserted, so
   * redirecting getters map it back to edge.
   */
  public Edge createReverseEdge(Edge edge) {
    planarInfo.getReverse(edge);
    Edge rev = graph.createEdge(edge.target(), edge.source());
    planarInfo.setReverse(edge, rev);
    planarInfo.markAsInsertedEdge(rev);
    return rev;
  }

  /**
   * For an edge u to w, finds the reverse edge (w to u) in one of w's lists and returns the next
   * cell cyclically. Example: w's list [a, rev, b] yields b; [a, b, rev] wraps round to a.
   */
  public Edge nextEdgeAround(Edge edge) {
    EdgeList edges;

    bd tc = context.b(edge.target());

    int[] flags = PlanarInformation.getFlags();

    ec ts = context.b(edge.source());

    Edge e = planarInfo.getReverse(edge);

    // This is the test partitionOutEdges applies to the out-edge w to u, so the list searched is
    // the one the reverse was sorted into; the secondary list is kept only when getFlags() is
    // non-null.
    if (tc == ts.d()) {
      do {
        edges = getSecondaryEdges(edge.target());
        if (flags != null) {
          break;
        }
        edges = getPrimaryEdges(edge.target());
      } while (false);
    } else {
      edges = getPrimaryEdges(edge.target());
    }
    // With a list holding only the reverse edge, cyclicSucc returns that same edge.
    return (Edge) edges.cyclicSucc(edges.findCell(e)).getInfo();
  }

  /**
   * The visited, processed, done, special and marked flags only ever go from false to true here;
   * nothing clears them, and none redirect inserted edges.
   */
  public void markVisited(Edge edge) {
    getEdgeInfo(edge).visited = true;
  }

  public boolean isVisited(Edge edge) {
    return getEdgeInfo(edge).visited;
  }

  public void markProcessed(Edge edge) {
    getEdgeInfo(edge).processed = true;
  }

  public boolean isProcessed(Edge edge) {
    return getEdgeInfo(edge).processed;
  }

  public void markDone(Edge edge) {
    getEdgeInfo(edge).done = true;
  }

  public boolean isDone(Edge edge) {
    return getEdgeInfo(edge).done;
  }

  public void markSpecial(Edge edge) {
    getEdgeInfo(edge).special = true;
  }

  public boolean isSpecial(Edge edge) {
    return getEdgeInfo(edge).special;
  }

  public void markMarked(Edge edge) {
    getEdgeInfo(edge).marked = true;
  }

  public boolean isMarked(Edge edge) {
    return getEdgeInfo(edge).marked;
  }

  public void setHorizontal(Edge edge, boolean horizontal) {
    getEdgeInfo(edge).horizontal = horizontal;
  }

  public boolean isHorizontal(Edge edge) {
    return getEdgeInfo(edge).horizontal;
  }

  public void setEdgeAssigned(Edge edge, boolean edgeAssigned) {
    getEdgeInfo(edge).edgeAssigned = edgeAssigned;
  }

  public boolean isEdgeAssigned(Edge edge) {
    return getEdgeInfo(edge).edgeAssigned;
  }

  /**
   * Shares assignedObject with setEdgeList and setAssignedList; the getters cast the slot by type,
   * so only the flag for the kind last stored may stay set.
   */
  public void setAssignedEdge(Edge edge, Edge assigned) {
    int[] flags = PlanarInformation.getFlags();
    if (assigned == null) {
      getEdgeInfo(edge).edgeAssigned = false;
      if (flags == null) {
        getEdgeInfo(edge).edgeAssigned = true;
      }
    } else {
      getEdgeInfo(edge).edgeAssigned = true;
    }
    getEdgeInfo(edge).assignedObject = assigned;
  }

  public Edge getAssignedEdge(Edge edge) {
    if (!getEdgeInfo(edge).edgeAssigned) {
      return null;
    }
    return (Edge) getEdgeInfo(edge).assignedObject;
  }

  public void setListAssigned(Edge edge, boolean listAssigned) {
    getEdgeInfo(edge).listAssigned = listAssigned;
  }

  public boolean isListAssigned(Edge edge) {
    return getEdgeInfo(edge).listAssigned;
  }

  public void setAssignedList(Edge edge, EdgeList list) {
    int[] flags = PlanarInformation.getFlags();
    if (list == null) {
      getEdgeInfo(edge).listAssigned = false;
      if (flags == null) {
        getEdgeInfo(edge).listAssigned = true;
      }
    } else {
      getEdgeInfo(edge).listAssigned = true;
    }
    getEdgeInfo(edge).assignedObject = list;
  }

  public EdgeList getAssignedList(Edge edge) {
    if (!getEdgeInfo(edge).listAssigned) {
      return null;
    }
    return (EdgeList) getEdgeInfo(edge).assignedObject;
  }

  /**
   * Starts at 0 for a fresh record and has no bounds, so decrementing can make it negative.
   */
  public void incrementCounter(Edge edge) {
    getEdgeInfo(edge).counter++;
  }

  public void decrementCounter(Edge edge) {
    getEdgeInfo(edge).counter--;
  }

  public void setCounter(Edge edge, int counter) {
    getEdgeInfo(edge).counter = counter;
  }

  public int getCounter(Edge edge) {
    return getEdgeInfo(edge).counter;
  }

  /**
   * Reading any value of an untouched edge allocates a record and yields false, null or 0.
   */
  private PlanarLayoutState.EdgeInfo getEdgeInfo(Edge edge) {
    PlanarLayoutState.EdgeInfo edgeInfo = (PlanarLayoutState.EdgeInfo) edgeData.get(edge);
    if (edgeInfo == null) {
      edgeInfo = createEdgeInfo();
      edgeData.set(edge, edgeInfo);
    }
    return edgeInfo;
  }

  private PlanarLayoutState.EdgeInfo createEdgeInfo() {
    return new PlanarLayoutState.EdgeInfo();
  }

  /**
   * Returns the live list, so changes made by callers alter the node's state directly.
   */
  public EdgeList getPrimaryEdges(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.primaryEdges;
  }

  public void setPrimaryEdges(Node node, EdgeList primaryEdges) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    info.primaryEdges = primaryEdges;
  }

  public void removePrimaryEdge(Node node, Edge edge) {
    getPrimaryEdges(node).remove(edge);
  }

  /**
   * prev must already be in the node's primary list, since its cell is located by findCell.
   */
  public void insertPrimaryAfter(Node node, Edge prev, Edge edge) {
    EdgeList primaryEdges = getPrimaryEdges(node);
    primaryEdges.insertAfter(edge, primaryEdges.findCell(prev));
  }

  public void insertPrimaryBefore(Node node, Edge succ, Edge edge) {
    EdgeList primaryEdges = getPrimaryEdges(node);
    primaryEdges.insertBefore(edge, primaryEdges.findCell(succ));
  }

  /**
   * next is inserted right after prev before prev is removed, so it takes prev's place: [a, prev,
   * c] becomes [a, next, c].
   */
  public void replacePrimaryEdge(Node node, Edge prev, Edge next) {
    EdgeList primaryEdges = getPrimaryEdges(node);
    primaryEdges.insertAfter(next, primaryEdges.findCell(prev));
    primaryEdges.remove(prev);
  }

  public EdgeList getSecondaryEdges(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.secondaryEdges;
  }

  public void setSecondaryEdges(Node node, EdgeList secondaryEdges) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    info.secondaryEdges = secondaryEdges;
  }

  public void removeSecondaryEdge(Node node, Edge edge) {
    getSecondaryEdges(node).remove(edge);
  }

  public void insertSecondaryAfter(Node node, Edge prev, Edge edge) {
    EdgeList secondaryEdges = getSecondaryEdges(node);
    secondaryEdges.insertAfter(edge, secondaryEdges.findCell(prev));
  }

  public void insertSecondaryBefore(Node node, Edge succ, Edge edge) {
    EdgeList secondaryEdges = getSecondaryEdges(node);
    secondaryEdges.insertBefore(edge, secondaryEdges.findCell(succ));
  }

  public void replaceSecondaryEdge(Node node, Edge prev, Edge next) {
    EdgeList secondaryEdges = getSecondaryEdges(node);
    secondaryEdges.insertAfter(next, secondaryEdges.findCell(prev));
    secondaryEdges.remove(prev);
  }

  /**
   * Kind stays KIND_EMPTY until setKind1 or setKind2 runs, and nothing here sets it back.
   */
  public void setKind1(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    info.kind = PlanarLayoutState.NodeInfo.KIND_ONE;
  }

  public boolean isKind1(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.kind == PlanarLayoutState.NodeInfo.KIND_ONE;
  }

  public boolean isKind0(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.kind == PlanarLayoutState.NodeInfo.KIND_EMPTY;
  }

  public void setKind2(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    info.kind = PlanarLayoutState.NodeInfo.KIND_TWO;
  }

  public boolean isKind2(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.kind == PlanarLayoutState.NodeInfo.KIND_TWO;
  }

  public int getKind(Node node) {
    PlanarLayoutState.NodeInfo info = getNodeInfo(node);
    return info.kind;
  }

  public void setAuxList(Node node, EdgeList auxList) {
    getNodeInfo(node).auxList = auxList;
  }

  public EdgeList getAuxList(Node node) {
    return getNodeInfo(node).auxList;
  }

  /**
   * A fresh record gets two empty lists, so the list getters return null for a node only after
   * null is passed to a setter.
   */
  private PlanarLayoutState.NodeInfo getNodeInfo(Node node) {
    PlanarLayoutState.NodeInfo nodeInfo = (PlanarLayoutState.NodeInfo) nodeData.get(node);
    if (nodeInfo == null) {
      nodeInfo = new PlanarLayoutState.NodeInfo();
      nodeInfo.primaryEdges = new EdgeList();
      nodeInfo.secondaryEdges = new EdgeList();
      nodeInfo.kind = PlanarLayoutState.NodeInfo.KIND_EMPTY;
      nodeInfo.auxList = null;
      nodeData.set(node, nodeInfo);
    }
    return nodeInfo;
  }

  /**
   * Partitions each node in cursor order; when getFlags() returns null the loop stops after the
   * first node.
   */
  public void initNodeLists() {
    int[] flags = PlanarInformation.getFlags();
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()) {
      partitionOutEdges(nc.node());
      nc.next();
      if (flags == null) {
        break;
      }
    }
  }

  /**
   * Partitions the outgoing edges of the node v in primary and secondary edges.
   */
  public void partitionOutEdges(Node v) {
    // Both lists are cleared before filling, so a second call rebuilds the partition instead of
    // adding duplicates.
    final EdgeList primaryEdges = getPrimaryEdges(v);
    int[] flags = PlanarInformation.getFlags();
    primaryEdges.clear();

    final EdgeList secondaryEdges = getSecondaryEdges(v);
    secondaryEdges.clear();

    IEdgeCursor outEdges = v.getOutEdgeCursor(null);

    while (outEdges.ok()) {
      Edge e = outEdges.edge();
      Node t = e.target();

      ec ts = context.b(t);

      // An out-edge v to t goes to the primary list when the context value for v differs from
      // ts.d(), otherwise to the secondary list; cursor order is kept within each list.
      if (context.b(v) != ts.d()) {
        primaryEdges.addLast(e);
        if (flags == null) {
          secondaryEdges.addLast(e);
        }
      } else {
        secondaryEdges.addLast(e);
      }

      outEdges.next();
      if (flags == null) {
        break;
      }
    }
  }

  /**
   * Leaves each node's out-edges ordered secondary first, then primary, as sortOutEdges defines.
   */
  public void sortAllNodes() {
    int[] flags = PlanarInformation.getFlags();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      sortOutEdges(nc.node());
      if (flags == null) {
        break;
      }
    }
  }

  /**
   * The sort key is the position in secondary followed by primary: secondary [s1] and primary [p1,
   * p2] give the order s1, p1, p2.
   */
  public void sortOutEdges(Node node) {
    EdgeList edges = new EdgeList();
    edges.addAll(getSecondaryEdges(node).edges());
    edges.addAll(getPrimaryEdges(node).edges());
    node.sortOutEdges(new EdgeIndexComparator(edges));
  }

  /**
   * Splits a face f into two new faces along the inserted edge e. The old face f is removed
   * from the face list.
   */
  public Face[] splitFace(Face f, Edge e) {
    // f is taken off the face list first; the marker array is sized by the current edge count, so
    // e and its reverse must both exist already.
    planarInfo.wb.remove(f);
    Face[] faces = new Face[2];
    // both faces share one marker array
    boolean[] marked = new boolean[graph.edgeCount()];
    faces[0] = planarInfo.createFace(e, successor, marked);
    faces[1] = planarInfo.createFace(getReverse(e), successor, marked);
    return faces;
  }

  /**
   * Moves the edges following e at node v into the neighbouring face, then splits face f along e.
   */
  public Face[] splitFaceAtNode(Face f, Edge e, Node v) {
    int[] flags = PlanarInformation.getFlags();
    // Normalises e to the edge leaving v, because v's primary list holds only out-edges of v.
    Edge outEdge = e;
    if (e.target() == v) {
      outEdge = getReverse(e);
    }

    EdgeList primaryEdges = getPrimaryEdges(v);

    ListCell n = primaryEdges.findCell(outEdge);

    // With primary [outEdge, x, y, z], n lands on x, e2 becomes the reverse of x and e21 becomes
    // z.
    n = primaryEdges.cyclicSucc(n);

    Edge e2 = getReverse((Edge) n.getInfo());
    Edge e21 = (Edge) primaryEdges.cyclicSucc(primaryEdges.cyclicSucc(n)).getInfo();

    Edge cycleEdge = null;

    Edge g;

    // look for the edge of f running from the target of e21 to the source of e2
    IEdgeCursor faceEdges = f.edges();
    // With non-null getFlags() this scans f for an edge running from e21's target to e2's source,
    // then takes its reverse as g.
    while (true) {
      if (faceEdges.ok()) {
        cycleEdge = faceEdges.edge();
        g = cycleEdge;
        if (flags == null) {
          break;
        }
        if (g.source() != e21.target() || cycleEdge.target() != e2.source()) {
          faceEdges.next();
          if (flags != null) {
            continue;
          }
        }
      }
      g = getReverse(cycleEdge);
      break;
    }
    // g's face is given e2 and e21 through replaceEdge and both are mapped to it before splitFace
    // rebuilds f's two halves along e.
    Face g1 = getFace(g);
    g1.replaceEdge(g, e2, e21);
    planarInfo.setFaceOf(e2, g1);
    planarInfo.setFaceOf(e21, g1);
    return splitFace(f, e);
  }

  private static class NodeInfo {
    static final int KIND_EMPTY = 0;
    static final int KIND_ONE = 1;
    static final int KIND_TWO = 2;

    /**
     * Partition of adjacent edges of v in primary and secondary edges
     */
    EdgeList primaryEdges;
    EdgeList secondaryEdges;

    /**
     * Holds KIND_EMPTY, KIND_ONE or KIND_TWO, set by getNodeInfo, setKind1 and setKind2.
     */
    int kind;

    EdgeList auxList;
  }

  /**
   * One record per edge, created on demand by getEdgeInfo; inserted reverse edges reach their
   * original's record through the redirecting getters.
   */
  private static class EdgeInfo extends SimplePlanarInformation.SimpleEdgeInfo {
    /**
     * An optional object
     */
    Object assignedObject;

    /**
     * The opposite edge of this edge
     */
    Edge opposite;

    /**
     * An auxiliary edge
     */
    Edge auxEdge;

    /**
     * A Cell of an EdgeList
     */
    ListCell cell;

    /**
     * Set only by the matching mark methods and never reset.
     */
    boolean visited;
    boolean processed;
    boolean done;
    boolean special;
    boolean marked;

    /**
     * Set if assignedObject holds the edge list given to setEdgeList
     */
    boolean horizontal;

    /**
     * Set if assignedObject holds an edge
     */
    boolean edgeAssigned;

    /**
     * Set if assignedObject holds the edge list given to setAssignedList
     */
    boolean listAssigned;

    /**
     * A counter
     */
    int counter = 0;
  }

  /**
   * Lets calcFaces and createFace in PlanarInformation step through faces using this state's node
   * edge lists.
   */
  private static final class SuccessorDelegate implements qd {
    private final PlanarLayoutState owner;

    public SuccessorDelegate(PlanarLayoutState owner) {
      this.owner = owner;
    }

    @Override
    public final Edge b(Edge e) {
      return owner.nextEdgeAround(e);
    }
  }

  /**
   * Orders edges by their position in the given list, looking up indexOf on both edges for every
   * comparison.
   */
  static class EdgeIndexComparator implements Comparator<Object> {
    private EdgeList list;

    EdgeIndexComparator(EdgeList list) {
      this.list = list;
    }

    @Override
    public int compare(Object o1, Object o2) {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      return Comparators.compare(list.indexOf(e1), list.indexOf(e2));
    }
  }

}
